/*
 * Browses the primary storage as a user does: it opens a folder from the first list, goes back
 * with the back key, and climbs out with the up button, whose second press at the storage's top
 * opens the drawer. Choosing the storage there shows the top listing again.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.lge.filemanager.host.Device;

import com.lge.filemanager.view.HomeActivity;

import org.junit.Test;

import java.util.Arrays;

public class BrowseTest extends AppTest {
    @Test
    public void opensAFolderFromTheStartAndGoesBackUp() throws Exception {
        file("Docs/report.txt", "quarterly");
        file("Docs/notes.txt", "n");
        file("readme.txt", "abc");
        Activity home = start();
        assertTrue(home instanceof HomeActivity);
        assertEquals(Arrays.asList("Docs", "readme.txt"), rowNames(home));

        tap(home, "Docs");
        assertEquals(Arrays.asList("notes.txt", "report.txt"), rowNames(home));

        // The key is given to onKeyUp directly, then the list is awaited because going back
        // reloads it.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForList(home);
        assertEquals(Arrays.asList("Docs", "readme.txt"), rowNames(home));

        // At the storage's top the up button opens the drawer, whose storage group selects it.
        tap(home, "Docs");
        // The first press goes from Docs to the storage's top.
        home.findViewById(R.id.upBtn).performClick();
        Device.idle();
        home.findViewById(R.id.upBtn).performClick();
        Device.settle(home);
        DrawerLayout drawer = home.findViewById(R.id.tree_drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        tapInDrawer(home, "Internal storage");
        assertEquals(Arrays.asList("Docs", "readme.txt"), rowNames(home));
    }
}
