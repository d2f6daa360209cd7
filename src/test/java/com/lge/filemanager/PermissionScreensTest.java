package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.view.AllFilesPermissonActivity;
import com.lge.filemanager.view.DialogActivity;
import com.lge.filemanager.view.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class PermissionScreensTest extends AppTest {
    @Test
    public void withoutStorageShowsTheGuide() throws Exception {
        Device.unmount(Device.storageManager().getStorageVolume(new File(Device.PRIMARY)));
        Activity guide = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(guide instanceof DialogActivity);
        assertEquals(Arrays.asList("Note",
                "Cannot read the SD card.\nCheck the SD card and try again.", "OK"),
                Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Device.idle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void asksForAllFilesAccessThenStartsTheApp() throws Exception {
        file("readme.txt", "abc");
        Device.allFilesAccess(false);
        Activity screen = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(screen instanceof AllFilesPermissonActivity);
        screen.findViewById(R.id.allfiles_permisson_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen)
                .getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                settings.intent.getAction());
        assertEquals("package:com.lge.filemanager", settings.intent.getDataString());

        // Back from the settings without access: the screen stays for another try.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());

        Device.allFilesAccess(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        Activity home = Device.follow(screen);
        assertTrue(home instanceof HomeActivity);
        assertRows(home, "readme.txt");
    }

    @Test
    public void asksForRuntimePermissions() throws Exception {
        file("readme.txt", "abc");
        Device.grantPermissions(false);
        Device.allFilesAccess(true);
        Activity home = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(home instanceof HomeActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        // Denied: HomeActivity acts only on its own request (1, contacts and SMS), so it stays
        // open without a list.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        Device.idle();
        assertFalse(home.isFinishing());
        assertNull(content(home));
        assertNull(shadowOf(Device.app()).peekNextStartedActivity());
    }
}
