/*
 * Runs the main file-list screen. It shows the current folder in a RecyclerView backed by
 * NormalListAdapter, a location bar of path buttons, and options, context and bubble menus that
 * act on files. The screen moves between view modes read and set through getViewMode/setViewMode:
 * 1 for browsing, 2 for multi-select after a multi-select menu action, and 3 for choosing a copy
 * or move destination. Each switch rewires the action bar, the footer buttons and the context-menu
 * registration. Navigation goes through reload(path), which saves the path, points the adapter at
 * it, refreshes the list and redraws the location bar. Chosen actions end in handleActionCommand,
 * and drags between windows become CopyAction or MoveAction on the shared
 * DualWindowUtilApi.sCheckedItems list.
 */
package com.lge.filemanager.contents.list;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TopButtonLayout;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DrmHelper;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.common.FMCloudUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.IFreqItemChangeObserver;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.BubbleContextManager;
import com.lge.filemanager.contents.abstracts.FastScroller;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CopyAction;
import com.lge.filemanager.contents.action.MoveAction;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.contents.menus.MenuItemAddToHomeScreen;
import com.lge.filemanager.contents.menus.MenuItemAppPermission;
import com.lge.filemanager.contents.menus.MenuItemArchive;
import com.lge.filemanager.contents.menus.MenuItemCopy;
import com.lge.filemanager.contents.menus.MenuItemDelete;
import com.lge.filemanager.contents.menus.MenuItemDetail;
import com.lge.filemanager.contents.menus.MenuItemDualFileManager;
import com.lge.filemanager.contents.menus.MenuItemExtract;
import com.lge.filemanager.contents.menus.MenuItemMove;
import com.lge.filemanager.contents.menus.MenuItemNewFolder;
import com.lge.filemanager.contents.menus.MenuItemRename;
import com.lge.filemanager.contents.menus.MenuItemSDcardSetting;
import com.lge.filemanager.contents.menus.MenuItemSearch;
import com.lge.filemanager.contents.menus.MenuItemShare;
import com.lge.filemanager.contents.menus.MenuItemShowHiddenFile;
import com.lge.filemanager.contents.menus.MenuItemSortBy;
import com.lge.filemanager.contents.menus.MenuItemUpload;
import com.lge.filemanager.contents.menus.MenuItemViewAs;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ImageLoader;
import com.lge.filemanager.locationbar.LocBarItemClickListener;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.util.ArrayList;

/**
 * The two interfaces connect this fragment to file-action callbacks and to the bubble context
 * popup, whose clicks arrive in OnBubbleItemClicked.
 */
