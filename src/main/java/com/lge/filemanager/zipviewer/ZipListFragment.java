/*
 * Fragment that lists the entries of a zip archive as a browsable folder tree, with a location
 * bar, an up button, a Cancel/Extract command bar and a multi-select mode. The ZipListAdapter
 * holds the current in-archive path, and every navigation step (folder tap, up button, location
 * bar tap, back key) sets that path, redraws the location bar and refreshes the adapter, which
 * reports back through mZipListUpdatedListener. View mode 1 is normal browsing and view mode 2 is
 * multi-select, entered through the Extract button and left through Cancel. When the host activity
 * is the standalone zip viewer, Extract unpacks the whole archive and tapping a file unpacks it
 * and opens it; both go through ZipModule with a ZipListener that drives a progress dialog and
 * polls a shared cancel flag. Otherwise the selected entries are handed to UnZipAction and the
 * fragment returns to the previous screen.
 */
package com.lge.filemanager.zipviewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TopButtonLayout;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.FastScroller;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.UnZipAction;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.contents.list.LocBarScrollview;
import com.lge.filemanager.contents.list.LocationBarAdapter;
import com.lge.filemanager.contents.menus.MenuItemDetail;
import com.lge.filemanager.contents.menus.MenuItemExtract;
import com.lge.filemanager.locationbar.LocBarItemClickListener;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible to view the folder structure inside zip file.
 */
public class ZipListFragment extends AbsContentFragment implements FileAction.IFileActionListener {

    private final String TAG = ZipListFragment.class.getSimpleName(); /* TAG for log. */
    private Button mCancelButton ; /* Mode-cancel button */
    private Button mOperationButton; /* Extract button */
    private TextView mDlgTitle, mDlgPercent; /* TextView to show dialog title and percentage */
    private ProgressBar mDlgProgressBar, mCircleProgress; /* ProgressBar used in dialog box and for navigation */
    private TextView mSelectAllText = null; /* Multi select header 'Select All' text */
    private TextView mSelectedCount = null; /* Multi select selected count text */
    private CheckBox mSelectAllCheck = null; /* Multi select 'Select all' item checkbox */
    private FrameLayout mMulitiCheckLayout = null; /* Multi select 'Select all' item layout */
    private LinearLayout mSelectAllLayout = null; /* Multi select 'Select all' layout */
    private LinearLayout mCommandButton = null; /* Linear layout to hold command buttons */
    /**
     * Set from the return of openFileOnZip after a file tap and cleared before a whole-archive
     * extraction; the ZipListener reads it only inside onFinish, so a non-null value at that
     * moment is what makes a finished extraction open the file.
     */
    private String mTempUnzipFilePath = null; /* Keep extracted zip path */
    private String mCharSet = null; /* Zip file charset */
    private ZipModule mZipModule = null; /* Zip module */
    private LocBarScrollview mLocationView = null; /* Location navigation view */
    private ImageView mLocationBarUpButton = null; /* Location navigation up button */
    private LocationBarAdapter mLocationBarAdapter = null; /* Custom adapter to show folder path for navigation */
    /**
     * The same list object is handed to mLocationBarAdapter in initLocationBar, so both refer to
     * one list.
     */
    private ArrayList<LocBarMetaData> mLocationList = new ArrayList<>(); /* Location navigation list */
    /**
     * In-archive root; navigation checks compare the adapter path against it, and first-level
     * child paths are built by appending a name directly to it.
     */
    private String mRootPath = "/"; /* Keep starting path */
    /**
     * Updated by the adapter's selection listener; in multi-select mode the Extract button starts
     * UnZipAction only when this is above zero.
     */
    private int mSelectedFileCount = 0; /* Keeps count of selected files */
    private ZipCompressor.ZipListener mZipListener = null; /* Zip progress listener */
    /**
     * Set true by the progress dialog's Cancel button and reset in onStart; volatile, so the write
     * is visible to whichever thread calls isCancelled.
     */
    private volatile boolean mIsZipCancelled = false; /* Variable to keep zip cancel status */
    /**
     * Set in openZipFileListener; the listener dismisses whatever dialog this field holds at the
     * time its callback runs.
     */
    private AlertDialog mProgressDialog = null; /* Dialog to show extracting progress */
    private String mNewZipFolderPath = null; /* New folder path for extraction */
    /**
     * Set by onConfigurationChanged when the locale differs and consumed once by
     * enableActionBarTitle, which then reloads the title string.
     */
    private boolean isLocaleChanged = false; /* Keep track locale change */
    private boolean mIsZipFileNotMediaScanned = false; /* Zip file was not media scanned; deleted on exit */
    /**
     * Get notification when all files in current path are expanded.
     * Stop progress bar and show files.
     */
    ZipListAdapter.OnZipPreviewListener mZipListUpdatedListener = new ZipListAdapter.OnZipPreviewListener() {
        @Override
        public void onZipPreviewUpdate(int count) {
            // A positive count means the current folder's entries are ready, so the spinner gives
            // way to the up button and the location bar is rebuilt for the root path; a zero count
            // only logs and leaves the spinner showing.
            if(count > 0) {
                setCircleProgressVisible(false);
                setLocationBarLayout(mRootPath);
            } else {
                Log.d(TAG, "Zip map size is zero");
            }
        }
    };

