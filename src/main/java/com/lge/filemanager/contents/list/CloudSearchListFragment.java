/*
 * Shows cloud search results for a single cloud account and lets the user act on them. onCreate
 * resolves the cloud service from a primary key, makes this fragment its result listener and
 * watches two content URIs of the account. Query edits, filter changes, content changes and sync
 * completion all go through makeFileList. makeFileList stamps a new searchId and asks the service
 * to fill the shared mFileList asynchronously. onCloudResult pushes that list to the adapter only
 * when the searchId in the result matches. Multi-select menu entries first put the list into
 * select mode, and handleActionCommand later runs the stored menu item on the chosen files.
 */
package com.lge.filemanager.contents.list;

import android.app.Activity;
import android.app.ActivityTaskManager;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.cloud.CloudHubHelper;
import com.lge.filemanager.cloud.CloudResultListener;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.menus.MenuItemAppPermission;
import com.lge.filemanager.contents.menus.MenuItemCloudNewFolder;
import com.lge.filemanager.contents.menus.MenuItemDelete;
import com.lge.filemanager.contents.menus.MenuItemDetail;
import com.lge.filemanager.contents.menus.MenuItemDownload;
import com.lge.filemanager.contents.menus.MenuItemDualFileManager;
import com.lge.filemanager.contents.menus.MenuItemQuickShare;
import com.lge.filemanager.contents.menus.MenuItemRemoveCloud;
import com.lge.filemanager.contents.menus.MenuItemRename;
import com.lge.filemanager.contents.menus.MenuItemSortBy;
import com.lge.filemanager.contents.menus.MenuItemSync;
import com.lge.filemanager.contents.menus.MenuItemViewAs;
import com.lge.filemanager.dialog.QShareGuideDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides file search function for root cloud search
 */
public class CloudSearchListFragment extends SearchListFragment implements CloudResultListener {

    private final String TAG = CloudSearchListFragment.class.getSimpleName();

    /**
     * Millisecond timestamp of the latest request from makeFileList. A 1109 result carrying any
     * other id is dropped, so a slow earlier search cannot overwrite a newer one.
     */
    private long searchId = 0;
    /**
     * Argument bundle reused across requests. When the service has no free listener slot it is set
     * to null, so that request is sent without args and the next call builds a fresh bundle.
     */
    private Bundle mCloudArgs = null;

    /**
     * The same instance is handed to every getFiles call for the service to fill. It is cleared
     * here only before an empty-word request.
     */
    private ArrayList<FileMetadata> mFileList = new ArrayList<FileMetadata>();
    /**
     * Null while not registered. onCreateView uses this to avoid a second registration after
     * initCloud already registered one.
     */
    private ContentObserver mContentObserver;

