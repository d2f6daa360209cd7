/*
 * Drives the notice screens shown on a Korean build from first launch to the home list or the
 * app's settings page. Each test sets the device's permission state, launches the main intent,
 * presses the screen's buttons and compares the visible texts. The texts helper lays the window
 * out at a fixed size before collecting its strings, and assertAppSettingsStarted checks the last
 * start request. Button and menu clicks run in order, and Device.follow picks up the activity each
 * step starts.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.host.KrBuild;
import com.lge.filemanager.view.HomeActivity;
import com.lge.support.noticeui.NoticeUIActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The permission notice screens of a Korean build, where the app asks through them. */
@Config(shadows = KrBuild.class)
public class NoticeUiTest extends AppTest {
    private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Test
    public void firstStartAsksForStorageThenOpensTheApp() {
        // Runtime permissions are withheld and all-files access is given, so the runtime notice is
        // the first screen shown.
        Device.grantPermissions(false);
        Device.allFilesAccess(true);
        Activity notice = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(notice instanceof NoticeUIActivity);
        // The notice lists the optional SMS and Contacts permissions alongside storage.
        assertEquals(Arrays.asList("App permissions",
                "File Manager needs the following permissions to work.", "Required permissions",
                "Files", "Storage: to read, create, move and delete files", "Permissions", "SMS",
                "Contacts and SMS: to send files to your contacts", "Contacts",
                "Contacts and SMS: to send files to your contacts", "OK"), texts(notice));

        notice.findViewById(com.lge.support.noticeui.R.id.button_accept).performClick();
        // Only the mandatory (storage) permissions are asked for.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(
                shadowOf(notice).getLastRequestedPermission().requestedPermissions));
        Device.answerPermissions(notice, true, true);
        assertTrue(notice.isFinishing());
        Activity home = Device.follow(notice);
        assertTrue(home instanceof HomeActivity);
        waitForList(home);
        // No file is created in this test, so the home list shows its empty layout.
        assertTrue(home.findViewById(R.id.no_contents_layout).isShown());
    }

    @Test
    public void deniedForGoodOffersTheAppsPermissionSettings() {
        Device.grantPermissions(false);
        Activity notice = Device.launch(new Intent(Intent.ACTION_MAIN));
        notice.findViewById(com.lge.support.noticeui.R.id.button_accept).performClick();
        // Unlike the other denials, the last flag here is false, and the notice then stays open.
        Device.answerPermissions(notice, false, false);
        assertFalse(notice.isFinishing());
        // After this denial the notice switches to a prompt that leads to the app's settings
        // instead of closing.
        assertEquals(Arrays.asList("File Manager", "Allow File Manager to:", "Files",
                "To turn them on, go to Settings > Apps > App info > File Manager > Permissions.",
                "Settings"), texts(notice));

        notice.findViewById(com.lge.support.noticeui.R.id.button_settings).performClick();
        assertAppSettingsStarted();
    }

    @Test
    public void appPermissionMenuShowsTheNoticeScreen() {
        // Nothing is withheld here, so accepting the notice leads straight to home with no
        // permission request.
        Activity notice = Device.launch(new Intent(Intent.ACTION_MAIN));
        // All granted: accepting the first start's notice opens the app at once.
        notice.findViewById(com.lge.support.noticeui.R.id.button_accept).performClick();
        Activity home = Device.follow(notice);
        waitForList(home);
        // Menu item 23 must be visible on this build before it can be clicked.
        assertTrue(shadowOf(home).getOptionsMenu().findItem(23).isVisible());

        shadowOf(home).clickMenuItem(23);
        Activity menuNotice = Device.follow(home);
        assertTrue(menuNotice instanceof NoticeUIActivity);
        // The menu's notice opens over home, which stays alive underneath it.
        assertFalse(home.isFinishing());
        List<String> texts = texts(menuNotice);
        // Only the first four texts and the last one are compared; the rows between them are not
        // checked.
        assertEquals(Arrays.asList("App permissions", "File Manager uses the following permissions.",
                "Required permissions", "Files"), texts.subList(0, 4));
        assertEquals("Settings", texts.get(texts.size() - 1));

        menuNotice.findViewById(com.lge.support.noticeui.R.id.button_settings).performClick();
        assertAppSettingsStarted();
        // Leaving for settings from the menu's notice also closes that notice.
        assertTrue(menuNotice.isFinishing());
    }

    private static void assertAppSettingsStarted() {
        // Reads the next start request the app made and checks that it opens the app-details page
        // of this package.
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lge.filemanager", settings.getDataString());
    }

    /** The screen's texts, its list laid out whole. */
    private static List<String> texts(Activity activity) {
        // Measuring and laying out the decor view at an exact 1080 by 2400 size makes the screen's
        // list create its rows, so their texts are collected too.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2400);
        return Device.screenTexts(activity);
    }
}
