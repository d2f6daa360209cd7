/*
 * Covers the app's zip features end to end on the host: compressing a selection from the file
 * list, the archive-name dialog, extracting from the list's context menu, browsing a zip inside
 * the home screen, and the separate viewer activity. Archives are built by the zip helper. The
 * encrypt helper flags their entries as encrypted, and results are checked on disk with
 * java.util.zip. Work runs off the main looper, so each step waits through Device.waitFor for a
 * toast, a dialog closing or a row appearing, with timeouts of 5 or 10 seconds.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.zipviewer.ZipListFragment;
import com.lge.filemanager.zipviewer.ZipViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipTest extends AppTest {
    @Test
    public void compressesSelectedFilesAndAFolder() throws Exception {
        file("a.txt", "alpha");
        file("Docs/b.txt", "beta");
        file("c.txt", "gamma");
        Activity home = start();
        // After this menu item, taps on rows select them, and the operation button acts on the
        // selection.
        shadowOf(home).clickMenuItem(10);
        Device.idle();
        tap(home, "Docs");
        tap(home, "a.txt");
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name proposed is that of the first item tapped, the Docs folder.
        assertEquals("Docs.zip", ((EditText) dialog.findViewById(R.id.editText)).getText()
                .toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Compression finishes later. waitFor keeps idling the looper and running started services
        // until the "Compressed" toast shows, or gives up after 10 s.
        assertTrue(Device.waitFor(() -> "Compressed".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        assertTrue(showsRow(home, "Docs.zip"));
        File zip = new File(storage, "Docs.zip");
        // The folder's file is stored under its folder name, and the unselected c.txt is left out.
        // Order is the archive's own entry order.
        assertEquals(Arrays.asList("Docs/b.txt", "a.txt"), entries(zip));
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals("beta", new String(file.getInputStream(file.getEntry("Docs/b.txt"))
                    .readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void archiveNameRefusesAnExistingOrEmptyNameAndStripsInvalidCharacters()
            throws Exception {
        file("a.txt", "alpha");
        file("c.txt", "gamma");
        Activity home = start();
        shadowOf(home).clickMenuItem(10);
        Device.idle();
        tap(home, "c.txt");
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText);
        // With one file selected, its extension is replaced: c.txt gives c.zip.
        assertEquals("c.zip", name.getText().toString());

        name.setText("a.txt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name of an existing file is refused, and the dialog stays open showing the message.
        assertTrue(dialog.isShowing());
        assertTrue(Device.screenTexts(home).contains("Name already exists."));

        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(Device.screenTexts(home).contains("Enter a name."));

        name.setText("my*pack.zip");
        // The '*' is stripped as the text is set, before the button is pressed, and the hint
        // appears.
        assertEquals("mypack.zip", name.getText().toString());
        assertTrue(Device.screenTexts(home).contains("Invalid character."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Device.waitFor(() -> ShadowToast.showedToast("Compressed"), 10000));
        assertEquals(Collections.singletonList("c.txt"), entries(new File(storage, "mypack.zip")));
        // Confirms the refused attempt with "a.txt" wrote no archive.
        assertFalse(new File(storage, "a.txt.zip").exists());
    }

    @Test
    public void extractsAZipFromTheListIntoAFreeFolder() throws Exception {
        zip("pics.zip", "x.txt", "ex", "sub/y.txt", "why");
        // A folder called pics already exists, so the extraction must pick another name.
        folder("pics");
        Activity home = start();
        contextMenu(home, "pics.zip", "Extract");
        assertTrue(Device.screenTexts(home).contains("Extract pics.zip?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertTrue(Device.waitFor(() -> "Extracted".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        // The next free name appends "(1)": pics becomes pics(1).
        assertTrue(showsRow(home, "pics(1)"));
        assertEquals("why", read(new File(storage, "pics(1)/sub/y.txt")));
        assertEquals("ex", read(new File(storage, "pics(1)/x.txt")));
        // The existing pics folder is left empty and untouched.
        assertEquals(0, new File(storage, "pics").list().length);
    }

    @Test
    public void extractKeepsEntriesInsideTheFolderAndRefusesEncryptedOnes() throws Exception {
        // Two entries try to leave the target folder, one through ".." and one through an absolute
        // path.
        zip("evil.zip", "../escaped.txt", "x", "/abs.txt", "a", "ok.txt", "fine");
        encrypt(zip("locked.zip", "secret.txt", "s"));
        Activity home = start();
        contextMenu(home, "evil.zip", "Extract");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertTrue(Device.waitFor(() -> "Extracted".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        File out = new File(storage, "evil");
        // The absolute entry lands inside the target folder as abs.txt, and the ".." entry is not
        // written at all.
        assertEquals(Arrays.asList("abs.txt", "ok.txt"), sorted(out.list()));
        assertFalse(new File(storage, "escaped.txt").exists());
        // Neither the storage root nor its parent received the escaping file.
        assertFalse(new File(storage.getParentFile(), "escaped.txt").exists());

        contextMenu(home, "locked.zip", "Extract");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertTrue(Device.waitFor(() -> "Cannot extract encrypted files."
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Nothing is written from the encrypted archive.
        assertFalse(new File(storage, "locked/secret.txt").exists());
    }

    @Test
    public void opensAZipInHomeShowsDetailsAndExtractsSelectedEntries() throws Exception {
        zip("pics.zip", "x.txt", "ex", "sub/y.txt", "why", "sub/y.txt.bak", "old", "sub/z.txt", "zed");
        Activity home = start();
        tap(home, "pics.zip");
        // Tapping a zip in the list opens its contents inside the home screen rather than another
        // activity.
        assertTrue(content(home) instanceof ZipListFragment);
        // Only the top level shows: the file x.txt and the folder sub built from the sub/ entries.
        assertEquals(Arrays.asList("x.txt", "sub"), rowNames(home));

        contextMenu(home, "x.txt", "Details");
        List<String> details = Device.screenTexts(home);
        assertTrue(details.toString(), details.contains("Details"));
        assertTrue(details.toString(), details.stream().anyMatch(
                text -> text.contains("File name : x.txt") && text.contains("Path: /")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        tap(home, "sub");
        // y.txt.bak is listed as its own entry, distinct from y.txt.
        assertEquals(Arrays.asList("y.txt", "y.txt.bak", "z.txt"), rowNames(home));
        // This first press starts selection, as the "1 selected" check below confirms. The second
        // press extracts what is selected.
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
        tap(home, "y.txt");
        assertTrue(Device.screenTexts(home).contains("1 selected"));
        home.findViewById(R.id.operationBtnAct).performClick();
        assertTrue(Device.waitFor(() -> "Extracted".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        waitForList(home);
        assertTrue(showsRow(home, "pics"));
        assertEquals("why", read(new File(storage, "pics/sub/y.txt")));
        assertEquals(Collections.singletonList("sub"), sorted(new File(storage, "pics").list()));
        assertEquals(Collections.singletonList("y.txt"),
                sorted(new File(storage, "pics/sub").list()));
    }

    @Test
    public void viewerListsAZipOpensAnEntryAndExtractsAll() throws Exception {
        zip("Download/pics.zip", "x.txt", "ex", "sub/y.txt", "why");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(new File(Device.PRIMARY, "Download/pics.zip")),
                "application/zip");
        Activity viewer = start(view);
        // A VIEW intent with the zip type resolves to the viewer activity, not the home screen.
        assertTrue(viewer instanceof ZipViewerActivity);
        assertEquals(Arrays.asList("x.txt", "sub"), rowNames(viewer));
        assertTrue(Device.screenTexts(viewer).contains("pics.zip"));

        tap(viewer, "x.txt");
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // below can still read it.
        assertTrue(Device.waitFor(
                () -> shadowOf(Device.app()).peekNextStartedActivity() != null, 5000));
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The MIME type is taken from the entry's .txt extension.
        assertEquals("text/plain", opened.getType());
        // Opening an entry first extracts it into a preview folder beside the archive.
        assertEquals("ex", read(new File(storage, "Download/preview/x.txt")));

        viewer.findViewById(R.id.operationBtnAct).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // Extract-all shows a progress dialog. The files are checked once it closes, in a folder
        // named after the archive beside it.
        assertTrue(Device.waitFor(() -> !progress.isShowing(), 5000));
        assertEquals("ex", read(new File(storage, "Download/pics/x.txt")));
        assertEquals("why", read(new File(storage, "Download/pics/sub/y.txt")));
    }

    @Test
    public void viewerKeepsThePreviewFolderWhenAnEntryIsEncrypted() throws Exception {
        // A file already in the preview folder must survive when an entry cannot be extracted
        // there.
        file("Download/preview/mine.txt", "keep");
        encrypt(zip("Download/locked.zip", "secret.txt", "s"));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(new File(Device.PRIMARY, "Download/locked.zip")),
                "application/zip");
        Activity viewer = start(view);
        tap(viewer, "secret.txt");
        assertTrue(Device.waitFor(() -> "Cannot extract encrypted files."
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No viewer is started for an entry that failed to extract.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertEquals("keep", read(new File(storage, "Download/preview/mine.txt")));
    }

    @Test
    public void viewerOpensContentUris() throws Exception {
        zip("Download/pics.zip", "x.txt", "ex", "sub/y.txt", "why");
        String path = Device.PRIMARY + "/Download/pics.zip";
        // A media content URI names the archive in place.
        Uri files = MediaStore.Files.getContentUri("external");
        long id;
        // Looks up the archive's media row by its path. moveToFirst fails the test if the media
        // provider has not indexed the file.
        try (Cursor row = Device.app().getContentResolver().query(files, new String[] {"_id"},
                "_data=?", new String[] {path}, null)) {
            assertTrue(row.moveToFirst());
            id = row.getLong(0);
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        // Builds a URI like …/files/ID that names the archive in place.
        view.setDataAndType(ContentUris.withAppendedId(files, id), "application/zip");
        Activity viewer = start(view);
        assertTrue(viewer instanceof ZipViewerActivity);
        assertEquals(Arrays.asList("x.txt", "sub"), rowNames(viewer));

        // Another app's content URI (a FileProvider's) is copied into Download first; Cancel
        // deletes the copy.
        view = new Intent(Intent.ACTION_VIEW);
        // pics.zip already exists in Download, so the copy is named pics(1).zip.
        view.setDataAndType(FileProvider.getUriForFile(Device.app(),
                "com.lge.filemanager.FileProvider", new File(path)), "application/zip");
        viewer = start(view);
        assertEquals(Arrays.asList("x.txt", "sub"), rowNames(viewer));
        assertTrue(Device.screenTexts(viewer).contains("pics(1).zip"));
        assertTrue(new File(storage, "Download/pics(1).zip").exists());
        viewer.findViewById(R.id.cancleBtn).performClick();
        assertTrue(viewer.isFinishing());
        assertFalse(new File(storage, "Download/pics(1).zip").exists());
    }

    /** Waits until the list shows a row with the name (lists refresh on file events). */
    private static boolean showsRow(Activity activity, String name) {
        // Each poll waits for the list to load before reading its rows, since lists reload after
        // file events.
        return Device.waitFor(() -> {
            waitForList(activity);
            return rowNames(activity).contains(name);
        }, 5000);
    }

    /**
     * Arguments are alternating entry name and UTF-8 content; an odd count fails at i + 1. Entries
     * are written in argument order, and the file is returned so encrypt can be chained.
     */
    private File zip(String path, String... namesAndContents) throws Exception {
        File zip = new File(storage, path);
        // Creates parent folders, as for Download/pics.zip.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** Marks each entry encrypted (general purpose bit 0), as an encrypting zip tool does. */
    private static void encrypt(File zip) throws Exception {
        // Both header kinds are scanned for. The flag byte sits 6 bytes after a local header's
        // signature and 8 after a central directory entry's, since the central entry has an extra
        // version field first. The bound i + 8 < length keeps both offsets inside the array.
        byte[] bytes = Files.readAllBytes(zip.toPath());
        for (int i = 0; i + 8 < bytes.length; i++) {
            if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 3 && bytes[i + 3] == 4) {
                bytes[i + 6] |= 1;
            } else if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 1
                    && bytes[i + 3] == 2) {
                bytes[i + 8] |= 1;
            }
        }
        Files.write(zip.toPath(), bytes);
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        // ZipFile lists entries in central-directory order, which for the zip helper is the order
        // written.
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> e = file.entries();
            while (e.hasMoreElements()) {
                names.add(e.nextElement().getName());
            }
        }
        return names;
    }

    private static List<String> sorted(String[] names) {
        // File.list gives no fixed order, so names are copied into a modifiable list and sorted
        // for stable comparisons.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }
}
