/*
 * Opens an archive passed in an Intent and shows its contents in a ZipListFragment. onCreate first
 * lets PermissionHelper request permissions, then resolves the intent's URI to a local file. A
 * file path is used as it is, and a content URI is looked up in MediaStore. When that gives no
 * path, the stream is copied into the public Downloads folder under a free name. Only then does it
 * set the layout, register with FMSystem and DialogFactory, and give the fragment the path, name,
 * scan flag and saved view and sort preferences; the back key goes to the fragment, and most
 * interface callbacks do nothing.
 */
package com.lge.filemanager.zipviewer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.customview.NotchPadding;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;
import com.lge.filemanager.permission.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;

public class ZipViewerActivity extends Activity implements
        IFragmentMessagesToActivity {

    private final static String TAG = ZipViewerActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private String mZipFileName = null;
    private String mZipFilePath = null;
    private ZipListFragment mContentZipFragment;
    private ZipModule mZipModule = null;
    /**
     * Set when the archive came from a content URI with no MediaStore path and had to be copied;
     * it reaches the fragment as zipfile_not_media_scan.
     */
    private boolean mIsZipFileNotScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());

        if (PermissionHelper.requestPermissionsIfNeeded(this)) {
            // Permissions are being requested, so finish this activity
            finish();
            return;
        }

        // The URI must resolve before any layout is set. A missing URI finishes the activity
        // silently, while the other failures show a toast first.
        if (!getZipFilePathByIntent()){
            finish();
            return;
        }

        setContentView(R.layout.fragment_tree_navidrawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.tree_drawer_layout);
        // Block opening and closing drawer by sliding
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setRunningActivity();
        initFragment();
    }

    private void setRunningActivity() {
        // In multi-window mode this activity registers only when no activity is registered yet, so
        // an existing registration stays; outside it, this activity always takes over. The system
        // folder list is refreshed only when it is empty.
        if (FMSystem.isInMultiWindow()) {
            if (FMSystem.getRunningActivity() == null) {
                FMSystem.setRunningActivity(this, getHandler());
                DialogFactory.getDialogFactory().setCurrentActivity(this);
                if (StorageUtilApi.sSystemFolder.isEmpty()) {
                    StorageUtilApi.refreshSystemFolder(this);
                }
            }
        } else {
            FMSystem.setRunningActivity(this, getHandler());
            DialogFactory.getDialogFactory().setCurrentActivity(this);
            if (StorageUtilApi.sSystemFolder.isEmpty()) {
                StorageUtilApi.refreshSystemFolder(this);
            }
        }
    }

    /**
     * Given to FMSystem as this activity's handler; handleMessage is empty, so any message sent to
     * it is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    private void initFragment() {
        mContentZipFragment = new ZipListFragment();

        mContentZipFragment.setRunningActivityIsZip(true);

        replaceContentFragment(mContentZipFragment);
    }

    /**
     * mZipModule is created here so it exists when getZipFilePathByIntent uses it during onCreate.
     */
    public ZipViewerActivity() {
        mZipModule = new ZipModule(ZipViewerActivity.this);
    }

    @Override
    public void setContentFragmentType(int type) {
    }

    /**
     * Packs the resolved path, name and scan flag with the saved view style and sort mode into the
     * fragment's arguments, then swaps the fragment into R.id.frameLayout under the tag
     * visible_fragment.
     */
    private void replaceContentFragment(ZipListFragment replaceFragment) {
        Bundle startBundle = new Bundle();

        startBundle.putString("selected_path", mZipFilePath);
        startBundle.putString("zipfilename", mZipFileName);
        startBundle.putBoolean("zipfile_not_media_scan", mIsZipFileNotScanned);
        startBundle.putInt("view_style",
                PreferenceUtil.getPreferenceViewStyle(ZipViewerActivity.this));
        startBundle.putInt("sort_mode",
                PreferenceUtil.getPreferenceSortMode(ZipViewerActivity.this));
        FragmentManager fragmentManager = getFragmentManager();
        replaceFragment.setArguments(startBundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, replaceFragment, "visible_fragment");
        // Commits even if the activity state was already saved; such a transaction can then be
        // missing from a restored state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns false when there is no URI or no usable local file; when it returns true,
     * mZipFilePath and mZipFileName are both set.
     */
    private boolean getZipFilePathByIntent() {
        Log.i(TAG, "getZipFilePathByIntent: ");
        Intent intent = this.getIntent();
        Uri uri = intent.getData();

        if (uri == null) {
            return false;
        }

        // The MediaStore lookup counts only when it filled both path and name, because it returns
        // true even when those columns are null.
        if ("content".equals(uri.getScheme())) {
            boolean zipFileContentScheme = updateFilePathFromUri(uri);
            if (zipFileContentScheme && mZipFileName != null && mZipFilePath != null) {
                return zipFileContentScheme;
            }

            // This file content wasn't scanned by MediaStore, so copy the zip file by input stream
            mIsZipFileNotScanned = true;
            zipFileContentScheme = updateFilePathByInputStream(uri);
            if (!zipFileContentScheme) {
                UtilApi.toastMsg(ZipViewerActivity.this, getString(R.string.sp_Extract_fail_NORMAL));
                return false;
            }
            return zipFileContentScheme;
        } else {
            // Any other scheme is read as a plain file path. Only an existing file is accepted,
            // and its name also sets ZIP or RAR handling on mZipModule.
            File f = new File(uri.getPath());

            if (f.exists()) {
                mZipFileName = f.getName();
                mZipFilePath = uri.getPath();
                mZipModule.setSelectedFileExt(mZipFileName);
            } else {
                FMLog.showFileInfo(TAG, "Not exist file : " + f.getName());
                mZipFileName = null;
                mZipFilePath = null;
                UtilApi.toastMsg(ZipViewerActivity.this, getString(R.string.sp_Extract_fail_NORMAL));
                return false;
            }

            return true;
        }
    }

    /**
     * Takes the provider's display name and keeps only its last path segment, so the copy is made
     * directly inside Downloads; "dir/a.zip" becomes "a.zip". Empty, "." and ".." names are
     * rejected. Any exception, including one from a null scheme, gives false, and the cursor is
     * closed in every case.
     */
    private boolean updateFilePathByInputStream(Uri uri) {
        ContentResolver resolver;
        Cursor cursor = null;
        boolean result = false;

        try {
            if (uri == null || !uri.getScheme().equals("content")) {
                return result;
            }

            resolver = getContentResolver();
            if (resolver == null) {
                return result;
            }

            cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME },
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mZipFileName = null;
                mZipFilePath = null;
                mZipFileName = cursor
                        .getString(cursor.getColumnIndexOrThrow(
                                OpenableColumns.DISPLAY_NAME));
                if (mZipFileName != null) {
                    mZipFileName = new File(mZipFileName).getName();
                    if (mZipFileName.isEmpty() || mZipFileName.equals(".")
                            || mZipFileName.equals("..")) {
                        return false;
                    }
                    result = copyFileByInputStream(uri, resolver);
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A canceled back event is reported as not handled and is not passed on, and any other
        // back press returns the fragment's own result. Other keys, or a back press before the
        // fragment exists, go to the superclass.
        if (mContentZipFragment != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if ((event.getFlags() & KeyEvent.FLAG_CANCELED) != 0) {
                    return false;
                }

                return mContentZipFragment.onKeyUp(keyCode, event);

            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Reapplies the fullscreen notch padding with the current multi-window mode after a
        // configuration change.
        super.onConfigurationChanged(config);

        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());
    }

    /**
     * This and the tree, media, sort and view-mode callbacks below have empty bodies, so those
     * messages have no effect in this activity.
     */
    @Override
    public void updateTreeViewFragment(String oldPath, String newPath) {
    }

    @Override
    public void processMediaEvents() {
    }

    @Override
    public void sendSelectedPathToContentFragment(String path) {
    }

    @Override
    public void toRefreshTreeFragment(String path) {
    }

    /* User operations */

    @Override
    public void onSortChange(int sortType) {
    }

    @Override
    public void onViewAsChange(int viewType) {
    }

    @Override
    public void setZipRelatedSettings(boolean entered, String currentRoot,
            boolean[] columns) {
    }

    /**
     * Super is not called, so nothing, not even fragment state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean getMultiWindowMode() {
        return isInMultiWindowMode();
    }

    /**
     * Reads the MediaStore DATA column as the path and TITLE as the name. It returns true once a
     * row is read, even if either value is null, and an exception clears both fields and returns
     * false.
     */
    private boolean updateFilePathFromUri(Uri uri) {
        if (uri == null || !uri.getScheme().equals("content")) {
            return false;
        }

        String[] proj = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                mZipFileName = null;
                mZipFilePath = null;
                mZipFilePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                mZipFileName = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(
                                        MediaStore.Images.Media.TITLE));
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());

            mZipFileName = null;
            mZipFilePath = null;
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Picks a free name in the public Downloads folder, copies the stream there and points
     * mZipFilePath at the copy. Example: if "a.zip" exists it tries "a(1).zip", then "a(2).zip",
     * for up to 100 attempts. mZipFileName keeps the chosen name, so the fragment gets the copy's
     * name.
     */
    private boolean copyFileByInputStream(Uri uri, ContentResolver resolver) {
        boolean result = false;
        InputStream in = null;
        FileOutputStream fOutput = null;
        try {
            File mTarFile = null;
            String fileExt = FMUtils.getFileExtension(mZipFileName);
            String tName = FMUtils.getFileNameWithouExt(mZipFileName);

            for (int i = 1; i <= 100; i++) {
                mTarFile = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS)
                                + "/" + mZipFileName);
                if (!mTarFile.exists()) {
                    break;
                }
                mZipFileName = tName + "(" + String.valueOf(i) + ")." + fileExt;
            }

            if (mTarFile == null)
                return result;
            else {
                in = resolver.openInputStream(uri);
                fOutput = new FileOutputStream(mTarFile);
                mZipFilePath = mTarFile.getAbsolutePath();

                if (in != null) {
                    // IOUtils.copy from Commons Compress reads the input to its end; the copy
                    // counts as a success only when the stream was opened.
                    IOUtils.copy(in, fOutput);
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "copyFileByInputStream " + e.toString());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "copyFileByInputStream" + e.toString());
            }

            try {
                if (fOutput != null) {
                    fOutput.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "copyFileByInputStream" + e.toString());
            }
        }

        return result;
    }

    @Override
    public void setViewModeNormalAfterDrag(boolean isNormalMode,
            String viewMode) {
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean switchToCloudFragment(Bundle bundle) {
        return false;
    }

    @Override
    public void sendHiddenModeToContentFragment(int hiddenMode) {
    }

    @Override
    public void drawerOpen() {
    }

    @Override
    public void drawerLocked() {
    }

    @Override
    public void drawerUNLocked() {
    }

    /**
     * Callers asking this activity for a dialog handler get null.
     */
    @Override
    public Handler getActivityDialogHandler() {
        return null;
    }

    @Override
    public void resetToInternalStorage() {

    }

    @Override
    public void toSwitchORUpdateFragment(boolean flag) {

    }

    @Override
    public void setViewModeAndActionInTreeFragment(int mode, int action) {

    }

    @Override
    public void onViewByFolderEnable(boolean flag, String path,
            boolean[] columns) {

    }

}
