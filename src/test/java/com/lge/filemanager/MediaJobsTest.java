/*
 * Exercises file jobs end to end through the home activity: renaming files and folders, the rename
 * dialog's name checks, making folders, deleting a selection, searching by text and by type
 * filter, the recent files list, and opening files. Each test writes files under the storage
 * folder, starts the app and acts through menus or taps. It then checks both the rows shown and
 * the files on disk. The private helpers drive the name dialog, read the latest dialog's texts and
 * toggle search filter chips; save and filter run Device.idle after clicking.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SearchView;

import com.lge.filemanager.contents.list.SearchListFragment;
import com.lge.filemanager.host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** Rename, new folder, delete, search, recent files and opening a file, on the media store. */
public class MediaJobsTest extends AppTest {
    @Test
    public void renamesAFileAndAFolder() throws Exception {
        file("a.txt", "x");
        file("Docs/in.txt", "y");
        Activity home = start();

        contextMenu(home, "a.txt", "Rename");
        save("b.txt");
        assertRows(home, "Docs", "b.txt");
        // The content moves with the name: b.txt holds the old bytes and a.txt is gone.
        assertEquals("x", new String(Files.readAllBytes(new File(storage, "b.txt").toPath())));
        assertFalse(new File(storage, "a.txt").exists());

        contextMenu(home, "Docs", "Rename");
        save("Papers");
        assertRows(home, "Papers", "b.txt");
        assertTrue(new File(storage, "Papers/in.txt").isFile());
    }

    @Test
    public void renamesByCaseAloneAndOpensALongHiddenName() throws Exception {
        file("a.txt", "x");
        String hidden = ".thumbnails_of_the_gallery_kept_for_every_album_here";
        file(hidden, "h");
        Activity home = start();
        contextMenu(home, "a.txt", "Rename");
        // A change of letter case alone is accepted as a rename.
        save("A.txt");
        assertRows(home, "A.txt");

        // Options item 19 shows hidden files (see MenuJobsTest.showsAndHidesHiddenFiles), so the
        // dot-prefixed file gets a row.
        assertTrue(shadowOf(home).clickMenuItem(19));
        waitForList(home);
        contextMenu(home, hidden, "Rename");
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        // The hidden name is 52 characters long, and the rename field holds only its first 50.
        assertEquals(hidden.substring(0, 50), text.getText().toString());
    }

    @Test
    public void refusesABadNameAndAsksBeforeChangingTheExtension() throws Exception {
        file("a.txt", "x");
        Activity home = start();
        contextMenu(home, "a.txt", "Rename");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText);
        text.setText("");
        // An empty field disables the positive button outright.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A name made only of spaces passes the enabled check in save, yet pressing the button
        // shows the empty-name message instead of renaming.
        save("  ");
        assertTrue(dialogTexts().contains("Enter a name."));
        // Typing a slash shows the invalid-character message and the field drops the slash,
        // leaving cd.txt. The dialog stays open and a.txt is untouched.
        text.setText("c/d.txt");
        assertTrue(dialogTexts().contains("Invalid character."));
        assertEquals("cd.txt", text.getText().toString());
        assertTrue(dialog.isShowing());
        assertTrue(new File(storage, "a.txt").exists());

        // A name without the extension: the warning first, then the rename.
        save("notes");
        assertTrue(dialogTexts().contains("File extension"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Device.idle();
        assertRows(home, "notes");
        assertTrue(new File(storage, "notes").isFile());
    }

    @Test
    public void makesANewFolderAndRefusesAnExistingName() throws Exception {
        folder("Docs");
        Activity home = start();
        // Options item 1 opens the name dialog prefilled with New folder.
        shadowOf(home).clickMenuItem(1);
        Device.idle();
        assertEquals("New folder", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.editText)).getText().toString());
        save("Work");
        assertRows(home, "Work", "Docs");
        assertTrue(new File(storage, "Work").isDirectory());