public class NormalListFragment extends AbsContentFragment implements FileAction.IFileActionListener,
        BubbleContextManager.IBubbleContextMenu {

    private final String TAG = NormalListFragment.class.getSimpleName();
    /**
     * The select-all views are looked up from the action bar's custom view in
     * updateSelectModeActionBar, so they stay null until select mode is first entered;
     * disableMultiSelect and updateActionBarTitle use them directly and so rely on that having
     * happened.
     */
    private TextView mSelectAllText = null;

    private CheckBox mSelectAllCheck = null;

    /**
     * Tappable frame around the select-all checkbox; taps go to mItemClickListenerInternal, which
     * flips select-all.
     */
    private FrameLayout mMulitiCheckLayout = null;

    private LinearLayout mSelectAllLayout = null;

    /**
     * Footer bar holding the Cancel and operation buttons; shown in select and destination modes,
     * hidden again by disableMultiSelect or updateMultiSelect.
     */
    private LinearLayout mCommandButton = null;

    /**
     * Scrolling container that shows the path buttons produced by mLocationBarAdapter.
     */
    private LocBarScrollview mLocationView = null;

    private ImageView mLocationBarUpButton = null;

    /**
     * Label shown in place of the path buttons when the location bar is disabled: the storage-list
     * title at the storage root, or the selected count in select and destination modes.
     */
    private TextView mLocationBarCountTextView = null;

    private LocationBarAdapter mLocationBarAdapter = null;

    /**
     * Filled once by StorageUtilApi.getLocationPathStorage in initLocationBar and handed to
     * LocationBarAdapter, which later re-targets it through setNewPath.
     */
    private ArrayList<LocBarMetaData> mLocationList =
            new ArrayList<LocBarMetaData>();

    /**
     * Empty-state view swapped with the RecyclerView by setNoContentsView according to the
     * adapter's item count.
     */
    private LinearLayout mNoContentsView = null;

    private TextView noContentsTextView = null;

    private RelativeLayout mLocationTextViewBg;

    private ImageView mDividerLine;

    private ImageView mMultiFooterDividerLine;

    /**
     * Created only in updateActionBarTitle when destination mode is entered;
     * updateUIOnLocaleChange uses it only while the view mode is 3.
     */
    private TextView mDestinationTitle = null;

    /**
     * Built in onCreateView after the bubble manager has received this fragment's parameters;
     * starts drags from long presses on tablets and in multi-window.
     */
    private ItemLongTouch mItemLongTouch;

    /**
     * True from a long-press drag start until ACTION_DRAG_ENDED; while it is set, drops back onto
     * this same list are ignored and drag-hover highlighting is skipped.
     */
    private boolean mIsItemDragged = false;

    private OnItemDragListener mOnItemDragListener = new OnItemDragListener();

    /**
     * Recomputed each time disableMenuItemsForMediaEvents prepares the menu. It is false while the
     * storage root list is shown, and then leaving that folder invalidates the options menu so the
     * disabled items are rebuilt.
     */
    private boolean isStorageListMenuItemEnable = true;

    /**
     * Posted with a 1000 ms delay when a folder is opened and removed in dismissDialog once the
     * item count changes, so the loading dialog appears only if loading takes longer than that
     * delay.
     */
    private ShowLoadingDialog mShowLoadingDialog = new ShowLoadingDialog();

    /**
     * Registered in onCreateView only while null, and unregistered and nulled in onDestroyView, so
     * each created view holds at most one registration.
     */
    private IFreqItemChangeObserver mFreqItemChangeObserver = null;

    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> menuItems) {
		
		// Items are built for every device type; only the lists they are added to differ between
		// phone and tablet below.
		MenuItem share = new MenuItemShare(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem archive = new MenuItemArchive(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem upload = new MenuItemUpload(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem viewas = new MenuItemViewAs(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem sortby = new MenuItemSortBy(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem hidden = new MenuItemShowHiddenFile(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem appPermission = new MenuItemAppPermission(getContext(), MenuItem.TYPE.OVERFLOW);
		MenuItem sdcardSetting = new MenuItemSDcardSetting(getContext(), MenuItem.TYPE.OVERFLOW);
		
		share.setFragment(this);
		archive.setFragment(this);
		upload.setFragment(this);
		
		viewas.setFragment(this);
		sortby.setFragment(this);
		hidden.setFragment(this);
		appPermission.setFragment(this);
		sdcardSetting.setFragment(this);
		
        // Phones put New folder, Move and Copy at the head of the overflow list. Tablets show
        // those three as action items instead (see constructActionMenuList), so here they start at
        // Share.
        if (!ConfigUtil.IS_TABLET) {
        	MenuItem newfolder = new MenuItemNewFolder(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem move = new MenuItemMove(getContext(), MenuItem.TYPE.OVERFLOW);
        	MenuItem copy = new MenuItemCopy(getContext(), MenuItem.TYPE.OVERFLOW);
        	
        	newfolder.setFragment(this);
        	move.setFragment(this);  
        	copy.setFragment(this);
            
        	menuItems.add(newfolder);
        	menuItems.add(move);
			menuItems.add(copy);
			
			menuItems.add(share);
			menuItems.add(archive);
			menuItems.add(upload);
			
			menuItems.add(viewas);
			menuItems.add(sortby);
			menuItems.add(hidden);
			menuItems.add(appPermission);
			menuItems.add(sdcardSetting);
        } else {
			menuItems.add(share);
			menuItems.add(archive);
			menuItems.add(upload);
			menuItems.add(viewas);
			menuItems.add(sortby);
			menuItems.add(hidden);
			menuItems.add(appPermission);
			menuItems.add(sdcardSetting);
        }
    }


    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> actionItems) {
		// Search, dual-window and Delete are action items on every device; tablets also place New
		// folder, Move and Copy between dual-window and Delete, mirroring their absence from the
		// tablet overflow list.
		MenuItem search = new MenuItemSearch(getContext(), MenuItem.TYPE.ACTION_ITEM);
		MenuItem dualfm = new MenuItemDualFileManager(getContext(), MenuItem.TYPE.ACTION_ITEM);
		MenuItem delete = new MenuItemDelete(getContext(), MenuItem.TYPE.ACTION_ITEM);
		
		search.setFragment(this);
        dualfm.setFragment(this);
		delete.setFragment(this);
		
        if (!ConfigUtil.IS_TABLET) {
			actionItems.add(search);
        	actionItems.add(dualfm);
        	
    		actionItems.add(delete);   
        } else {
        	MenuItem newfolder = new MenuItemNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem move = new MenuItemMove(getContext(), MenuItem.TYPE.ACTION_ITEM);
        	MenuItem copy = new MenuItemCopy(getContext(), MenuItem.TYPE.ACTION_ITEM);
        	
        	newfolder.setFragment(this);
        	move.setFragment(this);  
        	copy.setFragment(this);
            
            actionItems.add(search);
            actionItems.add(dualfm);
        	actionItems.add(newfolder);
        	actionItems.add(move);
			actionItems.add(copy);
        	
    		actionItems.add(delete);   
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Select mode (2) clears the menu completely, and destination mode (3) replaces it with a
        // single New folder action so a target folder can be made. Normal mode adjusts items by
        // state. The findItem results are used without null checks, so every id looked up must
        // exist in the menu built from the lists above.
        if (menu == null) {
            Log.d(TAG, " onPrepareOptionsMenu menu is null");
            return;
        } else if (getViewMode() == 2) {
            menu.clear();
        } else if (getViewMode() == 3) {
            menu.clear();
            // ACTION_ITEM
            MenuItem newfolder = new MenuItemNewFolder(getContext(),
                    MenuItem.TYPE.ACTION_ITEM);
            newfolder.setFragment(this);
            // The value 2 passed to setShowAsAction is the platform's SHOW_AS_ACTION_ALWAYS, which
            // keeps New folder on the action bar.
            menu.add(Menu.NONE, newfolder.getMenuId(), 0, newfolder.getMenuName()).setIcon(
                    newfolder.getDrawable()).setShowAsAction(2);

        } else {
            // Download mode returns before super.onPrepareOptionsMenu as well, so none of the
            // adjustments below apply to it.
            if (getIsFromDownload()) {
                Log.d(TAG,
                        " onPrepareOptionsMenu menu getIsFromDownload is enabled & no process for remaining menu items");
                return;
            }

            // The SD card settings item is visible only when an external SD card path is known and
            // non-empty.
            if (StorageProvider.sEXTERNAL_SDCARD_PATH != null
                    && !StorageProvider.sEXTERNAL_SDCARD_PATH.isEmpty()) {
                menu.findItem(MenuItemSDcardSetting.getMenuID()).setVisible(true);
            } else {
                menu.findItem(MenuItemSDcardSetting.getMenuID()).setVisible(false);
            }
			
            // Upload is visible only when FMCloudUtil reports the cloud hub installed;
            // disableMenuItemsForMediaEvents can still hide it at the storage root.
            menu.findItem(MenuItemUpload.getMenuID()).setVisible(FMCloudUtil.isCloudHubInstalled(mActivityContext));
            // Order matters: the recent-list and hidden-title steps run first and
            // disableMenuItemsForMediaEvents runs last, so at the storage root Archive and Upload
            // end up hidden even if an earlier step made them visible.
            removeMenuItemsForRecentList(menu);
            handlingHiddenMenutitle(menu);
            disableMenuItemsForMediaEvents(menu);
            
            menu.findItem(MenuItemAppPermission.getMenuID()).setVisible(ConfigUtil.IS_COUNTRY_KR);
            
            // dual fm disable on secondary display
            int displayId = ConfigUtil.getCurrentDisplayId(mActivityContext);
            // The dual-window item is hidden on any display other than id 0 and in freeform mode.
            if(displayId != 0 || DualWindowUtilApi.isFreeformMode(getActivity())) {
                menu.findItem(MenuItemDualFileManager.getMenuID()).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * The recent list hides New folder, Archive and the hidden-file toggle. Any other folder shows
     * Archive and the toggle again and re-enables New folder.
     */
    private void removeMenuItemsForRecentList(Menu menu) {
        if (getRecentListMode()) {
            menu.findItem(MenuItemNewFolder.getMenuID()).setVisible(false);
            menu.findItem(MenuItemArchive.getMenuID()).setVisible(false);
            menu.findItem(MenuItemShowHiddenFile.getMenuID()).setVisible(false);
        } else {
            menu.findItem(MenuItemNewFolder.getMenuID()).setEnabled(true);
            menu.findItem(MenuItemArchive.getMenuID()).setVisible(true);
            menu.findItem(MenuItemShowHiddenFile.getMenuID()).setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // A null result means the clicked id is not one of this fragment's menu items, and the
        // click is reported as not handled.
        MenuItem optionMenuItem = getOptionMenuItem(item.getItemId());
        if (optionMenuItem == null) {
            Log.w(TAG, "Menu Item is null.");
            return false;
        }
        // send selected menu to Tree fragment
        if (ConfigUtil.IS_TABLET) {
            if (updateActionInTreeFragment(optionMenuItem)) {
                mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(),
                        optionMenuItem.getMenuId());
            }
        }
        // Multi-select actions do not run at once; they enter select mode and wait for the
        // operation button. The exceptions are the cloud-upload path, the empty-folder toast and
        // the single-item shortcut. Every branch returns true.
        if (UtilApi.isMultiSelectAction(optionMenuItem.getMenuId())) {
        		// Menu id 13, when it is file-only, is handed to handleCloudUpload, which limits
        		// the selection to files before entering select mode.
        		if (UtilApi.isFileOnlySelection(optionMenuItem.getMenuId()) && optionMenuItem.getMenuId() == 13) {
    				return handleCloudUpload(optionMenuItem);
    			} else if (getAdapter().getItemCount() == 0) {
                     UtilApi.toastMsg(mActivityContext,
    						 mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
    			} else if (optionMenuItem.getMenuId() == 6
                        && getAdapter().getItemCount() == 1) {
                    Log.d(TAG, "Delete single file from normal list");
                    mAdapter.setSelectedSingleFileRemove();
                    setSelectedMenuItem(optionMenuItem);
                    handleActionCommand();
                } else {
                    setSelectedMenuItem(optionMenuItem);
                    updateSelectModeActionBar(optionMenuItem.getMenuName());
                }
                return true;
        }
        // Actions that are not multi-select treat the current folder as their destination.
        optionMenuItem.setDestination(getTargetPath());
        optionsMenuExecuteItems(optionMenuItem);
        return true;
    }


    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
		// In select mode (2) no observer is registered and no refresh happens, so the adapter
		// keeps its current list. Otherwise the file observer pairs with unRegisterFileObserver in
		// onStop, and the thumbnail observer is added only for the recent list.
		if(getViewMode() != 2){
			if (getRecentListMode()) {
				getAdapter().registerThumbnailObserver();
			}
			getAdapter().registerFileObserver();
			getAdapter().refresh();
		}
    }


    private void optionsMenuExecuteItems(MenuItem item) {
        // Ids 2 and 3 run with no adapter and id 1 runs with the adapter. Id 19 forwards
        // getHiddenMode() and reloads after running. Id 22 is stored as the selected item first.
        // Id 12 leaves view-in-folder mode, sends the hidden mode and path to the content
        // fragment, and asks for fragment type 2. Every other id simply runs.
        int menuId = item.getMenuId();
        switch (menuId) {
            case 2:
            case 3:
                item.executeMenu(null, this);
                break;
            case 1:
                item.executeMenu(getAdapter(), this);
                break;
            case 19:
                item.executeMenu();
                mActivityCallBack.sendHiddenModeToContentFragment(getHiddenMode());
                reload();
                break;
            case 22:
                setSelectedMenuItem(item);
                item.executeMenu();
                break;
            case 12:
                if (getViewInFolder()) {
                    setViewInFolder(false);
                    mActivityCallBack.onViewByFolderEnable(getViewInFolder(), getSearchWord(),
                        mSelectSearchFilter);
                }
                mActivityCallBack.sendHiddenModeToContentFragment(getHiddenMode());
                if (getRecentListMode()) {
                    // The recent list is passed on as the "recent_files" marker rather than as a
                    // real directory.
                    mActivityCallBack.sendSelectedPathToContentFragment("recent_files");
                } else {
                    mActivityCallBack.sendSelectedPathToContentFragment(getTargetPath());
                }
                mActivityCallBack.setContentFragmentType(2);

                break;
            default:
                item.executeMenu();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is stored so that onConfigurationChanged can tell a real locale change apart
        // from other configuration changes.
        mLastLocale = mActivityContext.getResources().getConfiguration().locale;

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; every value below comes from it.
        String path = getArguments().getString("selected_path");
        FMLog.showFileInfo(TAG, " onCreateView path = " + path);
        boolean viewInFolder = getArguments().getBoolean("view_in_folder");

        Log.i(TAG, " onCreateView viewbyFolder = " + viewInFolder);

        mStyleView = getArguments().getInt("view_style");
        Log.i(TAG, " onCreateView mStyleView = " + mStyleView);

        mSortMode = getArguments().getInt("sort_mode");
        Log.i(TAG, " onCreateView mSortMode = " + mSortMode);

        mHiddenMode = getArguments().getInt("hidden_mode");
        Log.i(TAG, " onCreateView mHiddenMode = " + mHiddenMode);

        mIsDownload = getArguments().getBoolean("download");
        if (mIsDownload) {
            setHasOptionsMenu(true);
        }

        mRecentListModeEnable = getArguments().getBoolean("recent_mode");
        Log.i(TAG, " onCreateView mRecentListModeEnable = " + mRecentListModeEnable);

        mSearchDrag = getArguments().getBoolean("search_drag");
        Log.i(TAG, " onCreateView Search Drag = " + mSearchDrag);

        // The target path must be set before inflation because initLocationBar and the adapter
        // setup below read getTargetPath().
        setTargetPath(path);

        setViewInFolder(viewInFolder);

        View rootView = inflater.inflate(R.layout.normal_list_fragment, container, false);
        mInflater = inflater;

        /* RecyclerView */
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The platform context menu is registered only while browsing. updateSelectModeActionBar
        // unregisters it, and the return to normal or destination mode registers it again.
        registerForContextMenu(mRecyclerView);
        // initRecyclerView creates mAdapter, so it has to run before initViews and before the
        // adapter setters below.
        initRecyclerView(rootView);
        setRecentListMode(mRecentListModeEnable);

        // Initialize the views (buttons and text view).
        initViews(rootView);

        mNoContentsView = (LinearLayout) rootView.findViewById(R.id.no_contents_layout);
        noContentsTextView = (TextView) rootView.findViewById(R.id.noDataText);
        mMultiFooterDividerLine = (ImageView) rootView.findViewById(R.id.footer_divider_line);
        mAdapter.setQslide(isQslideEnabled);
        mAdapter.setPicker(isPickerEnabled);
        // Every new view starts in browsing mode with adapter file-or-folder mode 1, meaning files
        // and folders together.
        setViewMode(1);
        mAdapter.setFileOrFolderMode(1);
        mAdapter.setPath(getTargetPath());

        // This needs mLocationBarAdapter, which initViews created through initLocationBar.
        setLocationBarLayout();
        mAdapter.refresh();

		if (!ConfigUtil.IS_TABLET) {
			// On phones a download launch locks the navigation drawer; any other launch unlocks
			// it.
			if (mIsDownload) {
				mActivityCallBack.drawerLocked();
			} else {
				mActivityCallBack.drawerUNLocked();
			}
		}

        if (mBubbleContextManager != null) {
            mBubbleContextManager.registerContenFragmentParams(this, getActivity(), mInflater);
        }

        // register freq item change observer
        if(mFreqItemChangeObserver == null) {
            // The check is String.contains, so a reported path that includes the target text, such
            // as "/a/b/c" for a target of "/a/b", reloads the current folder.
            mFreqItemChangeObserver = new IFreqItemChangeObserver() {
                @Override
                public void onFreqItemRenameOrDelete(String freqItemNewPathOrPathToDelete) {
                    String targetPath = getTargetPath();
                    if(targetPath != null && freqItemNewPathOrPathToDelete != null) {
                        if(freqItemNewPathOrPathToDelete.contains(targetPath)) {
                            reload();
                        }
                    }
                }
            };
            DualWindowListeners.getInstance(mActivityContext).registerFreqItemChangeObserver(mFreqItemChangeObserver);
        }

        mItemLongTouch = new ItemLongTouch(mActivityContext, mBubbleContextManager);

		// Saves the starting folder under "normal_list_folder_path", as every later reload(path)
		// does.
		updatePathPreferences(getTargetPath());
        if(mActivityCallBack.getMultiWindowMode()) {
            ((Activity)mActivityContext).invalidateOptionsMenu();
        }
        setNotchPaddingForFragmentView(rootView);
        // Tablets also make the tree fragment follow the starting path and listen for tree-view
        // updates.
        DualWindowListeners.getInstance(getContext()).registerDragAcceptListener(mDragAcceptedListener);
        if (ConfigUtil.IS_TABLET) {
        		mActivityCallBack.toRefreshTreeFragment(getTargetPath());
        		DualWindowListeners.getInstance(getContext()).registerTreeViewUpdateListener(mTreeViewUpdateListener);
        }
        return rootView;
    }


    @Override
    public void onChangeViewAs(int viewMode) {
        // Select mode skips the reload, so a style change does not rebuild the list while items
        // are being picked.
        super.onChangeViewAs(viewMode);
        if (getViewMode() != 2) {
            reload();
        }
    }


    private void initRecyclerView(View view) {
        // mAdapter is assigned before the sort, style, hidden-mode and multi-window setters that
        // follow, so they apply to this new adapter.
        final NormalListAdapter adapter = new NormalListAdapter(getContext(),
                getFragmentType(), mRecyclerView);
        mAdapter = adapter;
        setSortMode(mSortMode);
        setViewStyle(mStyleView);
        setHiddenMode(mHiddenMode);
        mAdapter.setIsInMultiWindowMode(mActivityCallBack.getMultiWindowMode());
        initLayoutManager();
        mTopButton = (TopButtonLayout) view.findViewById(R.id.topButton);
        adapter.setTopButton(mTopButton);
        adapter.addItemClickListener(mItemClickListener);
        adapter.addItemLongClickListener(mItemLongClickListener);
        adapter.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        adapter.setOnItemCountChangedListener(mListItemCountChangedListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnDragListener(mOnItemDragListener);
        // Runs on every selection change and updates the counter, the operation button, the
        // select-all checkbox and, in select mode, the location-bar count.
        adapter.setOnSelectedItemChangedListener(new AbsContentRecyclerAdapter.OnSelectedItemChangedListener() {

            @Override
            public void onChange(int size) {
				
                // For menu ids 9 and 13 the count is computed by SelectCountThread on
                // executorService, and the operation button stays disabled until then. Other
                // actions show the raw size and enable the button only when at least one item is
                // selected.
                if (mSelectedMenuItemID == 9
                        || mSelectedMenuItemID == 13) {
                    mOperationButton.setEnabled(false);
                    executorService.submit(new SelectCountThread());
                } else {
                    mSelectedCount.setText(String.format(
                            mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                            size));
                    mOperationButton.setEnabled(size > 0);
                }

                // Select-all is ticked only when the selection equals the number of items
                // selectable in the current mode. In folder mode with 4 folders and 4 selected it
                // is ticked; in file mode with 3 files and 2 selected it is not. A size of 0 never
                // ticks it.
                boolean allSelect = false;
                if (size > 0) {
                    switch (adapter.getFileOrFolderMode()) {
                        case 2:
                            // folder mode and all folder in current folder
                            // checked
                            allSelect = (size == adapter.getFolderCountInCurFolder());
                            break;
                        case 3:
                            // file mode and all file in current folder checked
                            allSelect = (size == adapter.getFileCountInCurFolder());
                            break;
                        default:// file&folder mode and all file & folder in
                            // current folder checked
                            allSelect = (size == adapter.getItemCount());
                            break;
                    }
                }
                mSelectAllCheck.setChecked(allSelect);

                // Update selected number in the location bar
                if (getViewMode() == 2) {
                    mLocationBarCountTextView.setText(String.format(
                            mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                            size));
                }

            }
        });

        // The fast scroller is attached to the same RecyclerView so it tracks the list's scroll
        // position.
        mFastScrollView = (FastScroller) view.findViewById(R.id.fast_scroller);
        mFastScrollView.setRecyclerView(mRecyclerView);
    }


    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        // Pairs with registerFileObserver in onStart.
        getAdapter().unRegisterFileObserver();
    }


    @Override
    public void onDestroyView() {
        // Listeners are detached before the view goes away, the pending loading dialog is
        // cancelled, and the frequent-item observer is released. Nulling the observer lets the
        // next onCreateView register a fresh one.
        mAdapter.removeItemClickListener(mItemClickListener);
        mAdapter.removeItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(null);
        mAdapter.setOnItemCountChangedListener(null);
        dismissDialog();
        DualWindowListeners.getInstance(mActivityContext).unRegisterFreqItemChangeObserver(mFreqItemChangeObserver);
        mFreqItemChangeObserver = null;
        super.onDestroyView();
    }


    private NormalListAdapter getAdapter() {
        // The cast holds because initRecyclerView always stores a NormalListAdapter in mAdapter.
        return (NormalListAdapter) mAdapter;
    }


    private void initViews(View rootView) {

        mCommandButton = (LinearLayout) rootView.findViewById(R.id.command_layout_sub);
        mCancelButton = (Button) rootView.findViewById(R.id.cancleBtn);
        mOperationButton = (Button) rootView.findViewById(R.id.operationBtnAct);
        // Both footer buttons share mItemClickListenerInternal, which dispatches by view id.
        mCancelButton.setOnClickListener(mItemClickListenerInternal);
        mOperationButton.setOnClickListener(mItemClickListenerInternal);

        initLocationBar(rootView);
    }


    private void initLocationBar(View rootView) {
        mLocationTextViewBg = (RelativeLayout) rootView.findViewById(R.id.textViewBg);
        mDividerLine = (ImageView) mLocationTextViewBg.findViewById(R.id.button_bar_divider);
        mLocationView = (LocBarScrollview) rootView.findViewById(R.id.location_view);
        mLocationBarUpButton = (ImageView) rootView.findViewById(R.id.upBtn);
        mLocationBarCountTextView = (TextView) rootView.findViewById(R.id.textView);

        // get button data
        StorageUtilApi.getLocationPathStorage(mLocationList, 0, getTargetPath(), "",
                getContext(), getRecentListMode());

        mLocationBarAdapter = new LocationBarAdapter(mLocationBarClickListener,
                getContext(), R.layout.location_button, mLocationList);

        mLocationBarUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is "recent_files" for the recent list and the parent directory
                // otherwise. A parent that is not the storage root but equals the root's own
                // parent is replaced by the root, so going up from a top-level storage lands on
                // the storage list rather than above it.
                String path = getTargetPath();
                String parent = getRecentListMode() ? "recent_files" : UtilApi
                        .getParentDir(path);
                if (!parent.equalsIgnoreCase(DataCenter.getDataCenter().getRootPath())) {
                    String rootPath = DataCenter.getDataCenter().getRootPath();
                    if (parent.equals(UtilApi.getParentDir(rootPath))) {
                        parent = rootPath;
                    }
                }

                // At a storage root or in the recent list, while browsing outside Qslide and
                // picker, Up opens the drawer instead of navigating. Otherwise it reloads the
                // parent and tells the content and tree fragments.
                if ((StorageUtilApi.isRoot(path) || "recent_files".equals(path))
                        && getViewMode() == 1 && !isQslideEnabled && !isPickerEnabled) {
                    mActivityCallBack.drawerOpen();
                } else {
                    reload(parent);
                    mActivityCallBack.sendSelectedPathToContentFragment(getTargetPath());
                    mActivityCallBack.toRefreshTreeFragment(getTargetPath());
                }
            }
        });
    }


    private void setLocationBarLayout() {
        // Rebinds the location bar to the current path. When enabled it shows path buttons and the
        // Up button; when disabled it shows a text label instead.
        mLocationBarAdapter.setNewPath(getTargetPath(), getRecentListMode());
        mLocationBarAdapter.setDownloadMode(getIsFromDownload());
        mLocationView.setAdapter(mLocationBarAdapter);

        final boolean locationBarEnable = isLocationBarEnable();

        if (mLocationBarUpButton != null) {
            mLocationBarUpButton.setEnabled(locationBarEnable);
        }
        // The divider is made visible first, and the enabled branch below may hide it again only
        // for view style 1 at a storage root in browsing mode.
        if (mDividerLine.getVisibility() == View.GONE) {
            mDividerLine.setVisibility(View.VISIBLE);
        }
        // When the bar is disabled: the storage root while browsing shows the storage-list title,
        // destination mode shows the selected-file count and disables OK, and any other case hides
        // the label.
        if (!locationBarEnable) {
            if (isNormalANDRootPath()) {
                mLocationBarCountTextView.setVisibility(View.VISIBLE);
                mLocationBarCountTextView.setText(mActivityContext
                        .getString(R.string.sp_Storage_list_NORMAL));
            } else if (getViewMode() == 3) {
                mOperationButton.setEnabled(false);
                mLocationBarCountTextView.setVisibility(View.VISIBLE);
                if (mAdapter != null) {
                    mLocationBarCountTextView.setText(String.format(
                            getString(R.string.sp_Number_of_selected_NORMAL), mAdapter
                                    .getSelectedFileAsList().size()));
                }
            } else {
                mLocationBarCountTextView.setVisibility(View.GONE);
            }
        } else {
            mLocationBarCountTextView.setVisibility(View.GONE);
            if (getViewStyle() == 1 && !isQslideEnabled && !isPickerEnabled) {
                if (getViewMode() == 1
                        && StorageUtilApi.isRoot(mAdapter.getPath())) {
                    mDividerLine.setVisibility(View.GONE);
                } else {
                    mDividerLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private boolean isDestinationANDRootPath() {
        // The comparison with the DataCenter root is case-insensitive, the same as in
        // isNormalANDRootPath.
        return (getViewMode() == 3 && getTargetPath().equalsIgnoreCase(
                DataCenter.getDataCenter().getRootPath()));
    }


    private boolean isNormalANDRootPath() {
        return (getViewMode() == 1 && getTargetPath().equalsIgnoreCase(
                DataCenter.getDataCenter().getRootPath()));
    }


    private boolean isLocationBarEnable() {
        // Outside download mode the bar is off for the Qslide recent list, for select mode and for
        // destination mode at the root. A storage root or the recent list while browsing is
        // enabled on phones or in Qslide or picker, and disabled on a plain tablet. Everywhere
        // else it is off only at the storage list.
        if (!mIsDownload) {
            if (isQslideEnabled && getRecentListMode()) {
                return false;
            } else if (getViewMode() == 2 || isDestinationANDRootPath()) {
                return false;
            } else {
				if ((StorageUtilApi.isRoot(getTargetPath()) || "recent_files"
                    .equals(getTargetPath())) && getViewMode() == 1) {
                    return (!ConfigUtil.IS_TABLET || isQslideEnabled || isPickerEnabled);
                }
                return !isNormalANDRootPath();
            }
        } else {
            // In download mode the bar is off only at the start path plus "/Download" or in select
            // mode. For example, at that download folder while browsing, the bar is disabled.
            return !((FMSystem.getStartPath() + "/Download").equals(getTargetPath())) && (getViewMode() != 2);
        }
    }


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The long-pressed row is found through getPositionForContextMenu. A null row falls
        // through to the base class without changing any state.
        FileMetadata selectedItem = mAdapter.getItemAt(mAdapter.getPositionForContextMenu());
        // Return if selected item is null
        if (selectedItem == null) {
            Log.w(TAG, "Can't find FileItem matching to " + item.getTitle());
            return super.onContextItemSelected(item);
        }
        selectedItem.setChecked(true);
        // Only ids built by constructContextMenuItems can match here. The match becomes the
        // selected action and the row becomes the context selection.
        for (MenuItem menuItem : getContextMenuList()) {
            if (menuItem.getMenuId() == item.getItemId()) {
                setSelectedMenuItem(menuItem);
                mAdapter.setSelectedFileItemContextMenu(selectedItem);
                // Menu id 9 on a folder sets isContextShare and counts on a background
                // SelectCountThread instead of running now; every other match runs at once.
                if (menuItem.getMenuId() == 9 && selectedItem.getIsDir()) {
                    isContextShare = true;
                    executorService.submit(new SelectCountThread());
                } else {
                    handleActionCommand();
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }


    @Override
    public void contextMenuShare() {
        // isContextShare is cleared first. The action runs only while mLimitSelectCount is at most
        // mMaxSelectCount; for example, 120 against a maximum of 100 shows a toast naming 100.
        isContextShare = false;
        if (mLimitSelectCount <= mMaxSelectCount) {
            handleActionCommand();
        } else {
            UtilApi.toastMsg(
                    mActivityContext,
                    String.format(
                            mActivityContext.getString(R.string.sp_Selected_Exceeded),
                            mMaxSelectCount));
        }
    }


    @Override
    public void executeFile(FileMetadata file) {
        // In picker mode a tapped file is returned to the caller, except in download mode where
        // the tap is ignored. Destination mode (3) ignores file taps entirely.
        if (isPickerEnabled) {
            if (getIsFromDownload()) {
                return;
            }
            startIntent(file);
        } else if (getViewMode() != 3) {
            // A compressed file outside Qslide opens in fragment type 3, with its full path sent
            // as the selected path, instead of being launched.
            if (file.isCompressedFile() && !isQslideEnabled) {
                mActivityCallBack.sendSelectedPathToContentFragment(file.getFullPath());
                setRunningActivityIsZip(false);
                mActivityCallBack.setContentFragmentType(3);
            } else {
                super.executeFile(file);
            }
        }
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The adapter is told about the mode so long press, drag and context-menu handling switch
        // paths. In select mode the operation button's visibility is rechecked, and the view style
        // is reapplied afterwards.
        getAdapter().setIsInMultiWindowMode(isInMultiWindowMode);
        if(getViewMode() == 2) {
            handleOperationBtnVisibility();
        }
        onChangeViewAs(mStyleView);
        ((Activity)mActivityContext).invalidateOptionsMenu();
    }


    private void updateSelectModeActionBar(String title) {
        // Switches into select mode (2). The select-all views are found by id on the activity, so
        // they can only be looked up after setCustomView has installed multi_select_title.
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.multi_select_title);

        mSelectAllLayout = (LinearLayout) getActivity().findViewById(R.id.Select_all_layout);

        mSelectAllCheck = (CheckBox) getActivity().findViewById(R.id.multi_checkall);

        mSelectAllText = (TextView) getActivity().findViewById(R.id.SelectTitleString);

        mSelectedCount = (TextView) getActivity().findViewById(R.id.SelectedItem);

        mMulitiCheckLayout = (FrameLayout) getActivity().findViewById(R.id.mulit_check_layout);
        if (!ConfigUtil.IS_TABLET) mActivityCallBack.drawerLocked();

        mSelectAllText.setOnClickListener(mItemClickListenerInternal);
        mMulitiCheckLayout.setOnClickListener(mItemClickListenerInternal);

        mMulitiCheckLayout.setVisibility(View.VISIBLE);
        mMultiFooterDividerLine.setVisibility(View.VISIBLE);
        mCommandButton.setVisibility(View.VISIBLE);
        handleOperationBtnVisibility();

        mCancelButton.setEnabled(true);
        mOperationButton.setText(title);
        // Menu ids 9 and 13 show the limited format, current limit against maximum, with the
        // recent-list maximum in recent mode. Every other action shows the plain selected count.
        if (mSelectedMenuItemID != 9
                && mSelectedMenuItemID != 13) {
            mSelectedCount.setText(String.format(
                    mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                    getAdapter().getSelectedItemCount()));
        } else {
            if (getRecentListMode()) {
                mSelectedCount.setText(String.format(
                        mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxRecentSelectCount));
            } else {
                mSelectedCount.setText(String.format(
                        mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxSelectCount));
            }
        }
        // The long-press context menu is turned off while selecting; the location bar is redrawn
        // after the mode change so it shows the count label.
        unregisterForContextMenu(mRecyclerView);
        setViewMode(2);
        setLocationBarLayout();
        getActivity().invalidateOptionsMenu();
        updateButtonStatus();
    }

    private void handleOperationBtnVisibility() {
        // The operation button is hidden only for copy or move while in multi-window with the file
        // manager shown in a dual window; every other case makes sure it is visible. The
        // multi-window path reads getSelectedMenuItem() without a null check, so an action must
        // already be selected there.
        if(mOperationButton != null) {
            if (getAdapter().isInMultiWindowMode()) {
                if (DualWindowUtilApi.isCopyMoveAction(getSelectedMenuItem().getMenuId())) {
                    if (FMSystem.isInMultiWindow() && DualWindowUtilApi.isFMInDualWindow(getActivity())) {
                        mOperationButton.setVisibility(View.GONE);
                    } else {
                        mOperationButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(mOperationButton.getVisibility() == View.GONE) {
                        mOperationButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if(mOperationButton.getVisibility() == View.GONE) {
                    mOperationButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
		// Destination mode skips this because updateMultiSelect and the folder taps manage OK
		// there, and a recount would disable it on an empty selection.
		if (getViewMode() != 3){
	        updateButtonStatus();
		}
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Text is rebuilt only when the locale really changed; the first comparison needs
        // mLastLocale, which onCreateView sets.
        if (mLastLocale != null && !(mLastLocale.equals(newConfig.locale))) {
            mLastLocale = newConfig.locale;
            Log.d(TAG, "Locale has changed:" + mLastLocale);
            refreshLayoutDirection(updateLayoutDirection());
            updateUIOnLocaleChange();
			// In multi-window the location bar is rebound and the adapter reattached so the rows
			// are laid out again under the new locale.
			if (getAdapter().isInMultiWindowMode()) {
	            setLocationBarLayout();
	            mRecyclerView.setAdapter(mAdapter);
	            mRecyclerView.invalidate();
			}
        }        
        // apply no content text according to the talk back status
        setNoContentsView(102);

		// The configuration change is otherwise applied as a view-style change in a single window,
		// or only through the location bar in multi-window.
		if (!getAdapter().isInMultiWindowMode()) {
            onChangeViewAs(mStyleView);
		} else {
            setLocationBarLayout();
		}
        getActivity().invalidateOptionsMenu();
    }


    private void refreshLayoutDirection(int layoutDir) {
        if(mCommandButton != null){
            mCommandButton.setLayoutDirection(layoutDir);
        }
    }


    private void updateUIOnLocaleChange() {

        // The overflow items are rebuilt from scratch so they are created again under the new
        // locale; the options menu is then invalidated to pick them up.
        getAdapter().setLangChanged(true);
        mOverflowMenuItems.clear();
        constructOverflowMenuList(mOverflowMenuItems);
        getActivity().getActionBar().setTitle(R.string.sp_App_name_NORMAL);
        getActivity().invalidateOptionsMenu();
        if (mCancelButton != null) {
            mCancelButton.setText(R.string.sp_Cancel_NORMAL);
        }
        if (mSelectAllText != null) {
            mSelectAllText.setText(R.string.sp_Select_all_NORMAL);
        }
        if (mOperationButton != null && getSelectedMenuItem() != null) {
            if (UtilApi.isMultiSelectAction(getSelectedMenuItem().getMenuId())) {
                mOperationButton.setText(getSelectedMenuItem().getMenuName());
            }
        }
        // The counter is rewritten in the same format choice as updateSelectModeActionBar: limited
        // format for ids 9 and 13, plain count otherwise.
        if (mSelectedCount != null) {

            if (mSelectedMenuItemID != 9
                    && mSelectedMenuItemID != 13) {
                mSelectedCount.setText(String.format(getString(R.string.sp_Number_of_selected_NORMAL),
                        getAdapter().getSelectedItemCount()));
            } else {
                if (getRecentListMode()) {
                    mSelectedCount.setText(String.format(
                            mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                            mLimitSelectCount, mMaxRecentSelectCount));
                } else {
                    mSelectedCount.setText(String.format(
                            mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                            mLimitSelectCount, mMaxSelectCount));
                }

            }

        }
        // Destination mode also refreshes its custom title, the OK label and the selected-file
        // count in the location bar.
        if (getViewMode() == 3) {
            mDestinationTitle.setText(ResourcesUtilApi.getDestinationTitle(getContext(),
                    getSelectedMenuItem().getMenuId()));
            if (mOperationButton != null) {
                mOperationButton.setText(getString(R.string.sp_OK_NORMAL));
            }
            mLocationBarCountTextView.setText(String.format(
                    getString(R.string.sp_Number_of_selected_NORMAL), getAdapter()
                            .getSelectedFileAsList().size()));
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles only the back key outside Qslide. An open bubble popup is closed first, then
        // view-in-folder mode is left, and only then does folder navigation apply.
        if (!isQslideEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter.isInMultiWindowMode()) {
                if(mBubbleContextManager != null && mBubbleContextManager.isBubblePopUpShowing()) {
                    mBubbleContextManager.closeBubblePopUp();
                    Log.d(TAG, "onKeyUp close BubblePopUp");
                    return true;
                }
            }

            if (getViewInFolder()) {
                mActivityCallBack.setContentFragmentType(2);
                return true;
            }
            if (getViewMode() == 1) {
                // In picker mode back finishes the activity at the storage root or in the download
                // folder; otherwise it moves to the parent folder.
                if (isPickerEnabled) {
                    if (DataCenter.getDataCenter().getRootPath().equals(getTargetPath())
                            || isFromDownloadANDDownloadPath()) {
                        ((Activity) mActivityContext).finish();
                        return true;
                    } else {
                        callParentDir();
                        if (ConfigUtil.IS_TABLET) {
                            mActivityCallBack.toRefreshTreeFragment(getTargetPath());
                        }
                        return true;
                    }
                }
                // Out) parent folder (normal path)
                // finish at root path
                if (!StorageUtilApi.isRoot(getTargetPath())
                        && !DataCenter.getDataCenter().getRootPath().equals(getTargetPath())
                        && !getRecentListMode()) {
                    callParentDir();
                    if (ConfigUtil.IS_TABLET) {
                        mActivityCallBack.toRefreshTreeFragment(getTargetPath());
                    }
                    return true;
                } else {
                    // At a storage root, the storage list or the recent list, the folder path and
                    // an exit flag of 1 are saved before the activity finishes.
                    PreferenceUtil.putStringOnSharedPreferences(mActivityContext,
                            "LocalFolderPath", getTargetPath());
                    PreferenceUtil.putIntOnSharedPreferences(mActivityContext,
                            "exit_by_back_key", 1);
                    ((Activity) mActivityContext).finish();
                    return true;
                }
            } else {
                // Select or destination mode
                handleCanclerButton();
                return true;
            }
        } else {
            return false;
        }
    }


    private boolean isFromDownloadANDDownloadPath() {
        // The comparison against the start path plus "/Download" is case-insensitive here, unlike
        // the exact equals used in isLocationBarEnable.
        return (getIsFromDownload() && (FMSystem.getStartPath() + "/Download")
                .equalsIgnoreCase(getTargetPath()));
    }


    private void callParentDir() {
        // From a storage root the picker goes up to the storage list; every other case reloads the
        // parent directory.
        if (isPickerEnabled && StorageUtilApi.isRoot(getTargetPath())) {
            reload(DataCenter.getDataCenter().getRootPath());
        } else {
            reload(UtilApi.getParentDir(getTargetPath()));
        }

    }


    private void updateButtonStatus() {
        Log.i(TAG, "updateButtonStatus");
        // The button may not exist yet, for example if onResume runs before initViews.
        if (mOperationButton == null) {
            return;
        }
        boolean enabled = false;
        if (getAdapter().getSelectedItemCount() > 0) {
            enabled = true;
        }

        mOperationButton.setEnabled(enabled);
    }


    private void disableMultiSelect() {
        // Assumes select mode was entered at least once, since these views are first looked up in
        // updateSelectModeActionBar.
        mSelectAllLayout.setVisibility(View.GONE);
        mCommandButton.setVisibility(View.GONE);
        mSelectAllText.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);
    }


    private void updateActionBarTitle() {
        ActionBar mActionBarIdactionBar = ((Activity) getContext()).getActionBar();
        if (mActionBarIdactionBar != null) {
            // Destination mode shows a custom title for the chosen action and locks the drawer on
            // phones. Any other mode restores the standard title and unlocks the drawer. In both
            // cases the select-all click listeners are removed.
            if (getViewMode() == 3) {
                View titleView = View.inflate(getActivity(), R.layout.action_bar_title_view, null);
                mDestinationTitle = (TextView) titleView.findViewById(R.id.title);
                mDestinationTitle.setText(ResourcesUtilApi.getDestinationTitle(getContext(),
                        getSelectedMenuItem().getMenuId()));
                if (!ConfigUtil.IS_TABLET) mActivityCallBack.drawerLocked();
                mActionBarIdactionBar.setDisplayShowCustomEnabled(true);
                mActionBarIdactionBar.setCustomView(titleView);
            } else {
                if (!ConfigUtil.IS_TABLET) mActivityCallBack.drawerUNLocked();
                mActionBarIdactionBar.setDisplayShowTitleEnabled(true);
                mActionBarIdactionBar.setDisplayShowCustomEnabled(false);
            }
            mSelectAllText.setOnClickListener(null);
            mMulitiCheckLayout.setOnClickListener(null);

        } else {
            Log.w(TAG, "action bar is null in setNormalMode");
        }

    }


    private void setNormalModeByCancel() {
        // Leaves select or destination mode and reloads the current target path.
        setNormalMode();
        reload();
    }


    private void setNormalModeByActionComplete() {
        // The adapter's path is read before the switch back, then that exact path is reloaded.
        String path = getAdapter().getPath();
        setNormalMode();
        reload(path);
    }


    private void setNormalMode() {
        Log.i(TAG, "setNormalMode");
        // Returns quietly if the adapter is not built yet, leaving the mode unchanged.
        if (getAdapter() == null) {
            Log.d(TAG, "setNormalMode getAdapter() is null");
            return;
        }
        mMultiFooterDividerLine.setVisibility(View.GONE);
        setViewMode(1);
        getAdapter().setFileOrFolderMode(1);
        disableMultiSelect();
        updateActionBarTitle();
        ((Activity) mActivityContext).invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);
    }


    private void updateMultiSelect() {
        // Destination mode keeps the footer with an OK button. Tablets enable OK at once; phones
        // wait until a folder is tapped, which mItemClickListener turns into the destination.
        mSelectAllLayout.setVisibility(View.GONE);
        if (getViewMode() == 3) {
            mCommandButton.setVisibility(View.VISIBLE);
			if (ConfigUtil.IS_TABLET) {
				mOperationButton.setEnabled(true);
			} else {
				mOperationButton.setEnabled(false);
			}
            mOperationButton.setText(mActivityContext.getString(R.string.sp_OK_NORMAL));
        } else {
            mMultiFooterDividerLine.setVisibility(View.GONE);
            mCommandButton.setVisibility(View.GONE);
        }
        mSelectAllText.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);
    }


    private void handlOperationModeView() {
        // Runs when the operation button confirms a selection. The view mode is set before any
        // action runs, and the context menu is registered again and the list reloaded in both
        // branches.
        Log.i(TAG, "handlOperationModeView");
        // copy and move actions need a destination to be chosen
        if (getSelectedMenuItem().getMenuId() == 4
                || getSelectedMenuItem().getMenuId() == 5) {
			// A move or copy started from the recent list leaves recent mode so that real folders
			// can be browsed as targets.
			if (getRecentListMode()) {
				setRecentListMode(false);
			}
            setViewMode(3);
            constructDestinationMenuItems();
        } else {
            setViewMode(1);
            handleActionCommand();
        }
        getAdapter().setFileOrFolderMode(1);
        updateMultiSelect();
        updateActionBarTitle();
        getActivity().invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);
        reload();
    }


    public void reload(String path) {
		// The path must be non-null, since updatePathPreferences calls path.equals on it. The
		// steps run in order: save it, set the target, point the adapter, refresh, then redraw the
		// location bar.
		if(getAdapter()==null){
			Log.d(TAG, "reload  getAdapter() is null");
			return;
		}
        updatePathPreferences(path);
        setTargetPath(path);
        getAdapter().setPath(path);
        getAdapter().refresh();
        setLocationBarLayout();
    }

	private void updatePathPreferences(String path) {
		// Writes only when the stored value differs, so reloading the same folder causes no
		// preference write.
		if (!path.equals(PreferenceUtil.getStringOnSharedPreferences(mActivityContext, "normal_list_folder_path"))) {
            PreferenceUtil.putStringOnSharedPreferences(mActivityContext, "normal_list_folder_path", path);
		}
	}


    @Override
    public void reload() {
        // The recent-list flag is pushed to the adapter before reloading, so a mode change made
        // with setRecentListMode takes effect on this refresh.
        getAdapter().setRecentListMode(getRecentListMode());
        reload(getTargetPath());

    }


    private void handleActionCommand() {
        // The current selection becomes the action's source files, and the adapter path is
        // realigned to the target before executing.
        getSelectedMenuItem().setSourceFiles(getAdapter().getSelectedFileAsList());
        getAdapter().setPath(getTargetPath());
        switch (getSelectedMenuItem().getMenuId()) {
            // Ids 8, 9, 13 and 18 run without a destination; id 7 runs with the adapter and this
            // fragment as arguments.
            case 8:
            case 9:
            case 13:
            case 18:
                getSelectedMenuItem().executeMenu();
                break;
            case 7:
                getSelectedMenuItem().setDestination(getTargetPath());
                getSelectedMenuItem().executeMenu(getAdapter(), this);
                break;
            default:
                // Every other action gets the current folder as its destination and runs with the
                // activity's dialog handler.
                getSelectedMenuItem().setDestination(getTargetPath());
				if (ConfigUtil.IS_TABLET) {
	                int menuId = getSelectedMenuItem().getMenuId();
	                // On tablets, copy and move (ids 4 and 5) also pass the first source's parent
	                // and the target to the tree view, which requires at least one source file.
	                if(menuId == 4 || menuId == 5) {
	                    mActivityCallBack.updateTreeViewFragment(UtilApi.getParentDir(getSelectedMenuItem().getSourceFiles().get(0).getFullPath()), mTargetPath);
	                }
				}

                getSelectedMenuItem().executeMenu(mActivityCallBack.getActivityDialogHandler());
                break;
        }
    }


    private void handleCanclerButton() {
        // Cancel in destination mode goes back to select mode with the same action, restoring
        // recent mode when the target is "recent_files". Cancel in select mode returns to browsing
        // and resyncs the drawer and tree.
        if (getViewMode() == 3) {
            updateSelectModeActionBar(getSelectedMenuItem().getMenuName());

            if ("recent_files".equalsIgnoreCase(getTargetPath())) {
                setRecentListMode(true);
            }
            reload();
        } else {
            setNormalModeByCancel();
            CommonUtilApi.setDrawerMenuSelection(mActivityContext, getTargetPath());
            mActivityCallBack.toRefreshTreeFragment(getTargetPath());
        }
    }


    @Override
    public void setVisibleOptionsMenu(boolean isVisible) {
        // Does nothing and logs if the adapter or activity context is not set yet; in multi-window
        // the menu is invalidated at once.
        if (mAdapter != null && mActivityContext != null) {
            setHasOptionsMenu(isVisible);
            if(mAdapter.isInMultiWindowMode()) {//update menu item
                ((Activity)mActivityContext).invalidateOptionsMenu();
            }
        } else {
            Log.d(TAG, "setVisibleOptionsMenu mAdapter or mActivityContext is null");
        }
    }


    @Override
    public void setBackToNormalMode() {
        FMLog.showFileInfo(TAG, "setBackToNormalMode path = " + getTargetPath());
        setNormalMode();
        reload();
    }


    /**
     * If the content is empty, will set the empty view visible.
     */
    private void setNoContentsView(int guideMode) {
        
        Log.i(TAG, "setNoContentsView");
        if (mRecyclerView == null) {
            Log.w(TAG, "No contents view or recycler view is null.");
            return;
        }
        // Only the item count decides. With zero items the list is hidden and the empty view gets
        // mNoContentsDragListener, so a drop still works in an empty folder.
        if (mAdapter.getItemCount() > 0) {
            mNoContentsView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            // set text
            setNoContentText(guideMode);
            mNoContentsView.setVisibility(View.VISIBLE);
            mNoContentsView.setOnDragListener(mNoContentsDragListener);
        }
    }


    private void setNoContentText(int guideMode) {
        Log.i(TAG, "setNoContentText:guideMode = " + guideMode);
        if (noContentsTextView != null) {
            // Only guide mode 102 sets the text, style and TalkBack announcement; any other value
            // leaves the label as it was.
            if (guideMode == 102) {
                noContentsTextView.setText(mActivityContext
                        .getString(R.string.sp_No_files_NORMAL));
                noContentsTextView.setTextAppearance(R.style.hig_no_contents);
                CommonUtilApi.announceNoContentsTalkBack(mActivityContext);
            }
        }
    }


    private void handlingHiddenMenutitle(Menu menu) {

        // Hidden mode 0 shows the show-hidden title; any other value shows the don't-show title.
        if (getHiddenMode() == 0) {
            menu.findItem(MenuItemShowHiddenFile.getMenuID()).setTitle(R.string.show_hidden_files);
        } else {
            menu.findItem(MenuItemShowHiddenFile.getMenuID()).setTitle(
                    R.string.fm_dont_show_hidden_files);
        }
    }


    @Override
    protected void constructContextMenuItems(FileMetadata selectedItem) {
        // The list is rebuilt for each item in this order: Delete, then Share and Add to home when
        // the file is not protected, Extract for archives, Rename when not protected, then
        // Details. For example, a protected zip in a normal folder ends as Delete, Extract,
        // Details.
        mContextMenuItems.clear();
        
        MenuItem delete = new MenuItemDelete(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem addToHome = new MenuItemAddToHomeScreen(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem rename = new MenuItemRename(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem detail = new MenuItemDetail(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem share = new MenuItemShare(getContext(), MenuItem.TYPE.CONTEXT);
            
        delete.setFragment(this);
        addToHome.setFragment(this);
        rename.setFragment(this);
        detail.setFragment(this);
        share.setFragment(this);
        
        // return true - protected
        // return false - not protected
        boolean isProtectedFile = CommonUtilApi.isProtectedFile(mActivityContext,
                selectedItem.isDRMFile(),
                selectedItem.getFullPath(),
                selectedItem.getName());
        mContextMenuItems.add(delete);
        if(!isProtectedFile) {
            mContextMenuItems.add(share);
            mContextMenuItems.add(addToHome);
        }
        
        if (selectedItem.isCompressedFile()) {
			MenuItem extract = new MenuItemExtract(getContext(), MenuItem.TYPE.CONTEXT);
			extract.setFragment(this);
			mContextMenuItems.add(extract);
        }
        
        if(!isProtectedFile) {
        		mContextMenuItems.add(rename);
        }
        
        mContextMenuItems.add(detail);
        // remove delete, rename and share at the storage list or for system folders
        if (DataCenter.getDataCenter().getRootPath().equals(getTargetPath()) ||
                StorageUtilApi.isSystemFolder((Activity)mActivityContext, selectedItem.getFullPath())) {
            mContextMenuItems.remove(delete);
            mContextMenuItems.remove(rename);
            mContextMenuItems.remove(share);
        }
    }


    @Override
    public void onNewFolderCreated() {
        // Tablets also post a tree-view update after the new folder exists.
        mActivityCallBack.toRefreshTreeFragment(getTargetPath());
		if (ConfigUtil.IS_TABLET){
        	MsgProvider.getMsgProvider().sendUpdateTreeViewAfterActionFinished(null, getTargetPath());
		}
    }


    @Override
    public void onRenamed(boolean isSuccess) {
        if (isSuccess) {
            mActivityCallBack.toRefreshTreeFragment(getTargetPath());
			if (ConfigUtil.IS_TABLET){
            	MsgProvider.getMsgProvider().sendUpdateTreeViewAfterActionFinished(null, getTargetPath());
			}
        }
        // In USB storage root path not receiving broadcast of media event
        // so have to call refresh manually
        if (StorageUtilApi.isUSBStorageRootPath(getTargetPath()) || getRecentListMode()) {
            getAdapter().refresh();
        }
    }


    private boolean isRefreshSendTOTreeFragment() {
        // True for copy, move and delete, the actions after which the item-count listener also
        // refreshes the tree fragment.
        return  (getSelectedMenuItem().getMenuId() == MenuItemCopy.getMenuID() 
                || getSelectedMenuItem().getMenuId() == MenuItemMove.getMenuID() 
                || getSelectedMenuItem().getMenuId() == MenuItemDelete.getMenuID());
    }

    private boolean handleCloudUpload(MenuItem optionMenuItem) {
    		// Needs at least one file in the folder. On success the adapter switches to file-only
    		// mode 3, so folders cannot be picked, and select mode opens with the upload label.
    		// The call always reports the click as handled.
    		if (getAdapter().getFileCountInCurFolder() == 0) {
    			UtilApi.toastMsg(mActivityContext,
    					mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
    		} else {
    			UtilApi.toastMsg(mActivityContext,
    					mActivityContext.getString(R.string.sp_Only_file_uploaded));
            getAdapter().setFileOrFolderMode(3);
            setSelectedMenuItem(optionMenuItem);
            updateSelectModeActionBar(mActivityContext.getString(R.string.sp_Upload_NORMAL));
    		}
    		return true;
    }


    protected void setQslideFragment(boolean enabled) {
        this.isQslideEnabled = enabled;
    }


    protected void setPickerFragment(boolean enabled) {
        this.isPickerEnabled = enabled;
    }


    private boolean handleActionDrop(View view, DragEvent event) {
        // Works on DualWindowUtilApi.sCheckedItems, the items carried by the drag. It returns
        // false only when no destination can be found, which happens when a header is under the
        // drop point.
        String destPath = getDroppedItemDestinationPath(view, event);
        if (destPath == null) {
            Log.i(TAG, "destPath is null");
            return false;
        }

        final int size = DualWindowUtilApi.sCheckedItems.size();
        ClipData clipData = event.getClipData();
        if (size > 0) {
            String actionId = "";
            // An action id is read from clip item 1 only when the clip has more than one item and
            // that item carries text; otherwise it stays empty.
            if(clipData != null && clipData.getItemCount() > 1 && clipData.getItemAt(1).getText() != null) {
                actionId = clipData.getItemAt(1).getText().toString();
            }

            String sourcePath = DualWindowUtilApi.sCheckedItems.get(0).getFullPath();

            // A single item with no action id is moved or copied depending on whether source and
            // target share a file system. Anything else is decided by the action id.
            if (size == 1 && actionId.isEmpty()) {//single file move
                handleSingleFileCopyOrMoveAction(destPath, sourcePath);
            } else {
                handleMultiFileCopyOrMoveAction(destPath, actionId);
            }
            // A drop into a different folder opens that folder; a drop into the current folder
            // stays put.
            if (!destPath.equalsIgnoreCase(getTargetPath())) {// handle same directory
                if (!isStorageListMenuItemEnable) {
                    ((Activity) mActivityContext).invalidateOptionsMenu();
                }
                reload(destPath);
                mActivityCallBack.toRefreshTreeFragment(getTargetPath());
            }
        }
        return true;
    }


    private String getDroppedItemDestinationPath(View view, DragEvent event) {
        String destPath = null;
        // A folder under the drop point becomes the destination. A file, empty space or an empty
        // list means the current folder, and a header returns null so the drop is refused.
        if (getAdapter().getItemCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) view;
            View v = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int itemPosition = recyclerView.getChildPosition(v);
            if ((itemPosition >= 0)) {
                FileMetadata selectedItem = getAdapter().getItemAt(itemPosition);
                if (selectedItem.isHeader()) {
                    return null;
                }
                if (selectedItem.getIsDir()) {
                    destPath = selectedItem.getFullPath();
                } else {
                    destPath = getTargetPath();
                }
            } else {// no item under the drop point
                destPath = getTargetPath();
            }
        } else {
            destPath = getTargetPath();
        }
        return destPath;
    }


    private void handleSingleFileCopyOrMoveAction(String destPath, String sourcePath) {
        // On the same file system the items are moved; across file systems they are copied, and
        // the originals are left in place.
        if (StorageUtilApi.isSameFileSystem(destPath, sourcePath)) {
            new MoveAction(getContext(), DualWindowUtilApi.sCheckedItems, destPath, mActivityCallBack.getActivityDialogHandler());
        } else {
            new CopyAction(getContext(), DualWindowUtilApi.sCheckedItems, destPath, mActivityCallBack.getActivityDialogHandler());
        }
    }

    private void handleMultiFileCopyOrMoveAction(String destPath,String actionId){
        // Only the exact id "dualwindow_multiselect_copyAction" copies; any other id, including
        // the empty one, moves.
        if(actionId.equals("dualwindow_multiselect_copyAction")) {
            new CopyAction(getContext(), DualWindowUtilApi.sCheckedItems, destPath,
                    mActivityCallBack.getActivityDialogHandler());
        } else {//default action
            new MoveAction(getContext(), DualWindowUtilApi.sCheckedItems, destPath,
                    mActivityCallBack.getActivityDialogHandler());
        }
    }


    private void startIntent(FileMetadata file) {
        Intent intent = new Intent();
        String filePath = file.getFullPath();
        // DRM files are returned only when the session allows action 1; DMB capture files are
        // always refused. Both refusals show the same toast and leave the picker open.
        if (DrmHelper.isDrm(filePath)) {
            DrmHelper.DrmSession mSession = DrmHelper.DrmSession.create(file.getFullPath(), getActivity());
            if (mSession.isSupportedAction(1)) {
                intent.setType(DrmHelper.getDrmMimeType(file.getName()));
            } else {
                UtilApi.toastMsg(mActivityContext, mActivityContext
                        .getString(R.string.sp_Protected_file_distribution_not_allwod_NORMAL));
                return;
            }
        } else if (UtilApi.isDMBCapture(file.getName())) {
            UtilApi.toastMsg(mActivityContext, mActivityContext
                    .getString(R.string.sp_Protected_file_distribution_not_allwod_NORMAL));
            return;
        }
        // The URI is returned with read permission granted, and the activity finishes with
        // RESULT_OK.
        intent.setData(file.getUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) mActivityContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mActivityContext).finish();
    }

    private void dismissDialog() {
        // Removes a pending delayed loading dialog and hides one already on screen, so a fast load
        // never shows it.
        if(mActivityCallBack.getActivityDialogHandler() != null) {
            mActivityCallBack.getActivityDialogHandler().removeCallbacks(mShowLoadingDialog);
        }
        MsgProvider.getMsgProvider().hideCircleDialogMsg();
    }

    // BubbleContextManager.IBubbleContextMenu override methods
    @Override
    public void OnBubbleItemClicked(MenuItem menuItem) {
        // send selected menu to Tree fragment
        if (ConfigUtil.IS_TABLET) {
            // On tablets the bubble action is mirrored to the tree fragment whenever
            // updateActionInTreeFragment returns true, as in onOptionsItemSelected.
            if (updateActionInTreeFragment(menuItem)) {
                mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(),
                        menuItem.getMenuId());
            }
        }
        // Menu id 9 with a folder as the first selected item is counted in the background like the
        // context-menu path; any other action runs at once. At least one selected file is needed
        // because get(0) is read.
        setSelectedMenuItem(menuItem);
        if (menuItem.getMenuId() == 9
                && getAdapter().getSelectedFileAsList().get(0).getIsDir()) {
            getAdapter().getSelectedFileAsList().get(0).setChecked(true);
            isContextShare = true;
            executorService.submit(new SelectCountThread());
        } else {
            handleActionCommand();
        }
    }


    @Override
    public void onViewStyleChanged(int style) {
        // Acts only on a real change: it tells the activity, stores the style, then reapplies it.
        if (style != mStyleView) {
            mActivityCallBack.onViewAsChange(style);
            setViewStyle(style);
            onChangeViewAs(style);
        }
    }


    @Override
    public void onSortChanged(int sort) {
        // Acts only on a real change: it tells the activity, stores the mode, then reloads so the
        // list is re-sorted.
        if (mSortMode != sort) {
            mActivityCallBack.onSortChange(sort);
            setSortMode(sort);
            reload();
        }
    }

    private void disableMenuItemsForMediaEvents(Menu menu) {

        // The flag is reset first. At the storage root it turns false, the editing actions are
        // disabled, and Share, Archive and Upload are hidden.
        isStorageListMenuItemEnable = true;
        if (getTargetPath().equalsIgnoreCase(DataCenter.getDataCenter().getRootPath())) {
            isStorageListMenuItemEnable = false;
            menu.findItem(MenuItemDelete.getMenuID()).setEnabled(false);
            menu.findItem(MenuItemNewFolder.getMenuID()).setEnabled(false);
            menu.findItem(MenuItemCopy.getMenuID()).setEnabled(false);
            menu.findItem(MenuItemMove.getMenuID()).setEnabled(false);
            menu.findItem(MenuItemShare.getMenuID()).setVisible(false);
            menu.findItem(MenuItemArchive.getMenuID()).setVisible(false);
            menu.findItem(MenuItemUpload.getMenuID()).setVisible(false);
        }
    }


    @Override
    public void processMediaEvents() {
        Log.i(TAG, "processMediaEvents");
        // A media event can arrive before the context is attached, so it is ignored then.
        if(mActivityContext == null) {
            Log.i(TAG, "processMediaEvents mActivityContext is null");
            return;
        }
        // Any select or destination mode is left, because the storage set may have changed. The
        // icon cache is reset and the menu rebuilt.
        if (getViewMode() != 1) {
            setNormalMode();
            reload();
        }
        ImageLoader.getImageLoader(mActivityContext).initializeIconHashMap();
        ((Activity) mActivityContext).invalidateOptionsMenu();
    }


    @Override
    protected void constructDestinationMenuItems() {
        // Destination mode offers only New folder, so a target can be created.
        mDestinatioMenuItems.clear();
        MenuItem newfolder = new MenuItemNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
        newfolder.setFragment(this);
        mDestinatioMenuItems.add(newfolder);
    }


    private AbsContentRecyclerAdapter.IOnItemClickListener mItemClickListener = new AbsContentRecyclerAdapter.IOnItemClickListener() {

        @Override
        public void onItemClickListener(View view, FileMetadata selectedItem) {
            String path = selectedItem.getFullPath();
		
            // Opening a folder schedules the loading dialog 1000 ms ahead; the item-count listener
            // removes it when the list is refreshed.
            if (selectedItem.getIsDir()) {
                // show the loading dialog if opening the folder takes a while
                if (mShowLoadingDialog != null && mActivityCallBack.getActivityDialogHandler() != null) {
                    mActivityCallBack.getActivityDialogHandler().postDelayed(mShowLoadingDialog, 1000);
                }
                if(getViewMode() == 1) {
                    // While browsing, opening a folder counts toward the frequent folders, except
                    // at the storage list and for hidden paths.
                    if (!getTargetPath().equals(DataCenter.getDataCenter().getRootPath()) && !UtilApi.isHiddenFile(path)) {
                        CommonUtilApi.incrementFolderCount(path, getActivity());
                    }
                    if (!isStorageListMenuItemEnable) {
                        ((Activity) mActivityContext).invalidateOptionsMenu();
                    }
                } else if (getViewMode() == 3) {
                    if(!ConfigUtil.IS_TABLET) {
                        mOperationButton.setEnabled(true);
                    }
                    getSelectedMenuItem().setDestination(path);
                }
                
                if(StorageUtilApi.isRoot(selectedItem.getFullPath())) {
                    CommonUtilApi.setDrawerMenuSelection(mActivityContext, path);
                }
                // The content and tree fragments are told about the new path after the reload; a
                // file tap goes to executeFile instead.
                reload(path);
                mActivityCallBack.sendSelectedPathToContentFragment(path);
                mActivityCallBack.toRefreshTreeFragment(path);
            } else {
                executeFile(selectedItem);
            }
        }
    };

    private AbsContentRecyclerAdapter.IOnItemLongClickListener mItemLongClickListener = new AbsContentRecyclerAdapter.IOnItemLongClickListener() {

        @Override
        public boolean onItemLongClickListener(View view, FileMetadata selectedItem, float x, float y) {
            // Picker mode returns false so long press does nothing there.
            if (isPickerEnabled) {
                Log.w(TAG, "mItemLongClickListener isPickerEnabled");
                return false;
            }

            constructContextMenuItems(selectedItem);
            // On tablets and in multi-window a long press starts a drag. Browsing drags one item,
            // prepares the bubble popup and passes action 0; select mode drags the whole selection
            // with the chosen action id. Destination mode returns true without a drag, and a phone
            // in a single window returns false.
            if (ConfigUtil.IS_TABLET || getAdapter().isInMultiWindowMode()) {
                mIsItemDragged = true;
                if (getViewMode() == 1) {
                    mAdapter.setSelectedFileItemContextMenu(selectedItem);
                    if (mBubbleContextManager != null) {
                        mBubbleContextManager.setIsItemDragged(mIsItemDragged);
                        mBubbleContextManager.prepareBubleContextPopup(view,
                                getContextMenuList());
                    }
                    return mItemLongTouch.onItemTouch(view, selectedItem, x, y, getViewMode(), 0, null, mAdapter.isGridView());
                } else if (getViewMode() == 2) {
                    mAdapter.setSelectedFileAsList();
                    return mItemLongTouch.onItemTouch(view, selectedItem, x, y, getViewMode(),
                            getSelectedMenuItem().getMenuId(), mAdapter.getSelectedFileAsList(), mAdapter.isGridView());
                }

                return true;
            }
            return false;
        }
    };

    AbsContentRecyclerAdapter.OnItemCountChangedListener mListItemCountChangedListener = new AbsContentRecyclerAdapter.OnItemCountChangedListener() {

        @Override
        public void onChange() {
            // Runs after each count change, which means the list was reloaded.
            Log.w(TAG, "onChange");
            dismissDialog();
            // An open context menu is closed because the list under it has changed.
            if (getAdapter() != null && getAdapter().mContextMenuEnabled) {
                ((Activity) mActivityContext).closeContextMenu();
                getAdapter().setContextMenuIsOpen(false);
            }
            setNoContentsView(102);
            // The tree is refreshed after copy, move or delete, or once after a search drag, whose
            // flag is cleared here.
            if ((getSelectedMenuItem() != null && isRefreshSendTOTreeFragment()) || mSearchDrag) {
                mSearchDrag = false;
                mActivityCallBack.toRefreshTreeFragment(getTargetPath());
            }
        }

        @Override
        public void onInvalidPathChange() {
            Log.i(TAG, "onInvalidPathChange: ");
            dismissDialog();
            // An unusable folder falls back to the storage list, rebuilds the menu and shows an
            // error toast.
            reload(DataCenter.getDataCenter().getRootPath());
            ((Activity) mActivityContext).invalidateOptionsMenu();
            UtilApi.toastMsg(mActivityContext,
                    mActivityContext.getString(R.string.sp_Error_target_folder_to_manage_NORMAL));
        }
    };

    AbsContentRecyclerAdapter.IOnCreateContextMenuListener mOnCreateContextMenuListener = new AbsContentRecyclerAdapter.IOnCreateContextMenuListener() {

        @Override
        public void mOnCreateContextMenuListener(ContextMenu menu, View view, FileMetadata selectedItem) {
            // The platform context menu is built only while browsing, outside picker mode and
            // outside multi-window, where the bubble popup is used instead.
            if (selectedItem != null && getViewMode() == 1 && !isPickerEnabled
                    && !mAdapter.isInMultiWindowMode()) {
                mAdapter.setContextMenuIsOpen(true);
                menu.setHeaderTitle(selectedItem.getName());
                for (MenuItem menuItem : getContextMenuList()) {
                    menu.add(0, menuItem.getMenuId(), 0, menuItem.getMenuName());
                }
            } else {
                Log.i(TAG, "selected Item null or mode in multiselect");
            }
        }
    };

    View.OnClickListener mItemClickListenerInternal = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.SelectTitleString:
                case R.id.mulit_check_layout:
                    // Select-all sets the opposite of the checkbox's current state, so one tap
                    // toggles all items on or off.
                    mAdapter.setCheckSelectAll(!mSelectAllCheck.isChecked());
                    break;
                case R.id.cancleBtn:
                    handleCanclerButton();
                    break;
                case R.id.operationBtnAct:
                    // In destination mode the screen first returns to browsing at the chosen
                    // folder, and only then does the action run.
                    if (getViewMode() == 3) {
                        setNormalModeByActionComplete();
                        handleActionCommand();
                        break;
                    }
                    if (getViewMode() == 2) {
                        // In select mode the checked items are taken as the selection list before
                        // the action is handled.
                        mAdapter.setSelectedFileAsList();
                    }
                    // Ids 9 and 13 go on only within the selection limit; for example, 150
                    // selected against a maximum of 100 shows a toast instead.
                    if (mSelectedMenuItemID != 9 && mSelectedMenuItemID != 13) {
                        handlOperationModeView();
                    } else if (mLimitSelectCount <= mMaxSelectCount) {
                        handlOperationModeView();
                    } else {
                        UtilApi.toastMsg(mActivityContext,
                                String.format(mActivityContext.getString(R.string.sp_Selected_Exceeded),
                                        mMaxSelectCount));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private LocBarItemClickListener mLocationBarClickListener = new LocBarItemClickListener() {

        @Override
        public void onLocBarItemClick(LocBarMetaData data) {
            // Ignored in select mode. At a storage root or in the recent list while browsing
            // outside Qslide and picker, the drawer opens; otherwise the tapped segment's path is
            // loaded.
            if (data != null && getViewMode() != 2) {
                if ((StorageUtilApi.isRoot(getTargetPath()) || "recent_files".equals(getTargetPath()))
                        && getViewMode() == 1 && !isQslideEnabled && !isPickerEnabled) {
                    mActivityCallBack.drawerOpen();
                } else {
                    reload(data.getButtonFullPath());
                    mActivityCallBack.sendSelectedPathToContentFragment(getTargetPath());
                    mActivityCallBack.toRefreshTreeFragment(getTargetPath());
                }
            } else {
                Log.w(TAG, "Location metadata is null in onLocationBarClickListener or mode in multi select");
            }
        }
    };

    View.OnDragListener mNoContentsDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // Outside multi-window every drag event on the empty view is accepted and then
            // ignored.
            if (!getAdapter().isInMultiWindowMode()) {
                return true;
            }
            if (event.getAction() == DragEvent.ACTION_DROP) {
                Log.i(TAG, "OnDrag : ACTION_DROP");
                // Picker mode accepts a drop without acting on it; otherwise a drop with carried
                // items is handled like one on the list.
                if (isPickerEnabled) {
                    return true;
                }
                if (DualWindowUtilApi.sCheckedItems.size() > 0) {
                    handleActionDrop(view, event);
                }
            }
            return true;
        }
    };


    class OnItemDragListener implements View.OnDragListener {

        private View mView;
        private float mFirstDragXPos = 0;
        private float mFirstDragYPos = 0;
        private boolean mIsFirstDrag = true;
        private int mDragCounter = 0;
        private View mOldView;

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // Drags are handled only on tablets or in multi-window; everywhere else events are
            // accepted and ignored.
            if(!ConfigUtil.IS_TABLET && !getAdapter().isInMultiWindowMode()) {
                return true;
            }
            // In select mode only a drag started from this list is followed.
            if (getViewMode() == 2 && !mIsItemDragged) {
                return true;// drag is not supported in select mode
            }

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_LOCATION");
                    if (DualWindowUtilApi.sCheckedItems.size() > 0) {
                        handleWhenDragItemOnLocation(event, view);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_EXITED");
                    // When the drag leaves the list, the bubble is closed and the highlight
                    // cleared. On tablets outside select mode, Copy becomes the selected action
                    // and is mirrored to the tree fragment.
                    if(mBubbleContextManager != null) {
                        mBubbleContextManager.closeBubblePopUp();
                    }
                    mDragCounter = 0;
                    clearAnimationAndSetToOldView();
                    mOldView = null;
                    if (ConfigUtil.IS_TABLET && getViewMode() != 2) {
                        MenuItemCopy menuItem = new MenuItemCopy(getContext(), MenuItem.TYPE.ACTION_ITEM);
                        setSelectedMenuItem(menuItem);
                        mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(), menuItem.getMenuId());

                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_ENDED");
                    // The drag flags and counters are reset. The carried items are cleared unless
                    // the file manager is in a dual window, where the other window may still use
                    // them.
                    mIsItemDragged = false;
                    if(mBubbleContextManager != null) {
                        mBubbleContextManager.setIsItemDragged(mIsItemDragged);
                    }
                    mIsFirstDrag = true;
                    DualWindowUtilApi.sIsShowToast = true;
                    mDragCounter = 0;
                    clearAnimationAndSetToOldView();
                    mOldView = null;
                    if (!DualWindowUtilApi.isFMInDualWindow(((Activity) mActivityContext))) {
                        if (DualWindowUtilApi.sCheckedItems.size() > 0) {
                            DualWindowUtilApi.sCheckedItems.clear();
                        }
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Log.i(TAG, "OnDrag : ACTION_DROP");
                    // No drop is taken in the recent list, in picker mode, or from a drag that
                    // started in this same list.
                    if (getRecentListMode() || isPickerEnabled) {//no drop for recent list and pickermode
                        return true;
                    }
                    if(mIsItemDragged) {
                        return true;
                    }
                    if (DualWindowUtilApi.sCheckedItems.size() > 0) {
                        handleActionDrop(view, event);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }


        private void handleWhenDragItemOnLocation(DragEvent event, View view) {
            // The first event records a reference point. The next compares against it, and a move
            // of more than 3 units closes the bubble; for example, (100,100) then (102,103) gives
            // about 3.6. Because mIsFirstDrag is set back to true at the end, reference and
            // comparison events alternate.
            if (mIsFirstDrag) {
                mFirstDragXPos = event.getX();
                mFirstDragYPos = event.getY();
                mIsFirstDrag = false;
                Log.i(TAG, "first drag -------> mFirstDragXPos " + mFirstDragXPos
                        + ",  mFirstDragYPos " + mFirstDragYPos);
            } else {
                Log.i(TAG, "after drag -------> getX " + event.getX() + ", getY " + event.getY());
                float dx = mFirstDragXPos - event.getX();
                float dy = mFirstDragYPos - event.getY();
                float m = (float) Math.sqrt(dx * dx + dy * dy);
                if (m > 3) {
                    Log.i(TAG, "correct end");
                    if(mBubbleContextManager != null) {
                        mBubbleContextManager.closeBubblePopUp();
                    }
                    mIsFirstDrag = false;
                }

                if (getRecentListMode()) {// no drop for recent list
                    return;
                }

                // A drag started here shows no drop-target highlight.
                if(mIsItemDragged) {
                    clearAnimationAndSetToOldView();
                } else {
                    // The counter grows on every comparison event. Only after more than 8, on
                    // reaching a different item, is that item zoomed, the list nudged and the
                    // counter reset. For example, nine events of hovering lead to a zoom on the
                    // next new item.
                    mDragCounter++;
                    try {
                        RecyclerView recyclerView = (RecyclerView) view;
                        View v = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        int itemPosition = recyclerView.getChildPosition(v);
                        FileMetadata selectedItem = null;
                        if (itemPosition >= 0) {
                            selectedItem = getAdapter().getItemAt(itemPosition);
                        }
                        mView = getViewByPosition(itemPosition);
                        if (mOldView != mView) {
                            if (mOldView != null) {// restore oldview when the old one is not null and new one is valid. 
                                clearAnimationAndSetToOldView();
                            }
                            if (mDragCounter > 8) {
                                mDragCounter = 0;
                                mOldView = mView;
                                smoothScrollFromLastVisiblePosition(itemPosition);
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                                if (selectedItem != null && !selectedItem.isHeader()) {
                                    mView.startAnimation(animation);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while finding or animating the item is logged, and the drag
                        // continues.
                        Log.e(TAG, e.toString());
                    }
                }

                // set first drag to default value
                mIsFirstDrag = true;
            }
        }

        private void smoothScrollFromLastVisiblePosition(int itemPosition) {
            Log.i(TAG, "itemPosition" + itemPosition);
            LinearLayoutManager layoutManager = (LinearLayoutManager)(mRecyclerView.getLayoutManager());
            // In grid view, when the last visible position is between the item and 4 past it, the
            // list scrolls one past the last; when the first visible is between 4 before the item
            // and the item, it scrolls one before the first. For example, first 10, last 29 and
            // item 26 scroll to 30.
            if(getAdapter().isGridView()) {
                if((layoutManager.findLastVisibleItemPosition() <= itemPosition + 4) && (layoutManager.findLastVisibleItemPosition() >= itemPosition)) {
                    Log.i(TAG, "layoutManager.findLastVisibleItemPosition()" + layoutManager.findLastVisibleItemPosition());
                    mRecyclerView.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                } else if((layoutManager.findFirstVisibleItemPosition() + 4 >= itemPosition) && (layoutManager.findFirstVisibleItemPosition() <= itemPosition)) {
                    Log.i(TAG, "layoutManager.findFirstVisibleItemPosition()" + layoutManager.findFirstVisibleItemPosition());
                    mRecyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                }
            } else {
                // In a plain list it scrolls only when the hovered item is exactly the first or
                // last visible row.
                if(layoutManager.findLastVisibleItemPosition() == itemPosition) {
                    Log.i(TAG, "layoutManager.findLastVisibleItemPosition()" + layoutManager.findLastVisibleItemPosition());
                    mRecyclerView.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                } else if(layoutManager.findFirstVisibleItemPosition() == itemPosition) {
                    Log.i(TAG, "layoutManager.findFirstVisibleItemPosition()" + layoutManager.findFirstVisibleItemPosition());
                    mRecyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                }
            }

        }

        private void clearAnimationAndSetToOldView() {
            if(mOldView != null) {
                mOldView.clearAnimation();
            }
        }

        private View getViewByPosition(int pos) {
            Log.i(TAG, "getViewByPosition pos:" + pos);
            View view = null;
            // An adapter position is turned into a child index by subtracting the first visible
            // position; for example, first 5 and position 7 give child 2. Positions before the
            // first visible one use the position itself as the index.
            int first = ((LinearLayoutManager)(mRecyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            int last = first + getAdapter().getItemCount() - 1;
            if ( pos < first || pos > last ){
                view = mRecyclerView.getChildAt(pos);
            } else {
                view = mRecyclerView.getChildAt(pos - first);
            }
            return view;
        }
    }

    /**
     * Posted with a delay by the folder-tap handler and removed by dismissDialog; it shows a
     * loading dialog with a flag of false.
     */
    class ShowLoadingDialog implements Runnable {
        @Override
        public void run() {
            MsgProvider.getMsgProvider().showLoadingDialogMsg(mActivityContext.getString(R.string.sp_Loading_NORMAL),false);
        }

    }

}
