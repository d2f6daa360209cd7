/*
 * Sets up and drives the app for the job tests under Robolectric. Before each test, bootDevice
 * empties a storage folder named after the test class and method, then boots Device on it. Then
 * file and folder fill that folder, start launches the app, and the static helpers find the
 * visible content fragment's list, read its row names, and tap rows, drawer rows and context-menu
 * items. The tap helpers idle the device afterwards, and tap and tapInDrawer also wait for the
 * list to load again before returning. After every test, endApp shuts the device down.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.host.Device;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the job tests: a fresh primary storage per test, the app started from the launcher
 * as the device starts it, and what a user does on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Gives bootDevice the running test method's name, so each test gets a storage folder of its
     * own.
     */
    @Rule
    public final TestName testName = new TestName();
    /**
     * Root of the primary storage for the running test; the paths given to file and folder are
     * relative to it.
     */
    protected File storage;

    @Before
    public void bootDevice() throws IOException {
        // For example, BrowseTest's opensAFolderFromTheStartAndGoesBackUp gets
        // target/test-storage/BrowseTest-opensAFolderFromTheStartAndGoesBackUp, made absolute.
        storage = new File("target/test-storage/" + getClass().getSimpleName() + "-"
                + testName.getMethodName()).getAbsoluteFile();
        // Emptied before the boot so files left by an earlier run of the same test cannot show in
        // its list; the folder is then made again, empty, before Device.boot gets it.
        deleteTree(storage);
        storage.mkdirs();
        Device.boot(storage);
    }

    /**
     * Writes the text as UTF-8 under the storage, making any missing parent folders and replacing
     * a file already there; for example, "Docs/report.txt" also creates Docs.
     */
    protected File file(String path, String content) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is and
     * returned.
     */
    protected File folder(String path) {
        File folder = new File(storage, path);
        folder.mkdirs();
        return folder;
    }

    /** Installs a viewer app for plain text, as a device has one. */
    protected static void installTextViewer() throws IntentFilter.MalformedMimeTypeException {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Text");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(viewer);
        // The filter matches a VIEW intent in the default category with type text/plain, which is
        // what lets such an intent resolve to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    protected Activity start() {
        // A bare ACTION_MAIN intent, with no component or category set.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected Activity start(Intent intent) {
        // Returns only once the first listing is loaded or the empty view is shown.
        Activity activity = Device.launch(intent);
        waitForList(activity);
        return activity;
    }

    protected static AbsContentFragment content(Activity activity) {
        // Null while no fragment holds the tag; a fragment of another type under it would fail the
        // cast.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("visible_fragment");
        return (AbsContentFragment) fragment;
    }

    protected static RecyclerView list(Activity activity) {
        // Expects the content fragment and its view to exist; waitForList checks both before
        // calling it.
        return (RecyclerView) content(activity).getView().findViewById(R.id.recycler_view);
    }

    /** Waits until the content list has loaded and laid out its rows. */
    protected static void waitForList(Activity activity) {
        Device.waitFor(() -> {
            AbsContentFragment content = content(activity);
            // Before the fragment and its view exist there is nothing to measure, so the check
            // fails and is tried again.
            if (content == null || content.getView() == null) {
                return false;
            }
            RecyclerView list = list(activity);
            // Measures and lays out the list at a 1080 by 1920 pixel screen, since a RecyclerView
            // creates its row views only in layout; without it getChildCount stays 0.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Reads as (adapter set, every item laid out as a row, and at least one row with a
            // name) or the empty view shown. The child count equals the item count only while all
            // rows fit in the 1920-pixel height. The boolean that Device.waitFor returns is not
            // looked at here.
            return list.getAdapter() != null && list.getChildCount() == list.getAdapter()
                    .getItemCount() && !rowNames(activity).isEmpty() || emptyShown(activity);
        }, 5000);
    }

    private static boolean emptyShown(Activity activity) {
        // isShown also requires every ancestor to be visible, so a layout that is present but
        // hidden does not count.
        View empty = content(activity).getView().findViewById(R.id.no_contents_layout);
        return empty != null && empty.isShown();
    }

    /** The names the list's rows show, in order. */
    protected static List<String> rowNames(Activity activity) {
        // Only laid-out rows are read, so names below the screen's height are missing; rows with
        // no name view are skipped.
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = nameView(list.getChildAt(i));
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static TextView nameView(View row) {
        // The list layout's name view is used when present and shown, otherwise the grid layout's;
        // null when the row has neither.
        TextView name = row.findViewById(R.id.file_name_view_list);
        if (name == null || !name.isShown()) {
            name = row.findViewById(R.id.file_name_view_grid);
        }
        return name;
    }

    /** Taps the row that shows the name, and waits for what follows. */
    protected static void tap(Activity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = nameView(list.getChildAt(i));
            // Compares the whole name with the first matching row's text; the click may open a
            // folder, so the device is idled and the list awaited before returning.
            if (view != null && name.contentEquals(view.getText())) {
                list.getChildAt(i).performClick();
                Device.idle();
                waitForList(activity);
                return;
            }
        }
        // Reached only when no laid-out row matches; the message lists the rows that were seen.
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    /** Taps the drawer's tree row that shows the text. */
    protected static void tapInDrawer(Activity activity, String text) {
        ExpandableListView tree = activity.findViewById(R.id.tree_exp_view_list);
        // Laid out like the content list, so the tree's rows exist as children to search.
        tree.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 1080, 1920);
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            // Device.texts gives the row's texts; the row matches when one of them equals the
            // text.
            if (Device.texts(row).contains(text)) {
                // Child indexes count from the first visible row, while performItemClick takes the
                // adapter position, so the first visible position is added: child 2 with position
                // 5 first visible is position 7.
                int position = tree.getFirstVisiblePosition() + i;
                tree.performItemClick(row, position, tree.getItemIdAtPosition(position));
                Device.idle();
                waitForList(activity);
                return;
            }
        }
        throw new AssertionError("no tree row " + text);
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        // A symbolic link is deleted as a link, and the folder it points to is left alone; a plain
        // file or missing path has no children, so only the delete is tried.
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first, since File.delete fails on a folder that is not empty; its false
        // result is ignored, as for a path that does not exist.
        file.delete();
    }

    /** The app ends with each test, as on a device, before the next one boots. */
    @After
    public void endApp() {
        Device.shutdown();
    }

    /**
     * Checks that the list comes to show the names; a reload lists on a thread of its own, so the
     * rows before it may still show for a moment.
     */
    protected static void assertRows(Activity activity, String... names) {
        // If the rows never match, the assertEquals after the wait fails with both lists.
        List<String> expected = Arrays.asList(names);
        Device.waitFor(() -> {
            waitForList(activity);
            return rowNames(activity).equals(expected);
        }, 5000);
        assertEquals(expected, rowNames(activity));
    }

    /** Long-presses the row that shows the name and picks the context menu's item. */
    protected static void contextMenu(Activity activity, String name, String item) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Unlike tap, this matches any text in the row, not only its name view.
            if (Device.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performLongClick();
                Device.idle();
                // The long press is expected to open the context menu as the newest AlertDialog;
                // its list items are matched by their toString.
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                for (int j = 0; j < menu.getListView().getCount(); j++) {
                    if (item.equals(menu.getListView().getItemAtPosition(j).toString())) {
                        shadowOf(menu).clickOnItem(j);
                        Device.idle();
                        return;
                    }
                }
                // The row was found but no menu item had that text.
                throw new AssertionError("no menu item " + item);
            }
        }
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Reads what a content URI gives, as the app that receives it would. */
    protected static String read(Uri uri) throws IOException {
        // The stream is closed when reading ends, also on failure.
        try (InputStream in = Device.app().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