    /**
     * This function is called on fragment create.
     * @param savedInstanceState The last saved instance state of the Fragment,
     * or null if this is a freshly created Fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ZipModule is built on the hosting activity and used later for charset detection,
        // whole-archive extraction and single-entry opening.
        mZipModule = new ZipModule((Activity)getContext());
        setIsZipFragment(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home/up leaves the archive view: through the activity's back handling when opened from
        // search, otherwise by restoring the normal title and sending the content fragment back;
        // every item, handled or not, is reported as consumed.
        if(item.getItemId() == android.R.id.home) {
            if(mIsZipFromSearch) ((Activity)mActivityContext).onBackPressed();
            else {
                enableActionBarTitle();
                finishFragment();
            }
        }
        return true;
    }

    /**
     * Send selected path to content fragment based on whether it is recent list mode(tablet).
     */
    private void finishFragment() {
        // In recent-list mode the content fragment is sent the recent_files key; otherwise it gets
        // the path UtilApi.getParentDir derives from the archive path, and only then is the
        // fragment switch requested.
        if(mRecentListModeEnable)
            mActivityCallBack.sendSelectedPathToContentFragment("recent_files");
        else
            mActivityCallBack.sendSelectedPathToContentFragment(UtilApi.getParentDir(getTargetPath()));

        mActivityCallBack.toSwitchORUpdateFragment(false);
    }

    /**
     * Set action bar title
     */
    private void enableActionBarTitle() {
        // Undoes the custom title view set by initZipActionBar; after a locale change the title
        // string is reloaded and the flag cleared so this happens once.
        ActionBar actionBar = ((Activity) getContext()).getActionBar();
        if (actionBar != null) {
            if (isLocaleChanged) {
                actionBar.setTitle(R.string.sp_App_name_NORMAL);
                isLocaleChanged = false;
            }
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }else{
            Log.w(TAG,"action bar is null in enableActionBarTitle");
        }
    }


    /**
     * This function is called on fragment create.
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment
     * @param container The parent view that the fragment's UI should be attached to
     * @param savedInstanceState Fragment's previous state.
     * @return Fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All start-up state comes from the fragment arguments, so getArguments must be non-null;
        // selected_path is the archive file itself and becomes the target path used by every
        // ZipModule call and adapter setup below.
        mIsZipFromSearch = getArguments().getBoolean("zip_from_search");
        mLastLocale = mActivityContext.getResources().getConfiguration().locale;
        String path = getArguments().getString("selected_path");
        String zipFileName = getArguments().getString("zipfilename");
        // When true, the archive file is deleted whenever the standalone viewer exits through
        // Cancel or the back key.
        mIsZipFileNotMediaScanned = getArguments().getBoolean("zipfile_not_media_scan");

        mStyleView = getArguments().getInt("view_style");
        mSortMode = getArguments().getInt("sort_mode");
        mRecentListModeEnable = getArguments().getBoolean("recent_mode");

        Log.i(TAG, " onCreateView mRecentListModeEnable = " + mRecentListModeEnable);
        FMLog.showFileInfo(TAG, " onCreateView activitypath = " + path);
        FMLog.showFileInfo(TAG, "onCreateView zipfilename = " + zipFileName);
        Log.i(TAG, "onCreateView mStyleView = " + mStyleView);
        Log.i(TAG, "onCreateView mSortMode = " + mSortMode);
        Log.i(TAG, " onCreateView mIsZipFromSearch = " + mIsZipFromSearch);
        Log.i(TAG, " onCreateView mIsZipFileMediaScan = " + mIsZipFileNotMediaScanned);


        setTargetPath(path);
        setZipFileName(zipFileName);
        View v = inflater.inflate(R.layout.zip_list_fragment, container, false);
        mInflater = inflater;

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        registerForContextMenu(mRecyclerView);

        // The adapter must exist before the lines below configure it, and initViews must run
        // before setCircleProgressVisible and updateActionCommand touch the views it looks up.
        initRecyclerView(v);
        initViews(v);


        // The adapter is told it shows an archive, starts in normal mode at the in-archive root,
        // and is given the archive path.
        mAdapter.setZipFragment(true);
        setViewMode(1);
        mAdapter.setZipRunningActivity(getRunningActivityIsZip());
        mAdapter.setPath(mRootPath);
        mAdapter.setZipFilePath(getTargetPath());
        setZipPath(getTargetPath());

        setCircleProgressVisible(true);
        // The preview listener is attached before refresh so the entry count for the root folder
        // reaches onZipPreviewUpdate, which hides the spinner shown just above.
        getAdapter().setOnZipPreviewListUpdated(mZipListUpdatedListener);
        mAdapter.refresh();

        // On phones the navigation drawer is locked while the archive is shown.
        if (!ConfigUtil.IS_TABLET) {
            mActivityCallBack.drawerLocked();
        }

        initZipActionBar();
        updateActionCommand();

        setNotchPaddingForFragmentView(v);

        return v;
    }

    /**
     * Show buttons and texts on normal mode
     */
    private void updateActionCommand() {
        // Normal-mode command bar: both buttons visible and Extract enabled regardless of
        // selection, since in this mode it either enters multi-select or extracts the whole
        // archive.
        mCommandButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        mOperationButton.setText(R.string.sp_Extract_NORMAL);
        mOperationButton.setVisibility(View.VISIBLE);
        mOperationButton.setEnabled(true);
    }

