/*
 * Tests the cloud jobs against accounts kept as plain folders. dropbox() builds one account
 * folder, Dropbox, under a root beside the test's storage and names that root in the system
 * property cloudhub.root; clearSetting removes the property after each test. Each test starts the
 * app, picks an account in the drawer and waits through waitForRows, which also waits for the
 * content fragment's cloud work and sync to end. The tests then drive dialogs and options-menu
 * items by their ids. They check the result on screen and in the account folder, the local
 * storage, the started intents or the account database.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.host.Device;
import com.lge.filemanager.host.HostSmsApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cloud jobs, over the CloudHub replacement: an account is a folder of "cloudhub.root". */
public class CloudTest extends AppTest {
    @After
    public void clearSetting() {
        // The property is JVM-wide, so without this the account root of one test would stay set
        // for the next.
        System.clearProperty("cloudhub.root");
    }

    @Test
    public void listsTheAccountsFromTheTreeDescendsAndRefreshes() throws Exception {
        File dropbox = dropbox("notes.txt", "Photos/sun.jpg");
        // A second folder beside Dropbox under the same root is a second account, Box.
        File box = new File(dropbox.getParentFile(), "Box");
        box.mkdirs();
        Files.write(new File(box, "memo.txt").toPath(), "m".getBytes(StandardCharsets.UTF_8));
        Activity home = start();
        tapInDrawer(home, "Box");
        waitForRows(home, "memo.txt");
        tapInDrawer(home, "Dropbox");
        // As these assertions read, folders come first and then files newest first; dropbox()
        // stamps each file one minute after the one before.
        waitForRows(home, "Photos", "notes.txt");

        tap(home, "Photos");
        waitForRows(home, "sun.jpg");
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForRows(home, "Photos", "notes.txt");
        tap(home, "Photos");
        waitForRows(home, "sun.jpg");
        // The up button leaves Photos just as the back key did.
        home.findViewById(R.id.upBtn).performClick();
        waitForRows(home, "Photos", "notes.txt");

        Files.write(new File(dropbox, "todo.txt").toPath(), "t".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(home).clickMenuItem(16));
        waitForRows(home, "Photos", "todo.txt", "notes.txt");
    }

