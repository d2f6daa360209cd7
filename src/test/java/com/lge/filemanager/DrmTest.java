/*
 * Checks that a .dcf file, which the DRM engine does not report as protected, is handled like any
 * plain file. The test writes the file, opens its folder and confirms the engine was asked about
 * that exact path. It then checks the row's icons, the long-press menu and the intent that a tap
 * sends.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.host.DrmEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrmTest extends AppTest {
    /** The engine (a device with no DRM content) answers "not DRM": the file is a plain one. */
    @Test
    public void aDcfFileIsAskedOfTheEngineAndListsAndOpensAsAPlainFile() throws Exception {
        file("Music/song.dcf", "plain bytes");
        DrmEngine.asked();
        Activity home = start();
        tap(home, "Music");
        // Listing the folder must have passed the file's full path, under the primary storage
        // root, to the engine.
        assertTrue(DrmEngine.asked().contains(Device.PRIMARY + "/Music/song.dcf"));

        // Picks the row by the position of its name in rowNames, so the row views must come in the
        // same order as the names.
        View row = list(home).getChildAt(rowNames(home).indexOf("song.dcf"));
        // Neither protection mark may show: the DRM icon stays INVISIBLE and the thumbnail
        // decoration has no drawable.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.list_drm_icon).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.thumbnail_deco_view_list)).getDrawable());

        // The context menu keeps what it hides for protected files.
        row.performLongClick();
        Device.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(items.getItem(i)));
        }
        // These are the same five items, in the same order, that MenuJobsTest expects for a plain
        // text file.
        assertEquals(Arrays.asList("Delete", "Share", "Add to Home screen", "Rename", "Details"),
                titles);
        menu.dismiss();

        // Opening takes the plain file's way: a view intent with read and write grants.
        tap(home, "song.dcf");
        Intent open = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The whole flag word is compared, so any extra flag on the intent also fails the test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                open.getFlags());
    }
}
