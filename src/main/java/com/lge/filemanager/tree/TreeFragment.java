/*
 * Shows the storage tree as an expandable list and turns taps on its children into navigation
 * requests for the host activity, sent through IFragmentMessagesToActivity. Group 0 holds recent
 * files, group 1 local storages and group 2 cloud storages. StorageAdapter holds the rows, the
 * selected index and the selected path. Shared preferences keep "selected_item", "GroupId" and
 * "LocalFolderPath", so the choice outlives the view. The host must implement the callback
 * interface, because onAttach stores it and the activity before onCreate and onCreateView use
 * them. Media broadcasts, drag results from ExpListViewDragListener and calls from the host then
 * reset or refresh the adapter.
 */
package com.lge.filemanager.tree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.IMediaEventListener;
import com.lge.filemanager.MediaScanBroadcastReceiver;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.cloud.CloudHubConnecter;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMCloudUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;

import java.util.ArrayList;
import java.util.Locale;

public class TreeFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        View.OnClickListener, ExpListViewDragListener.TreeFragmentCallBack, IMediaEventListener {
    private static final String TAG = TreeFragment.class.getName();
    /**
     * Key for the selected index in the saved instance state, and also for the tapped position put
     * into the bundle handed to the cloud fragment.
     */
    private static final String EXPLIST_SELECTED_ITEM = "ExpList_SelectItem";

    private StorageAdapter mExpandableListViewAdapter;
    private ExpListViewDragListener mDragListener;

    private ExpandableListView mExpListView;

    private Activity mActivityContext;

    /**
     * used to refresh treeview content, when other Medias removed and inserted
     */
    private MediaScanBroadcastReceiver mCommonReceiver = new MediaScanBroadcastReceiver();

    /**
     * Interface object used to send events to the host activity
     */
    private IFragmentMessagesToActivity mHomeActivityCallBack;

    /**
     * Source path of the last drag or move. On tablets onRefresh passes it to updateStorageList;
     * it is cleared when a new drag operation is set.
     */
    private String mSourcePath = null;
    /**
     * Path last chosen by a tablet tap or by a drag. onRefresh re-selects a refreshed path in the
     * adapter only when it equals this value.
     */
    private String mSelectedPath = null;

    /**
     * Locale captured when the view is created; onConfigurationChanged compares against it to
     * detect a language change.
     */
    private Locale mLastLocale = null;

    /**
     * Width of the expander drawable, measured only on tablets.
     */
    private int mIndicatorWidth = 0;

    /**
     * View mode last reported by the content fragment. Value 2 blocks child taps on tablets and
     * blocks expander clicks.
     */
    private int mContentFragmentViewMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already set mActivityContext, which the fragment lifecycle
        // does before onCreate. Because the media listener is this fragment, storage insert and
        // remove events arrive in onMediaEventChange.
        mCommonReceiver.registerDefaultFilter(mActivityContext);
        mCommonReceiver.setMediaListener(this);
        if (FMCloudUtil.isCloudHubInstalled(mActivityContext)) {
            // The cloud provider sync is started only when the cloud hub app is present.
            CloudHubConnecter.syncProvider(mActivityContext, false);

        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the exception is only logged, and
            // neither field is assigned.
            mHomeActivityCallBack = (IFragmentMessagesToActivity) activity;
            mActivityContext = (Activity) activity;

        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException" + e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Stored so that onConfigurationChanged can tell a real locale change from other
        // configuration changes.
        mLastLocale = mActivityContext.getResources().getConfiguration().locale;
        View rootView = inflater.inflate(R.layout.tree_expand_list_layout,
                null);
        // The adapter must exist before initalizeDefaultSelectedStorage runs, because that method
        // writes the selected index into it.
        initializeFragmentResource(rootView, savedInstanceState);
        initalizeDefaultSelectedStorage();
        return rootView;
    }

