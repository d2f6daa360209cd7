/*
 * Covers the screens the app can show before its home list: a note when primary storage is
 * missing, the all-files-access screen, the runtime permission request, and that request when
 * another app asks for a file. Each test sets the device state through Device, launches the main
 * intent or a pick request, and answers each screen in turn. Caller stands in as the requesting
 * app and keeps the result it receives, so the last test can read the picked file back through it.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lge.app.permission.RequestPermissionsActivity;
import com.lge.filemanager.host.Device;
import com.lge.filemanager.view.AllFilesPermissonActivity;
import com.lge.filemanager.view.DialogActivity;
import com.lge.filemanager.view.HomeActivity;
import com.lge.filemanager.view.PickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class PermissionScreensTest extends AppTest {
    @Test
    public void withoutStorageShowsTheGuide() throws Exception {
        // With the primary volume unmounted, launching shows a dialog screen instead of the file
        // list.
        Device.unmount(Device.storageManager().getStorageVolume(new File(Device.PRIMARY)));
        Activity guide = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(guide instanceof DialogActivity);
        assertEquals(Arrays.asList("Note",
                "Cannot read the SD card.\nCheck the SD card and try again.", "OK"),
                Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Idling lets the dialog's button handler run before the screen is checked for finishing.
        Device.idle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void asksForAllFilesAccessThenStartsTheApp() throws Exception {
        // The file proves that home, once it opens, lists real storage content.
        file("readme.txt", "abc");
        Device.allFilesAccess(false);
        Activity screen = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(screen instanceof AllFilesPermissonActivity);
        // The button opens the system's all-files-access settings for this package, awaiting a
        // result.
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
    public void asksForRuntimePermissionsAndStartsAgainOnAGrant() throws Exception {
        file("readme.txt", "abc");
        Device.grantPermissions(false);
        Device.allFilesAccess(true);
        Activity asking = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(asking instanceof RequestPermissionsActivity);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));

        // Denied: the app ends, with no screen left.
        Device.answerPermissions(asking, false, true);
        // Following the refused request yields the same activity because nothing new was started,
        // and no screen is left showing.
        assertSame(asking, Device.follow(asking));
        assertEquals(Arrays.asList(), Device.shown());

        // The next start, allowed: the main list.
        asking = Device.launch(new Intent(Intent.ACTION_MAIN));
        Device.answerPermissions(asking, true, true);
        Activity home = Device.follow(asking);
        assertTrue(home instanceof HomeActivity);
        assertRows(home, "readme.txt");
    }

    @Test
    public void aPickerAskedForAFileAsksFirstThenAnswersTheCaller() throws Exception {
        file("readme.txt", "abc");
        Device.grantPermissions(false);
        Device.allFilesAccess(true);
        // The caller is fully set up first, so it can start the pick request and receive its
        // result.
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        // Request code 7 must come back unchanged in the caller's onActivityResult.
        caller.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE), 7);
        // The request first brings up the runtime permission request, not the picker.
        Activity asking = Device.follow(caller);
        Device.answerPermissions(asking, true, true);
        Activity picker = Device.follow(asking);
        assertTrue(picker instanceof PickerActivity);
        waitForList(picker);
        tap(picker, "Internal storage");
        tap(picker, "readme.txt");
        // The caller's fields are read only after following the picker, once its result has
        // reached the caller.
        Device.follow(picker);
        assertEquals(7, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        assertEquals("abc", read(caller.result.getData()));
    }

    /** An app that asks for a file. */
    public static class Caller extends Activity {
        /**
         * These keep the last result delivered to the caller and stay zero or null until one
         * arrives.
         */
        int requestCode;
        int resultCode;
        Intent result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.result = data;
        }
    }
}