    @Test
    public void createsRenamesAndDeletesInTheCloudRefusingBadNames() throws Exception {
        File dropbox = dropbox("a.txt", "b.txt", "Photos/sun.jpg");
        Activity home = start();
        tapInDrawer(home, "Dropbox");
        waitForRows(home, "Photos", "b.txt", "a.txt");

        // The same dialog stays open after each refused name and is used again by the next save.
        assertTrue(shadowOf(home).clickMenuItem(1));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // "photos" is refused against the folder Photos, so existing names are compared without
        // regard to case, and a name of only spaces counts as empty.
        assertEquals("Name already exists.", save(name, "photos"));
        assertEquals("Enter a name.", save(name, "  "));
        assertEquals(null, save(name, "Music"));
        waitForRows(home, "Music", "Photos", "b.txt", "a.txt");
        assertTrue(new File(dropbox, "Music").isDirectory());

        contextMenu(home, "a.txt", "Rename");
        name = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name already exists.", save(name, "b.txt"));
        // The expected rows keep c.txt after b.txt, in the place a.txt had.
        assertEquals(null, save(name, "c.txt"));
        waitForRows(home, "Music", "Photos", "b.txt", "c.txt");
        assertFalse(new File(dropbox, "a.txt").exists());
        assertTrue(new File(dropbox, "c.txt").isFile());
        contextMenu(home, "c.txt", "Rename");
        // Renaming to the same name in another case is accepted, although "photos" was refused
        // against Photos.
        assertEquals(null, save((AlertDialog) ShadowDialog.getLatestDialog(), "C.txt"));
        waitForRows(home, "Music", "Photos", "b.txt", "C.txt");

        // Delete asks for confirmation first; its positive button removes the whole folder,
        // sun.jpg included.
        contextMenu(home, "Photos", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitForRows(home, "Music", "b.txt", "C.txt");
        assertFalse(new File(dropbox, "Photos").exists());
    }

    @Test
    public void uploadsFromTheLocalListAndDownloads() throws Exception {
        File dropbox = dropbox("notes.txt");
        file("report.txt", "quarterly");
        Activity home = start();
        // Option 13 runs on report.txt in the local list, before any account is opened.
        selectAndRun(home, 13, "report.txt");
        // The upload first asks whether mobile networks may be used; once that is allowed, the
        // test waits for an activity to be started and follows it before reading the account
        // folder.
        allowMobileData();
        assertTrue(Device.waitFor(
                () -> shadowOf(Device.app()).peekNextStartedActivity() != null, 5000));
        Device.follow(home);
        assertEquals("quarterly", read(new File(dropbox, "report.txt")));

        tapInDrawer(home, "Dropbox");
        waitForRows(home, "report.txt", "notes.txt");
        // Option 14 on a cloud row downloads it to the storage's Download folder; the content is
        // "notes.txt" because dropbox() writes each file's own path into it.
        selectAndRun(home, 14, "notes.txt");
        File downloaded = new File(storage, "Download/notes.txt");
        assertTrue(Device.waitFor(downloaded::isFile, 5000));
        assertEquals("notes.txt", read(downloaded));
    }

    @Test
    public void showsDetailsAndSearchesByName() throws Exception {
        dropbox("notes.txt", "Photos/beach.jpg");
        Activity home = start();
        tapInDrawer(home, "Dropbox");
        waitForRows(home, "Photos", "notes.txt");
        tap(home, "Photos");
        waitForRows(home, "beach.jpg");

        contextMenu(home, "beach.jpg", "Details");
        // The second text of the details dialog holds the details; 16 B is the length of
        // "Photos/beach.jpg", the content dropbox() wrote. Only the start is compared, since the
        // last-modified time varies.
        String details = Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .get(1);
        assertTrue(details, details.startsWith(
                "File name : beach.jpg\nSize : 16 B\nPath : Dropbox/Photos\nLast modified : "));
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(shadowOf(home).clickMenuItem(12));
        Device.idle();
        // Option 12 shows a SearchView; setQuery with false types the text without submitting it,
        // and "ach" is part of beach.jpg's name.
        find(home.getWindow().getDecorView(), SearchView.class).setQuery("ach", false);
        waitForRows(home, "beach.jpg");
    }

    @Test
    public void sendsTheCloudLinkBySms() throws Exception {
        File dropbox = dropbox("notes.txt");
        // The contacts app's picker, which the app asks for numbers.
        ComponentName picker = new ComponentName("com.android.contacts", "Picker");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(picker);
        // The picker resolves only for this action, the default category and the phone content
        // type, which the app's request must match.
        IntentFilter pick = new IntentFilter("com.android.contacts.action.GET_CONTENTS");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(picker, pick);
        Activity home = start();
        tapInDrawer(home, "Dropbox");
        waitForRows(home, "notes.txt");

        selectAndRun(home, 17, "notes.txt");
        Device.follow(home);
        // The number list given back holds one number, 5551234, which becomes "smsto:5551234;" in
        // the message intent below.
        Intent request = Device.answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "com.android.contacts.extra.numberList", new ArrayList<>(List.of("5551234"))));
        assertEquals("com.android.contacts.action.GET_CONTENTS", request.getAction());