    private void initializeFragmentResource(View rootView,
            Bundle savedInstanceState) {
        Log.i(TAG, "initializeFragmentResource");
        mExpListView = (ExpandableListView) rootView
                .findViewById(R.id.tree_exp_view_list);

        mExpandableListViewAdapter = new StorageAdapter(this, mActivityContext,
                mExpListView);
        // The adapter gets its storage count, the start path as its selection and its first data
        // load, all before it is attached to the list.
        mExpandableListViewAdapter.setStorageCount();

        String startPath = FMSystem.getStartPath();
        mExpandableListViewAdapter.setSelectedPath(startPath);
        mExpandableListViewAdapter.LoadData(false);

        // A restored index, with 100 as its default, is applied here.
        // initalizeDefaultSelectedStorage then runs right after and overwrites it with the
        // preference value.
        if (savedInstanceState != null) {
            mExpandableListViewAdapter.setSelectedIndex(savedInstanceState
                    .getInt(EXPLIST_SELECTED_ITEM, 100));
        }

        mExpListView.setAdapter(mExpandableListViewAdapter);
        mExpListView.setOnChildClickListener(this);

        // Drag and drop and the on-top selector are set up only on tablets, so mDragListener stays
        // null on phones.
        if (ConfigUtil.IS_TABLET) {
            mIndicatorWidth = ResourcesUtilApi.getDrawableWidth(mActivityContext,
                    R.drawable.separator_expander_open);
            mExpListView.setDrawSelectorOnTop(true); // it brings the selected
                                                     // row to front of View
                                                     // ( group and child )
            mDragListener = new ExpListViewDragListener(mActivityContext,
                    mExpListView, mExpandableListViewAdapter, this);
            mExpListView.setOnDragListener(mDragListener);
        }

        // The group click handler decides whether a header tap may expand or collapse its group.
        mExpListView.setOnGroupClickListener(new ExpandableListGroupClick());
        mExpandableListViewAdapter.setAllFilesSpace();
    }

    private void initalizeDefaultSelectedStorage() {
        int selectedIndex = PreferenceUtil.getIntOnSharedPreferences(
                mActivityContext, "selected_item");
        Log.d(TAG, "initalizeDefaultSelectedStorage:selectedindex::" + selectedIndex);
        // A value of -1 is treated as unset. Both the preference and the adapter then default to
        // 100, which setStorageContentFragmentPath maps to the start path.
        if (selectedIndex == -1) {
            PreferenceUtil
                    .putIntOnSharedPreferences(mActivityContext,
                            "selected_item", 100);
            mExpandableListViewAdapter
                    .setSelectedIndex(100);
        } else {
            mExpandableListViewAdapter.setSelectedIndex(selectedIndex);
        }
        // initializing in TreeFragment as default Group selected
        int groupId = PreferenceUtil.getIntOnSharedPreferences(
                mActivityContext, "GroupId");
        // An unset group id defaults to 1, the local storages group in onChildClick.
        if (groupId == -1) {
            PreferenceUtil.putIntOnSharedPreferences(mActivityContext,
                    "GroupId", 1);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Reloads the data, then restores which groups are expanded, so storages added while
        // paused show up with the old layout.
        mExpandableListViewAdapter.LoadData(true);
        mExpandableListViewAdapter.refreshExpandableListViewState();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        mExpandableListViewAdapter.setStorageCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mLastLocale is null only if the view was never created, so no refresh is attempted then.
        if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
            mLastLocale = newConfig.locale;

            Log.d(TAG, "Locale has changed:" + mLastLocale);

            updateUIOnLocaleChange();
        }
    }