        shadowOf(home).clickMenuItem(1);
        Device.idle();
        // A name that already exists keeps the dialog open with an error instead of creating
        // anything.
        save("Docs");
        assertTrue(dialogTexts().contains("Name already exists."));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletesFilesAndFolders() throws Exception {
        file("a.txt", "x");
        file("Docs/in.txt", "y");
        file("keep.txt", "z");
        Activity home = start();
        // Item 6 enters selection mode. The two taps select a file and a folder, and
        // operationBtnAct starts the delete, which asks for confirmation.
        shadowOf(home).clickMenuItem(6);
        Device.idle();
        tap(home, "a.txt");
        tap(home, "Docs");
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The test polls for up to 5000 ms for the Deleted toast before it checks the disk.
        Device.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(storage, "a.txt").exists());
        assertFalse(new File(storage, "Docs").exists());
        assertRows(home, "keep.txt");
    }

    @Test
    public void searchesByNameAndByFilter() throws Exception {
        file("Docs/report.txt", "r");
        file("Docs/plan.pdf", "p");
        file("Movies/clip.mp4", "v");
        file("Pictures/photo.jpg", "i");
        file("Music/song.mp3", "a");
        Activity home = start();
        // Item 12 brings in SearchListFragment, with a SearchView as the action bar's custom view.
        shadowOf(home).clickMenuItem(12);
        Device.idle();
        assertTrue(content(home) instanceof SearchListFragment);
        SearchView search = (SearchView) home.getActionBar().getCustomView();
        search.setQuery("rep", false);
        assertRows(home, "report.txt");

        search.setQuery("", false);
        // Each filter chip toggles, so the second click on a chip clears it before the next chip
        // is set, and each check sees one filter alone. With an empty query, the document chip
        // matches the pdf and the txt.
        filter(home, R.id.document_search);
        assertRows(home, "plan.pdf", "report.txt");
        filter(home, R.id.document_search);
        filter(home, R.id.Videos_search);
        assertRows(home, "clip.mp4");
        filter(home, R.id.Videos_search);
        filter(home, R.id.Images_search);
        assertRows(home, "photo.jpg");
        filter(home, R.id.Images_search);
        filter(home, R.id.Music_search);
        assertRows(home, "song.mp3");

        // A folder among the results opens its list.
        filter(home, R.id.Music_search);
        // Mov matches the folder Movies by name, and tapping it leaves search for that folder's
        // list.
        search.setQuery("Mov", false);
        assertRows(home, "Movies");
        tap(home, "Movies");
        assertFalse(content(home) instanceof SearchListFragment);
        assertRows(home, "clip.mp4");
    }

    @Test
    public void listsRecentFiles() throws Exception {
        file("Docs/report.txt", "r");
        file("Pictures/photo.jpg", "i");
        file("data.bin", "b");
        Activity home = start();
        tapInDrawer(home, "Recent files");
        // data.bin does not appear among the recent files, while the jpg and the txt do.
        assertRows(home, "photo.jpg", "report.txt");
    }

    @Test
    public void opensAFileInAViewerOrSaysNoAppCan() throws Exception {
        file("a.txt", "x");
        file("b.pdf", "y");
        installTextViewer();
        // With activity checks on, starting an intent that no installed activity resolves throws.
        // The app then shows the toast checked below.
        shadowOf(Device.app()).checkActivities(true);
        Activity home = start();

        tap(home, "a.txt");
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is handed over as a media store content URI with a read grant.
        assertEquals(MediaStore.AUTHORITY, view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("x", read(view.getData()));

        tap(home, "b.pdf");
        // No viewer handles the pdf, so nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("No app can perform this action.", ShadowToast.getTextOfLatestToast());
    }

    /** Types the name into the open name dialog and presses its positive button. */
    private static void save(String name) {
        // Asserts that the positive button is enabled before clicking, so the given name must pass
        // the dialog's live check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    private static List<String> dialogTexts() {
        // Collects every text shown in the latest dialog's window, error messages included.
        return Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void filter(Activity activity, int chip) {
        // Clicks a chip, found by id, inside the current content fragment's view.
        content(activity).getView().findViewById(chip).performClick();
        Device.idle();
    }
}
