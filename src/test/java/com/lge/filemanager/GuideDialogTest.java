/*
 * Opens a cloud account from the drawer, picks options item 17 and checks that the quick-share
 * guide appears with its title, message, checkbox and button. It also checks that confirming with
 * the box checked stores the don't-show-again choice.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.lge.cloudhub.stub.LocalCloud;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.dialog.QShareGuideDialog;
import com.lge.filemanager.host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * The quick-share guide popup, drawn with the vendor's framework layout (guide_popup stand-in);
 * MenuJobsTest opens the dual-window guide.
 */
public class GuideDialogTest extends AppTest {
    @Test
    public void sendLinkShowsTheQuickShareGuide() throws Exception {
        // The CloudHub stand-in's setting: one Dropbox account holding one file.
        File cloud = new File(storage.getPath() + "-cloud");
        // The cloud root is a sibling of the storage folder, named with a -cloud suffix. It is
        // wiped first so that files left by an earlier run do not show up.
        deleteTree(cloud);
        // The path climbs out of the storage folder with ../, so the file lands in the account
        // folder under the cloud root.
        file("../" + cloud.getName() + "/Dropbox/c.txt", "c");
        // The cloud provider reads its root from this system property. The finally block clears it
        // so that later tests see no cloud.
        System.setProperty(LocalCloud.ROOT_PROPERTY, cloud.getPath());
        try {
            Activity home = start();
            tapInDrawer(home, "Dropbox");
            shadowOf(home).clickMenuItem(17);
            Device.idle();
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide instanceof QShareGuideDialog);
            assertEquals(Arrays.asList("Easy share",
                    "Share a link to a cloud file instead of the file itself.\n"
                            + "Recipients can open the file from the link.",
                    "Do not show again", "OK"), Device.texts(guide.getWindow().getDecorView()));

            // Checked, OK keeps it from showing again.
            ((CheckBox) guide.findViewById(android.R.id.checkbox)).setChecked(true);
            // Button1 is the guide's OK, and pressing it closes the dialog.
            guide.findViewById(android.R.id.button1).performClick();
            assertFalse(guide.isShowing());
            // With the box checked and OK pressed, qshare_showagain is stored as 1.
            assertEquals(1, PreferenceUtil.getIntOnSharedPreferences(home, "qshare_showagain"));
        } finally {
            System.clearProperty(LocalCloud.ROOT_PROPERTY);
        }
    }
}
