/*
 * Covers the options menu's view settings and the jobs started from the context menu and, in split
 * screen, from the bubble menu. Settings tests pick chooser entries, check the rows shown, read
 * the stored value from the Configuration preferences, and restart the activity to see the choice
 * kept. Job tests act through the helpers below. These find rows among the visible children, read
 * dialog items and messages, and drain the application's queue of started intents so that only the
 * newest one is checked. Details, shares and home-screen shortcuts are checked down to the bytes
 * their content URIs return.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.lge.filemanager.contents.action.DualWindowGuideDialog;
import com.lge.filemanager.host.Device;
import com.lge.filemanager.view.LaunchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The view settings and the other menu jobs: options, context and bubble menus. */
public class MenuJobsTest extends AppTest {
    private static int pref(String key) {
        // Reads an int setting from the Configuration preferences file, or -1 when the key is
        // unset.
        return Device.app().getSharedPreferences("Configuration", Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    /** Picks an item of the chooser that the options menu item opens. */
    private static void choose(Activity home, int menuId, int which) {
        assertTrue(shadowOf(home).clickMenuItem(menuId));
        Device.idle();
        // clickOnItem picks the chooser entry by position, and waitForList then lets the list
        // reload under the new setting.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        Device.idle();
        waitForList(home);
    }

    private static View row(Activity home, String name) {
        // Only the children currently laid out are searched, so the row must be on screen.
        for (int i = 0; i < list(home).getChildCount(); i++) {
            View row = list(home).getChildAt(i);
            if (Device.texts(row).contains(name)) {
                return row;
            }
        }
        // The failure message lists the names shown, so a missing row is easy to spot.
        throw new AssertionError("no row " + name + " in " + rowNames(home));
    }

    /** Long-presses the row; returns the context menu it opens. */
    private static AlertDialog longPress(Activity home, String name) {
        row(home, name).performLongClick();
        Device.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item's toString is taken as the menu item's title.
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }

    /** Waits for the Details dialog, closes it and returns its message. */
    private static String detailsShown() {
        // Polls for up to 5000 ms until the latest dialog is a showing AlertDialog titled Details.
        // An earlier dialog, such as the context menu, does not meet this condition.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Details".contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                        .getTitle()) && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Pressing the positive button closes the dialog, so the next step starts with no details
        // dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        return message;
    }

    private static String details(Activity home, String name) {
        contextMenu(home, name, "Details");
        return detailsShown();
    }

    private static String date(File file) {
        Date date = new Date(file.lastModified());
        // Formats the file's modification time with the app's date and time formats, joined by one
        // space, as the details message shows it.
        return DateFormat.getDateFormat(Device.app()).format(date) + " "
                + DateFormat.getTimeFormat(Device.app()).format(date);
    }

    private static void back(Activity home) {
        // Sends the back key release straight to the activity, then waits for the parent folder's
        // list.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForList(home);
    }

    /** The activity the app asked the system to start last, or null. */
    private static Intent started() {
        Intent last = null;
        Intent next;
        // Each call removes one intent from the queue, so after the loop the queue is empty and
        // the last one removed is returned. Calling this before an action throws away older
        // intents.
        while ((next = shadowOf(Device.app()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static Intent waitForStarted() {
        Intent[] found = new Intent[1];
        // The one-element array carries the result out of the lambda, which can only capture
        // effectively final locals. The check polls for up to 5000 ms.
        assertTrue(Device.waitFor(() -> (found[0] = started()) != null, 5000));
        return found[0];
    }

    /** The contents of the files a share intent sends, sorted. */
    private static List<String> sharedContents(Intent send) throws IOException {
        List<String> shared = new ArrayList<>();
        for (Uri uri : send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class)) {
            shared.add(read(uri));
        }
        // Sorting makes the comparison independent of the order in which the app adds the files.
        Collections.sort(shared);
        return shared;
    }

    @Test
    public void sortsByNameSizeDateAndTypeAndKeepsTheChoice() throws Exception {
        long now = System.currentTimeMillis();
        // The sizes are apple 3, cherry 10 and banana 30 bytes. The modification times put banana
        // newest, then cherry, then apple.
        file("apple.txt", "abc").setLastModified(now - 30000);
        file("banana.csv", "abcdefghijabcdefghijabcdefghij").setLastModified(now - 10000);
        file("cherry.doc", "abcdefghij").setLastModified(now - 20000);
        folder("Zeta");
        Activity home = start();

        // Entry 0 gives name order. The folder Zeta comes before every file in each order the test
        // checks.
        choose(home, 2, 0);
        assertEquals(Arrays.asList("Zeta", "apple.txt", "banana.csv", "cherry.doc"), rowNames(home));
        // Entry 1 gives banana 30, cherry 10, apple 3, largest first, and sortMode stores the
        // entry's index.
        choose(home, 2, 1);
        assertEquals(Arrays.asList("Zeta", "banana.csv", "cherry.doc", "apple.txt"), rowNames(home));
        assertEquals(1, pref("sortMode"));
        // Entries 2 and 3 give the same order: banana is the newest, and the extensions csv, doc
        // and txt are in alphabetical order.
        choose(home, 2, 2);
        assertEquals(Arrays.asList("Zeta", "banana.csv", "cherry.doc", "apple.txt"), rowNames(home));
        choose(home, 2, 3);
        assertEquals(Arrays.asList("Zeta", "banana.csv", "cherry.doc", "apple.txt"), rowNames(home));
        assertEquals(3, pref("sortMode"));
        choose(home, 2, 0);
        assertEquals(Arrays.asList("Zeta", "apple.txt", "banana.csv", "cherry.doc"), rowNames(home));
        assertEquals(0, pref("sortMode"));

        // The next start keeps the order.
        home.finish();
        // After finishing, the new start rebuilds the list from the stored sortMode 0.
        assertEquals(Arrays.asList("Zeta", "apple.txt", "banana.csv", "cherry.doc"),
                rowNames(start()));
    }

    @Test
    public void viewsAsGridAndListAndKeepsTheChoice() throws Exception {
        file("a.txt", "a");
        Activity home = start();
        // Entry 1 of the view chooser switches to a grid layout manager and stores Style 2; list
        // view stores 1.
        choose(home, 3, 1);
        assertTrue(list(home).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, pref("Style"));
        home.finish();
        home = start();
        assertTrue(list(home).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("a.txt"), rowNames(home));

        choose(home, 3, 0);
        assertFalse(list(home).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, pref("Style"));
        // In list view the row has no left decoration.
        assertEquals(0, list(home).getLayoutManager().getLeftDecorationWidth(row(home, "a.txt")));

        // The grid's spacing stays one spacing after visits to grid.
        choose(home, 3, 1);
        choose(home, 3, 0);
        choose(home, 3, 1);
        int spacing = (int) home.getResources().getDimension(R.dimen.grid_column_spacing);
        assertEquals(spacing, list(home).getLayoutManager().getLeftDecorationWidth(row(home, "a.txt")));
    }

    @Test
    public void showsAndHidesHiddenFiles() throws Exception {
        long now = System.currentTimeMillis();
        file(".secret", "s").setLastModified(now - 1000);
        file("plain.txt", "p").setLastModified(now - 2000);
        folder(".cache");
        Activity home = start();
        // Dot-prefixed names are hidden by default.
        assertEquals(Arrays.asList("plain.txt"), rowNames(home));
        assertTrue(shadowOf(home).clickMenuItem(19));
        waitForList(home);
        // With hidden files shown, .cache and .secret appear and the hidden preference is 1. A
        // second click hides them again.
        assertEquals(Arrays.asList(".cache", ".secret", "plain.txt"), rowNames(home));
        assertEquals(1, pref("hidden"));
        assertTrue(shadowOf(home).clickMenuItem(19));
        waitForList(home);
        assertEquals(Arrays.asList("plain.txt"), rowNames(home));
    }

    @Test
    public void showsTheDetailsOfAFileAndAFolder() throws Exception {
        File notes = file("notes.txt", "hello world");
        file("Docs/a.txt", "12345");
        file("Docs/b.txt", "1234567890");
        File docs = file("Docs/Old/c.txt", "123").getParentFile().getParentFile();
        Activity home = start();
        // hello world is 11 bytes. For a file in the root, the path line shows Internal storage.
        assertEquals("File name : notes.txt\nSize : 11 B\nPath : Internal storage\n"
                + "Last modified : " + date(notes), details(home, "notes.txt"));
        // A folder's size is that of all the files beneath it.
        assertEquals("File name : Docs\nSize : 18 B\nPath : Internal storage\n"
                + "Last modified : " + date(docs), details(home, "Docs"));
    }

    @Test
    public void showsTheDetailsOfAnImageAnAudioAndAVideo() throws Exception {
        File image = new File(folder("Pictures"), "photo.png");
        // Writes a real 64 by 48 PNG so the resolution is read from the image. Its byte count
        // depends on the encoder, so the expected text uses image.length().
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
        File song = file("Music/song.mp3", "not really audio");
        File clip = file("Movies/clip.mp4", "not really video");
        // What the media framework reads from the files' tags.
        String songPath = Device.PRIMARY + "/Music/song.mp3";
        // The audio and video files hold plain text, so their tags are registered with the shadow
        // retriever under the files' full paths.
        ShadowMediaMetadataRetriever.addMetadata(songPath,
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        ShadowMediaMetadataRetriever.addMetadata(songPath,
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(songPath,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
        String clipPath = Device.PRIMARY + "/Movies/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(clipPath,
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(clipPath,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clipPath,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        Activity home = start();

        tap(home, "Pictures");
        assertEquals("File name : photo.png\nSize : " + image.length() + " B\n"
                + "Path : Internal storage/Pictures\nResolution : 64 x 48\n"
                + "Last modified : " + date(image), details(home, "photo.png"));
        back(home);
        tap(home, "Music");
        // The duration tag is in milliseconds: 125000 ms is 125 s, which is 2 min 5 s, shown as
        // 02:05.
        assertEquals("File name : song.mp3\nSize : 16 B\nPath : Internal storage/Music\n"
                + "Duration : 02:05\nArtist : The Band\nAlbum : First Album\n"
                + "Last modified : " + date(song), details(home, "song.mp3"));
        back(home);
        tap(home, "Movies");
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown with an hours field as 01:02:05. The
        // video resolution uses a multiplication sign, while the image line uses x.
        assertEquals("File name : clip.mp4\nSize : 16 B\nPath : Internal storage/Movies\n"
                + "Duration : 01:02:05\nResolution : 1280\u00d7720\n"
                + "Last modified : " + date(clip), details(home, "clip.mp4"));
    }

    @Test
    public void sharesAFileAndSeveralWithAFolderExpanded() throws Exception {
        file("notes.txt", "hello");
        file("Docs/a.txt", "aaa");
        file("Docs/Sub/b.txt", "bbb");
        Activity home = start();
        // Throws away intents started during launch, so waitForStarted sees only the share
        // chooser.
        started();
        contextMenu(home, "notes.txt", "Share");
        Intent chooser = waitForStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // A single file goes out as ACTION_SEND with its MIME type and one stream URI, whose
        // content reads back as hello.
        assertEquals("hello", read(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));

        // Share from the options menu: select a folder and a file, then confirm.
        assertTrue(shadowOf(home).clickMenuItem(9));
        Device.idle();
        tap(home, "Docs");
        tap(home, "notes.txt");
        home.findViewById(R.id.operationBtnAct).performClick();
        send = waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList("aaa", "bbb", "hello"), sharedContents(send));
    }

    private static ShortcutInfo waitForPinned(String label) {
        // Polls the pinned shortcuts for up to 5000 ms. If several share the label, the last one
        // in the list is kept.
        ShortcutManager shortcuts = Device.app().getSystemService(ShortcutManager.class);
        ShortcutInfo[] found = new ShortcutInfo[1];
        assertTrue(Device.waitFor(() -> {
            for (ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
                if (label.contentEquals(shortcut.getShortLabel())) {
                    found[0] = shortcut;
                }
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    @Test
    public void addsAFolderAndAFileToTheHomeScreen() throws Exception {
        file("Docs/a.txt", "aaa");
        file("notes.txt", "hello");
        Activity home = start();
        contextMenu(home, "Docs", "Add to Home screen");
        // Add to Home screen pins a shortcut labeled with the row's name.
        ShortcutInfo folder = waitForPinned("Docs");
        contextMenu(home, "notes.txt", "Add to Home screen");
        Intent file = waitForPinned("notes.txt").getIntent();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("text/plain", file.getType());
        assertEquals("hello", read(file.getData()));

        // The folder's shortcut starts the app in that folder.
        home.finish();
        // Starting with the folder shortcut's intent opens Docs under primary storage.
        Activity opened = start(folder.getIntent());
        assertEquals(Device.PRIMARY + "/Docs", content(opened).getTargetPath());
        assertEquals(Arrays.asList("a.txt"), rowNames(opened));
    }

    @Test
    public void contextMenuOffersTheItemsOfTheRowAndRunsEach() throws Exception {
        file("notes.txt", "hello");
        File zip = new File(storage, "pack.zip");
        // Builds a real one-entry zip, and that row is the one that offers Extract.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("in.txt"));
            out.write('x');
        }
        folder("DCIM");
        Activity home = start();
        assertEquals(Arrays.asList("Delete", "Share", "Add to Home screen", "Rename", "Details"),
                items(longPress(home, "notes.txt")));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Arrays.asList("Delete", "Share", "Add to Home screen", "Extract", "Rename",
                "Details"), items(longPress(home, "pack.zip")));
        ShadowDialog.getLatestDialog().dismiss();
        // A system folder is not deleted, renamed or shared.
        assertEquals(Arrays.asList("Add to Home screen", "Details"), items(longPress(home, "DCIM")));
        ShadowDialog.getLatestDialog().dismiss();

        // Each item starts its job (Share, Add to Home screen and Details: the tests above).
        contextMenu(home, "notes.txt", "Delete");
        assertTrue(Device.screenTexts(home).contains("Delete this file?"));
        ShadowDialog.getLatestDialog().dismiss();
        contextMenu(home, "notes.txt", "Rename");
        assertTrue(Device.screenTexts(home).containsAll(Arrays.asList("Rename", "Save")));
        ShadowDialog.getLatestDialog().dismiss();
        contextMenu(home, "pack.zip", "Extract");
        assertTrue(Device.screenTexts(home).contains("Extract pack.zip?"));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Long-presses the row in split screen and taps the bubble menu's item. */
    private static List<String> bubble(Activity home, String name, String item) {
        // In multi-window, a long press opens a popup window rather than a dialog, and its items
        // are the children of tracks.
        row(home, name).performLongClick();
        Device.idle();
        PopupWindow bubble = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        ViewGroup tracks = bubble.getContentView().findViewById(R.id.tracks);
        // The item texts are read before any click, because the click closes the popup.
        List<String> items = Device.texts(tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (Device.texts(tracks.getChildAt(i)).contains(item)) {
                // Clicking the matching item starts its job and closes the popup, which the final
                // assertion checks.
                tracks.getChildAt(i).performClick();
                Device.idle();
            }
        }
        assertFalse(bubble.isShowing());
        return items;
    }

    @Test
    public void bubbleMenuOffersTheItemsOfTheRowAndRunsThem() throws Exception {
        File notes = file("notes.txt", "hello");
        file("Docs/a.txt", "aaa");
        file("Docs/b.txt", "bbb");
        Activity home = start();
        Device.enterMultiWindow(home);
        waitForList(home);
        // The bubble offers the same five items as the context menu does for a plain file.
        assertEquals(Arrays.asList("Delete", "Share", "Add to Home screen", "Rename", "Details"),
                bubble(home, "notes.txt", "Details"));
        assertTrue(detailsShown().startsWith("File name : notes.txt\nSize : 5 B\n"));

        started();
        // Sharing a folder from the bubble sends its two files in a multiple send.
        bubble(home, "Docs", "Share");
        Intent send = waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList("aaa", "bbb"), sharedContents(send));
        // Sharing leaves the source file in place.
        assertTrue(notes.exists());
    }

    @Test
    public void dualFileManagerOpensTheGuideOrASecondWindow() throws Exception {
        Activity home = start();
        // Outside multi-window, item 22 shows the dual-window guide instead of launching anything.
        assertTrue(shadowOf(home).clickMenuItem(22));
        Device.idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DualWindowGuideDialog && guide.isShowing());
        assertTrue(Device.screenTexts(home).containsAll(Arrays.asList("Dual window",
                "Open File Manager in two windows to move files between folders easily.", "OK")));
        guide.findViewById(android.R.id.button1).performClick();
        assertFalse(guide.isShowing());

        started();
        Device.enterMultiWindow(home);
        waitForList(home);
        assertTrue(shadowOf(home).clickMenuItem(22));
        // In multi-window, the same item starts LaunchActivity as a new task placed next to the
        // current window.
        Intent second = started();
        assertEquals(LaunchActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT,
                second.getFlags());
    }

    /** The options menu as the activity prepares it before it shows. */
    private static Menu optionsMenu(Activity home) {
        Menu menu = shadowOf(home).getOptionsMenu();
        // Runs onPreparePanel on the menu, so item visibility set during preparation is in place
        // before the items are checked.
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    @Test
    public void sdCardSettingsOpenTheVolumeSettings() throws Exception {
        // Without a card the menu has no SD card settings.
        Activity home = start();
        // Item 24 is hidden when no removable volume is mounted.
        assertFalse(optionsMenu(home).findItem(24).isVisible());
        home.finish();

        // Mounts a removable volume backed by a sibling folder of storage, with id ABCD-1234.
        Device.mountRemovable(new File(storage.getParentFile(), storage.getName() + "-sd"),
                "ABCD-1234", false);
        home = start();
        assertTrue(optionsMenu(home).findItem(24).isVisible());
        // Clears the started-intent queue so that the next call returns only the settings intent.
        started();
        assertTrue(shadowOf(home).clickMenuItem(24));
        Intent settings = started();
        assertEquals("com.android.settings", settings.getComponent().getPackageName());
        assertEquals("com.android.settings.Settings$PublicVolumeSettingsActivity",
                settings.getComponent().getClassName());
        // The settings screen receives the volume as public: followed by the mounted id.
        assertEquals("public:ABCD-1234",
                settings.getStringExtra("android.os.storage.extra.VOLUME_ID"));
    }
}
