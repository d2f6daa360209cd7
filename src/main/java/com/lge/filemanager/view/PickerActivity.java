/*
 * Hosts a PickerListFragment for choosing a location. onCreate first checks runtime permissions,
 * then all-files access, and sends the user to AllFilesPermissonActivity with this activity's
 * intent when access is missing. Otherwise it registers itself with FMSystem and DialogFactory,
 * resolves the starting folder from the shortcutKey extra, and installs the fragment with that
 * folder in its arguments. A later intent re-resolves the folder and pushes it into the existing
 * fragment. Messages sent to its Handler go first to the multi-file operator and then to
 * MsgProvider. Most IFragmentMessagesToActivity callbacks are no-ops.
 */
package com.lge.filemanager.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.list.PickerListFragment;
import com.lge.filemanager.customview.NotchPadding;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ThumbnailCache;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;
import com.lge.filemanager.permission.PermissionHelper;

import java.io.File;

public class PickerActivity extends Activity
        implements IFragmentMessagesToActivity {
    private static final String TAG = PickerActivity.class.getSimpleName();
    /**
     * Set by updateCurrentPath when the shortcut is Download and that folder exists; handed to the
     * fragment both in its arguments and before a reload.
     */
    private boolean isFromDownload = false;
    private PickerListFragment mContentPickerFragment;
    private String mSelectedPath;

    public PickerActivity() {
        // Default folder when no shortcutKey extra is given; read from DataCenter at construction,
        // before onCreate runs.
        mSelectedPath = DataCenter.getDataCenter().getRootPath();
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A true return means the multi-file operator consumed the message, so MsgProvider
            // never sees it.
            if (DataCenter.getDataCenter().getMultiFileOperator()
                    .handleMessageForThread(msg)) {
                return;
            }

            boolean consumed = MsgProvider.getMsgProvider()
                    .msgHandler(msg, PickerActivity.this);
            if (false == consumed) {
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());

        if (FMUtils.isThemeChanged(this)) {
            // Cached bitmaps built from resource ids are dropped after a theme change so they are
            // not reused.
            ThumbnailCache.clearCacheForResidBitmaps();
        }

        Log.i(TAG, "onCreate");

        FMSystem.setMultiWindowMode(isInMultiWindowMode());

        // When this returns true, the activity ends here without building any UI or fragment.
        if (PermissionHelper.requestPermissionsIfNeeded(this)) {
            finish();
            return;
        }
        if (!Environment.isExternalStorageManager()) {
            Log.i(TAG, "Launching all permission Activity");
            // The current intent is forwarded, so shortcutKey and the other extras reach
            // AllFilesPermissonActivity, which passes them on to LaunchActivity once access is
            // granted.
            Intent intent = getIntent();
            intent.setClass(PickerActivity.this, AllFilesPermissonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return ;
        }

        setContentView(R.layout.picker_base_layout);
        setRunningActivity();

        // Must run before initFragment: with isFromOnCreate true it only stores mSelectedPath and
        // isFromDownload, which replaceContentFragment then copies into the fragment's arguments.
        updateCurrentPath(null, true);
        initFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());
    }

    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent()");

        super.onNewIntent(intent);
        // isFromOnCreate false makes handleShortCutPath push the new path into the fragment that
        // already exists.
        updateCurrentPath(intent, false);
    }

    private void updateCurrentPath(Intent intent, boolean isFromOnCreate) {
        if (intent == null) {
            intent = getIntent();
        }
        // Without a shortcutKey extra nothing changes, and mSelectedPath and isFromDownload keep
        // their previous values. Any value other than Download, such as an absolute folder path,
        // is used as given.
        if (null != intent.getStringExtra("shortcutKey")) {
            String shortcutFilePath =
                    intent.getStringExtra("shortcutKey");

            FMLog.showFileInfo(TAG, "updateCurrentPath :shortcutFilePath = "
                    + shortcutFilePath + "isFromOnCreate" + isFromOnCreate);

            // "Download" in any case maps to the Download folder under the start path. If that
            // folder is missing, a toast is shown and the picker closes. Any other shortcut
            // clears isFromDownload.
            if (shortcutFilePath.equalsIgnoreCase("Download")) {
                shortcutFilePath = FMSystem.getStartPath() + "/Download";
                if (!UtilApi.isPathExist(new File(shortcutFilePath))) {
                    Toast.makeText(PickerActivity.this,
                            R.string.sp_Error_target_folder_to_manage_NORMAL,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else {
                    isFromDownload = true;
                }
            } else {
                isFromDownload = false;
            }


            if (shortcutFilePath != null) {
                handleShortCutPath(shortcutFilePath, isFromOnCreate);
            }
        }
    }

    private void handleShortCutPath(String shortcutFilePath,
                                    boolean isFromOnCreate) {
        mSelectedPath = shortcutFilePath;
        // During onCreate the fragment does not exist yet, so only the path is stored; later calls
        // reload the fragment and refresh the options menu.
        if (!isFromOnCreate) {
            switchToPickerListFragment();
            invalidateOptionsMenu();
        }
    }

    private void switchToPickerListFragment() {
        Log.i(TAG, "switchToPickerListFragment: ");
        // The fragment is null if onCreate returned early, and the call then does nothing. The
        // flag and target path are set before reload so that the reload uses both.
        if (null != mContentPickerFragment) {
            mContentPickerFragment.setIsFromDownload(isFromDownload);
            mContentPickerFragment.setTargetPath(mSelectedPath);
            mContentPickerFragment.reload();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void setRunningActivity() {
        // In multi-window mode an existing registration is left in place, so only the first
        // activity registers; in full screen this activity always takes over. Both branches fill
        // the system folder list only while it is still empty.
        if (FMSystem.isInMultiWindow()) {
            if (FMSystem.getRunningActivity() == null) {
                FMSystem.setRunningActivity(PickerActivity.this, getHandler());
                DialogFactory.getDialogFactory()
                        .setCurrentActivity(this);

                if (StorageUtilApi.sSystemFolder.isEmpty()) {
                    StorageUtilApi.refreshSystemFolder(PickerActivity.this);
                }
            }
        } else {
            FMSystem.setRunningActivity(PickerActivity.this, getHandler());
            DialogFactory.getDialogFactory()
                    .setCurrentActivity(this);

            if (StorageUtilApi.sSystemFolder.isEmpty()) {
                StorageUtilApi.refreshSystemFolder(PickerActivity.this);
            }
        }
    }

    private void initFragment() {

        mContentPickerFragment = new PickerListFragment();

        replaceContentFragment(mContentPickerFragment);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (mContentPickerFragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key whose press was canceled is reported as unhandled; any other back release
            // goes to the fragment, whose result decides whether the key is consumed.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED) != 0) {
                return false;
            }
            return mContentPickerFragment.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the same Handler as getHandler.
     */
    public Handler getActivityDialogHandler() {
        return mHandler;
    }

    public boolean getMultiWindowMode() {
        return PickerActivity.this.isInMultiWindowMode();
    }

    /**
     * This and the other interface callbacks below have empty bodies, so the picker ignores these
     * requests.
     */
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
        // Always false, so a request to switch to the cloud view is declined.
        return false;
    }

    @Override
    public void updateTreeViewFragment(String path, String modifyPath) {

    }


    private void replaceContentFragment(PickerListFragment fragment) {
        Log.i(TAG, "replaceContentFragment");

        Bundle bundle = new Bundle();

        bundle.putString("selected_path",
                mSelectedPath);
        // View style, sort mode and hidden mode are fixed values here, not taken from the intent.
        bundle.putInt("view_style", 1);
        bundle.putInt("sort_mode", 0);
        bundle.putInt("hidden_mode",
                0);
        bundle.putBoolean("download", isFromDownload);

        FragmentManager fm = PickerActivity.this.getFragmentManager();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.picker_frame_layout, fragment,
                "visible_fragment");
        // commitAllowingStateLoss does not throw if state was already saved, but this replacement
        // may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setContentFragmentType(int fragmentType) {

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {


    }

    /**
     * Public no-op, as are setViewModeNormalAfterDrag and toSwitchORUpdateFragment below.
     */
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
