/*
 * Drives the floating window activity through one session. It lists the storage root, enters and
 * leaves a folder, opens a file in a viewer, drags a file out with a long press, and then hands
 * off to the full home activity. The activity is started with an explicit intent. A text viewer is
 * installed first so that the open step has an activity to resolve to.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.view.FloatingActivity;
import com.lge.filemanager.view.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/** The floating (Qslide) window: browse, open, drag a file out, and back to the full app. */
public class FloatingTest extends AppTest {
    @Test
    public void browsesOpensDragsOutAndGoesBackToTheFullApp() throws Exception {
        file("a.txt", "x");
        file("Docs/report.txt", "r");
        installTextViewer();
        Activity floating = start(new Intent().setClass(Device.app(), FloatingActivity.class));
        assertRows(floating, "Docs", "a.txt");

        tap(floating, "Docs");
        assertRows(floating, "report.txt");
        // The up button goes back to the parent, so the root rows return in their first order.
        floating.findViewById(R.id.upBtn).performClick();
        Device.idle();
        assertRows(floating, "Docs", "a.txt");

        tap(floating, "a.txt");
        Intent view = shadowOf(floating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("x", read(view.getData()));

        // A long press drags the file out: its URI and the shortcut that opens it.
        View row = list(floating).getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no UP, so the press stays held until the long-press delay
        // passes. The test then polls for up to 3000 ms for the drag's clip data.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Device.waitFor(() -> ShadowWindowManagerGlobal.getLastDragClipData() != null, 3000);
        ClipData.Item item = ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0);
        assertEquals("x", read(item.getUri()));
        Intent shortcut = item.getIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT,
                Intent.class);
        // The shortcut carried by the dragged item points at the same content URI as the view
        // intent.
        assertEquals(view.getData(), shortcut.getData());

        // Up opens the full app at the floating window's folder.
        tap(floating, "Docs");
        // Up is pressed while the floating window shows Docs, so the home activity must open at
        // Docs and list report.txt.
        assertTrue(shadowOf(floating).clickMenuItem(android.R.id.home));
        Activity home = Device.follow(floating);
        assertTrue(home instanceof HomeActivity);
        assertRows(home, "report.txt");
    }
}