    private void updateUIOnLocaleChange() {
        // The adapter is flagged for a language change before reloading, and storage space is
        // recomputed after it.
        mExpandableListViewAdapter.setLangChanged(true);
        mExpandableListViewAdapter.LoadData(true);
        mExpandableListViewAdapter.setAllFilesSpace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same context the receiver was registered with in onCreate.
        getContext().unregisterReceiver(mCommonReceiver);
        if (mExpListView != null) {
            mExpListView.setOnChildClickListener(null);
        }
        // After this the adapter field is null. refreshExpandableListAdapter and setHiddenMode
        // check for that; the other methods do not.
        mExpandableListViewAdapter.destroy();
        mExpListView = null;
        mExpandableListViewAdapter = null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        Log.i(TAG, "onChildClick");
        // On tablets, while the content fragment is in view mode 2, a tap is consumed without
        // navigating.
        if (ConfigUtil.IS_TABLET
                && mContentFragmentViewMode == 2) {
            return true;
        }
        // Any pending shortcut flag is cleared, because a tree selection replaces the shortcut
        // navigation.
        if (PreferenceUtil.getBooleanOnSharedPreferences(mActivityContext,
                "shortcut_Clicked")) {
            PreferenceUtil.putBooleanOnSharedPreferences(mActivityContext,
                    "shortcut_Clicked", false);
        }

        // Looks up the tapped row through the adapter's header list. Its id is the item id used
        // below, e.g. 100 start path, 101 SD card, 102 to 107 USB, 108 CNAS, 29 add account.
        FileMetadata fileMetaData = mExpandableListViewAdapter.mExpandableListHeader
                .get(groupPosition).getChildList().get(childPosition);
        int itemId = fileMetaData.getId();

        switch (groupPosition) {
            // Recent files: the id is saved as the selection, and the content fragment is told to
            // show "recent_files".
            case 0: // recent files
                PreferenceUtil.putIntOnSharedPreferences(mActivityContext,
                        "selected_item", itemId);
                mExpandableListViewAdapter.setSelectedIndex(itemId);
                mHomeActivityCallBack.sendSelectedPathToContentFragment(
                        "recent_files");
                mHomeActivityCallBack.toSwitchORUpdateFragment(true);
                break;
            case 1: // local storages
                PreferenceUtil.putIntOnSharedPreferences(mActivityContext,
                        "selected_item", itemId);
                mExpandableListViewAdapter.setSelectedIndex(itemId);
                // On tablets the child position indexes the adapter's flat folder list, and the
                // tapped folder's full path is navigated to. An out-of-range position is only
                // logged, after the selection has already been saved.
                if (ConfigUtil.IS_TABLET) {
                    try {
                        String fullPath = mExpandableListViewAdapter
                                .getExpListViewfiles().get(childPosition).getFullPath();
                        setStorageContentFragmentPath(childPosition, fullPath);
                        setSelectedPath(fullPath);
                    } catch (Exception e) {
                        Log.e(TAG,
                                "get ChildFolderPath Exception: " + e.toString());
                    }
                } else {
                    // On phones the item id alone decides the path.
                    setStorageContentFragmentPath(itemId);
                }
                break;
            case 2: // cloud storages
                // The selection is saved only when the launch succeeds and the id is not 29. The
                // add-account row therefore never stays highlighted.
                if (launchCloudService(itemId) && itemId != 29) { // 29 is 'Add account'
                    PreferenceUtil.putIntOnSharedPreferences(mActivityContext,
                            "selected_item", itemId);
                    mExpandableListViewAdapter.setSelectedIndex(itemId);
                }
                break;
        }
        // Redraws so the new selection highlight appears.
        mExpandableListViewAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Returns false when offline or when the media manager launch fails. Otherwise it returns
     * true, or the result of switchToCloudFragment when a cloud account is opened.
     */
    private boolean launchCloudService(int position) {
        if (!NetworkHelper.checkInternetConnection(mActivityContext)) {
            // Offline on a tablet that is not the VZW HUX model: a dialog offers to turn on Wi-Fi.
            // Otherwise only a toast is shown.
            if (ConfigUtil.IS_TABLET && !FMCloudUtil.isVZWHUXModel(mActivityContext)) {
                showWiFiRequiredPopup();
            } else {
                UtilApi.toastMsg(getActivity(),
                        getActivity().getString(R.string.sp_Network_unavailable_NORMAL));
            }
            return false;
        } else {
            // Id 90 launches the VZW media manager package with its files action, instead of
            // opening a cloud fragment.
            if (position == 90
                    && FMCloudUtil.hasVZWMediaManager()) {
                Intent VZLaunchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.vcast.mediamanager");
                VZLaunchIntent.setAction("com.vcast.mediamanager.ACTION_FILES");
                try {
                    getActivity().startActivity(VZLaunchIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ActivityNotFoundException:" + e.toString());
                    return false;
                }
            } else {
                // Id 29 starts registration of a new cloud account and leaves the current fragment
                // as it is.
                if (position == 29) {
                    CloudCenter.getInstance(mActivityContext)
                            .registerCloudAccount(28, -1L);
                } else {
                    // With no cloud accounts the method returns true without switching fragments.
                    if (CloudCenter.getInstance(mActivityContext)
                            .getCloudList().size() == 0) {
                        return true;
                    }
                    Bundle data = new Bundle();
                    // Calls getCloudList on a new, discarded list before the primary key lookup
                    // for the tapped id.
                    CloudCenter.getInstance(mActivityContext).getCloudList(
                            new ArrayList<FileMetadata>(), -1);
                    int pk = CloudCenter.getInstance(mActivityContext)
                            .getCloudPrimaryKey(position);
                    // When no primary key is found, nothing is switched and the method still
                    // returns true.
                    if (pk != -1) {
                        data.putInt("Cloud_PK", pk);
                        data.putInt(EXPLIST_SELECTED_ITEM, position);
                        return mHomeActivityCallBack
                                .switchToCloudFragment(data);
                    }
                }
            }
        }
        return true;
    }

    /**
     * "Yes" enables Wi-Fi and opens the system Wi-Fi settings. "No" only dismisses the dialog.
     */
    private void showWiFiRequiredPopup() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final WifiManager mWifi = (WifiManager) mActivityContext
                        .getSystemService(Context.WIFI_SERVICE);
                if (mWifi != null) {
                    mWifi.setWifiEnabled(true);
                    mActivityContext.startActivity(new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
        builder.setTitle(R.string.fm_wifi_settings);
        builder.setMessage(R.string.fm_cloud_wifi_msg);
        builder.setPositiveButton(
                mActivityContext.getString(R.string.sp_Yes_NORMAL), listener);
        builder.setNegativeButton(
                mActivityContext.getString(R.string.sp_No_NORMAL), null);
        builder.show();
    }

    /**
     * onChildClick passes the child position here, and it is forwarded to onRefreshExpandedList.
     * The path is saved, sent to the host and selected in the adapter. The folder is expanded only
     * if no listed entry lies below it.
     */
    private void setStorageContentFragmentPath(int groupPosition,
            String fullPath) {
        FMLog.showFileInfo(TAG, "Tablet : setStorageContentFragmentPath: " + fullPath);
        PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                "LocalFolderPath", fullPath);
        mHomeActivityCallBack.sendSelectedPathToContentFragment(fullPath);
        mHomeActivityCallBack.toSwitchORUpdateFragment(true);
        mExpandableListViewAdapter.setSelectedPath(fullPath);
        if (TreeUtil.ifNotExpanded(fullPath,
                mExpandableListViewAdapter.getExpListViewfiles())) {
            mExpandableListViewAdapter.onRefreshExpandedList(false,
                    groupPosition);
        }
    }

    /**
     * Handles expander button clicks. The button tag must hold the group id as a decimal string,
     * since parseInt throws otherwise. A selected button means the group is open, so the click
     * collapses it, and an unselected one expands it.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        if (mContentFragmentViewMode == 2) {
            return;
        }
        int groupId = Integer.parseInt(v.getTag().toString());
        boolean isExpanded = ((ImageButton) v).isSelected();
        if (isExpanded) {
            mExpandableListViewAdapter.onRefreshExpandedList(false, groupId);
        } else {
            mExpandableListViewAdapter.onRefreshExpandedList(true, groupId);
        }
    }

    /**
     * Phone path mapping. Each known id sends its storage root to the content fragment and saves
     * it as "LocalFolderPath". The fragment switch at the end runs for every id, even one that
     * sent no path.
     */
    private void setStorageContentFragmentPath(int itemId) {
        Log.i(TAG, "Phone : setStorageContentFragmentPath: " + itemId);
        switch (itemId) {
            case 100: {
                mHomeActivityCallBack
                        .sendSelectedPathToContentFragment(FMSystem
                                .getStartPath());
                PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                        "LocalFolderPath",
                        FMSystem.getStartPath());
                break;
            }
            case 101: {
                mHomeActivityCallBack
                        .sendSelectedPathToContentFragment(StorageProvider.sEXTERNAL_SDCARD_PATH);
                PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                        "LocalFolderPath",
                        StorageProvider.sEXTERNAL_SDCARD_PATH);
                break;
            }
            case 108: {
                mHomeActivityCallBack
                        .sendSelectedPathToContentFragment(StorageProvider.sCNAS_PATH);
                PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                        "LocalFolderPath",
                        StorageProvider.sCNAS_PATH);
                // Opening the CNAS storage also logs a launch event.
                FMUtils.ldbLoginDetails("filemanager_U+Storage",
                        "U+_STORAGE_LAUNCH", mActivityContext);
                break;
            }
            default: {
                // Any other id goes to the USB mapping. Ids outside 102 to 107 send no path there.
                setSelectedPathForUSB(itemId);
                break;
            }
        }
        mHomeActivityCallBack.toSwitchORUpdateFragment(true);
    }

    private void setSelectedPathForUSB(int itemId) {
        switch (itemId) {
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107: {
                try {
                    // The USB id is offset into the path list, e.g. 104 gives index 2. A missing
                    // entry throws, is logged, and no path is sent or saved.
                    String path = StorageProvider.sUSB_STORAGES_PATHS
                            .get(itemId - 102);
                    mHomeActivityCallBack.sendSelectedPathToContentFragment(path);
                    PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                            "LocalFolderPath", path);
                } catch (Exception e) {
                    Log.e(TAG, "setSelectedPathForUSB Exception: "
                            + e.toString());
                }
                break;
            }
        }
    }

    @Override
    public void onMediaEventChange() {
        // Events that arrive before the host is attached are ignored.
        if (mHomeActivityCallBack != null) {
            mHomeActivityCallBack.processMediaEvents();
            handleMediaEventsCallBack();
        }
    }

    public void handleMediaEventsCallBack() {
        Log.i(TAG, "handleMediaEventsCallBack: ");
        resetToStorageList();
    }

    /**
     * Called by the drag listener after a drop. It shows the chosen path, restores the host's view
     * mode and drawer selection, and keeps the source path for the next onRefresh.
     */
    @Override
    public void sendUpdatedPathAfterDrag(String sourcePath, String selectedPath,
            boolean isViewModeNormal) {
        mHomeActivityCallBack.sendSelectedPathToContentFragment(selectedPath);
        mHomeActivityCallBack.setViewModeNormalAfterDrag(isViewModeNormal,
                sourcePath);
        CommonUtilApi.setDrawerMenuSelection(mActivityContext, selectedPath);
        mSourcePath = sourcePath;
    }

    /**
     * Recomputes storage space. On tablets it also updates the moved entries from mSourcePath to
     * fullPath. It then syncs the adapter selection with the saved "selected_item" before
     * redrawing.
     */
    public void onRefresh(String fullPath) {
        mExpandableListViewAdapter.setAllFilesSpace();
        if (ConfigUtil.IS_TABLET) {
            if (mSelectedPath != null && mSelectedPath.equals(fullPath)) {
                mExpandableListViewAdapter.setSelectedPath(fullPath);
            }
            mExpandableListViewAdapter.updateStorageList(mSourcePath, fullPath);
        }
        int itemPosition = PreferenceUtil
                .getIntOnSharedPreferences(mActivityContext,
                        "selected_item");
        if (itemPosition != mExpandableListViewAdapter.getSelectedIndex()) {
            mExpandableListViewAdapter.setSelectedIndex(itemPosition);
        }
        mExpandableListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the tree selection to the start storage but shows the DataCenter root path in the
     * content fragment. resetToInternalStorage shows the start path instead.
     */
    public void resetToStorageList() {
        Log.i(TAG, "resetToStorageList: ");
        resetToDefaultSettings();
        mHomeActivityCallBack
                .sendSelectedPathToContentFragment(DataCenter.getDataCenter()
                        .getRootPath());
        mHomeActivityCallBack.toSwitchORUpdateFragment(true);
    }

    public void resetToInternalStorage() {
        Log.i(TAG, "resetToInternalStorage: ");
        resetToDefaultSettings();
        mHomeActivityCallBack.sendSelectedPathToContentFragment(FMSystem.getStartPath());
        mHomeActivityCallBack.toSwitchORUpdateFragment(true);
    }

    /**
     * Shared reset. It selects item 100 and the start path both in preferences and in the adapter,
     * then reloads, recomputes space and redraws.
     */
    private void resetToDefaultSettings() {
        PreferenceUtil
                .putIntOnSharedPreferences(mActivityContext,
                        "selected_item", 100);
        mExpandableListViewAdapter
                .setSelectedIndex(100);
        mExpandableListViewAdapter.setSelectedPath(FMSystem.getStartPath());
        mExpandableListViewAdapter.LoadData(true);
        mExpandableListViewAdapter.setAllFilesSpace();
        mExpandableListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
        // Reloads the tree so it adapts to the changed window size.
        mExpandableListViewAdapter.LoadData(true);
    }

    private class ExpandableListGroupClick implements
            ExpandableListView.OnGroupClickListener {
        public boolean onGroupClick(ExpandableListView expListView, View v,
                int groupPosition, long id) {
            // On tablets only group 0 consumes the tap, so it cannot be collapsed, while the other
            // groups expand and collapse normally. On phones every header tap is consumed.
            if (ConfigUtil.IS_TABLET) {
                if (groupPosition == 0) { // on tablet only the first group consumes the click
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Reloads the Tree view with updated data
     */
    public void refreshExpandableListAdapter(boolean isFilterDB) {
        // A null check, since the adapter is cleared in onDestroy.
        if (mExpandableListViewAdapter != null) {
            mExpandableListViewAdapter.LoadData(isFilterDB);
        }
    }

    public void setHiddenMode(int state) {
        if (mExpandableListViewAdapter != null) {
            mExpandableListViewAdapter.setHiddenMode(state);
        }
    }

    /**
     * An operation of 0 only records the view mode. Any other value clears the stored source path
     * and forwards both values to mDragListener, which exists only on tablets.
     */
    public void setContentFragmentViewMode(int viewMode, int dragoperation) {
        mContentFragmentViewMode = viewMode;
        if (dragoperation != 0) {
            mSourcePath = null;
            mDragListener.setMenuOperation(dragoperation);
            mDragListener.setViewMode(mContentFragmentViewMode);
        }
    }

    /**
     * Stores the source path and refreshes the TreeView for the destination
     * path.
     */
    public void updateTreeView(String sourcePath, String destinationPath) {
        mSourcePath = sourcePath;
        onRefresh(destinationPath);
    }

    @Override
    public void setDragSelectedPath(String selectedPath) {
        this.mSelectedPath = selectedPath;
    }

    public void setSelectedPath(String selectedPath) {
        this.mSelectedPath = selectedPath;
    }
}