        assertTrue(Device.waitFor(
                () -> shadowOf(Device.app()).peekNextStartedActivity() != null, 5000));
        Intent sms = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234;", sms.getDataString());
        assertEquals(HostSmsApplication.MESSAGING, sms.getComponent());
        // The link is a file URI of the account file's absolute path.
        assertEquals("Here is a link to the file: file://"
                + new File(dropbox, "notes.txt").getAbsolutePath(), sms.getStringExtra("sms_body"));
    }

    @Test
    public void removesTheAccountAndAddsItBack() throws Exception {
        dropbox("notes.txt");
        Activity home = start();
        // accountsInDb reads the app's own account table, so the account is already recorded there
        // before any tap.
        assertEquals(List.of("Dropbox"), accountsInDb());
        tapInDrawer(home, "Dropbox");
        waitForRows(home, "notes.txt");

        // Option 21 asks to remove the account; the positive button confirms.
        assertTrue(shadowOf(home).clickMenuItem(21));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitForList(home);
        // CloudHub's answer (ACCOUNT_REMOVED) closes the progress.
        assertFalse(Device.screenTexts(home).contains("Deleting…"));
        assertEquals(List.of(), accountsInDb());
        assertFalse(treeTexts(home).contains("Dropbox"));
        // With the account gone, the list has no rows, so the empty view is what waitForList
        // waited for.
        assertTrue(rowNames(home).isEmpty());

        // The "add account" row (id 29), then CloudHub's sign-in.
        tapInDrawer(home, "Cloud");
        Activity signIn = Device.follow(home);
        Device.idle();
        // The sign-in activity finishes itself at once, and the account comes back in both the
        // database and the tree, where the add row is no longer listed.
        assertTrue(signIn.isFinishing());
        assertEquals("Signed in.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Dropbox"), accountsInDb());
        assertTrue(treeTexts(home).contains("Dropbox"));
        assertFalse(treeTexts(home).contains("Cloud"));
    }

    /**
     * Sets up the replacement's setting with one account, Dropbox, holding the files given (each
     * holds its own path), older to newer; returns the account's folder.
     */
    private File dropbox(String... paths) throws IOException {
        // The root sits beside the test's storage, for example
        // target/test-storage/CloudTest-showsDetailsAndSearchesByName-cloud, and is emptied so
        // accounts from an earlier run do not show.
        File root = new File(storage.getPath() + "-cloud");
        deleteTree(root);
        File account = new File(root, "Dropbox");
        account.mkdirs();
        // Times start an hour back and step one minute per path: with three paths the files get
        // now minus 59, 58 and 57 minutes, all in the past.
        long time = System.currentTimeMillis() - 3_600_000;
        for (String path : paths) {
            File file = new File(account, path);
            file.getParentFile().mkdirs();
            // Each file's content is its path, so "notes.txt" holds the 9 bytes of notes.txt.
            Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
            file.setLastModified(time += 60_000);
            // Stamped after the write, which had set the folder's time to now; since times rise, a
            // folder ends with the time of its newest file.
            file.getParentFile().setLastModified(time);
        }
        // Set only after all the files exist.
        System.setProperty("cloudhub.root", root.getPath());
        return account;
    }

    /** Waits until the list shows the names and the cloud is idle. */
    private static void waitForRows(Activity home, String... names) {
        List<String> expected = Arrays.asList(names);
        Device.waitFor(() -> {
            waitForList(home);
            AbsContentFragment content = content(home);
            // Rows alone are not enough: the fragment's cloud work flag and the current account's
            // sync flag must both be false, and the sync check is skipped when the fragment has no
            // cloud service.
            return expected.equals(rowNames(home)) && !content.getIsCloudWorking()
                    && (content.getCloudService() == null || !content.getIsCloudSyncInProgress(
                            content.getCloudService().getAccountId()));
        }, 5000);
        assertEquals(expected, rowNames(home));
    }

    /** Types the name into the name dialog and saves; returns the error shown, or null. */
    private static String save(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // A dialog that closed took the name, so null means accepted.
        if (!dialog.isShowing()) {
            return null;
        }
        // The error is the second text of the helper view; fewer than two texts give an empty
        // string.
        List<String> texts = Device.texts(dialog.findViewById(R.id.helperText));
        return texts.size() > 1 ? texts.get(1) : "";
    }

    /** Picks the option that selects first, selects the row and runs the option on it. */
    private static void selectAndRun(Activity home, int option, String name) {
        // The option switches the list to selection, so the tap checks the row instead of opening
        // it; operationBtnAct then runs the option on it.
        assertTrue(shadowOf(home).clickMenuItem(option));
        Device.idle();
        tap(home, name);
        home.findViewById(R.id.operationBtnAct).performClick();
        Device.idle();
    }

    private static void allowMobileData() {
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog mentions Mobile networks; the dialog is then accepted.
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("Mobile networks"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> treeTexts(Activity home) {
        ExpandableListView tree = home.findViewById(R.id.tree_exp_view_list);
        // Laid out at the same 1080 by 1920 size so the tree's rows exist and their texts can be
        // read.
        tree.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 1080, 1920);
        return Device.texts(tree);
    }

    private static List<String> accountsInDb() {
        List<String> names = new ArrayList<>();
        // Opened read-only at the app's database path; the database and the cursor both close when
        // the block ends, and each row gives one SERVICE_NAME.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                Device.app().getDatabasePath("CloudAccount.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT SERVICE_NAME FROM CloudAccountTable", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, parent before children: returns the first view of the type, or null when
        // the tree has none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
