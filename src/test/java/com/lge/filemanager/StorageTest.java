/*
 * Checks how the app lists storage volumes and keeps that list current. Each test mounts removable
 * volumes through Device, backed by folders beside the test storage. It then reads the navigation
 * drawer's texts and the main list's rows. The second test drives both ways the app learns of a
 * change: a media broadcast and the storage service's volume callback.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ExpandableListView;

import com.lge.filemanager.host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

public class StorageTest extends AppTest {
    /**
     * Matches a "used / total" size line such as "3.10 GB / 250.00 GB": digits with dots or
     * commas, a unit ending in B, a slash, then the same again.
     */
    private static final String SIZE = "[\\d.,]+ \\S*B / [\\d.,]+ \\S*B";

    @Test
    public void showsTheRemovableVolumesWithTheirUsage() throws Exception {
        file("Docs/a.txt", "a");
        Device.mountRemovable(volumeDir("sd", "Music"), "1234-ABCD", false);
        Device.mountRemovable(volumeDir("usb", "Backup"), "5678-EF01", true);
        // Overrides the StatFs figures that mount registered for the primary path, so the first
        // figure below is fixed: 250000 blocks of Robolectric's 4096 bytes is 1,024,000,000 bytes.
        ShadowStatFs.registerStats(Device.PRIMARY, 1000000, 300000, 250000);
        // Sets the internal total to 64,000,000,000 bytes, which shows as 64.00 GB.
        shadowOf(Device.app().getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 0, 64000000000L);
        Activity home = start();

        List<String> tree = drawer(home);
        // Each volume's size line is the drawer text right after its name.
        assertEquals("1.02 GB / 64.00 GB", tree.get(tree.indexOf("Internal storage") + 1));
        // Removable volumes take their figures from the real host disk under their folder, so only
        // the format is checked.
        assertTrue(tree.get(tree.indexOf("SD card") + 1).matches(SIZE));
        assertTrue(tree.get(tree.indexOf("USB storage") + 1).matches(SIZE));
        // Each removable volume's root shows just the one folder that volumeDir put there.
        tapInDrawer(home, "SD card");
        assertRows(home, "Music");
        tapInDrawer(home, "USB storage");
        assertRows(home, "Backup");
    }

    @Test
    public void mountingAndRemovingRefreshTheStorages() throws Exception {
        Activity home = start();
        // At boot only the primary volume is mounted.
        assertFalse(drawer(home).contains("SD card"));

        // A card comes in: the media broadcast resets the screen to the storage list.
        StorageVolume sd = Device.mountRemovable(volumeDir("sd", "Music"), "1234-ABCD", false);
        mediaEvent(Intent.ACTION_MEDIA_MOUNTED, sd);
        assertRows(home, "Internal storage", "SD card");
        assertTrue(drawer(home).contains("SD card"));

        // A USB disk comes in: the storage service's volume callback.
        StorageVolume usb = Device.mountRemovable(volumeDir("usb", "Backup"), "5678-EF01", true);
        Device.volumeChanged(usb);
        assertRows(home, "Internal storage", "SD card", "USB storage");
        assertTrue(drawer(home).contains("USB storage"));

        // unmount removes the volume and returns it in its removed state, which the broadcast then
        // names by path.
        mediaEvent(Intent.ACTION_MEDIA_REMOVED, Device.unmount(sd));
        assertRows(home, "Internal storage", "USB storage");
        assertFalse(drawer(home).contains("SD card"));

        Device.volumeChanged(Device.unmount(usb));
        assertRows(home, "Internal storage");
        assertFalse(drawer(home).contains("USB storage"));
    }

    private File volumeDir(String name, String folder) {
        // The volume's folder sits beside the storage folder, for example storage-sd. It is wiped
        // first, so files from an earlier run cannot appear in the asserted rows.
        File dir = new File(storage.getParentFile(), storage.getName() + "-" + name);
        deleteTree(dir);
        new File(dir, folder).mkdirs();
        return dir;
    }

    private static void mediaEvent(String action, StorageVolume volume) {
        // The intent's data is the volume's /storage path as a file URI.
        Device.app().sendBroadcast(new Intent(action, Uri.fromFile(volume.getPathFile())));
        // Runs the receivers on the main looper before the caller asserts.
        Device.idle();
    }

    private static List<String> drawer(Activity home) {
        ExpandableListView tree = home.findViewById(R.id.tree_exp_view_list);
        // The list creates its row views only on layout, so without a measure and layout pass at a
        // fixed 1080x1920 the drawer would yield no texts.
        tree.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 1080, 1920);
        return Device.texts(tree);
    }
}
