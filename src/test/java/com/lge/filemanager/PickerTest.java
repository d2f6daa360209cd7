/*
 * Runs the file picker the way other apps start it and checks what it hands back. Each test
 * creates files, starts the picker with a pick intent, moves through rows by tapping their labels,
 * and checks the rows shown, whether the picker finished and its result. The back helper sends a
 * back key and, while the picker is still open, waits for its list to reload before the next
 * check.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.view.PickerActivity;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PickerTest extends AppTest {
    @Test
    public void picksAFileForTheCaller() throws Exception {
        file("Docs/report.txt", "quarterly");
        Activity picker = start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE));
        assertTrue(picker instanceof PickerActivity);
        // Browsing starts at the storage root, whose only row is the internal storage entry.
        assertRows(picker, "Internal storage");
        tap(picker, "Internal storage");
        assertRows(picker, "Docs");
        tap(picker, "Docs");
        assertRows(picker, "report.txt");
        tap(picker, "report.txt");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The file comes back as a content URI with a read grant, so the caller can open it
        // through its content resolver, as the next lines do.
        assertEquals("content", result.getData().getScheme());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = picker.getContentResolver().openInputStream(result.getData())) {
            assertEquals("quarterly", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void backAtTheTopFinishesWithoutAResult() throws Exception {
        file("Docs/report.txt", "quarterly");
        Activity picker = start(new Intent(Intent.ACTION_PICK).setType("*/*"));
        assertTrue(picker instanceof PickerActivity);
        tap(picker, "Internal storage");
        assertRows(picker, "Docs");
        // The first back goes up one folder; only a second back at the top closes the picker.
        back(picker);
        assertRows(picker, "Internal storage");
        back(picker);
        assertTrue(picker.isFinishing());
        // Closing by back sets no result, so the code stays RESULT_CANCELED and there is no result
        // intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void downloadShortcutOnlyBrowses() throws Exception {
        file("Download/song.mp3", "la");
        Activity picker = start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra("shortcutKey", "Download"));
        assertRows(picker, "song.mp3");
        // In this mode tapping a file does not pick it, and the picker stays open.
        tap(picker, "song.mp3");
        assertFalse(picker.isFinishing());
        back(picker);
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    private static void back(Activity activity) {
        // The back key is delivered as a key-up straight to the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.idle();
        // A finishing picker loads no new list, so waiting for one would not end.
        if (!activity.isFinishing()) {
            waitForList(activity);
        }
    }
}