    /**
     * Init actionbar including title
     */
    private void initZipActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        View v = View.inflate(getActivity(),R.layout.action_bar_title_view,null);
        TextView titleView = (TextView)v.findViewById(R.id.title);

        // Outside the standalone viewer the title is the text after the last slash of the archive
        // path, e.g. /storage/a/b.zip gives b.zip; a path with no slash gives index -1 and the
        // whole string. Only this branch shows the home-as-up arrow.
        if(!getRunningActivityIsZip()){
            int index = getTargetPath().lastIndexOf(mRootPath);
            titleView.setText(getTargetPath().substring(index+1));
            actionBar.setCustomView(v);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }else{
            titleView.setText(getZipFileName());
            actionBar.setCustomView(v);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Initialize the RecyclerView , ZipListAdapter.
     * @param rootView Fragment view
     */
    private void initRecyclerView(View rootView) {

        // Sort mode and view style are applied right after the adapter is built and before the
        // layout manager is initialized.
        mAdapter = new ZipListAdapter(getContext(), getFragmentType(), mRecyclerView);

        // Set parameters.
        setSortMode(mSortMode);
        setViewStyle(mStyleView);
        mAdapter.setIsInMultiWindowMode(mActivityCallBack.getMultiWindowMode());
        initLayoutManager();
        mTopButton = (TopButtonLayout) rootView.findViewById(R.id.topButton);
        mAdapter.setTopButton(mTopButton);

        mAdapter.addItemClickListener(mItemClickListener);
        mAdapter.addItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(mOnCreateContextMenuListener);

        mRecyclerView.setAdapter(mAdapter);

        // Set listeners.
        mAdapter.setOnSelectedItemChangedListener(new AbsContentRecyclerAdapter.OnSelectedItemChangedListener() {
            @Override
            public void onChange(int selCount) {
                // Select-all is checked only when the selection equals the number of items the
                // current filter allows: folders only (mode 2), files only (mode 3), or every
                // adapter item. E.g. with 3 folders and 4 files in folders-only mode, selecting 3
                // checks it; zero selected always clears it and disables Extract.
                mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),selCount));
                boolean isSelectAll = false;
                if(selCount > 0) {
                    switch (mAdapter.getFileOrFolderMode()) {
                        case 2: // folders only
                            isSelectAll = selCount == mAdapter.getFolderCountInCurFolder();
                            break;
                        case 3: // files only
                            isSelectAll = selCount == mAdapter.getFileCountInCurFolder();
                            break;
                        default:
                            isSelectAll = selCount == mAdapter.getItemCount();
                            break;
                    }
                }
                mSelectAllCheck.setChecked(isSelectAll);
                // Enable or disable unzip button.
                mOperationButton.setEnabled((selCount > 0) ? true : false);

                mSelectedFileCount = selCount;
            }
        });

        mFastScrollView = (FastScroller) rootView.findViewById(R.id.fast_scroller);
        mFastScrollView.setRecyclerView(mRecyclerView);
    }


    /**
     * Unregister listeners on view destroy.
     */
    @Override
    public void onDestroyView() {

        // Only the two click listeners are removed here; the selection and context-menu listeners
        // set in initRecyclerView stay on the adapter.
        mAdapter.removeItemClickListener(mItemClickListener);
        mAdapter.removeItemLongClickListener(mItemLongClickListener);

        super.onDestroyView();
    }

    /**
     * Return a zip list adapter.
     */
    private ZipListAdapter getAdapter() {
        return (ZipListAdapter) mAdapter;
    }

    /**
     * Initialize location bar and button bar in zip list screen.
     * @param rootView Fragment view.
     */
    private void initViews(View rootView) {
        mCommandButton = (LinearLayout) rootView.findViewById(R.id.command_layout_sub);

        mCancelButton = (Button) rootView.findViewById(R.id.cancleBtn);
        mOperationButton = (Button) rootView.findViewById(R.id.operationBtnAct);

        mCancelButton.setOnClickListener(mItemClickListenerInternal);
        mOperationButton.setOnClickListener(mItemClickListenerInternal);

        initLocationBar(rootView);

    }

    /**
     * Init location bar in zip list screen. Shows folder path for navigation
     * @param rootView Fragment view.
     */
    private void initLocationBar(View rootView) {
        mLocationView = (LocBarScrollview) rootView.findViewById(R.id.location_view);
        mCircleProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLocationBarUpButton = (ImageView) rootView.findViewById(R.id.upBtn);
        // The root path and mLocationList are passed to CommonUtilApi before the location adapter
        // is built over that same list.
        CommonUtilApi.getLocationStoragePath(mRootPath, mLocationList, 0);

        mLocationBarAdapter = new LocationBarAdapter(mLocationBarClickListener,
                getContext(), R.layout.location_button, mLocationList);

        // The up button moves to the parent of the adapter's current in-archive path through
        // reload.
        mLocationBarUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = UtilApi.getParentDir(getAdapter().getPath());
                reload(dir);
            }
        });
    }

    /**
     * Update location navigation view for new file/folder path
     * @param path current file path shown to user
     */
    private void setLocationBarLayout(String path) {
        // The adapter is reattached after the path update so the location view redraws; the up
        // button is disabled only at the root, though multi-select mode switches it off again
        // afterwards.
        mLocationBarAdapter.setNewZipPath(path);
        mLocationView.setAdapter(mLocationBarAdapter);
        if(mLocationBarUpButton != null){
            if (path.equals(mRootPath)) {
                mLocationBarUpButton.setEnabled(false);
            } else {
                 mLocationBarUpButton.setEnabled(true);
            }
        }
    }

    /**
     * Call when context menu item is selected
     * @param menuItem normal mode cxt menu item
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The tapped row comes from the adapter's stored context-menu position; a null entry falls
        // back to the default handling.
        FileMetadata selectedItem = mAdapter.getItemAt(mAdapter.getPositionForContextMenu());
        if (selectedItem == null) {
            Log.w(TAG,"Can't find FileItem matching to " + menuItem.getTitle());
            return super.onContextItemSelected(menuItem);
        }
        //Find the tapped context menu item and run its action on the selected file.
        for (MenuItem item : getContextMenuList()) {
            // The matching menu object is stored as the selected menu item and the row as the
            // adapter's context-menu item before handleActionCommand reads the selection back.
            if (item.getMenuId() == menuItem.getItemId()) {
                setSelectedMenuItem(item);
                mAdapter.setSelectedFileItemContextMenu(selectedItem); //Set selected item
                handleActionCommand();
                return true;
            }

        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Click listener for the extract, cancel and 'select all' views
     */
    View.OnClickListener mItemClickListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared handler for the command bar and the multi-select header. Tapping select-all
            // asks the adapter for the opposite of the current check state; the checkbox itself is
            // then updated by the selection listener.
            switch (v.getId()) {
                case R.id.mulit_check_layout:
                case R.id.SelectTitleString:
                    mAdapter.setCheckSelectAll(!mSelectAllCheck.isChecked());
                    break;
                case R.id.cancleBtn:
                    // In the standalone viewer Cancel closes the activity, deleting the archive
                    // first when it was flagged as not media scanned.
                    if (getRunningActivityIsZip()) {
                        if(mIsZipFileNotMediaScanned) {
                            new File(getTargetPath()).delete();
                        }
                        ((Activity) mActivityContext).finish();
                        return;
                    }
                    // Elsewhere Cancel first leaves multi-select and reloads the same folder, and
                    // only in normal mode leaves the archive view.
                    if (getViewMode() == 2) {
                        setNormalModeOnMulitSelectCancel();
                        reload(getAdapter().getPath());
                    } else {
                        if (mIsZipFromSearch) {
                            ((Activity) mActivityContext).onBackPressed();
                        } else {
                            enableActionBarTitle();
                            finishFragment();
                        }

                    }
                    break;
                case R.id.operationBtnAct:
                    // Standalone viewer: Extract unpacks the whole archive into a folder path
                    // ZipModule builds from the archive path and file name; the dialog is shown
                    // before the listener is built on it, and the charset is read before
                    // extraction starts.
                    if (getRunningActivityIsZip()) {
                        if (getAdapter().getItemCount() == 0) {
                            UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_No_files_to_manage_NORMAL));
                            return;
                        }
                        mNewZipFolderPath = mZipModule.makeUnzipFolderPath(getTargetPath(), getZipFileName());
                        mZipListener = extractZipFileListener(showProgressDialog());
                        mCharSet = mZipModule.getCharSet(getTargetPath());
                        mZipModule.extractZipFile(getTargetPath(), mNewZipFolderPath, mCharSet, mZipListener);

                    } else {
                        // Elsewhere the button has two roles: with a selection in multi-select
                        // mode it hands the selected entries and the archive path to UnZipAction
                        // and leaves; otherwise it enters multi-select mode, refusing with a toast
                        // when the folder is empty.
                        if (getViewMode() == 2 && mSelectedFileCount > 0) {// Extract selected items in multi select mode
                            mAdapter.setSelectedFileAsList(); //Set all selected items for extraction
                            new UnZipAction(getContext(), getAdapter().getSelectedFileAsList(),
                                    mActivityCallBack.getActivityDialogHandler(), getZipPath());
                            if (mIsZipFromSearch) {
                                ((Activity) mActivityContext).onBackPressed();
                            } else {
                                finishFragment();
                            }
                        } else { //Enter multi select mode from normal mode
                            if (getAdapter().getItemCount() == 0) {
                                UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_No_files_to_manage_NORMAL));
                                return;
                            }
                            updateSelectModeActionBar();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private LocBarItemClickListener mLocationBarClickListener = new LocBarItemClickListener() {

        @Override
        public void onLocBarItemClick(LocBarMetaData md) {
            // Location bar taps are ignored in multi-select mode and when no metadata arrives;
            // otherwise the tapped segment's full path is loaded.
            if (md == null || getViewMode() == 2) {
                Log.w(TAG, "Location metadata is null in onLocationBarClickListener or mode in multi select");
                return;
            }
            reload(md.mFullpath);
        }
    };

    /**
     * Display progress dialog
     * @return AlertDialog
     */
    private AlertDialog showProgressDialog() {
        // The dialog can only be closed through its Cancel button, whose handler only sets
        // mIsZipCancelled for the active ZipListener to report from isCancelled. A failure in show
        // is only logged and the dialog is still returned to the caller.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View progressView = factory.inflate(R.layout.custom_progress_dialog, null);

        mDlgTitle = (TextView) progressView.findViewById(R.id.title);
        mDlgTitle.setText(mActivityContext.getString(R.string.fm_Extracting_NORMAL));
        mDlgPercent = (TextView) progressView.findViewById(R.id.percent);
        mDlgProgressBar = (ProgressBar) progressView.findViewById(R.id.progressbar);
        alertDialog.setView(progressView);
        alertDialog.setCancelable(false);

        alertDialog.setButton(mActivityContext.getString(R.string.sp_Cancel_NORMAL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsZipCancelled = true;
            }
        });

        try {
            alertDialog.show();
        } catch (Exception e){
            Log.e(TAG,"Exception"+ e.toString());
        }
        return alertDialog;
    }

    /**
     * Override zip interface for the whole archive extraction into mNewZipFolderPath. The preview
     * path of an earlier tap is cleared, so onFinish only dismisses the dialog and the new folder
     * is the result; ZipCompressor media-scans it.
     * @param alertDialog progress dialog
     * @return ZipListener
     */
    private ZipCompressor.ZipListener extractZipFileListener(AlertDialog alertDialog) {
        mTempUnzipFilePath = null;
        return openZipFileListener(alertDialog);
    }

    /**
     * Override zip interface for one item extraction
     * @param alertDialog progress dialog
     * @return ZipListener
     */
    private ZipCompressor.ZipListener openZipFileListener(AlertDialog alertDialog) {
        // The dialog is kept in a field rather than captured by the listener, so each callback
        // acts on whichever dialog was most recently passed in.
        mProgressDialog = alertDialog;
        // Every callback that touches views posts its work through runOnUiThread.
        return new ZipCompressor.ZipListener() {
            private int mTotal;
            private int mValue;

            @Override
            public void onStart() {
                Log.i(TAG,"openZipFileListener onStart: ");
                // Clearing the flag at start keeps a cancel pressed during an earlier run from
                // aborting this one.
                mIsZipCancelled = false;
            }

            @Override
            public void onFinish(Map<String, List<FileMetadata>> fileListMap, boolean isSuccess) {
                Log.i(TAG,"openZipFileListener onFinish: "+isSuccess);
                // The extracted file is opened only when extraction succeeded and
                // mTempUnzipFilePath is still set at this moment, which is the single-entry path;
                // a whole-archive run or a failure only dismisses the dialog.
                if (isSuccess && (mTempUnzipFilePath != null)) {
                    ((Activity) mActivityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The one-second pause runs on the UI thread before the dialog is
                                // dismissed; an exception from either step is logged and the file
                                // is still opened.
                                Thread.sleep(1000L);
                                mProgressDialog.dismiss();
                            }catch (Exception ex){
                                Log.i(TAG,"openZipFileListener dialog not attached to window"+ex.toString());
                            }

                            // The field is read when the posted task runs, not when onFinish was
                            // called.
                            String mInternalZipFilePath = mTempUnzipFilePath;
                            executeTempFile(mInternalZipFilePath);
                        }
                    });
                } else {
                    ((Activity) mActivityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mProgressDialog.dismiss();
                            }catch (Exception ex){
                                Log.i(TAG,"openZipFileListener dialog not attached to window"+ex.toString());
                            }
                        }
                    });
                }
            }

            protected boolean executeTempFile(final String mInternalZipFilePath) {
                Log.i(TAG,"executeTempFile: ");
                // Returns false without opening anything for a null or empty path, a missing file,
                // an exception while checking, or a name with no extension, with a toast in the
                // missing-file and no-extension cases.
                if (mInternalZipFilePath == null || mInternalZipFilePath.isEmpty()) {
                    return false;
                }

                File file = null;
                try {
                    file = new File(mInternalZipFilePath);
                    if (!file.exists()) {
                        UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.no_app_to_perform));
                        return false;
                    }
                }catch(Exception e){
                    Log.i(TAG,"Exception"+e.toString());
                    return false;
                }

                if (UtilApi.getFileExtension(mInternalZipFilePath).isEmpty()) {
                    UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.no_app_to_perform));
                    return false;
                }
                boolean isDirectory = file.isDirectory();
                // The size from file.length() is passed for both size arguments, and the metadata
                // goes to executeFile to open the extracted file.
                FileMetadata f = new FileMetadata(
                        file.getName(),
                        file.length(),
                        file.length(),
                        isDirectory,
                        file.getAbsolutePath());
                executeFile(f);
                return true;
            }

            private void updateProgressDialog(int progressInterGer) {
                // Dialog views are null until the first showProgressDialog call, so updates before
                // then are dropped.
                if(mDlgPercent != null && mDlgProgressBar != null) {
                    mDlgPercent.setText(progressInterGer + "%");
                    mDlgProgressBar.setProgress(progressInterGer);
                }
            }

            @Override
            public boolean isCancelled() {
                return mIsZipCancelled;
            }

            @Override
            public void setProgress(int total, int value, String name) {
                // Values are stored in listener fields and read by the posted task, so each task
                // uses the latest pair stored when it executes, not necessarily the pair that
                // posted it.
                mTotal = total;
                mValue = value;
                ((Activity) mActivityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int percIntV = getPercentageIntValue(mValue,mTotal);
                        updateProgressDialog(percIntV);
                    }
                });
            }

            private int getPercentageIntValue(int value, int total) {
                // Integer percentage truncated toward zero and capped at 100, e.g. value 37 of
                // total 150 gives 3700 / 150 = 24.
                int percentage = ((value*100)/total);
                return (percentage <= 100)?percentage : 100;
            }

            @Override
            public void onError(String message) {
                Log.i(TAG,"openZipFileListener onError: ");
                ((Activity) mActivityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The extractor's message is shown unchanged in a toast on the UI thread.
                        UtilApi.toastMsg(mActivityContext, message);
                    }
                });
            }
        };
    }

    /**
     * Interface called when multi-window mode change.
     * @param isInMultiWindowMode
     * @param newConfig
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The adapter learns the new mode before the view style is reapplied.
        getAdapter().setIsInMultiWindowMode(isInMultiWindowMode);
        onChangeViewAs(mStyleView); //Apply list type.
    }


    /**
     * Shows action bar with 'select all' (including checkbox) and enters multi select mode
     */
    private void updateSelectModeActionBar() {
        // The multi_select_title view must be set before the lookups below, since they search the
        // activity's views for its children; these header views stay null until this runs for the
        // first time.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(R.layout.multi_select_title);

        mSelectAllLayout = (LinearLayout) getActivity().findViewById(R.id.Select_all_layout);
        mSelectAllCheck = (CheckBox) getActivity().findViewById(R.id.multi_checkall);
        mSelectAllText = (TextView) getActivity().findViewById(R.id.SelectTitleString);
        mSelectedCount = (TextView) getActivity().findViewById(R.id.SelectedItem);
        mMulitiCheckLayout = (FrameLayout) getActivity().findViewById(R.id.mulit_check_layout);

        if (!ConfigUtil.IS_TABLET) {
            mActivityCallBack.drawerLocked();
        }
        mSelectAllText.setOnClickListener(mItemClickListenerInternal);
        mMulitiCheckLayout.setOnClickListener(mItemClickListenerInternal);

        mMulitiCheckLayout.setVisibility(View.VISIBLE);
        mCommandButton.setVisibility(View.VISIBLE);
        mCancelButton.setEnabled(true);

        // Context menus are unregistered while selecting and registered again by
        // setNormalModeOnMulitSelectCancel.
        unregisterForContextMenu(mRecyclerView);
        mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL), getAdapter().getSelectedItemCount()));
        setViewMode(2);
        // setLocationBarLayout enables the up button away from the root, so the disable must
        // follow it to leave the up button off in multi-select mode.
        setLocationBarLayout(getAdapter().getPath());
        mLocationBarUpButton.setEnabled(false);
        getActivity().invalidateOptionsMenu();
        // Extract starts disabled unless the adapter already reports a selection.
        updateButtonStatus();
    }

    /**
     * Handles configuration changes such as a locale change
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real locale change reruns layout direction and text updates; mLastLocale was
        // first read in onCreateView.
        if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
            isLocaleChanged = true;
            mLastLocale = newConfig.locale;
            Log.d(TAG, "Locale has changed:" + mLastLocale);
            refreshLayoutDirection(updateLayoutDirection());
            updateUIOnLocaleChange();
        }

        // Outside multi-window mode the view style is reapplied for the new configuration; in
        // multi-window mode onMultiWindowModeChanged does this.
        if(!getAdapter().isInMultiWindowMode()) {
            onChangeViewAs(mStyleView);
        }
    }

    /**
     * Show circle progress in place of the up button, or hide it
     * @param isShow
     */
    @Override
    public void setCircleProgressVisible(boolean isShow) {
        // INVISIBLE rather than GONE keeps each view's space in the layout while the other one
        // shows.
        if (isShow) {
            mLocationBarUpButton.setVisibility(View.INVISIBLE);
            mCircleProgress.setVisibility(View.VISIBLE);
        } else {
            mLocationBarUpButton.setVisibility(View.VISIBLE);
            mCircleProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update layout direction.
     * @param layoutDirection View.LAYOUT_DIRECTION_RTL or View.LAYOUT_DIRECTION_LTR
     */
    private void refreshLayoutDirection(int layoutDirection) {
        // The location bar is rebuilt for the current path after the direction change.
        if (mCommandButton != null) {
            mCommandButton.setLayoutDirection(layoutDirection);
        }
        setLocationBarLayout(getAdapter().getPath());
    }

    /**
     * On locale change update all fixed layout strings for UI
     */
    private void updateUIOnLocaleChange() {
        // Each view is null-checked because the multi-select header views exist only after
        // multi-select mode has been entered once.
        if (mCancelButton != null) {
            mCancelButton.setText(R.string.sp_Cancel_NORMAL);
        }

        if (mOperationButton != null) {
            mOperationButton.setText(R.string.sp_Extract_NORMAL);
        }

        if (mSelectAllText != null) {
            mSelectAllText.setText(R.string.sp_Select_all_NORMAL);
        }

        if (mSelectedCount != null) {
            mSelectedCount.setText(String.format(getString(R.string.sp_Number_of_selected_NORMAL), getAdapter().getSelectedItemCount()));
        }
    }

    /**
     * If Back button pressed on zip list sreen
     * @param keyCode
     * @param event
     * @return true if consumed
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Away from the root, back moves to the parent in-archive folder and is consumed; unlike
        // reload, the spinner state is left as is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mRootPath.equals(getAdapter().getPath())) {
                String dir = UtilApi.getParentDir(getAdapter().getPath());
                getAdapter().setPath(dir);
                setLocationBarLayout(getAdapter().getPath());
                getAdapter().refresh();
                return true;
            }else{
                // At the root an embedded view leaves to the previous screen and consumes the key;
                // the standalone viewer deletes an unscanned archive, finishes the activity and
                // returns false.
                if (!getRunningActivityIsZip()) {
                    if(mIsZipFromSearch) {
                        ((Activity) mActivityContext).onBackPressed();
                    } else {
                        enableActionBarTitle();
                        finishFragment();
                    }
                    return true;
                }
                if(mIsZipFileNotMediaScanned) {
                    new File(getTargetPath()).delete();
                }
                ((Activity) mActivityContext).finish();
            }
        }
        return false;
    }

    /**
     * Not used
     */
    @Override
    public void reload() {

    }

    /**
     * Not used
     * @param viewStyle
     */
    @Override
    public void onViewStyleChanged(int viewStyle) {

    }

    /**
     * Not used
     */
    @Override
    public void onSortChanged(int sort) {

    }

    /**
     * Not used
     */
    @Override
    public void onRenamed(boolean isFromContext) {

    }

    /**
     * Called on New folder create
     */
    @Override
    public void onNewFolderCreated() {

    }

    /**
     * Update multi-select button status, cmd count
     */
    private void updateButtonStatus() {
        Log.i(TAG, "updateButtonStatus");
        // Guards against a call before initViews has found the button.
        if (mOperationButton == null) {
            return;
        }

        int cmdCount = getAdapter().getSelectedItemCount();
        if (cmdCount > 0) {
            mOperationButton.setEnabled(true);
        } else {
            mOperationButton.setEnabled(false);
        }
    }


    /**
     * Deactivate multi-select mode
     */
    private void disableMultiSelect() {
        // Hides the multi-select header and the command bar; only valid after
        // updateSelectModeActionBar has looked these views up.
        mSelectAllLayout.setVisibility(View.GONE);
        mCommandButton.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mSelectAllText.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);
    }

    /**
     * Return to normal mode: restore the action bar, command buttons and context menu.
     */
    private void setNormalModeOnMulitSelectCancel() {
        // Order matters: the command bar hidden by disableMultiSelect is shown again by
        // updateActionCommand, and the custom title is restored before the options menu is
        // rebuilt.
        Log.i(TAG, "setNormalMode");
        setViewMode(1);
        disableMultiSelect();
        initZipActionBar();
        updateActionCommand();
        getActivity().invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);
    }

    /**
     * Navigation step used by folder taps, the up button, the location bar and Cancel: sets the
     * adapter path, redraws the location bar, hides the spinner and refreshes the list.
     */
    private void reload(String dir) {
        getAdapter().setPath(dir);
        setLocationBarLayout(getAdapter().getPath());
        setCircleProgressVisible(false);
        getAdapter().refresh();
    }

    /**
     * Runs the menu chosen in onContextItemSelected on the adapter's selected-file list. Menu id 8
     * runs with no arguments; id 11 runs with the activity's dialog handler and then leaves the
     * archive view the same way Cancel does; any other id does nothing.
     */
    private void handleActionCommand() {
        MenuItem sourceMenu = getSelectedMenuItem();
        // Get selected file items.
        ArrayList<FileMetadata> files = getAdapter().getSelectedFileAsList();

        // Set selected file items to the source menus.
        sourceMenu.setSourceFiles(files);

        switch (sourceMenu.getMenuId()) {

            case 8:
                sourceMenu.executeMenu();
                break;
            case 11:

                sourceMenu.executeMenu(mActivityCallBack.getActivityDialogHandler());
                if (mIsZipFromSearch) {
                    ((Activity) mActivityContext).onBackPressed();
                } else {
                    finishFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Show or hide the options menu
     * @param isShow
     */
    @Override
    public void setVisibleOptionsMenu(boolean isShow) {
        setHasOptionsMenu(isShow);
    }

    /**
     * Cleared first so repeated long presses do not pile up entries; each build adds a fresh
     * extract item and then a detail item, both bound to this fragment.
     */
    @Override
    protected void constructContextMenuItems(FileMetadata item) {
        mContextMenuItems.clear();

        MenuItem detailMenu = new MenuItemDetail(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem extractMenu = new MenuItemExtract(getContext(), MenuItem.TYPE.CONTEXT);
        detailMenu.setFragment(this);
        extractMenu.setFragment(this);
        mContextMenuItems.add(extractMenu);
        mContextMenuItems.add(detailMenu);
    }

    /**
     * Not used
     */
    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> actionMenuList) {

    }

    /**
     * Not used
     */
    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> overflowMenuList) {

    }

    /**
     * Folder taps switch the adapter into preview mode and descend: at the root the name is
     * appended straight to the root (docs gives /docs), deeper it follows a slash (/docs plus img
     * gives /docs/img), so no doubled slash appears.
     */
    private AbsContentRecyclerAdapter.IOnItemClickListener mItemClickListener = new AbsContentRecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClickListener(View view, FileMetadata fileItem) {
            if (fileItem.getIsDir()) {
                getAdapter().setIsInPreviewMode(true);
                String dir;
                if (getAdapter().getPath().equals(mRootPath)) {
                    dir = mRootPath + fileItem.getName();
                } else {
                    dir = getAdapter().getPath() + "/" + fileItem.getName();
                }
                reload(dir);

            } else {
                // File taps act only in the standalone viewer: the dialog and listener are set up,
                // the entry is unpacked with the archive's charset, and the returned path is kept
                // for onFinish to open.
                if (getRunningActivityIsZip()) {
                    mCharSet = mZipModule.getCharSet(getTargetPath());
                    mZipListener = openZipFileListener(showProgressDialog());
                    mTempUnzipFilePath = mZipModule.openFileOnZip(getTargetPath(), fileItem, mCharSet, mZipListener);
                }
            }
        }
    };

    private AbsContentRecyclerAdapter.IOnItemLongClickListener mItemLongClickListener = new AbsContentRecyclerAdapter.IOnItemLongClickListener() {
        @Override
        public boolean onItemLongClickListener(View v, FileMetadata item, float x, float y) {
            // Context menu entries are built only outside the standalone viewer; false is returned
            // in every case.
            if (!getRunningActivityIsZip()) {
                ZipListFragment.this.constructContextMenuItems(item);
            }
            return false;
        }
    };

    /**
     * Builds the context menu for the long-pressed item
     */
    AbsContentRecyclerAdapter.IOnCreateContextMenuListener mOnCreateContextMenuListener = new AbsContentRecyclerAdapter.IOnCreateContextMenuListener() {

        @Override
        public void mOnCreateContextMenuListener(ContextMenu menu, View v, FileMetadata fi) {

            // No menu in multi-select mode or without an item; otherwise the file name is the
            // header and one entry is added per context menu item, keyed by its menu id so
            // onContextItemSelected can match it back.
            if (fi == null || getViewMode() == 2) {
                Log.i(TAG, "selected Item null or mode in multi select");
                return;
            }
            String fileName = fi.getName();
            menu.setHeaderTitle(fileName);

            for (MenuItem proxy : getContextMenuList()) {
                menu.add(0, proxy.getMenuId(), 0, proxy.getMenuName());
            }
        }
    };
}
