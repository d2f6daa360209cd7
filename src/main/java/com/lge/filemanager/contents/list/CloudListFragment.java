/*
 * Shows one cloud storage account as a browsable file list and drives its folder navigation, sync
 * and file actions. onCreateView builds the recycler adapter, location bar and command buttons,
 * then initCloud either resolves the account from a primary key and requests a sync, or refreshes
 * an account that is already set. Navigation (item tap, location bar, up button, back key) updates
 * two folder id stacks and the target path, then makeFileList asks the cloud service for that
 * folder's files, and onCloudResult hands the list to the adapter and reloads. Menu actions switch
 * between view mode 1 (normal) and view mode 2 (selection), and handleActionCommand runs the
 * chosen menu item on the selected files.
 */
package com.lge.filemanager.contents.list;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityTaskManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.BubbleContextManager;
import com.lge.filemanager.contents.abstracts.FastScroller;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.contents.menus.MenuItemAppPermission;
import com.lge.filemanager.contents.menus.MenuItemCloudNewFolder;
import com.lge.filemanager.contents.menus.MenuItemDelete;
import com.lge.filemanager.contents.menus.MenuItemDetail;
import com.lge.filemanager.contents.menus.MenuItemDownload;
import com.lge.filemanager.contents.menus.MenuItemDualFileManager;
import com.lge.filemanager.contents.menus.MenuItemQuickShare;
import com.lge.filemanager.contents.menus.MenuItemRemoveCloud;
import com.lge.filemanager.contents.menus.MenuItemRename;
import com.lge.filemanager.contents.menus.MenuItemSearch;
import com.lge.filemanager.contents.menus.MenuItemSortBy;
import com.lge.filemanager.contents.menus.MenuItemSync;
import com.lge.filemanager.contents.menus.MenuItemViewAs;
import com.lge.filemanager.dialog.QShareGuideDialog;
import com.lge.filemanager.locationbar.LocBarItemClickListener;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own cloud result listener, file action listener and bubble context menu target, so
 * the cloud service, menu items and bubble popup all call back into this fragment.
 */
