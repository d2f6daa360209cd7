/*
 * Tests copying and moving through the options menu and by drag and drop between two windows.
 * operate checks rows in copy or move mode and then picks the destination by tapping rows. The
 * tests check toasts, dialog titles and the files in the test's storage or a mounted card folder.
 * For cancelling, heldCopy swaps the static progress callback of ServiceCopy for Hold, which stops
 * the copy's worker at its first progress report until the test releases it, so the cancel reaches
 * a copy that is still running. Storage files are read back as UTF-8 through read(String).
 */
package com.lge.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.lge.filemanager.dialog.CustomProgressDialog;
import com.lge.filemanager.host.Device;
import com.lge.filemanager.service.ServiceCopy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CopyMoveTest extends AppTest {

    @Test
    public void copiesFilesAndAFolderIntoAnotherFolder() throws Exception {
        file("a.txt", "alpha");
        file("b.txt", "beta");
        file("Sub/c.txt", "gamma");
        folder("Target");
        Activity home = start();

        // Copy is item 4; afterwards the list stays in Target, which now holds the three copied
        // entries, while the sources still exist.
        operate(home, 4, Arrays.asList("a.txt", "b.txt", "Sub"), "Internal storage", "Target");
        assertToast("Copied");
        // The progress dialog's title was shown at some point, even if the dialog has closed
        // since.
        assertTrue(shown("Copying…"));
        assertEquals("alpha", read("Target/a.txt"));
        assertEquals("beta", read("Target/b.txt"));
        assertEquals("gamma", read("Target/Sub/c.txt"));
        assertEquals("alpha", read("a.txt"));
        assertRowsInAnyOrder(home, "Sub", "a.txt", "b.txt");
    }

    @Test
    public void movesFilesAndAFolderWithinTheStorage() throws Exception {
        file("a.txt", "alpha");
        file("b.txt", "beta");
        file("Sub/c.txt", "gamma");
        folder("Target");
        Activity home = start();

        operate(home, 5, Arrays.asList("a.txt", "b.txt", "Sub"), "Internal storage", "Target");
        assertToast("Moved");
        assertTrue(shown("Moving…"));
        assertEquals("alpha", read("Target/a.txt"));
        assertEquals("beta", read("Target/b.txt"));
        assertEquals("gamma", read("Target/Sub/c.txt"));
        // Only Target is left at the storage's top, so the sources were moved, not copied.
        assertArrayEquals(new String[] {"Target"}, storage.list());
        assertRowsInAnyOrder(home, "Sub", "a.txt", "b.txt");
    }

    @Test
    public void movesToAnotherStorageByCopyAndDelete() throws Exception {
        file("a.txt", "alpha");
        file("Sub/c.txt", "gamma");
        // The card is a folder beside the storage, emptied and then mounted as removable storage
        // with the id ABCD-1234.
        File card = new File(storage.getParentFile(), storage.getName() + "-card");
        deleteTree(card);
        new File(card, "Target").mkdirs();
        Device.mountRemovable(card, "ABCD-1234", false);
        Activity home = start();

        operate(home, 5, Arrays.asList("a.txt", "Sub"), "SD card", "Target");
        assertToast("Moved");
        assertEquals("alpha", new String(Files.readAllBytes(new File(card, "Target/a.txt").toPath())));
        assertEquals("gamma", new String(Files.readAllBytes(new File(card, "Target/Sub/c.txt").toPath())));
        // The empty listing shows the sources were deleted once copied to the card.
        assertArrayEquals(new String[0], storage.list());
    }

    @Test
    public void copyIntoTheSameFolderMakesNumberedCopies() throws Exception {
        // Newest first: Sub, then Sub2.txt right after it; a(1).txt, last, is off the screen.
        long now = System.currentTimeMillis();
        file("a.txt", "alpha").setLastModified(now - 30000);
        file("a(1).txt", "first copy").setLastModified(now - 60000);
        file("Sub/c.txt", "gamma");
        file("Sub2.txt", "two").setLastModified(now - 10000);
        file("b(1)c.txt", "bracket").setLastModified(now - 20000);
        Activity home = start();

        // Only one destination name is given, so the copies go into the storage's top folder, next
        // to their sources.
        operate(home, 4, Arrays.asList("a.txt", "Sub", "Sub2.txt", "b(1)c.txt"), "Internal storage");
        assertToast("Copied");
        // a(1).txt is taken, so the next free number is 2: a.txt becomes a(2).txt, while a(1).txt
        // keeps its own content.
        assertEquals("alpha", read("a(2).txt"));
        assertEquals("first copy", read("a(1).txt"));
        assertEquals("gamma", read("Sub(1)/c.txt"));
        // The 2 in Sub2.txt and the (1) inside b(1)c.txt are part of the names, so each gets (1)
        // before its extension; the folder Sub becomes Sub(1).
        assertEquals("two", read("Sub2(1).txt"));
        assertEquals("bracket", read("b(1)c(1).txt"));
    }

    @Test
    public void aNameClashAsksToOverwriteOrSkip() throws Exception {
        file("a.txt", "new a");
        file("b.txt", "new b");
        file("Target/a.txt", "old a");
        file("Target/b.txt", "old b");
        Activity home = start();

        operate(home, 4, Arrays.asList("a.txt", "b.txt"), "Internal storage", "Target");
        // The rows' order decides which clash is asked first: overwrite it, skip the other.
        String first = answer(home, DialogInterface.BUTTON_POSITIVE);
        String second = answer(home, DialogInterface.BUTTON_NEGATIVE);
        String[] asked = {first, second};
        Arrays.sort(asked);
        // Sorted, the two asked names must be a.txt and b.txt, so each clash was asked exactly
        // once.
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, asked);
        assertToast("Copied");
        // first.charAt(0) picks a or b, so the overwritten file holds the new text and the skipped
        // one keeps the old.
        assertEquals("new " + first.charAt(0), read("Target/" + first));
        assertEquals("old " + second.charAt(0), read("Target/" + second));
    }

    @Test
    public void tooLittleSpaceStopsTheCopyWithItsMessage() throws Exception {
        file("a.txt", "alpha");
        folder("Target");
        // 100 free blocks of 4 KiB: less than the 10 MiB the copy keeps free.
        ShadowStatFs.registerStats(Device.PRIMARY, 1000, 100, 100);
        Activity home = start();

        operate(home, 4, Arrays.asList("a.txt"), "Internal storage", "Target");
        assertToast("Storage is full.");
        // Nothing is written when the space check fails.
        assertFalse(new File(storage, "Target/a.txt").exists());
    }

    @Test
    public void cancelStopsTheCopy() throws Exception {
        // 4 << 20 is 4 MiB of zero bytes per file, two files in all.
        byte[] big = new byte[4 << 20];
        Files.write(new File(storage, "big1.bin").toPath(), big);
        Files.write(new File(storage, "big2.bin").toPath(), big);
        folder("Target");
        Activity home = start();

        // From the progress dialog.
        Hold hold = heldCopy(home);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Copying…", shadowOf(progress).getTitle().toString());
        // Cancel is pressed while the worker is held; only then is the worker released.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        hold.release();
        assertToast("Canceled");
        hold.awaitEnd();
        // Target is empty, so no partial copy is left.
        assertArrayEquals(new String[0], new File(storage, "Target").list());

        // From the popup that the notification opens.
        ShadowToast.reset();
        // Toasts were reset so the first "Canceled" cannot satisfy the second check, and the list
        // goes back up from Target, where operate left it, so big1.bin and big2.bin are rows
        // again.
        home.findViewById(R.id.upBtn).performClick();
        Device.idle();
        waitForList(home);
        hold = heldCopy(home);
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // The copy's notification is the first active one; sending its content intent opens the
        // popup activity that Device.follow returns.
        Notification notification = notifications.getActiveNotifications()[0].getNotification();
        notification.contentIntent.send();
        Activity popup = Device.follow(home);
        assertTrue(Device.screenTexts(popup).contains("Cancel copying?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertToast("Canceled");
        // Here the release comes after the toast, so the cancel is shown while the worker is still
        // held; afterwards no notification is left.
        hold.release();
        hold.awaitEnd();
        assertEquals(0, notifications.getActiveNotifications().length);
        assertArrayEquals(new String[0], new File(storage, "Target").list());
    }

    @Test
    public void dropOntoAFolderMovesOrCopies() throws Exception {
        file("a.txt", "alpha");
        file("b.txt", "beta");
        file("c.txt", "gamma");
        file("d.txt", "delta");
        file("Docs/in.txt", "in");
        folder("Target");
        File card = new File(storage.getParentFile(), storage.getName() + "-card");
        deleteTree(card);
        new File(card, "Inbox").mkdirs();
        Device.mountRemovable(card, "ABCD-1234", false);
        Activity home = start();
        // Split screen, and the second window that the dual file manager item opens.
        Device.enterMultiWindow(home);
        // Item 22 opens the second window, which also enters split screen before its list is
        // awaited.
        shadowOf(home).clickMenuItem(22);
        Activity other = Device.follow(home);
        Device.enterMultiWindow(other);
        waitForList(other);

        // Within the storage the dropped item is moved.
        drag(home, "a.txt", other, "Target");
        // drag reset the toasts first, so this toast comes from the drop.
        assertToast("Moved");
        assertEquals("alpha", read("Target/a.txt"));
        assertFalse(new File(storage, "a.txt").exists());

        // A folder too, which only dual window lets go (the drop opened Target: back up first).
        up(other);
        drag(home, "Docs", other, "Target");
        assertToast("Moved");
        assertEquals("in", read("Target/Docs/in.txt"));
        assertFalse(new File(storage, "Docs").exists());
        // home's list keeps the storage's top, where a.txt and Docs are gone.
        assertRowsInAnyOrder(home, "Target", "b.txt", "c.txt", "d.txt");

        // Several files checked for a copy go as a copy.
        assertTrue(shadowOf(home).clickMenuItem(4));
        Device.idle();
        tap(home, "c.txt");
        tap(home, "d.txt");
        up(other);
        drag(home, "c.txt", other, "Target");
        assertToast("Copied");
        assertEquals("gamma", read("Target/c.txt"));
        assertEquals("delta", read("Target/d.txt"));
        assertEquals("gamma", read("c.txt"));

        // Onto a folder of another storage it is copied.
        tapInDrawer(other, "SD card");
        // other now shows the card's top, where Inbox is a row; the drop copies b.txt and leaves
        // the source.
        drag(home, "b.txt", other, "Inbox");
        assertToast("Copied");
        assertEquals("beta", new String(Files.readAllBytes(new File(card, "Inbox/b.txt").toPath())));
        assertEquals("beta", read("b.txt"));
    }

    /**
     * Long-presses the row, which starts the drag, and drops its clip onto the folder's row of the
     * other window: the event the platform delivers to that list's drag listener.
     */
    private static void drag(Activity from, String name, Activity to, String folder) {
        // Both the toast record and the last drag clip are cleared, so neither can come from an
        // earlier drag.
        ShadowToast.reset();
        ShadowWindowManagerGlobal.clearLastDragClipData();
        waitForList(from);
        // A long press on the row starts the drag; the clip it hands to the platform is read back
        // from ShadowWindowManagerGlobal.
        row(from, name).performLongClick();
        Device.idle();
        waitForList(to);
        View target = row(to, folder);
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull("no drag started", clip);
        // DRAG_STARTED goes first because on the platform a view receives a drop only after it has
        // accepted the drag's start.
        list(to).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0,
                null, clip.getDescription(), null, null, null, false));
        // The drop point is one pixel inside the row's left edge and at its vertical middle, in
        // the list's coordinates, since a row's left and top are relative to the list that holds
        // it.
        list(to).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, target.getLeft() + 1,
                target.getTop() + target.getHeight() / 2f, 0, 0, 0, null, clip.getDescription(),
                clip, null, null, false));
        Device.idle();
    }

    /**
     * Leaves the shown folder with the up button and waits for the parent's list.
     */
    private static void up(Activity activity) {
        activity.findViewById(R.id.upBtn).performClick();
        Device.idle();
        waitForList(activity);
    }

    private static View row(Activity activity, String name) {
        // Returns the first laid-out row that has the name among its texts.
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    /**
     * Copies big1.bin and big2.bin into Target and holds the service at its first progress
     * report, so that the copy is running when the test cancels it.
     */
    private static Hold heldCopy(Activity home) throws InterruptedException {
        // The callback in place before the copy; the loop below waits until the app replaces it.
        CustomProgressDialog.CustomDialogProgressCallBack shown = ServiceCopy.sDialogProgresscb;
        operate(home, 4, Arrays.asList("big1.bin", "big2.bin"), "Internal storage", "Target");
        // The main looper runs, no service yet, until the app shows the copy's progress dialog,
        // which it does just before it asks for the service (the menu's log request comes first).
        long end = System.currentTimeMillis() + 5000;
        while (ServiceCopy.sDialogProgresscb == shown) {
            // Fails after 5 seconds if the callback never changes.
            assertTrue(System.currentTimeMillis() < end);
            Device.idle();
            // The short sleep gives other threads time between idles.
            Thread.sleep(10);
        }
        // Wraps the app's callback and puts the wrapper in its place, so progress reported through
        // the static field reaches Hold.
        Hold hold = new Hold(ServiceCopy.sDialogProgresscb);
        ServiceCopy.sDialogProgresscb = hold;
        // Returns only once the worker has made its first report and is waiting in Hold.
        assertTrue(Device.waitFor(() -> hold.worker != null, 5000));
        return hold;
    }

    /** The progress dialog's callback; holds the service's worker at its first report. */
    private static final class Hold implements CustomProgressDialog.CustomDialogProgressCallBack {
        /**
         * The app's callback; every call is passed on to it.
         */
        private final CustomProgressDialog.CustomDialogProgressCallBack dialog;
        /**
         * Counted down once, by release; that lets the held worker continue.
         */
        private final CountDownLatch released = new CountDownLatch(1);
        /**
         * Set by the worker's thread and read by the test's thread, hence volatile; null until the
         * first report.
         */
        volatile Thread worker;

        Hold(CustomProgressDialog.CustomDialogProgressCallBack dialog) {
            this.dialog = dialog;
        }

        void release() {
            released.countDown();
        }

        /** Waits until the worker has ended, which it does once the service is destroyed. */
        void awaitEnd() throws InterruptedException {
            // Waits up to 5 seconds for the thread to end, then fails if it is still running.
            worker.join(5000);
            assertFalse(worker.isAlive());
        }

        @Override
        public void updatePrimaryCustomDialogMsg(long count, String value, long totalCount) {
            // Passed on first, so the dialog gets the first progress before the worker blocks.
            dialog.updatePrimaryCustomDialogMsg(count, value, totalCount);
            // Only the first report blocks; later ones pass straight through.
            if (worker == null) {
                worker = Thread.currentThread();
                try {
                    // Waits at most 10 seconds, so a test that never releases does not hold the
                    // worker forever.
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is kept on the thread for the code that called the
                    // callback.
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void startCustomDialogMsg(int maxSize, String uriString) {
            dialog.startCustomDialogMsg(maxSize, uriString);
        }

        @Override
        public void updateSecondaryCustomDialogMsg(long count, int totalCount, int fileCount) {
            dialog.updateSecondaryCustomDialogMsg(count, totalCount, fileCount);
        }

        @Override
        public boolean customDialogIsCanceled() {
            return dialog.customDialogIsCanceled();
        }

        @Override
        public boolean customDialogIsHide() {
            return dialog.customDialogIsHide();
        }

        @Override
        public void customDialogFinishMsg(int fileOperation) {
            dialog.customDialogFinishMsg(fileOperation);
        }
    }

    /** Runs copy (4) or move (5) from the options menu: checks the rows, then picks the folder. */
    private static void operate(Activity home, int menuId, Iterable<String> rows,
            String... destination) {
        // Item 4 copies and 5 moves; the first operation button press accepts the checked rows and
        // shows where to put them.
        shadowOf(home).clickMenuItem(menuId);
        Device.idle();
        for (String row : rows) {
            // Taps check the rows in the selection mode the item started; they must be visible
            // rows of the current list.
            tap(home, row);
        }
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
        waitForList(home);
        // Each destination name is a row tapped in turn, so "Internal storage", "Target" descends
        // from the storage list into Target; the second press runs the job there.
        for (String folder : destination) {
            tap(home, folder);
        }
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
    }

    /** Waits for the overwrite-or-skip dialog, presses its button; returns the name it asks about. */
    private static String answer(Activity home, int button) {
        String[] asked = new String[1];
        assertTrue(Device.waitFor(() -> {
            for (String text : Device.screenTexts(home)) {
                if (text.endsWith(" already exists. Overwrite it?")) {
                    // The name is the text before the first space: "a.txt already exists.
                    // Overwrite it?" gives a.txt.
                    asked[0] = text.substring(0, text.indexOf(' '));
                    return true;
                }
            }
            return false;
        }, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.idle();
        return asked[0];
    }

    /** Waits until the list shows these rows, in any order (the list sorts by date). */
    private static void assertRowsInAnyOrder(Activity home, String... names) {
        // The expected names must already be in String order, where capitals sort first: "Sub"
        // before "a.txt".
        List<String> expected = Arrays.asList(names);
        Device.waitFor(() -> {
            waitForList(home);
            return sorted(rowNames(home)).equals(expected);
        }, 5000);
        assertEquals(expected, sorted(rowNames(home)));
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        // Sorts a copy, so the list passed in is left as it was.
        Collections.sort(copy);
        return copy;
    }

    private static void assertToast(String text) {
        // Waits for the newest toast to have the text; the assertEquals then reports the toast
        // actually seen.
        Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Whether an alert dialog with the title was shown. */
    private static boolean shown(String title) {
        // Looks through every dialog shown so far in the test, not only the ones still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return true;
            }
        }
        return false;
    }

    private String read(String path) throws Exception {
        // Reads a file given relative to the storage as UTF-8.
        return new String(Files.readAllBytes(new File(storage, path).toPath()), "UTF-8");
    }
}