    /**
     * Registered in onCreateView and removed in onDestroyView. Completions arrive for every
     * account, but only those for this fragment's account are handled.
     */
    private DualWindowListeners.ICloudSyncInterface mCloudSyncObserver = new DualWindowListeners.ICloudSyncInterface() {

        @Override
        public void onSyncCompleted(long accountId, String path) {

            // Avoid NPE
            if (getCloudService() == null) {
                return;
            }

            // On completion for this account it clears the pending-sync flag, hides the progress
            // dialog and reloads with FetchFromCache false.
            if (getCloudService().getAccountId() == accountId) {
                setCloudSyncRequest(getCloudService().getAccountId(), false);
                MsgProvider.getMsgProvider().hideCircleDialogMsg();
                makeFileList(false);
            }
        }
    };

    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> list) {
        MenuItem quickShareItem = new MenuItemQuickShare(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem viewAsItem = new MenuItemViewAs(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem sortItem = new MenuItemSortBy(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem removeCiudItem = new MenuItemRemoveCloud(getContext(), MenuItem.TYPE.OVERFLOW);

        quickShareItem.setFragment(this);
        viewAsItem.setFragment(this);
        sortItem.setFragment(this);
        removeCiudItem.setFragment(this);

        if (ConfigUtil.IS_TABLET) {
            list.add(quickShareItem);
            list.add(viewAsItem);
            list.add(sortItem);
            list.add(removeCiudItem);
        } else {
            MenuItem syncItem = new MenuItemSync(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem deleteItem = new MenuItemDelete(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem downloadItem = new MenuItemDownload(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem appPermItem = new MenuItemAppPermission(getContext(), MenuItem.TYPE.OVERFLOW);

            syncItem.setFragment(this);
            deleteItem.setFragment(this);
            downloadItem.setFragment(this);
            appPermItem.setFragment(this);

            list.add(syncItem);
            list.add(deleteItem);
            list.add(quickShareItem);
            list.add(downloadItem);
            list.add(viewAsItem);
            list.add(sortItem);
            list.add(removeCiudItem);
            list.add(appPermItem);
        }
    }

    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> list) {
        MenuItem dualItem = new MenuItemDualFileManager(getContext(), MenuItem.TYPE.ACTION_ITEM);
        dualItem.setFragment(this);

        if (ConfigUtil.IS_TABLET) {
            MenuItem newfolderItem = new MenuItemCloudNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem syncItem = new MenuItemSync(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem downloadITem = new MenuItemDownload(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem deleteItem = new MenuItemDelete(getContext(), MenuItem.TYPE.ACTION_ITEM);

            newfolderItem.setFragment(this);
            syncItem.setFragment(this);
            downloadITem.setFragment(this);
            deleteItem.setFragment(this);

            list.add(dualItem);
            list.add(newfolderItem);
            list.add(syncItem);
            list.add(downloadITem);
            list.add(deleteItem);
        } else {
            list.add(dualItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // View mode 2 drops every item. The content observer also skips refreshes in that mode.
        if (getViewMode() == 2) {
            menu.clear();
        }

        if (getCloudService() != null) {
            // Id 17 is the entry routed to handleQuickShare. It is removed when the provider does
            // not support send-link.
            if (!CloudHubHelper.isSendLinkSupported(mActivityContext, getCloudService().getProviderId())) {
                menu.removeItem(17);
            }
        }
        // Each findItem check is needed because the lists differ by device. For example, the
        // tablet overflow has no app-permission item and phones have no new-folder item.
        if (menu.findItem(MenuItemAppPermission.getMenuID()) != null) {
            menu.findItem(MenuItemAppPermission.getMenuID()).setVisible(ConfigUtil.IS_COUNTRY_KR);
        }

        if (menu.findItem(MenuItemCloudNewFolder.getMenuID()) != null) {
            menu.findItem(MenuItemCloudNewFolder.getMenuID()).setEnabled(false);
        }

        if (menu.findItem(MenuItemDualFileManager.getMenuID()) != null) {
            // The dual item is hidden on any display other than 0 or in freeform mode. Otherwise
            // it is visible only when the system supports multi-window.
            if (ConfigUtil.getCurrentDisplayId(mActivityContext) != 0
                    || DualWindowUtilApi.isFreeformMode(getActivity())) {
                menu.findItem(MenuItemDualFileManager.getMenuID()).setVisible(false);
            } else {
                menu.findItem(MenuItemDualFileManager.getMenuID())
                        .setVisible(ActivityTaskManager.supportsMultiWindow(mActivityContext));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // isBackButtonFirstClick makes repeated home taps finish the fragment once. The tap is
        // still consumed either way.
        if (item.getItemId() == android.R.id.home) {
            if (isBackButtonFirstClick == false) {
                isBackButtonFirstClick = true;
                Log.d(TAG, "Back pressed from action bar of cloud search list:");
                finishFragmentWithAnimation();
            }
            return true;
        }

        MenuItem menu = getOptionMenuItem(item.getItemId());
        if (menu == null) {
            Log.w(TAG, "Menu Item is null.");
            return false;
        }

        // A multi-select action on an empty list only shows a toast and never enters select mode.
        if (UtilApi.isMultiSelectAction(menu.getMenuId())) {
            if (getAdapter().getItemCount() == 0) {
                UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_No_files_to_manage_NORMAL));
                return true;
            }
            return handleMultiSelectAction(menu);
        }

        // Ids 2 and 3 are executed with this fragment as the target. Id 22 is stored as the
        // selected item first so later callbacks can find it.
        switch (menu.getMenuId()) {
            case 2:
            case 3:
                menu.executeMenu(null, this);
                break;

            case 22:
                setSelectedMenuItem(menu);
                menu.executeMenu();
                break;

            default:
                menu.executeMenu();
                break;
        }

        return true;
    }

    private boolean handleMultiSelectAction(MenuItem menu) {

        // Id 14 with a file-only selection goes to the download path and id 17 goes to the share
        // path. Any other id just enters select mode; the work itself runs later in
        // handleActionCommand on the chosen files.
        int menuId = menu.getMenuId();
        if (UtilApi.isFileOnlySelection(menuId) && menuId == 14) {
            return handleCloudDownlaod(menu);
        }

        if (menuId == 17) {
            return handleQuickShare(menu);
        }

        disableSearchFilterView();
        setSelectedMenuItem(menu);
        updateSelectModeActionBar(menu.getMenuName());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initCloud runs here, before any view exists, and registers the content observer, so
        // getContext must already be available at this point.
        super.onCreate(savedInstanceState);

        setSearchType(1);
        setHasOptionsMenu(true);
        initCloud();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every view creation. onDestroyView nulls mContentObserver, so a recreated view
        // registers it again, while the first creation skips it because initCloud already did.
        DualWindowListeners.getInstance(mActivityContext).registerCloudSyncObserver(mCloudSyncObserver);
        if (getCloudService() != null && mContentObserver == null) {
            registerContentObserver();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");

        // The pending-sync flag is cleared here so a sync that never reports back does not block
        // requestSync on the next view.
        unRegisterContentObserver();
        if (getCloudService() != null) {
            setCloudSyncRequest(getCloudService().getAccountId(), false);
        }
        DualWindowListeners.getInstance(mActivityContext).unRegisterCloudSyncObserver(mCloudSyncObserver);
        super.onDestroyView();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A length is never negative, so every edit, including clearing the text, updates the
        // adapter word and searches with FetchFromCache true.
        int length = query.length();
        if (length > -1) {
            getAdapter().setSearchWord(query);
            this.mSearchWord = query;
            makeFileList(true);
        }
        return true;
    }

    @Override
    protected void doGetSearchFiles(int filter) {
        // A filter change re-runs the search from cache with the current word.
        updateSearchFilter(filter);
        makeFileList(true);
    }

    @Override
    protected void handleActionCommand() {
        Log.i(TAG, "handleActionCommand: ");
        // Callers set the selected menu item before this runs. The adapter path becomes the target
        // path, which initCloud sets to the root "/".
        getSelectedMenuItem().setSourceFiles(getAdapter().getSelectedFileAsList());
        getAdapter().setPath(getTargetPath());
        getSelectedMenuItem().executeMenu();
    }

    @Override
    public void executeFile(FileMetadata file) {
        // A tap on a result never opens the file directly; it asks to download it first.
        CommonUtilApi.hideKeyBoard((Activity) mActivityContext);
        downloadClickedFile(file);
    }

    @Override
    protected void constructContextMenuItems(FileMetadata fileitem) {
        // Cleared first so repeated long-presses never accumulate items. Every result gets the
        // same three entries.
        mContextMenuItems.clear();

        MenuItem menudelete = new MenuItemDelete(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem menuRename = new MenuItemRename(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem menuDetail = new MenuItemDetail(getContext(), MenuItem.TYPE.CONTEXT);

        menudelete.setFragment(this);
        menuRename.setFragment(this);
        menuDetail.setFragment(this);

        mContextMenuItems.add(menudelete);
        mContextMenuItems.add(menuRename);
        mContextMenuItems.add(menuDetail);
    }

    @Override
    public void initCloud() {
        Log.i(TAG, "initCloud: ");
        Log.i(TAG, "initCloud: new login");
        // If the key bundle or the service lookup is missing, the fragment stays without a
        // service. Later callers such as the sync observer and onCreateView check for null.
        Bundle bundle = getCloudPK();
        if (bundle == null) {
            Log.i(TAG, "initCloud: null pk");
            return;
        }
        // -1 is used as the key when "Cloud_PK" is absent.
        int pk = bundle.getInt("Cloud_PK", -1);
        setCloudService(CloudCenter.getInstance(mActivityContext).getCloudByPrimaryKey(pk));
        if (getCloudService() == null) {
            Log.i(TAG, "initCloud: no cloud service ");
            return;
        }
        setTargetPath("/");
        setCloudResultListener(this);
        registerContentObserver();
    }

    /**
     * Returns early without a request when the adapter is missing, or with a loading toast while a
     * cloud job runs. Otherwise it packs the filter flags into mCloudArgs. For example, calls at
     * 900 ms and 1000 ms leave searchId at 1000, so the 900 result is ignored in onCloudResult.
     */
    private void makeFileList(boolean isForSearch) {
        Log.i(TAG, "makeFileList: search " + mSearchWord);
        if (mAdapter == null) {
            Log.i(TAG, "onCloudResult: mAdapter Null");
            return;
        }

        if (getIsCloudWorking()) {
            UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_Loading_NORMAL));
            return;
        }

        String searchWord = mSearchWord;
        searchId = System.currentTimeMillis();
        if (mCloudArgs == null) {
            mCloudArgs = new Bundle();
        }
        mCloudArgs.putLong("searchId", searchId);

        mCloudArgs.putBooleanArray("filterSelected", mSelectSearchFilter);
        mCloudArgs.putBoolean("IsFilterSelected", getAdapter().IsFilterSelected());

        // Registers the listener for this request. A -1 result means no free slot, and the request
        // then goes out with null args.
        int listenerId = getCloudService().setListener(getCloudResultListener()); // listenerId
        if (listenerId == -1) {
            Log.e(TAG, "Cloud listener is full. ");
            mCloudArgs = null;
        }
        if (mCloudArgs != null) {
            mCloudArgs.putInt("ListenerId", listenerId);
            mCloudArgs.putBoolean("FetchFromCache", isForSearch);
        }
        boolean isFilterSelected = getAdapter().IsFilterSelected();

        // An empty word with a selected filter searches with a placeholder word
        if (isFilterSelected) {
            // Because the word is then non-empty, the list is not cleared and the service is
            // queried with "_".
            if (searchWord.isEmpty()) {
                searchWord = "_";
            }
        }

        // An empty word is only possible with no filter selected. Both branches send the same
        // request; only the empty case drops the old results first.
        if (searchWord.length() < 1) {
            mFileList.clear();
            getCloudService().getFiles(mFileList, searchWord, 0, getAdapter().getSortMode(), mCloudArgs, true,
                    1109);
        } else {
            getCloudService().getFiles(mFileList, searchWord, 0, getAdapter().getSortMode(), mCloudArgs, true,
                    1109);
        }
    }

    @Override
    public void onCloudResult(int action, Bundle resultArgs) {

        // Results can arrive after the view is gone, which would leave no adapter to update.
        if (mAdapter == null) {
            Log.i(TAG, "onCloudResult: mAdapter Null");
            return;
        }

        // If the account was removed meanwhile, the remove handler is told and the result is
        // ignored.
        if (!CloudCenter.getInstance(mActivityContext).isExistCloud(getCloudService())) {
            Log.i(TAG, "onCloudResult: Removing cloud");
            getCloudRemoveHandler().sendEmptyMessage(0);
            return;
        }

        // get cloud work information
        int state = resultArgs.getInt("Result", 12);
        Log.i(TAG, "onCloudResult: " + (state == 13 ? "Success" : "Fail"));

        // On failure, the sync and working state are reset. Only when there is no connection does
        // it show the network warning and stop; otherwise the action is still handled below.
        if (state == 12) {
            setCloudSyncRequest(getCloudService().getAccountId(), false);
            MsgProvider.getMsgProvider().hideCircleDialogMsg();

            setIsCloudWorking(false);
            Log.i(TAG, "onCloudResult: CloudState.FAILURE");

            if (!NetworkHelper.checkInternetConnection(mActivityContext)) {
                DialogFactory.getDialogFactory().setDialogFunction(108);
                DialogFactory.getDialogFactory().showWarning(
                        R.string.sp_Network_unavailable_NORMAL,
                        R.string.sp_Nework_failed_NORMAL, null);
                return;
            }
        }

        // handle results
        Log.i(TAG, "onCloudResult: cloudAction: " + action);
        switch (action) {
            case 1104:
            case 1105:
                // The content-change guard is reopened before the sync request so the database
                // updates from the sync can refresh the list.
                setSkipContentOnChange(false);
                requestSync();
                break;
            case 1110:
                // Broadcasts completion to every registered sync observer, including this
                // fragment's, which reloads the list.
                DualWindowListeners.getInstance(mActivityContext).callCloudSyncObserver(
                        getCloudService().getAccountId(), getTargetPath());
                break;

            case 1109:
                // Only the newest request's list reaches the adapter. A stale one leaves the
                // working flag as it was.
                if (searchId == resultArgs.getLong("searchId")) {
                    getAdapter().setTempFileList(mFileList);
                    getSearchFiles();
                    setIsCloudWorking(false);
                }
                break;
            default:
                MsgProvider.getMsgProvider().hideCircleDialogMsg();
                break;
        }
    }

    private void registerContentObserver() {
        // Unregistering first keeps a single observer attached, since the field holds only one
        // reference.
        if (mContentObserver != null) {
            unRegisterContentObserver();
        }

        // new Handler() binds to the calling thread's looper, so onChange runs on the thread that
        // registered the observer.
        mContentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                // The Uri is unused, so both overloads behave the same.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (getViewMode() != 2)
                    cloudDBContentChanged();
            }
        };

        // Two URIs for this account are watched, built from codes 16 and 32. A cloud service must
        // already be set before this call.
        Uri folderUri = CloudHubHelper.getContentUri(16, getCloudService().getAccountId());
        Uri fileUri = CloudHubHelper.getContentUri(32, getCloudService().getAccountId());
        getContext().getContentResolver().registerContentObserver(folderUri, false, mContentObserver);
        getContext().getContentResolver().registerContentObserver(fileUri, false, mContentObserver);
    }

    private void unRegisterContentObserver() {
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Debounces database changes. The first accepted change sets the skip flag and reloads, and
     * the timer clears the flag after 1000 ms. For example, changes at 0, 300 and 1200 ms cause
     * reloads at 0 and 1200 only. Changes are also ignored while a cloud job is running.
     */
    private void cloudDBContentChanged() {
        if (!getIsCloudWorking() && !getSkipContentOnChange()) {
            Log.i(TAG, "cloudDBContentChanged: acceptedChange");
            setSkipContentOnChange(true);
            makeFileList(false);
            final Timer timer = new Timer("Timer");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "cloudDBContentChanged: reset timer");
                    setSkipContentOnChange(false);
                    // The timer is cancelled after its single run so its thread ends.
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Only the positive button acts. It fetches option item 14, the id that
     * handleMultiSelectAction sends to the download path, marks this file as the context selection
     * and runs it at once. Nothing happens when that item is absent.
     */
    private void downloadClickedFile(final FileMetadata file) {
        DialogFactory.getDialogFactory().setDialogFunction(116);
        DialogFactory.getDialogFactory().showDownloadFileMsg(
                getActivity().getString(R.string.sp_Service_download_file_NORMAL, file.getName()),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            MenuItem menu = getOptionMenuItem(14);
                            if (menu != null) {
                                setSelectedMenuItem(menu);
                                mAdapter.setSelectedFileItemContextMenu(file);
                                handleActionCommand();
                            }
                        }
                    }
                });
    }

    private boolean handleCloudDownlaod(MenuItem menu) {
        // The count checked is files in the current folder, not all items. The method always
        // returns true so the click counts as handled.
        if (getAdapter().getFileCountInCurFolder() == 0) {
            UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_No_files_to_manage_NORMAL));
        } else {
            UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_Only_file_downloaded));
            // Mode 3 is set before select mode begins.
            getAdapter().setFileOrFolderMode(3);
            disableSearchFilterView();
            setSelectedMenuItem(menu);
            updateSelectModeActionBar(menu.getMenuName());
        }
        return true;
    }

    private boolean handleQuickShare(MenuItem menu) {
        // When the permission check fails, nothing happens here;
        // handleQuickShareAfterPermissionGrant re-enters this method later.
        if (getAdapter().getItemCount() == 0) {
            UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_No_files_to_manage_NORMAL));
        } else if (FMUtils.contactSMSPermissions(getActivity())) {
            if (PreferenceUtil.getIntOnSharedPreferences(mActivityContext, "qshare_showagain") != 1) {
                // The guide appears at most once per fragment instance, since the dialog field is
                // never reset here. It is skipped when the preference is 1.
                if (mQShareDialog == null) {
                    mQShareDialog = new QShareGuideDialog(FMSystem.getRunningActivity(), true);
                    mQShareDialog.show();
                }
            }
            disableSearchFilterView();
            setSelectedMenuItem(menu);
            updateSelectModeActionBar(getActivity().getString(R.string.send_link));
        }
        return true;
    }

    @Override
    public void handleQuickShareAfterPermissionGrant() {
        // Option item 17 is re-run through the share path once permission is granted.
        MenuItem menu = getOptionMenuItem(17);
        if (menu != null) {
            handleQuickShare(menu);
        }
    }

    private void requestSync() {
        // The request flag set here is cleared by the sync observer, by a failed result or by
        // onDestroyView, so only one sync per account is requested at a time.
        if (!getIsCloudSyncInProgress(getCloudService().getAccountId())) {
            setCloudSyncRequest(getCloudService().getAccountId(), true);
            Bundle args = new Bundle();
            // A fresh listener slot is taken for the sync. Its id, even -1, is passed on
            // unchanged.
            args.putInt("ListenerId", getCloudService().setListener(getCloudResultListener()));
            getCloudService().sync(args);
        }
    }
}