public class CloudListFragment extends AbsContentFragment implements CloudResultListener,
                                                                    FileAction.IFileActionListener,
                                                                    BubbleContextManager.IBubbleContextMenu {
    private final String TAG = CloudListFragment.class.getSimpleName();

    /**
     * Spinner that takes the up button's place while a fetch or sync runs;
     * setCircleProgressVisible keeps exactly one of the two visible.
     */
    private ProgressBar mCircleProgress;
    /**
     * These multi-select header views come from the action bar custom view in
     * updateSelectModeActionBar and stay null until selection mode is first entered.
     */
    private TextView mSelectAllText = null;
    private CheckBox mSelectAllCheck = null;
    private FrameLayout mMulitiCheckLayout = null;
    private LinearLayout mSelectAllLayout = null;
    /**
     * Bottom bar with the cancel and operation buttons, made visible only while in selection mode.
     */
    private LinearLayout mCommandButton = null;

    /**
     * Breadcrumb strip; its entries come from mLocationList, which cloudPathStorageBtn rebuilds
     * for the current path.
     */
    private LocBarScrollview mLocationView = null;
    private ImageView mLocationBarUpButton = null;
    private TextView mLocationBarCountTextView = null;
    private LocationBarAdapter mLocationBarAdapter = null;
    /**
     * Breadcrumb entries, cleared and refilled on every cloudPathStorageBtn call and reversed for
     * right-to-left languages.
     */
    private ArrayList<LocBarMetaData> mLocationList = new ArrayList<LocBarMetaData>();

    /**
     * Shown in place of the recycler view when the adapter has no items.
     */
    private LinearLayout mNoContentsView = null;
    private TextView noContentsTextView = null;

    /**
     * Argument bundle for the next getFiles call. Navigation methods replace it with a bundle
     * holding CloudFileId, and makeFileList adds the folder ids, listener id and cache flag, or
     * sets it to null when no listener slot is free.
     */
    private Bundle mCloudArgs = null;
    /**
     * Filled by the cloud service in getFiles and handed to the adapter as its temporary list;
     * onSortChanged also sorts it in place.
     */
    private ArrayList<FileMetadata> mFileList = new ArrayList<FileMetadata>();

    /**
     * Stack of cloud file id strings, one per folder entered below the root. The top is the
     * current folder's id, and index i-1 supplies the id for the i-th path segment in the location
     * bar.
     */
    private Stack mParentFolderIdList = new Stack();
    /**
     * Stack of numeric folder ids from the root down; makeFileList seeds it with 0 when it is
     * empty and sends its last two entries as folderId and parentFolderId.
     */
    private Stack<Long> mParentIdList = new Stack<Long>();

    /**
     * Records the path most recently requested by makeFileList.
     */
    private String mPreCurFolderPath = "";

    /**
     * Observer on this account's cloud content URIs; it is non-null only between
     * registerContentObserver and unRegisterContentObserver.
     */
    private ContentObserver mContentObserver;
    /**
     * Quick share guide dialog. It is kept while showing so handleQuickShare does not open a
     * second one, and it is dropped once it is no longer showing.
     */
    private QShareGuideDialog mQShareDialog = null;

    private ImageView mMultiFooterDividerLine;
    /**
     * Folder taps update the adapter path and tell the activity before executeFolder fetches the
     * new folder; file taps open the download prompt.
     */
    private AbsContentRecyclerAdapter.IOnItemClickListener mItemClickListener =
            new AbsContentRecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClickListener(View v, FileMetadata selectedItem) {
                    if (selectedItem.getIsDir()) {
                        mAdapter.setPath(selectedItem.getFullPath());
                        mActivityCallBack.sendSelectedPathToContentFragment(selectedItem.getFullPath());
                        executeFolder(selectedItem);
                    } else {
                        executeFile(selectedItem);
                    }
                }
            };

    /**
     * Fills the system context menu with the items most recently built by
     * constructContextMenuItems, which the long-click listener calls first. It adds nothing in
     * selection mode or in multi-window, where the bubble popup is used instead.
     */
    AbsContentRecyclerAdapter.IOnCreateContextMenuListener mOnCreateContextMenuListener =
            new AbsContentRecyclerAdapter.IOnCreateContextMenuListener() {

                @Override
                public void mOnCreateContextMenuListener(ContextMenu menu, View v, FileMetadata selectedItem) {

                    if (selectedItem == null || getViewMode() != 1 || mAdapter.isInMultiWindowMode()) {
                        Log.i(TAG, "selected Item null or mode in multi select");
                        return;
                    }

                    menu.setHeaderTitle(selectedItem.getName());
                    ArrayList<MenuItem> items = getContextMenuList();

                    for (MenuItem item : items) {
                        menu.add(Menu.NONE, item.getMenuId(), Menu.NONE, item.getMenuName());
                    }
                }
            };

    /**
     * Builds the context items for the pressed file first. On tablets or in multi-window it shows
     * the bubble popup in normal mode and returns true to consume the press; otherwise it returns
     * false so the registered system context menu opens.
     */
    private AbsContentRecyclerAdapter.IOnItemLongClickListener mItemLongClickListener =
            new AbsContentRecyclerAdapter.IOnItemLongClickListener() {
                @Override
                public boolean onItemLongClickListener(View v, FileMetadata selectedItem, float x, float y) {
                    constructContextMenuItems(selectedItem);

                    if (ConfigUtil.IS_TABLET || getAdapter().isInMultiWindowMode()) {
                        if (getViewMode() == 1) {
                            if (mBubbleContextManager != null) {
                                mBubbleContextManager.prepareBubleContextPopup(v, getContextMenuList());
                            }
                            mAdapter.setSelectedFileItemContextMenu(selectedItem);
                        }
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Tablets get four overflow entries. Phones also get new folder and download here, because on
     * tablets those two sit in the action bar instead (see constructActionMenuList).
     */
    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> items) {
        MenuItem quickShare = new MenuItemQuickShare(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem viewAs = new MenuItemViewAs(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem sortBy = new MenuItemSortBy(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem removeCloud = new MenuItemRemoveCloud(getContext(), MenuItem.TYPE.OVERFLOW);
        quickShare.setFragment(this);
        viewAs.setFragment(this);
        sortBy.setFragment(this);
        removeCloud.setFragment(this);
        if (ConfigUtil.IS_TABLET) {
            items.add(quickShare);
            items.add(viewAs);
            items.add(sortBy);
            items.add(removeCloud);
        } else {
            MenuItem newFolder = new MenuItemCloudNewFolder(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem download = new MenuItemDownload(getContext(), MenuItem.TYPE.OVERFLOW);
            newFolder.setFragment(this);
            download.setFragment(this);

            items.add(newFolder);
            items.add(quickShare);
            items.add(download);
            items.add(viewAs);
            items.add(sortBy);
            items.add(removeCloud);
        }
    }

    /**
     * Each item gets this fragment so that running it can call back here. Tablets add new folder
     * and download as action items and put search first; phones keep sync, search, dual file
     * manager and delete.
     */
    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> items) {
        MenuItem sync = new MenuItemSync(getContext(), MenuItem.TYPE.ACTION_ITEM);
        MenuItem search = new MenuItemSearch(getContext(), MenuItem.TYPE.ACTION_ITEM);
        MenuItem dualFileManager = new MenuItemDualFileManager(getContext(), MenuItem.TYPE.ACTION_ITEM);
        MenuItem delete = new MenuItemDelete(getContext(), MenuItem.TYPE.ACTION_ITEM);
        sync.setFragment(this);
        search.setFragment(this);
        dualFileManager.setFragment(this);
        delete.setFragment(this);

        if (ConfigUtil.IS_TABLET) {
            MenuItem newFolder = new MenuItemCloudNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem download = new MenuItemDownload(getContext(), MenuItem.TYPE.ACTION_ITEM);
            newFolder.setFragment(this);
            download.setFragment(this);
            items.add(search);
            items.add(dualFileManager);
            items.add(newFolder);
            items.add(sync);
            items.add(download);
            items.add(delete);
        } else {
            items.add(sync);
            items.add(search);
            items.add(dualFileManager);
            items.add(delete);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In selection mode (view mode 2) the whole options menu is emptied, so only the selection
        // bar can act.
        if (getViewMode() == 2) {
            menu.clear();
        }

        // Item 17 is the quick share entry handled by handleQuickShare; it is removed when the
        // provider cannot send links.
        if (getCloudService() != null
                && !CloudHubHelper.isSendLinkSupported(mActivityContext, getCloudService().getProviderId())) {
            menu.removeItem(17);
        }

        if (menu.findItem(MenuItemAppPermission.getMenuID()) != null) {
            menu.findItem(MenuItemAppPermission.getMenuID()).setVisible(ConfigUtil.IS_COUNTRY_KR);
        }

        if (menu.findItem(MenuItemDualFileManager.getMenuID()) != null) {

            // The dual file manager entry stays visible only on display 0, outside freeform mode,
            // and when the system supports multi-window.
            if ((ConfigUtil.getCurrentDisplayId(mActivityContext) == 0)
                    && (!DualWindowUtilApi.isFreeformMode(getActivity()))) {
                menu.findItem(MenuItemDualFileManager.getMenuID())
                        .setVisible(ActivityTaskManager.supportsMultiWindow(mActivityContext));
            } else {
                menu.findItem(MenuItemDualFileManager.getMenuID()).setVisible(false);
            }
        }

        // Runs after the visibility changes, so the base class sees the adjusted menu.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Maps the framework item back to this fragment's MenuItem by id; unknown ids return false
        // and leave the event to others.
        MenuItem menuItem = getOptionMenuItem(item.getItemId());

        if (menuItem == null) {
            Log.w(TAG, "Menu Item is null.");
            return false;
        }

        // Actions that need a selection stop with a toast when the list is empty, since there
        // would be nothing to pick.
        if (UtilApi.isMultiSelectAction(menuItem.getMenuId())) {
            if (getAdapter().getItemCount() == 0) {
                UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
                return true;
            } else {
                return handleMultiSelectAction(menuItem);
            }
        } else {
            int id = menuItem.getMenuId();

            // Id 1 gets the adapter and ids 2 and 3 get a null adapter. Id 12 only switches the
            // activity's content fragment type to 2, and id 22 is recorded as the selected item
            // before it runs; every other id just executes.
            switch (id) {
            case 1:
                menuItem.executeMenu(getAdapter(), this);
                break;
            case 2:
            case 3:
                menuItem.executeMenu(null, this);
                break;
            case 12:
                mActivityCallBack.setContentFragmentType(2);
                break;
            case 22:
                setSelectedMenuItem(menuItem);
                menuItem.executeMenu();
                break;
            default:
                menuItem.executeMenu();
                break;
            }
            return true;
        }
    }

    /**
     * Returns true in every branch, so the options event is always consumed once it reaches here.
     */
    private boolean handleMultiSelectAction(MenuItem menuItem) {

        int id = menuItem.getMenuId();

        // Id 14 goes to the download flow, which limits selection to files, and id 17 goes to the
        // quick share flow.
        if (UtilApi.isFileOnlySelection(id) && id == 14) {
            handleCloudDownload(menuItem);
        } else if (id == 17) {
            handleQuickShare(menuItem);
        } else {
            setSelectedMenuItem(menuItem);
            // Id 6 with exactly one item in the list skips selection mode. As the log says, this
            // deletes the single file: it is selected and the action runs right away.
            if ((menuItem.getMenuId() == 6) && (getAdapter().getItemCount() == 1)) {
                Log.d(TAG, "Delete single file from cloud list");
                mAdapter.setSelectedSingleFileRemove();
                handleActionCommand();
            } else {
                // Otherwise selection mode opens with the action's name on the operation button.
                updateSelectModeActionBar(menuItem.getMenuName());
            }
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        // Saved so onConfigurationChanged can tell a locale change apart from other configuration
        // changes.
        mLastLocale = mActivityContext.getResources().getConfiguration().locale;

        // The arguments supply the starting path, view style and sort mode. setTargetPath must run
        // before initCloud, which fetches getTargetPath when it refreshes an existing cloud.
        String path = getArguments().getString("selected_path");
        FMLog.showFileInfo(TAG, "onCreateView path = " + path);
        setTargetPath(path);
        mStyleView = getArguments().getInt("view_style");
        Log.i(TAG, "onCreateView mStyleView = " + mStyleView);
        mSortMode = getArguments().getInt("sort_mode");
        Log.i(TAG, "onCreateView mSortMode = " + mSortMode);
        View v = mInflater.inflate(R.layout.cloud_list_fragment, container, false);
        this.mInflater = mInflater;

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Registered so long presses can open the system context menu in normal mode; selection
        // mode unregisters it again.
        registerForContextMenu(mRecyclerView);
        // The adapter is created here and must exist before setFileOrFolderMode and initCloud use
        // it below.
        initRecyclerView(v);

        // Must precede initCloud, because initCloud may call setCircleProgressVisible, which uses
        // the up button and spinner found here.
        initViews(v);

        mNoContentsView = (LinearLayout) v.findViewById(R.id.no_contents_layout);

        noContentsTextView = (TextView) v.findViewById(R.id.noDataText);

        mMultiFooterDividerLine = (ImageView) v.findViewById(R.id.footer_divider_line);

        // Starts in normal mode with files and folders both listed (file-or-folder mode 1).
        setViewMode(1);
        mAdapter.setFileOrFolderMode(1);
        initCloud();

        // Phones unlock the navigation drawer in normal mode; updateSelectModeActionBar locks it
        // again for selection.
        if (!ConfigUtil.IS_TABLET) {
            mActivityCallBack.drawerUNLocked();
        }

        if (mBubbleContextManager != null) {
            mBubbleContextManager.registerContenFragmentParams(this, getActivity(), mInflater);
        }
        // Lets other windows report sync completion for this account through mCloudSyncObserver;
        // onDestroyView undoes this.
        DualWindowListeners.getInstance(mActivityContext).registerCloudSyncObserver(mCloudSyncObserver);
        setNotchPaddingForFragmentView(v);
        return v;
    }

    private void initRecyclerView(View v) {
        // The sort mode and view style come from the arguments read in onCreateView.
        mAdapter = new CloudAirListAdapter(getContext(), this.getFragmentType(), mRecyclerView);
        setSortMode(mSortMode);
        setViewStyle(mStyleView);
        mAdapter.setIsInMultiWindowMode(mActivityCallBack.getMultiWindowMode());

        initLayoutManager();

        mTopButton = (TopButtonLayout) v.findViewById(R.id.topButton);
        mAdapter.setTopButton(mTopButton);

        mAdapter.addItemClickListener(mItemClickListener);
        mAdapter.addItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        mAdapter.setOnItemCountChangedListener(mListItemCountChangedListener);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnDragListener(mItemDragListener);

        // Keeps the selection header in step with the selection: the count text, the operation
        // button state and the select-all box.
        mAdapter.setOnSelectedItemChangedListener(new AbsContentRecyclerAdapter.OnSelectedItemChangedListener() {
            @Override
            public void onChange(int selectedItemCount) {

                // For download (id 14) the operation button is disabled and a SelectCountThread
                // task is submitted to the executor, instead of updating the count text here.
                if (mSelectedMenuItemID == 14) {
                    mOperationButton.setEnabled(false);
                    executorService.submit(new SelectCountThread());
                } else {
                    mSelectedCount.setText(String
                            .format(mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                                    selectedItemCount));
                    mOperationButton.setEnabled(selectedItemCount > 0);
                }

                // Select-all is checked only when every eligible item is selected: folders in mode
                // 2, files in mode 3, all items otherwise. Example: with 4 files and 2 folders, 4
                // selected checks it in mode 3, but mode 1 needs 6. Zero selected never checks it.
                boolean isCheckAll = false;
                if (selectedItemCount > 0) {
                    int mode = mAdapter.getFileOrFolderMode();
                    switch (mode) {
                    case 2:
                        isCheckAll = (selectedItemCount == mAdapter.getFolderCountInCurFolder());
                        break;

                    case 3:
                        isCheckAll = (selectedItemCount == mAdapter.getFileCountInCurFolder());
                        break;

                    default:
                        isCheckAll = (selectedItemCount == mAdapter.getItemCount());
                        break;
                    }
                }
                // mSelectAllCheck is assigned in updateSelectModeActionBar.
                mSelectAllCheck.setChecked(isCheckAll);

                // In selection mode the location bar's count text also carries the selected count.
                if (getViewMode() == 2) {
                    mLocationBarCountTextView.setText(String.format(
                            mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL), selectedItemCount));
                }
            }
        });

        // The fast scroller is bound to the same recycler view as the adapter.
        mFastScrollView = (FastScroller) v.findViewById(R.id.fast_scroller);
        mFastScrollView.setRecyclerView(mRecyclerView);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        // Detaches what onCreateView attached, so the adapter no longer calls into this view's
        // listeners.
        mAdapter.removeItemClickListener(mItemClickListener);
        mAdapter.removeItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(null);
        mAdapter.setOnItemCountChangedListener(null);
        MsgProvider.getMsgProvider().hideCircleDialogMsg();
        unRegisterContentObserver();
        // Clears this account's sync request flag so it is not left set after the view is gone.
        if (getCloudService() != null) {
            setCloudSyncRequest(getCloudService().getAccountId(), false);
        }
        DualWindowListeners.getInstance(mActivityContext).unRegisterCloudSyncObserver(mCloudSyncObserver);
        super.onDestroyView();
    }

    /**
     * mAdapter is always the CloudAirListAdapter created in initRecyclerView.
     */
    private CloudAirListAdapter getAdapter() {
        return (CloudAirListAdapter) mAdapter;
    }

    private void initViews(View view) {
        mCommandButton = (LinearLayout) view.findViewById(R.id.command_layout_sub);
        mCancelButton = (Button) view.findViewById(R.id.cancleBtn);
        mOperationButton = (Button) view.findViewById(R.id.operationBtnAct);

        // Both buttons share mItemClickListenerInternal, which switches on the view id.
        mCancelButton.setOnClickListener(mItemClickListenerInternal);
        mOperationButton.setOnClickListener(mItemClickListenerInternal);
        initLocationBar(view);
    }

    private void initLocationBar(View view) {
        mLocationView = (LocBarScrollview) view.findViewById(R.id.location_view);

        mLocationBarUpButton = (ImageView) view.findViewById(R.id.upBtn);
        mLocationBarCountTextView = (TextView) view.findViewById(R.id.textView);
        mCircleProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        // The adapter holds mLocationList, which setLocationBarLayout hands to it again after each
        // rebuild.
        mLocationBarAdapter = new LocationBarAdapter(mLocationBarClickListener, getContext(), R.layout.location_button,
                mLocationList);

        setLocationBarLayout();

        // At the root the up button opens the drawer instead of navigating.
        mLocationBarUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRootFolder(getTargetPath())) {
                    mActivityCallBack.drawerOpen();
                    return;
                }
                navigateBackKeyUpDirectory();
            }
        });
    }

    /**
     * Re-binds the breadcrumb list and sets the up button. On tablets it is disabled at the root
     * and in selection mode; on phones it is disabled only in selection mode. The count text is
     * always hidden here.
     */
    private void setLocationBarLayout() {
        mLocationBarAdapter.setNewCloudPathList(mLocationList);
        mLocationView.setAdapter(mLocationBarAdapter);

        if (mLocationBarUpButton != null) {
            boolean isEnabled = true;
            if (ConfigUtil.IS_TABLET) {
                if (isRootFolder(getTargetPath()) || (getViewMode() == 2)) {
                    isEnabled = false;
                }
            } else {
                isEnabled = (getViewMode() != 2);
            }
            mLocationBarUpButton.setEnabled(isEnabled);
        }
        mLocationBarCountTextView.setVisibility(View.GONE);
    }

    /**
     * Shared handler for the select-all text and box and for the cancel and operation buttons.
     */
    View.OnClickListener mItemClickListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.SelectTitleString:
            case R.id.mulit_check_layout:
                // Toggles the selection: a checked box selects none, and an unchecked box selects
                // all.
                mAdapter.setCheckSelectAll(!mSelectAllCheck.isChecked());

                break;

            case R.id.cancleBtn:
                handleCanclerButton();
                break;

            case R.id.operationBtnAct:
                if (getViewMode() == 2) {
                    // In selection mode the adapter's setSelectedFileAsList runs before the
                    // action.
                    mAdapter.setSelectedFileAsList();
                }

                // A download proceeds only while mLimitSelectCount is within mMaxSelectCount;
                // otherwise a toast shows the maximum and selection mode stays open.
                if (mSelectedMenuItemID == 14) {
                    if (mLimitSelectCount <= mMaxSelectCount) {
                        handlOperationModeView();
                    } else {
                        String message = String
                                .format(mActivityContext.getString(R.string.sp_Selected_Exceeded), mMaxSelectCount);
                        UtilApi.toastMsg(mActivityContext, message);
                    }
                } else {
                    handlOperationModeView();
                }
                break;
            }
        }
    };

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The adapter remembers which row opened the context menu; if no item is there, the base
        // class handles the event.
        int position = mAdapter.getPositionForContextMenu();
        FileMetadata file = mAdapter.getItemAt(position);

        if (file == null) {
            Log.w(TAG, "Can't find FileItem matching to " + item.getTitle());
            return super.onContextItemSelected(item);
        }
        ArrayList<MenuItem> items = getContextMenuList();

        // Runs the context item whose id matches, acting only on the pressed file.
        for (MenuItem menuItem : items) {
            if (menuItem.getMenuId() == item.getItemId()) {
                setSelectedMenuItem(menuItem);
                menuItem.setFragment(this);
                mAdapter.setSelectedFileItemContextMenu(file);
                handleActionCommand();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The adapter needs the new mode before onChangeViewAs re-applies the current style.
        getAdapter().setIsInMultiWindowMode(isInMultiWindowMode);
        onChangeViewAs(mStyleView);
    }

    @Override
    public void executeFile(FileMetadata item) {
        // Files are not opened directly; the user must confirm a download first.
        downloadClickedFile(item);
    }

    /**
     * Enters selection mode. It replaces the action bar with the multi-select custom view, looks
     * up that view's widgets, shows the command bar, unregisters the context menu and sets view
     * mode 2, then refreshes the location bar and options menu.
     */
    private void updateSelectModeActionBar(String string) {

        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setDisplayShowCustomEnabled(true);
        // The custom view must be set before the findViewById calls below, since those widgets
        // live in it.
        ab.setCustomView(R.layout.multi_select_title);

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
        mMultiFooterDividerLine.setVisibility(View.VISIBLE);
        mCommandButton.setVisibility(View.VISIBLE);

        mCancelButton.setEnabled(true);

        mOperationButton.setText(string);

        // Downloads show a limited count (current and maximum); other actions show the plain
        // selected count.
        if (mSelectedMenuItemID == 14) {
            mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                    mLimitSelectCount, mMaxSelectCount));
        } else {
            mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                    getAdapter().getSelectedItemCount()));
        }

        // No context menu opens during selection.
        unregisterForContextMenu(mRecyclerView);
        setViewMode(2);
        // Runs after setViewMode(2) so the up button is disabled for selection mode.
        setLocationBarLayout();
        // Triggers onPrepareOptionsMenu, which empties the menu in view mode 2.
        getActivity().invalidateOptionsMenu();
        updateButtonStatus();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        updateButtonStatus();
        // Leaves the cloud if the account no longer exists or should no longer be shown in the
        // file manager.
        if (!CloudCenter.getInstance(mActivityContext).isExistCloud(getCloudService())
                || !CommonUtilApi.showCloudInFileManager(mActivityContext, getCloudService().getAccountId())) {
            Log.i(TAG, "onResume: Removing cloud");
            getCloudRemoveHandler().sendEmptyMessage(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real locale change redoes the layout direction and texts.
        if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
            mLastLocale = newConfig.locale;
            Log.d(TAG, "Locale has changed:" + mLastLocale);
            refreshLayoutDirection(updateLayoutDirection());
            updateUIOnLocaleChange();
        }

        // In multi-window the view style is not re-applied here; onMultiWindowModeChanged does
        // that instead.
        if (!getAdapter().isInMultiWindowMode()) {
            onChangeViewAs(mStyleView);
        }
        setLocationBarLayout();

        // 102 is the only guide type that setNoContentText handles.
        setNoContentsView(102);
        if (mQShareDialog != null && mQShareDialog.isShowing()) {
            mQShareDialog.onConfigurationChanged(newConfig);
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Rebuilding the breadcrumb list applies the right-to-left reversal again for the new locale.
     */
    private void refreshLayoutDirection(int currentLayoutDir) {
        if (mCommandButton != null) {
            mCommandButton.setLayoutDirection(currentLayoutDir);
        }
        cloudPathStorageBtn(getTargetPath());
    }

    private void updateUIOnLocaleChange() {

        // The overflow items are rebuilt so that their names are read again from the new locale's
        // resources.
        mOverflowMenuItems.clear();
        constructOverflowMenuList(mOverflowMenuItems);
        getActivity().invalidateOptionsMenu();

        getActivity().getActionBar().setTitle(R.string.sp_App_name_NORMAL);

        if (mCancelButton != null) {
            mCancelButton.setText(R.string.sp_Cancel_NORMAL);
        }

        if (mSelectAllText != null) {
            mSelectAllText.setText(R.string.sp_Select_all_NORMAL);
        }

        // Only a selection action puts its name on the operation button, so only that case is
        // renamed.
        if (mOperationButton != null && getSelectedMenuItem() != null
                && UtilApi.isMultiSelectAction(getSelectedMenuItem().getMenuId())) {
            mOperationButton.setText(getSelectedMenuItem().getMenuName());
        }

        if (mSelectedCount != null) {
            if (mSelectedMenuItemID == 14) {
                mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxSelectCount));
            } else {
                mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                        getAdapter().getSelectedItemCount()));
            }
        }

        setNoContentsView(102);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only the back key is handled; every other key returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        // In multi-window an open bubble popup is closed first, and that consumes the key.
        if (mAdapter.isInMultiWindowMode() && (mBubbleContextManager != null) && mBubbleContextManager.isBubblePopUpShowing()) {
            mBubbleContextManager.closeBubblePopUp();
            return true;
        }
        // 1. mode Normal
        if (getViewMode() == 1) {
            // 1-1. click back key on root folder
            if (isRootFolder(getTargetPath())) {
                ((Activity) mActivityContext).finish(); // exit
                return true;
            }
            // 1-2. click back key on sub folder.
            else {
                navigateBackKeyUpDirectory();
            }
            return true;
        } else {
            // if mode is operation mode return normal mode
            handleCanclerButton();
            return true;
        }
    }

    /**
     * Enables the button only when at least one item is selected; does nothing before initViews
     * has found it.
     */
    private void updateButtonStatus() {
        Log.i(TAG, "updateButtonStatus");
        if (mOperationButton == null) {
            return;
        }

        if (getAdapter().getSelectedItemCount() > 0) {
            mOperationButton.setEnabled(true);
        } else {
            mOperationButton.setEnabled(false);
        }
    }

    /**
     * Hides every multi-select view; updateSelectModeActionBar must already have found them.
     */
    private void disableMultiSelect() {
        mSelectAllLayout.setVisibility(View.GONE);
        mCommandButton.setVisibility(View.GONE);
        mSelectAllText.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the normal action bar title and drops the select-all listeners; phones also unlock
     * the drawer.
     */
    private void updateActionBarTitle() {
        ActionBar ab = ((Activity) getContext()).getActionBar();
        if (ab != null) {
            if (!ConfigUtil.IS_TABLET) {
                mActivityCallBack.drawerUNLocked();
            }

            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowCustomEnabled(false);

            mSelectAllText.setOnClickListener(null);
            mMulitiCheckLayout.setOnClickListener(null);
        } else {
            Log.w(TAG, "action bar is null in setNormalMode");
        }
    }

    /**
     * Cancel also reloads the current folder's list after leaving selection mode.
     */
    private void setNormalModeByCancel() {
        setNormalMode();
        reload();
    }

    /**
     * Returns to view mode 1 with files and folders listed, hides the selection UI and
     * re-registers the context menu, without reloading.
     */
    private void setNormalMode() {
        Log.i(TAG, "setNormalMode");

        mMultiFooterDividerLine.setVisibility(View.GONE);

        setViewMode(1);
        mAdapter.setFileOrFolderMode(1);

        disableMultiSelect();
        updateActionBarTitle();
        getActivity().invalidateOptionsMenu();

        registerForContextMenu(mRecyclerView);
    }

    /**
     * Hides the selection header and command bar after an action has run.
     */
    private void updateMultiSelect() {
        mSelectAllLayout.setVisibility(View.GONE);
        mCommandButton.setVisibility(View.GONE);
        mSelectAllText.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);
    }

    /**
     * Confirms selection mode. The mode is reset to normal first, then handleActionCommand runs
     * the chosen item on the selection, the UI is restored and the list reloads.
     */
    private void handlOperationModeView() {
        Log.i(TAG, "handlOperationModeView");
        mMultiFooterDividerLine.setVisibility(View.GONE);
        setViewMode(1);
        mAdapter.setFileOrFolderMode(1);
        handleActionCommand();
        updateMultiSelect();
        updateActionBarTitle();

        getActivity().invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);

        // A guide dialog that is no longer showing is dropped, so the next quick share can show a
        // new one.
        if (mQShareDialog != null && !mQShareDialog.isShowing()) {
            mQShareDialog = null;
        }

        reload();
    }

    /**
     * Pushes the target path to the adapter, refreshes it and rebuilds the location bar; it sends
     * no request to the cloud.
     */
    @Override
    public void reload() {
        Log.i(TAG, "reload: ");
        getAdapter().setPath(getTargetPath());
        getAdapter().refresh();
        setLocationBarLayout();
    }

    /**
     * Requires a selected menu item. The selected files are captured before the item runs.
     */
    private void handleActionCommand() {
        Log.i(TAG, "handleActionCommand: ");
        getSelectedMenuItem().setSourceFiles(getAdapter().getSelectedFileAsList());
        getAdapter().setPath(getTargetPath());
        getSelectedMenuItem().executeMenu();
    }

    private void handleCanclerButton() {
        Log.i(TAG, "handleCanclerButton: ");
        setNormalModeByCancel();
        if (mQShareDialog != null && !mQShareDialog.isShowing()) {
            mQShareDialog = null;
        }
    }

    @Override
    public void setVisibleOptionsMenu(boolean visble) {
        if (mAdapter != null && mActivityContext != null) {
            setHasOptionsMenu(visble);
            if (mAdapter.isInMultiWindowMode()) {
                ((Activity) mActivityContext).invalidateOptionsMenu();
            }
        } else {
            Log.i(TAG, "setVisibleOptionsMenu  mAdapter or mActivityContext is null");
        }
    }

    /**
     * Only "/" counts as the root; null is never the root.
     */
    private boolean isRootFolder(String targetPath) {
        return ((targetPath != null) && targetPath.equalsIgnoreCase("/"));
    }

    @Override
    public void setBackToNormalMode() {
        setNormalMode();
    }

    /**
     * Shows the empty view when the adapter has no items, and the list otherwise.
     */
    private void setNoContentsView(int viewType) {
        Log.i(TAG, "setNoContentsView");
        if (mRecyclerView == null) {
            Log.w(TAG, "No contents view or recycler view is null.");
            return;
        }

        if (mAdapter.getItemCount() > 0) {
            mNoContentsView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            setNoContentText(viewType);
            mNoContentsView.setVisibility(View.VISIBLE);
        }
    }

    private void setNoContentText(int viewType) {
        Log.i(TAG, "setNoContentText:guideMode = " + viewType);
        // Only guide type 102 sets the text, and it also announces the empty state through
        // TalkBack.
        if ((noContentsTextView != null) && (viewType == 102)) {
            noContentsTextView.setText(mActivityContext.getString(R.string.sp_No_files_NORMAL));
            noContentsTextView.setTextAppearance(R.style.hig_no_contents);
            CommonUtilApi.announceNoContentsTalkBack(getActivity());
        }
    }

    /**
     * The same delete, rename and detail items are built for every file; selectedItem does not
     * change them.
     */
    @Override
    protected void constructContextMenuItems(FileMetadata selectedItem) {
        mContextMenuItems.clear();

        MenuItem delete = new MenuItemDelete(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem rename = new MenuItemRename(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem detail = new MenuItemDetail(getContext(), MenuItem.TYPE.CONTEXT);
        delete.setFragment(this);
        rename.setFragment(this);
        detail.setFragment(this);

        mContextMenuItems.add(delete);
        mContextMenuItems.add(rename);
        mContextMenuItems.add(detail);
    }

    @Override
    public void onViewStyleChanged(int mode) {
        // Ignored when the style is unchanged; otherwise the activity is told before the style is
        // applied here.
        if (mStyleView != mode) {
            mActivityCallBack.onViewAsChange(mode);
            setViewStyle(mode);
            onChangeViewAs(mode);
        }
    }

    @Override
    public void onSortChanged(int sortMode) {
        // Re-sorts the list already fetched, locally, and reloads, with no new cloud request.
        if (mSortMode != sortMode) {
            mActivityCallBack.onSortChange(sortMode);
            setSortMode(sortMode);

            CommonUtilApi.sort(mFileList, sortMode);
            getAdapter().setTempFileList(mFileList);
            reload();
        }
    }

    /**
     * A choice from the bubble popup runs at once on the item picked by the long press.
     */
    @Override
    public void OnBubbleItemClicked(MenuItem menuItem) {
        setSelectedMenuItem(menuItem);
        handleActionCommand();
    }

    /**
     * With no service yet, the account is looked up by Cloud_PK from getCloudPK (default -1), the
     * view resets to the root and a sync is requested. With a service already set, only the
     * current folder is fetched again. When a service is available, this fragment becomes the
     * result listener and the content observer is registered.
     */
    @Override
    public void initCloud() {
        if (getCloudService() == null) {
            Log.i(TAG, "initCloud: New Login");

            Bundle prKey = getCloudPK();

            if (prKey == null) {
                Log.i(TAG, "initCloud: null pk");
                return;
            }
            int pk = prKey.getInt("Cloud_PK", -1);

            setCloudService(CloudCenter.getInstance(mActivityContext).getCloudByPrimaryKey(pk));
            if (getCloudService() == null) {
                Log.i(TAG, "initCloud: no cloud service ");
                return;
            }
            getAdapter().setPath("/");
            setTargetPath("/");

            setCloudResultListener(this);
            setCircleProgressVisible(true);
            registerContentObserver();
            setCloudSyncRequest(getCloudService().getAccountId(), false);
            requestSync();
        } else {
            Log.i(TAG, "initCloud: existing cloud refresh");
            setCloudResultListener(this);
            registerContentObserver();
            makeFileList(false);
        }
    }

    /**
     * Starts a sync only when none is running for this account; the listener slot id goes into the
     * bundle so the result reaches onCloudResult.
     */
    private void requestSync() {
        if (!getIsCloudSyncInProgress(getCloudService().getAccountId())) {
            setCloudSyncRequest(getCloudService().getAccountId(), true);
            setCircleProgressVisible(true);
            Bundle syncBundle = new Bundle();
            syncBundle.putInt("ListenerId", getCloudService().setListener(getCloudResultListener()));
            getCloudService().sync(syncBundle);
        }
    }

    /**
     * Navigation passes true (cache, spinner hidden); refreshes after a sync or content change
     * pass false (spinner shown). A call made while a fetch is running only shows a toast;
     * onCloudResult clears the working flag.
     */
    private void makeFileList(boolean fetchFromCache) {
        Log.i(TAG, "makeFileList: " + fetchFromCache);

        if (getAdapter() == null) {
            Log.i(TAG, "makeFileList: Adapter Null");
            return;
        }

        if (getIsCloudWorking()) {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_Loading_NORMAL));
            return;
        }

        setIsCloudWorking(true);
        setCircleProgressVisible(!fetchFromCache);

        if (mCloudArgs == null) {
            mCloudArgs = new Bundle();
        }
        // The root's numeric id is 0. Example: stack [0, 5, 9] sends folderId 9 and parentFolderId
        // 5; stack [0] sends folderId 0 and no parentFolderId.
        if (mParentIdList != null && mParentIdList.size() == 0) {
            mParentIdList.add(0L);
        }

        if (mParentIdList != null && (mParentIdList.size() > 0)) {
            mCloudArgs.putLong("folderId", mParentIdList.get(mParentIdList.size() - 1));
        }

        if (mParentIdList != null && (mParentIdList.size() > 1)) {
            mCloudArgs.putLong("parentFolderId", mParentIdList.get(mParentIdList.size() - 2));
        }

        mPreCurFolderPath = getTargetPath();

        // At the root the service's parent folder id is reset to "0".
        if (mPreCurFolderPath.equals("/")) {
            getCloudService().setParentFolderId("0");
        }
        // Rebuilds the breadcrumb entries for the path being fetched.
        cloudPathStorageBtn(getTargetPath());
        int listenerId;
        listenerId = getCloudService().setListener(getCloudResultListener());
        // -1 means no listener slot is free; the args are then dropped and getFiles receives null.
        if (listenerId == -1) {
            Log.e(TAG, "Cloud listener is full. ");
            mCloudArgs = null;
        }
        if (mCloudArgs != null) {
            mCloudArgs.putInt("ListenerId", listenerId);
            mCloudArgs.putBoolean("FetchFromCache", fetchFromCache);
        }

        // Request id 1102 comes back in onCloudResult, which hands mFileList to the adapter.
        getCloudService().getFiles(mFileList, getTargetPath(), 1, getAdapter().getSortMode(), mCloudArgs, true,
                1102);
    }

    /**
     * Enters a folder, or for a parent-directory entry goes up to its parent, then fetches that
     * folder from cache.
     */
    private void executeFolder(FileMetadata item) {
        Log.i(TAG, "executeFolder: ");

        Bundle fetchArg = new Bundle();

        // Parent-directory entries use their cloud parent file id and the parent path.
        if (item.getIsParentDir()) {
            fetchArg.putString("CloudFileId", item.getCloudParentFileId());
        } else {
            fetchArg.putString("CloudFileId", item.getCloudFileId());
        }

        String path = item.getFullPath();

        if (item.getIsParentDir()) {
            path = UtilApi.getParentDir(path);
        }
        // Without a resolvable path nothing changes: the stacks, target path and args stay as they
        // were.
        if (path == null) {
            return;
        }

        mCloudArgs = fetchArg;
        // Drop the clicked folder's id and the ids that follow it before pushing it again
        if (mParentIdList != null && (mParentIdList.size() > 0)) {
            boolean isUpData = false;
            // Trace with ids [0, 5, 9, 12] and clicked id 9: index 2 matches and is removed, then
            // the following 12 is removed, leaving [0, 5]; 9 is then added back, giving [0, 5, 9].
            // When removals bring intCount to -1, the check below ends the loop before get(-1).
            for (int intCount = 0; intCount < mParentIdList.size(); intCount++) {
                if (isUpData) {
                    mParentIdList.remove(intCount);
                    intCount--;
                }
                if (intCount == -1) {
                    break;
                }
                if (item.getcId() == mParentIdList.get(intCount)) {
                    isUpData = true;
                    mParentIdList.remove(intCount);
                    intCount--;
                }
            }
        }
        if (mParentIdList != null) {
            // The entered folder becomes the deepest numeric id.
            mParentIdList.add(item.getcId());
        }

        // The folder's cloud file id is pushed on the string stack and also becomes the service's
        // parent folder id.
        mParentFolderIdList.push(item.getCloudFileId());

        if (getCloudService() != null) {
            getCloudService().setParentFolderId(item.getCloudFileId());
        }
        setTargetPath(path);
        // Navigation reads from cache, so the spinner stays hidden.
        makeFileList(true);
    }

    @Override
    public void onCloudResult(int requestId, Bundle rb) {
        if (mAdapter == null) {
            Log.i(TAG, "onCloudResult: mAdapter Null");
            return;
        }
        // If the account was removed in the meantime, the fragment leaves through the remove
        // handler instead of using the result.
        if (!CloudCenter.getInstance(mActivityContext).isExistCloud(getCloudService())) {
            Log.i(TAG, "onCloudResult: Removing cloud");
            getCloudRemoveHandler().sendEmptyMessage(0);
            return;
        }
        // A missing Result key counts as 12, the failure value; 13 is logged as success.
        int errorCode = rb.getInt("Result", 12);
        Log.i(TAG,
                "onCloudResult: "
                        + ((errorCode == 13) ? "Success" : "Fail"));

        // On failure the sync and working flags and the spinners are cleared. With no network a
        // warning dialog shows and the result is dropped; otherwise the request id is still
        // handled below.
        if (errorCode == 12) {
            setCloudSyncRequest(getCloudService().getAccountId(), false);
            MsgProvider.getMsgProvider().hideCircleDialogMsg();
            setCircleProgressVisible(false);
            setIsCloudWorking(false);

            if (!NetworkHelper.checkInternetConnection(mActivityContext)) {
                DialogFactory.getDialogFactory().setDialogFunction(108);
                DialogFactory.getDialogFactory().showWarning(R.string.sp_Network_unavailable_NORMAL,
                        R.string.sp_Nework_failed_NORMAL, null);

                return;
            }
        }
        Log.i(TAG, "onCloudResult: cloudAction:" + requestId);
        switch (requestId) {
        // File list ready: the adapter takes mFileList and reloads, and the spinner stays only
        // while this account is still syncing.
        case 1102:
            Log.i(TAG, "onCloudResult: FILELIST");
            getAdapter().setTempFileList(mFileList);
            reload();

            setIsCloudWorking(false);
            setCircleProgressVisible(getIsCloudSyncInProgress(getCloudService().getAccountId()));
            break;

        // These requests fetch the folder again without cache and start a sync; clearing the skip
        // flag first lets content changes through again.
        case 1103:
        case 1104:
        case 1105:
            setSkipContentOnChange(false);
            makeFileList(false);
            requestSync();
            MsgProvider.getMsgProvider().hideCircleDialogMsg();
            break;

        // Tells other windows registered through DualWindowListeners about this account and path.
        case 1110:
            DualWindowListeners.getInstance(mActivityContext).callCloudSyncObserver(getCloudService().getAccountId(),
                    getTargetPath());
            break;

        default:
            MsgProvider.getMsgProvider().hideCircleDialogMsg();
            break;
        }
    }

    /**
     * Rebuilds mLocationList from the path. Example: "/A/B" splits into ["", "A", "B"] and gives
     * the root (id "0"), then "A" with "/A" and the id at stack index 0, then "B" with "/A/B" and
     * index 1. Segments are added only while mParentFolderIdList holds at least length minus one
     * ids. "/" splits into an empty array and gives only the root. Returns false only when there
     * is no cloud service, after clearing the list.
     */
    private boolean cloudPathStorageBtn(String targetPath) {

        boolean result = true;
        mLocationList.clear();

        if (getCloudService() == null) {
            return false;
        }

        String cloudName = getCloudService().getCloudName();

        // A null cloud name gives the root entry an empty label.
        if (cloudName == null) {
            cloudName = "";
        }

        String[] arrPaths = targetPath.split("/");
        if (arrPaths.length == 0) {
            mLocationList.add(new LocBarMetaData(0, cloudName, "/", "0"));
        } else {
            String filterPath = "";
            for (int i = 0; i < arrPaths.length; i++) {
                if (arrPaths[i].equals("") || arrPaths[i].isEmpty()) {
                    mLocationList.add(new LocBarMetaData(0, cloudName, "/", "0"));
                    continue;
                }

                // The first segment of a path that does not start with "/" is skipped.
                if (i == 0) {
                    continue;
                }

                if (mParentFolderIdList.size() >= (arrPaths.length - 1)) {
                    filterPath = filterPath + "/" + arrPaths[i];
                    mLocationList.add(new LocBarMetaData(0, arrPaths[i], filterPath, (String) mParentFolderIdList
                            .get(i - 1)));
                }
            }
        }

        // The entry order is reversed for right-to-left languages.
        if (UtilApi.isRTLLanguage()) {
            if (mLocationList != null) {
                Collections.reverse(mLocationList);
            }
        }
        return result;
    }

    @Override
    public void setCircleProgressVisible(boolean visible) {
        if (visible) {
            mLocationBarUpButton.setVisibility(View.INVISIBLE);
            mCircleProgress.setVisibility(View.VISIBLE);
        } else {
            mLocationBarUpButton.setVisibility(View.VISIBLE);
            mCircleProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pops string ids until the top matches the entry's id; for the root entry (id "0") or when
     * nothing matches, the stack empties and the parent id becomes "0". At the root it opens the
     * drawer instead, and tapping the current folder does nothing.
     */
    private void CloudLocationBarClick(LocBarMetaData locBarMetaData) {
        if (isRootFolder(getTargetPath())) {
            mActivityCallBack.drawerOpen();
            return;
        }
        if (locBarMetaData.getButtonFullPath().equals(getTargetPath())) {
            // Already in this folder
            return;
        }
        while (mParentFolderIdList.size() > 0 && !locBarMetaData.getId().equals(mParentFolderIdList.peek())) {
            mParentFolderIdList.pop();
        }

        Bundle fetchArg = new Bundle();

        if (getCloudService() != null) {
            if (mParentFolderIdList.size() > 0) {
                getCloudService().setParentFolderId((String) mParentFolderIdList.peek());
            } else {
                getCloudService().setParentFolderId("0");
            }
            fetchArg.putString("CloudFileId", getCloudService().getParentFolderId());
        }

        mCloudArgs = fetchArg;

        // The activity gets the new path, and the fetch reads from cache.
        setTargetPath(locBarMetaData.getButtonFullPath());
        mActivityCallBack.sendSelectedPathToContentFragment(getTargetPath());

        makeFileList(true);
    }

    /**
     * Goes up one level: drops the deepest id from both stacks, sets the service parent to the new
     * top string id or "0", and fetches the parent path from cache.
     */
    private void navigateBackKeyUpDirectory() {
        Log.i(TAG, "navigateBackKeyUpDirectory: ");
        Bundle fetchArg = new Bundle();
        String navigateupdir = UtilApi.getParentDir(getTargetPath());

        if (mParentIdList != null && mParentIdList.size() > 0) {
            mParentIdList.remove(mParentIdList.size() - 1);
        }
        if (mParentFolderIdList.size() > 0) {
            mParentFolderIdList.pop();
            if (mParentFolderIdList.size() > 0) {
                getCloudService().setParentFolderId((String) mParentFolderIdList.peek());
            } else {
                getCloudService().setParentFolderId("0");
            }
        } else if ((mParentFolderIdList.size() == 0)) {
            getCloudService().setParentFolderId("0");
        }
        fetchArg.putString("CloudFileId", getCloudService().getParentFolderId());
        mCloudArgs = fetchArg;

        setTargetPath(navigateupdir);
        mActivityCallBack.sendSelectedPathToContentFragment(navigateupdir);

        makeFileList(true);
    }

    /**
     * Replaces any earlier observer so only one stays registered. Both the uriSync and
     * uriDeleteFolder URIs of this account feed the same observer, without descendants, and
     * changes are ignored in selection mode.
     */
    private void registerContentObserver() {
        if (mContentObserver != null) {
            unRegisterContentObserver();
        }

        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The one-argument form routes to the two-argument form so both behave the same.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (getViewMode() == 2) {
                    return;
                }
                cloudDBContentChanged();
            }
        };
        Uri uriSync = CloudHubHelper.getContentUri(16, getCloudService().getAccountId());
        Uri uriDeleteFolder = CloudHubHelper.getContentUri(32, getCloudService()
                .getAccountId());
        getContext().getContentResolver().registerContentObserver(uriSync, false, mContentObserver);
        getContext().getContentResolver().registerContentObserver(uriDeleteFolder, false, mContentObserver);
    }

    /**
     * Accepts at most one change per second. The skip flag is set, the list is fetched again, and
     * a timer clears the flag after 1000 ms; changes that arrive while a fetch runs or the flag is
     * set are dropped.
     */
    private void cloudDBContentChanged() {
        if (!getIsCloudWorking() && !getSkipContentOnChange()) {
            Log.i(TAG, "cloudDBContentChanged: acceptedChange");
            setSkipContentOnChange(true);
            makeFileList(false);
            // Max 1 sec window to accept.
            final Timer timer = new Timer("Timer");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "cloudDBContentChanged: reset timer");
                    setSkipContentOnChange(false);
                    // Cancelling the one-shot timer ends its thread.
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Does nothing when no observer is registered.
     */
    private void unRegisterContentObserver() {
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Asks before downloading; on the positive button the download item (id 14) runs for just this
     * file. If that option item is missing, nothing happens.
     */
    private void downloadClickedFile(final FileMetadata fileListItem) {
        DialogFactory.getDialogFactory().setDialogFunction(116);
        DialogFactory.getDialogFactory().showDownloadFileMsg(
                mActivityContext.getString(R.string.sp_Service_download_file_NORMAL, fileListItem.getName()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            MenuItem menuItem = getOptionMenuItem(14);
                            if (menuItem != null) {
                                setSelectedMenuItem(menuItem);
                                mAdapter.setSelectedFileItemContextMenu(fileListItem);
                                handleActionCommand();
                            }
                        }
                    }
                });
    }

    /**
     * With no files in the folder only a toast shows; otherwise selection switches to files only
     * (mode 3) and selection mode opens for the download.
     */
    private boolean handleCloudDownload(MenuItem menuItem) {
        if (getAdapter().getFileCountInCurFolder() == 0) {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
        } else {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_Only_file_downloaded));
            getAdapter().setFileOrFolderMode(3);
            setSelectedMenuItem(menuItem);
            updateSelectModeActionBar(menuItem.getMenuName());
        }
        return true;
    }

    /**
     * An empty list only shows a toast. Selection mode opens only when
     * FMUtils.contactSMSPermissions returns true, and handleQuickShareAfterPermissionGrant comes
     * back here later. The guide dialog shows unless the qshare_showagain preference is 1, and not
     * while one is already held.
     */
    private boolean handleQuickShare(MenuItem menuItem) {

        if (getAdapter().getItemCount() == 0) {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
            return true;
        }

        if (FMUtils.contactSMSPermissions(getActivity())) {
            if (PreferenceUtil.getIntOnSharedPreferences(mActivityContext,
                    "qshare_showagain") != 1) {
                if (mQShareDialog == null) {
                    mQShareDialog = new QShareGuideDialog(FMSystem.getRunningActivity(), true);
                    mQShareDialog.show();
                }
            }

            setSelectedMenuItem(menuItem);
            updateSelectModeActionBar(mActivityContext.getString(R.string.send_link));
        }
        return true;
    }

    /**
     * Runs the quick share flow again with option item 17 once permissions are granted.
     */
    @Override
    public void handleQuickShareAfterPermissionGrant() {
        MenuItem menuItem = getOptionMenuItem(17);
        if (menuItem != null) {
            handleQuickShare(menuItem);
        }
    }

    @Override
    public void onNewFolderCreated() {
        // Do nothing
    }

    @Override
    public void onRenamed(boolean isUnique) {
        // Do nothing
    }

    /**
     * Every item count change checks the empty view again.
     */
    AbsContentRecyclerAdapter.OnItemCountChangedListener mListItemCountChangedListener =
            new AbsContentRecyclerAdapter.OnItemCountChangedListener() {

        @Override
        public void onChange() {
            Log.w(TAG, "onChange");
            setNoContentsView(102);
        }

        @Override
        public void onInvalidPathChange() {
            Log.i(TAG, "onInvalidPathChange: ");
        }
    };

    /**
     * Breadcrumb taps are ignored in selection mode and when no entry is given.
     */
    private LocBarItemClickListener mLocationBarClickListener = new LocBarItemClickListener() {
        @Override
        public void onLocBarItemClick(LocBarMetaData locbarItem) {
            if (locbarItem == null || getViewMode() == 2) {
                Log.w(TAG, "Location metadata is null in onLocationBarClickListener or mode in multi select");
                return;
            }

            CloudLocationBarClick(locbarItem);
        }
    };

    /**
     * Reacts only to sync completion for this fragment's account: it clears the request flag and
     * spinners and fetches the list again without cache.
     */
    private DualWindowListeners.ICloudSyncInterface mCloudSyncObserver =
            new DualWindowListeners.ICloudSyncInterface() {
                @Override
                public void onSyncCompleted(long accountId, String itemPath) {
                    if (getCloudService() == null) {
                        return;
                    }

                    if (getCloudService().getAccountId() == accountId) {
                        setCloudSyncRequest(getCloudService().getAccountId(), false);
                        setCircleProgressVisible(false);
                        MsgProvider.getMsgProvider().hideCircleDialogMsg();
                        makeFileList(false);
                    }
                }
            };
}
