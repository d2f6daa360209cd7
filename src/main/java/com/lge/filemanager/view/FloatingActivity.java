/*
 * Runs the file list in a small floating window. On create it records the multi-window state and
 * sends the user to the permission screens when access is lacking. Otherwise it registers itself
 * and its handler with FMSystem and shows one list fragment at the start folder, with fixed
 * display settings. The fragment is kept in a field so the up button can read the folder it shows
 * and hand it to the full app.
 */
package com.lge.filemanager.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;

import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.contents.list.FloatingListFragment;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;
import com.lge.filemanager.permission.PermissionHelper;

/**
 * Floating (Qslide) window hosting a single FloatingListFragment at the start folder. Of the
 * fragment-to-activity callbacks it implements, only those the floating list needs do anything.
 * The up button of its action bar opens the full app at the list's folder.
 */
public class FloatingActivity extends Activity
        implements IFragmentMessagesToActivity {
    private static final String TAG = FloatingActivity.class.getSimpleName();
    private FloatingListFragment mContentFloatingFragment;

    /**
     * The multi-file operator gets first pick of each message, then MsgProvider.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A true result means the multi-file operator consumed the message, so MsgProvider
            // never sees it.
            if (DataCenter.getDataCenter().getMultiFileOperator()
                    .handleMessageForThread(msg)) {
                return;
            }
            MsgProvider.getMsgProvider().msgHandler(msg, FloatingActivity.this);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // Recorded before the permission checks, so the shared flag is set even when this instance
        // finishes at once; getMultiWindowMode reads the live value instead.
        FMSystem.setMultiWindowMode(isInMultiWindowMode());

        // If permissions are being requested, this instance finishes before any layout or fragment
        // is created.
        if (PermissionHelper.requestPermissionsIfNeeded(this)) {
            finish();
            return;
        }
        // Without all-files access, the same launch intent, extras included, is redirected to
        // AllFilesPermissonActivity and this instance finishes; CLEAR_TOP closes any activities
        // above an existing instance of that screen in the task.
        if (!Environment.isExternalStorageManager()) {
            Log.i(TAG, "Launching all permission Activity");
            Intent intent = getIntent();
            intent.setClass(FloatingActivity.this, AllFilesPermissonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.picker_base_layout);
        // Registered only after both checks pass, so an instance that finishes early never becomes
        // FMSystem's running activity.
        FMSystem.setRunningActivity(FloatingActivity.this, mHandler);
        // Shows the up arrow whose android.R.id.home item onOptionsItemSelected turns into a jump
        // to the full app.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mContentFloatingFragment = new FloatingListFragment();
        replaceContentFragment(mContentFloatingFragment);
    }

    /**
     * Up leaves the floating window for the full app, which opens at the folder shown here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment is null when onCreate returned early, and then the item falls through to
        // the default handling.
        if (item.getItemId() == android.R.id.home && mContentFloatingFragment != null) {
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra("float_to_mainApp", true);
            intent.putExtra("folder_path_from_qslide", mContentFloatingFragment.getTargetPath());
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Handler getActivityDialogHandler() {
        // The same handler given to FMSystem.setRunningActivity, so messages posted here go to the
        // operator first, then to MsgProvider.
        return mHandler;
    }

    public boolean getMultiWindowMode() {
        // Asks the system on each call rather than returning the value stored in FMSystem at
        // creation, so it follows later mode changes.
        return FloatingActivity.this.isInMultiWindowMode();
    }

    @Override
    public void onViewAsChange(int viewAsCode) {

    }

    @Override
    public void onSortChange(int sortCode) {

    }

    @Override
    public void sendHiddenModeToContentFragment(int hiddenMode) {

    }

    @Override
    public void resetToInternalStorage() {

    }

    @Override
    public void processMediaEvents() {

    }

    @Override
    public void sendSelectedPathToContentFragment(String folderPath) {

    }

    @Override
    public void onViewByFolderEnable(boolean doEnable, String path,
                                     boolean[] pageHistory) {

    }

    @Override
    public void drawerUNLocked() {

    }

    @Override
    public void drawerLocked() {

    }

    @Override
    public void drawerOpen() {

    }

    @Override
    public boolean switchToCloudFragment(Bundle bundle) {
        return false;
    }

    @Override
    public void updateTreeViewFragment(String path, String modifyPath) {

    }

    private void replaceContentFragment(FloatingListFragment fragment) {
        Log.i(TAG, "replaceContentFragment");

        Bundle bundle = new Bundle();

        bundle.putString("selected_path", FMSystem.getStartPath());
        // Fixed view style, sort mode and hidden mode, as in the picker; the fragment reads them
        // by these keys.
        bundle.putInt("view_style", 1);
        bundle.putInt("sort_mode", 0);
        bundle.putInt("hidden_mode", 0);

        FragmentManager fm = FloatingActivity.this.getFragmentManager();
        // The arguments are set before the transaction, so the fragment finds them once it is
        // attached.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();

        // Replace removes any fragment the frame already holds; the tag lets this one be found
        // with findFragmentByTag.
        transaction.replace(R.id.picker_frame_layout, fragment, "visible_fragment");
        // Commits even after the activity state has been saved, accepting that the change may be
        // lost if the activity is restored from that state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setContentFragmentType(int fragmentType) {

    }

    public void setViewModeAndActionInTreeFragment(int action, int viewMode) {

    }

    public void setViewModeNormalAfterDrag(boolean clearActionMode, String filePath) {

    }

    @Override
    public void setZipRelatedSettings(boolean doCheck,
                                      String zipMountPath, boolean[] pageHistory) {

    }

    public void toSwitchORUpdateFragment(boolean doRefreshRoot) {

    }

    @Override
    public void toRefreshTreeFragment(String path) {

    }
}
