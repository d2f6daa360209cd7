/*
 * Runs the file-search screen. A SearchView placed in the action bar passes each typed query,
 * together with four type-filter toggles, to a SearchListAdapter that fills the RecyclerView, and
 * an empty-state view shows a guide text when there are no rows. The fragment moves between three
 * view modes stored through setViewMode: 1 browses results, 2 is multi-selection started from a
 * menu, and 3 lets the user pick a destination folder using a location bar. handleActionCommand is
 * where most menu paths end: it gives the chosen MenuItem the selected files and the target path.
 * Long presses on tablets or in multi-window open a bubble menu and drag tracking; otherwise the
 * registered context menu is used.
 */
package com.lge.filemanager.contents.list;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TopButtonLayout;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.common.FMCloudUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.ISearchFolderRenameObserver;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.BubbleContextManager;
import com.lge.filemanager.contents.abstracts.FastScroller;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.contents.menus.MenuItemAddToHomeScreen;
import com.lge.filemanager.contents.menus.MenuItemAppPermission;
import com.lge.filemanager.contents.menus.MenuItemCopy;
import com.lge.filemanager.contents.menus.MenuItemDelete;
import com.lge.filemanager.contents.menus.MenuItemDetail;
import com.lge.filemanager.contents.menus.MenuItemDualFileManager;
import com.lge.filemanager.contents.menus.MenuItemExtract;
import com.lge.filemanager.contents.menus.MenuItemMove;
import com.lge.filemanager.contents.menus.MenuItemNewFolder;
import com.lge.filemanager.contents.menus.MenuItemRename;
import com.lge.filemanager.contents.menus.MenuItemSDcardSetting;
import com.lge.filemanager.contents.menus.MenuItemShare;
import com.lge.filemanager.contents.menus.MenuItemSortBy;
import com.lge.filemanager.contents.menus.MenuItemUpload;
import com.lge.filemanager.contents.menus.MenuItemViewAs;
import com.lge.filemanager.contents.menus.MenuItemViewInFolder;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.dialog.QShareGuideDialog;
import com.lge.filemanager.locationbar.LocBarItemClickListener;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.util.ArrayList;

/**
 * Listens to query and close events from the SearchView, focus changes of the filter tiles,
 * file-action results and bubble menu clicks. The view mode, selected menu item, search word and
 * filter array are fields inherited from AbsContentFragment and shared by all of these callbacks.
 */
public class SearchListFragment extends AbsContentFragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, View.OnFocusChangeListener, FileAction.IFileActionListener, BubbleContextManager.IBubbleContextMenu {
    private final String TAG = SearchListFragment.class.getSimpleName();

    /**
     * Query text field inside the SearchView, found through the platform id of its search plate;
     * it stays unset when that plate is not found.
     */
    protected EditText mEditText;

    // Layout View
    private TextView mSelectAllText = null;
    /**
     * Select-all widgets are looked up from the activity only in updateSelectModeActionBar,
     * because they belong to the custom action bar view inflated there. disableMultiSelect and
     * updateMultiSelect use them without null checks, so they assume selection mode was entered at
     * least once.
     */
    private CheckBox mSelectAllCheck = null;
    private FrameLayout mMulitiCheckLayout = null;
    private LinearLayout mSelectAllLayout = null;
    private LinearLayout mCommandButton = null;
    private SearchView mSearchView = null;
    private ImageView mMultiFooterDividerLine;

    /**
     * Set to 3 when the fragment enters destination mode. updateSelectModeActionBar resets it to 0
     * and reruns the search, because destination mode pointed the adapter at a storage root and
     * the result list must be rebuilt when the user goes back to selection.
     */
    private int mPrevViewMode = -1;
    /**
     * Empty-state container; setSearchResultView swaps it with the RecyclerView depending on the
     * adapter's item count.
     */
    private LinearLayout mNoContentsView = null;
    private TextView noContentsTextView = null;
    // Location Bar View
    private RelativeLayout mLocationTextViewBg;
    /**
     * Breadcrumb view for the folder being browsed in destination mode; it is visible only in view
     * mode 3 (see setLocationBarLayout).
     */
    private LocBarScrollview mLocationView = null;
    private ImageView mLocationBarUpButton = null;
    private TextView mLocationBarCountTextView = null;
    private LocationBarAdapter mLocationBarAdapter = null;

    /**
     * Filled once by StorageUtilApi.getLocationPathStorage in initLocationBar and handed to
     * mLocationBarAdapter, which then keeps it up to date through setNewPath.
     */
    private ArrayList<LocBarMetaData> mLocationList = new ArrayList<LocBarMetaData>();

    /**
     * Created only by updateActionBarTitle in view mode 3; updateUIOnLocaleChange relies on that
     * when it rewrites the destination title.
     */
    private TextView mDestinationTitle = null;

    /**
     * Set true by a long press on tablets or in multi-window and cleared on ACTION_DRAG_ENDED;
     * drag-location events only measure movement while it is true.
     */
    private boolean mIsItemDragged = false;

    private ItemLongTouch mItemLongTouch;
    private OnItemDragListener mOnItemDragListener = new OnItemDragListener();

    /**
     * Posted with a one-second delay when a folder row is clicked; dismissDialog removes a pending
     * post and hides the dialog when the list changes or the view is destroyed.
     */
    private ShowLoadingDialog mShowLoadingDialog = new ShowLoadingDialog();

    /**
     * Set on the first back request so that a second back press during the 150 ms fade-out does
     * not schedule finishFragment again.
     */
    protected boolean isBackButtonFirstClick = false;
    private LinearLayout mSearchViewContainer = null;

    /**
     * Remembers the last guide mode (101 prompts for a keyword, 102 reports no results) so the
     * text can be applied again after a configuration or locale change.
     */
    private int mGuideMode; //refer setSearchResultText()
    protected QShareGuideDialog mQShareDialog = null;
    /**
     * Accessibility descriptions for a selected filter tile, indexed like mSelectSearchFilter: 0
     * documents, 1 videos, 2 images, 3 audio.
     */
    private int[] selectedFilters = {
            R.string.fm_filter_documents_selected,
            R.string.fm_filter_videos_selected,
            R.string.fm_filter_images_selected,
            R.string.fm_filter_audio_selected
    };

    /**
     * Descriptions for an unselected tile, using the same index order as selectedFilters.
     */
    private int[] unSelectedFilters = {
            R.string.fm_filter_documents_unselected,
            R.string.fm_filter_videos_unselected,
            R.string.fm_filter_images_unselected,
            R.string.fm_filter_audio_unselected
    };
    /**
     * Passed to the query field's private IME options in initActionSearchBar.
     */
    private final String PRIVATE_IME_OPTIONS_NO_EMOJI = "com.lge.android.editmode.noEmoji";
    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> overflowMenuItems) {
        MenuItem shareMenu = new MenuItemShare(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem UploadMenu = new MenuItemUpload(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem viewAsMenu = new MenuItemViewAs(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem sortByMenu = new MenuItemSortBy(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem appPermissionMenu = new MenuItemAppPermission(getContext(), MenuItem.TYPE.OVERFLOW);
        MenuItem sdcradSettingMenu = new MenuItemSDcardSetting(getContext(), MenuItem.TYPE.OVERFLOW);


        shareMenu.setFragment(this);
        UploadMenu.setFragment(this);
        viewAsMenu.setFragment(this);
        sortByMenu.setFragment(this);
        appPermissionMenu.setFragment(this);
        sdcradSettingMenu.setFragment(this);

        // On tablets the move, copy and delete items go into the action bar
        // (constructActionMenuList), so here the overflow starts with share. On phones those three
        // lead the overflow instead. Items appear in the order they are added.
        if (ConfigUtil.IS_TABLET) {
            overflowMenuItems.add(shareMenu);
            overflowMenuItems.add(UploadMenu);
            overflowMenuItems.add(viewAsMenu);
            overflowMenuItems.add(sortByMenu);
            overflowMenuItems.add(appPermissionMenu);
            overflowMenuItems.add(sdcradSettingMenu);
        } else {
            MenuItem moveMenu = new MenuItemMove(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem copyMenu = new MenuItemCopy(getContext(), MenuItem.TYPE.OVERFLOW);
            MenuItem deleteMenu = new MenuItemDelete(getContext(), MenuItem.TYPE.OVERFLOW);

            moveMenu.setFragment(this);
            copyMenu.setFragment(this);
            deleteMenu.setFragment(this);

            overflowMenuItems.add(moveMenu);
            overflowMenuItems.add(copyMenu);
            overflowMenuItems.add(deleteMenu);
            overflowMenuItems.add(shareMenu);
            overflowMenuItems.add(UploadMenu);
            overflowMenuItems.add(viewAsMenu);
            overflowMenuItems.add(sortByMenu);
            overflowMenuItems.add(appPermissionMenu);
            overflowMenuItems.add(sdcradSettingMenu);
        }
    }

    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> actionMenuItems) {
        MenuItem dualFileManagerMenu = new MenuItemDualFileManager(getContext(), MenuItem.TYPE.ACTION_ITEM);
        dualFileManagerMenu.setFragment(this);
        // The dual file manager item is always an action item; tablets add move, copy and delete
        // after it as ACTION_ITEM entries.
        if (ConfigUtil.IS_TABLET) {
            MenuItem moveMenu = new MenuItemMove(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem copyMenu = new MenuItemCopy(getContext(), MenuItem.TYPE.ACTION_ITEM);
            MenuItem deleteMenu = new MenuItemDelete(getContext(), MenuItem.TYPE.ACTION_ITEM);

            moveMenu.setFragment(this);
            copyMenu.setFragment(this);
            deleteMenu.setFragment(this);

            actionMenuItems.add(dualFileManagerMenu);
            actionMenuItems.add(moveMenu);
            actionMenuItems.add(copyMenu);
            actionMenuItems.add(deleteMenu);
        } else {
            actionMenuItems.add(dualFileManagerMenu);
        }
    }

    /**
     * Registered with DualWindowListeners in onCreate and removed in onDestroyView. onRenamed
     * fires callSearchFolderRenameRefresh, so a successful rename reaches this observer and the
     * current search runs again to show the new names.
     */
    private ISearchFolderRenameObserver mSearchFolderRenameObserver = new ISearchFolderRenameObserver() {
        @Override
        public void onSearchFolderRename() {
            Log.i(TAG, "onSearchFolderRename: ");
            getSearchFiles();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add items to the options menu and get the onPrepareOptionsMenu and
        // onOptionsItemSelected callbacks used below.
        setHasOptionsMenu(true);
        DualWindowListeners.getInstance(mActivityContext).registerForSearchFolderRename(mSearchFolderRenameObserver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            Log.d(TAG, " onPrepareOptionsMenu menu is null");
            return;
        }
        // The default branch handles view mode 1 and any mode other than 2 or 3. Mode 2 shows no
        // menu items, and mode 3 shows only a New Folder action so the user can create a
        // destination.
        switch (getViewMode()) {
            default:
                // The SD card setting item appears only when an external card path is known and
                // not empty.
                if (StorageProvider.sEXTERNAL_SDCARD_PATH != null && !StorageProvider.sEXTERNAL_SDCARD_PATH.isEmpty()) {
                    menu.findItem(MenuItemSDcardSetting.getMenuID()).setVisible(true);
                } else {
                    menu.findItem(MenuItemSDcardSetting.getMenuID()).setVisible(false);
                }
                menu.findItem(MenuItemUpload.getMenuID()).setVisible(FMCloudUtil.isCloudHubInstalled(mActivityContext));
                menu.findItem(MenuItemAppPermission.getMenuID()).setVisible(ConfigUtil.IS_COUNTRY_KR);
                // Dual file manager is hidden on any display other than display 0 and in freeform
                // windows.
                if (ConfigUtil.getCurrentDisplayId(mActivityContext) != 0
                        || DualWindowUtilApi.isFreeformMode(getActivity())) {
                    menu.findItem(MenuItemDualFileManager.getMenuID()).setVisible(false);
                }
                break;

            case 2:
                menu.clear();
                break;
            case 3:
                menu.clear();
                MenuItem menuItem = new MenuItemNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
                menuItem.setFragment(this);
                menu.add(0, menuItem.getMenuId(), 0, menuItem.getMenuName()).setIcon(menuItem.getDrawable())
                        .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home (up) leaves the search with the same fade-out as the back key; it is always
        // consumed, even when a finish is already pending.
        if (item.getItemId() == android.R.id.home) {
            if (!isBackButtonFirstClick) {
                isBackButtonFirstClick = true;
                Log.d(TAG, "Back pressed from action bar of search list:");
                finishFragmentWithAnimation();
            }

            return true;
        } else {

            MenuItem menu = getOptionMenuItem(item.getItemId());
            if (menu == null) {
                Log.w(TAG, "Menu Item is null.");
                return false;
            } else {

                // On tablets the tree fragment is told about the chosen action when
                // updateActionInTreeFragment allows it, so both panes show the same mode.
                if(ConfigUtil.IS_TABLET) {
                    if(updateActionInTreeFragment(menu)) {
                        mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(), menu.getMenuId());
                    }
                }

                // Multi-select actions open selection mode. The one file-only action with id 13
                // goes to handleCloudUpload instead, which first checks that the results contain
                // files and restricts selection to files.
                if (UtilApi.isMultiSelectAction(menu.getMenuId())) {
                    if (UtilApi.isFileOnlySelection(menu.getMenuId())) {
                        if (menu.getMenuId() == 13) {
                            return handleCloudUpload(menu);
                        }
                    }
                    menuForMultiSelectionPressed(menu);
                    return true;
                } else {


                    // Menu ids 2 and 3 run with a null adapter and this fragment. Id 1 gets the
                    // current target path as its destination and runs with the adapter. Id 22 is
                    // stored as the selected item before it runs. Every one of these paths then
                    // falls through to return false.
                    if (menu.getMenuId() != 2 && menu.getMenuId() != 3) {
                        if (menu.getMenuId() == 1) {
                            menu.setDestination(getTargetPath());
                            menu.executeMenu(getAdapter(), this);
                        } else if (menu.getMenuId() == 22) {
                            setSelectedMenuItem(menu);
                            menu.executeMenu();
                        } else {
                            menu.executeMenu();
                        }
                    } else {
                        menu.executeMenu(null, this);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens selection mode for a multi-select action, or reports that the list is empty.
     */
    private void menuForMultiSelectionPressed(MenuItem menu) {
        if (getAdapter().getItemCount() == 0) {
            UtilApi.toastMsg(mActivityContext, mActivityContext
                    .getString(R.string.sp_No_files_to_manage_NORMAL));
        } else {
            setSelectedMenuItem(menu);

            // With id 6 and exactly one result row, selection mode is skipped: the adapter marks
            // that single row for removal and the command runs at once on it.
            if (menu.getMenuId() == 6 && getAdapter().getItemCount() == 1) {
                Log.d(TAG, "Delete single file from search list");
                mAdapter.setSelectedSingleFileRemove();
                handleActionCommand();
            }else {
                // The filter bar is hidden while selecting so the result set cannot change under
                // the selection.
                disableSearchFilterView();
                updateSelectModeActionBar(menu.getMenuName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Saved so onConfigurationChanged can tell a locale switch apart from other configuration
        // changes.
        mLastLocale = mActivityContext.getResources().getConfiguration().locale;
        // Arguments must be read first, because initRecyclerView uses the style, sort mode, word
        // and filter array read here.
        upDatingSettings();

        View v = inflater.inflate(R.layout.search_list_fragment, container, false);
        mInflater = inflater;
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        registerForContextMenu(mRecyclerView);
        // initRecyclerView creates mAdapter; the adapter calls below and initViews depend on that.
        initRecyclerView(v);
        initViews(v);

        mAdapter.setPath(getTargetPath());
        mAdapter.setSearchFragment(true);
        mAdapter.setOnItemCountChangedListener(mListItemCountChangedListener);

        mNoContentsView = (LinearLayout) v.findViewById(R.id.no_contents_layout);
        noContentsTextView = (TextView) v.findViewById(R.id.noDataText);

        mMultiFooterDividerLine = (ImageView) v.findViewById(R.id.footer_divider_line);

        // Starts with the keyword prompt (guide mode 101) until a search produces rows.
        setSearchResultView(101);

        // The fragment starts in normal browsing mode (1), with the adapter listing files and
        // folders (mode 1).
        setViewMode(1);
        mAdapter.setFileOrFolderMode(1);
        if (!ConfigUtil.IS_TABLET) {
            mActivityCallBack.drawerLocked();
        }
        if (mBubbleContextManager != null) {
            mBubbleContextManager.registerContenFragmentParams(this, getActivity(), mInflater);
        }

        // Built after the bubble manager is registered, because the long-touch helper keeps a
        // reference to that manager.
        mItemLongTouch = new ItemLongTouch(mActivityContext, mBubbleContextManager);
        // The SearchView must exist before initSearchView, which may restore a query into it
        // through reUpdatingSearchView.
        initActionSearchBar();
        initSearchView(v);
        // Called after initLocationBar has created the adapter and views that it changes.
        setLocationBarLayout();
        if (mActivityCallBack.getMultiWindowMode()) {
            ((Activity) mActivityContext).invalidateOptionsMenu();
        }
        setNotchPaddingForFragmentView(v);
        // The drag-accept listener is registered on every device, the tree-view update listener
        // only on tablets.
        DualWindowListeners.getInstance(getContext()).registerDragAcceptListener(mDragAcceptedListener);
        if (ConfigUtil.IS_TABLET) {
            DualWindowListeners.getInstance(getContext()).registerTreeViewUpdateListener(mTreeViewUpdateListener);
        }
        return v;
    }

    /**
     * Copies the launch arguments into fields; getArguments() must be non-null. The search_filter
     * array is later indexed 0 to 3 (resetSelectSearchFilter loops over four entries), so it needs
     * at least four booleans.
     */
    private void upDatingSettings() {
        String argTargetPath = getArguments().getString("selected_path");

        FMLog.showFileInfo(TAG, " upDatingSettings path = " + argTargetPath);
        setTargetPath(argTargetPath);
        mStyleView = getArguments().getInt("view_style");
        Log.i(TAG, " upDatingSettings mStyleView = " + mStyleView);
        mSortMode = getArguments().getInt("sort_mode");
        Log.i(TAG, " upDatingSettings mSortMode = " + mSortMode);
        mSearchWord = getArguments().getString("search_word");
        Log.i(TAG, " upDatingSettings mSearchWord = " + mSearchWord);
        mViewInFolder = getArguments().getBoolean("view_in_folder");
        Log.i(TAG, " upDatingSettings mViewInFolder = " + mViewInFolder);
        mSelectSearchFilter = getArguments().getBooleanArray("search_filter");
        mRecentListModeEnable=getArguments().getBoolean("recent_mode");
        Log.i(TAG, " onCreateView mRecentListModeEnable = " + mRecentListModeEnable);
    }

    private void initRecyclerView(View v) {
        // Every later getAdapter() cast relies on mAdapter being created here as a
        // SearchListAdapter.
        mAdapter = new SearchListAdapter(mActivityContext, getFragmentType(), mRecyclerView);

        setViewStyle(mStyleView);
        setSortMode(mSortMode);
        setRecentListMode(mRecentListModeEnable);
        // A null search word is not passed to the adapter here; getSearchFiles later treats null
        // like a non-empty word and runs a full search.
        if (mSearchWord != null) {
            setSearchWord(mSearchWord);
        }
        mAdapter.setSearchFilter(mSelectSearchFilter);

        mTopButton = (TopButtonLayout) v.findViewById(R.id.topButton);
        mAdapter.setTopButton(mTopButton);
        mAdapter.setIsInMultiWindowMode(mActivityCallBack.getMultiWindowMode());

        initLayoutManager();

        mAdapter.addItemClickListener(mItemClickListener);
        mAdapter.addItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        // Search Type
        mAdapter.setSearchType(getSearchType());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnDragListener(mOnItemDragListener);
        // set selected item count changed listener
        mAdapter.setOnSelectedItemChangedListener(new AbsContentRecyclerAdapter.OnSelectedItemChangedListener() {
            @Override
            public void onChange(int SelectedItemCount) {
                // For ids 9, 13 and 14 the count is worked out by SelectCountThread on
                // executorService, and the OK button stays disabled until that finishes. For other
                // actions the plain count is shown, and OK is enabled only when at least one row
                // is selected.
                if (mSelectedMenuItemID == 9
                        || mSelectedMenuItemID == 13
                        || mSelectedMenuItemID == 14) {
                    mOperationButton.setEnabled(false);
                    executorService.submit(new SelectCountThread());
                } else {
                    mSelectedCount.setText(String.format(mActivityContext.getString(
                            R.string.sp_Number_of_selected_NORMAL), SelectedItemCount));
                    mOperationButton.setEnabled(SelectedItemCount > 0 ? true : false);
                }

                boolean isAllSelected;
                if (SelectedItemCount > 0) {
                    isAllSelected = false;
                    // Select-all is checked only when the selection equals every selectable row
                    // for the adapter's file/folder mode. Example: 5 rows with 2 folders in
                    // file-only mode 3 (set by handleCloudUpload); selecting 3 files matches
                    // getFileCountInCurFolder() of 3, so the box is checked.
                    switch (mAdapter.getFileOrFolderMode()) {
                        case 2:
                            isAllSelected = (SelectedItemCount == mAdapter.getFolderCountInCurFolder());
                            break;

                        case 3:
                            isAllSelected = (SelectedItemCount == mAdapter.getFileCountInCurFolder());
                            break;

                        case 1:
                        default:
                            isAllSelected = (SelectedItemCount == mAdapter.getItemCount());
                            break;
                    }
                } else {
                    isAllSelected = false;
                }
                mSelectAllCheck.setChecked(isAllSelected);
                // In selection mode the location bar counter shows the same selected count.
                if (getViewMode() == 2) {
                    mLocationBarCountTextView.setText(String.format(mActivityContext.getString(
                            R.string.sp_Number_of_selected_NORMAL), SelectedItemCount));
                }
            }
        });

        // The fast scroller is tied to the RecyclerView that the adapter was attached to above.
        mFastScrollView = (FastScroller) v.findViewById(R.id.fast_scroller);
        mFastScrollView.setRecyclerView(mRecyclerView);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, " onDestroyView");
        // Listeners are removed from the adapter and SearchView so callbacks after view
        // destruction don't reach this fragment; a pending loading dialog is also cancelled.
        mAdapter.removeItemClickListener(mItemClickListener);
        mAdapter.removeItemLongClickListener(mItemLongClickListener);
        mAdapter.setOnCreateContextMenuListener(null);
        mAdapter.setOnItemCountChangedListener(null);
        dismissDialog();
        DualWindowListeners.getInstance(mActivityContext).unRegisterForSearchFolderRename(mSearchFolderRenameObserver);
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setOnCloseListener(null);
        }
        super.onDestroyView();
    }

    protected SearchListAdapter getAdapter() {
        return (SearchListAdapter) mAdapter;
    }

    /**
     * Cancel and OK share mItemClickListenerInternal, which handles clicks by view id.
     */
    private void initViews(View v) {
        mCommandButton = (LinearLayout) v.findViewById(R.id.command_layout_sub);

        mCancelButton = (Button) v.findViewById(R.id.cancleBtn);
        mOperationButton = (Button) v.findViewById(R.id.operationBtnAct);
        mCancelButton.setOnClickListener(mItemClickListenerInternal);
        mOperationButton.setOnClickListener(mItemClickListenerInternal);

        initLocationBar(v);
    }

    private void initLocationBar(View view) {
        mLocationTextViewBg = (RelativeLayout) view.findViewById(R.id.textViewBg);
        mLocationView = (LocBarScrollview) view.findViewById(R.id.location_view);
        mLocationBarUpButton = (ImageView) view.findViewById(R.id.upBtn);
        mLocationBarCountTextView = (TextView) view.findViewById(R.id.textView);

        // Fills mLocationList with the breadcrumb entries for the starting target path before the
        // adapter wraps that list.
        StorageUtilApi.getLocationPathStorage(mLocationList,
                0, getTargetPath(), "", getContext(), false);
        mLocationBarAdapter = new LocationBarAdapter(mLocationBarClickListener,
                getContext(), R.layout.location_button, mLocationList);
        mLocationBarUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At a storage root in normal mode the up button opens the navigation drawer
                // instead of moving up.
                if(StorageUtilApi.isRoot(getTargetPath()) && getViewMode() == 1) {
                    mActivityCallBack.drawerOpen();
                } else {
                    // Moves to the parent but never above the DataCenter root: if the parent
                    // equals the root's own parent, the root is used instead. Example: root "/r/s"
                    // and target "/r/s" give parent "/r", which matches the root's parent, so
                    // "/r/s" is reloaded.
                    String upPath = UtilApi.getParentDir(getTargetPath());
                    if (!upPath.equalsIgnoreCase(DataCenter.getDataCenter().getRootPath())) {
                        String rootpath = DataCenter.getDataCenter().getRootPath();

                        // Don't go above the root path
                        if(upPath.equals(UtilApi.getParentDir(rootpath))){
                            upPath = rootpath;
                        }
                    }
                    reload(upPath);
                    // Keeps the tree pane on the folder that reload just selected.
                    mActivityCallBack.toRefreshTreeFragment(getTargetPath());
                }
            }
        });
    }

    /**
     * The location bar is shown only in destination mode (3). At the root the up button is
     * disabled, a selected-file counter replaces it, and OK is disabled until the user opens a
     * folder below the root.
     */
    private void setLocationBarLayout() {
        if (getViewMode() == 3) {
            mLocationTextViewBg.setVisibility(View.VISIBLE);
            mLocationBarAdapter.setNewPath(getTargetPath(), false);
            mLocationView.setAdapter(mLocationBarAdapter);

            boolean locationBarEnable = isLocationBarEnable();
            if (mLocationBarUpButton != null) mLocationBarUpButton.setEnabled(locationBarEnable);
            if (!locationBarEnable) {
                mLocationBarCountTextView.setVisibility(View.VISIBLE);
                if (getViewMode() == 3) {
                    mOperationButton.setEnabled(false);
                    mLocationBarCountTextView.setText(String.format(getString(R.string.sp_Number_of_selected_NORMAL),
                            getAdapter().getSelectedFileAsList().size()));
                }
            } else {
                mLocationBarCountTextView.setVisibility(View.GONE);
            }
        }else{
            mLocationTextViewBg.setVisibility(View.GONE);
        }
    }

    /**
     * True when the target path is not, ignoring case, the DataCenter root; this decides whether
     * the up button is enabled.
     */
    private boolean isLocationBarEnable() {
        return !getTargetPath().equalsIgnoreCase(DataCenter.getDataCenter().getRootPath());
    }

    AbsContentRecyclerAdapter.IOnCreateContextMenuListener
            mOnCreateContextMenuListener = new AbsContentRecyclerAdapter.IOnCreateContextMenuListener() {
        @Override
        public void mOnCreateContextMenuListener(final ContextMenu menu, View v, final FileMetadata selectedFileItem) {
            // The list context menu is built only in normal mode and outside multi-window, where
            // the bubble popup serves instead. The open flag lets the item-count listener close
            // the menu if the list changes.
            if ((selectedFileItem != null && getViewMode() == 1 && !mAdapter.isInMultiWindowMode())) {
                mAdapter.setContextMenuIsOpen(true);
                menu.setHeaderTitle(selectedFileItem.getName());
                for (MenuItem item : getContextMenuList()) {
                    menu.add(Menu.NONE, item.getMenuId(), 0, item.getMenuName());
                }
            } else {
                Log.i(TAG, "selected Item null or mode in multiselect");
            }
        }
    };

    AbsContentRecyclerAdapter.OnItemCountChangedListener
            mListItemCountChangedListener = new AbsContentRecyclerAdapter.OnItemCountChangedListener() {
        @Override
        public void onChange() {
            // Runs whenever the adapter's row count changes: it cancels the pending loading dialog
            // and closes an open context menu so it is not used on a changed list.
            Log.w(TAG, "onChange");
            dismissDialog();
            if (getAdapter() != null && getAdapter().mContextMenuEnabled) {
                ((Activity) mActivityContext).closeContextMenu();
                getAdapter().setContextMenuIsOpen(false);
            }
            // After a change, an empty list shows the "no results" guide (102) instead of the
            // keyword prompt.
            setSearchResultView(102);
        }

        @Override
        public void onInvalidPathChange() {
            Log.i(TAG, "onInvalidPathChange: ");
        }
    };

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The row is found through the position the adapter stored when the context menu opened;
        // if that row is gone, the default handling runs.
        FileMetadata fileItem = mAdapter.getItemAt(mAdapter.getPositionForContextMenu());
        if (fileItem == null) {
            Log.w(TAG, "Can't find FileItem matching to " + item.getTitle());
            return super.onContextItemSelected(item);
        }
        fileItem.setChecked(true);
        for (MenuItem menuItem : getContextMenuList()) {
            if (menuItem.getMenuId() == item.getItemId()) {
                setSelectedMenuItem(menuItem);
                mAdapter.setSelectedFileItemContextMenu(fileItem);
                // Id 9 on a folder does not run at once: isContextShare is set and the count work
                // is sent to SelectCountThread on executorService. Every other matching item runs
                // through handleActionCommand with the long-pressed file as its source.
                if (menuItem.getMenuId() == 9 && fileItem.getIsDir()) {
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

    /**
     * Runs the context command only while the counted amount mLimitSelectCount is within
     * mMaxSelectCount. Example: a max of 100 and a count of 120 show the exceeded toast instead.
     */
    @Override
    public void contextMenuShare() {
        isContextShare = false;

        if(mLimitSelectCount <= mMaxSelectCount) {
            handleActionCommand();
        } else {
            UtilApi.toastMsg(mActivityContext, String.format(mActivityContext
                    .getString(R.string.sp_Selected_Exceeded), mMaxSelectCount));
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean addForMultiWInMode, Configuration configuration) {
        super.onMultiWindowModeChanged(addForMultiWInMode, configuration);
        // The adapter's multi-window flag decides whether long presses use the bubble menu and
        // drag handling, so it is updated before the list is redrawn.
        getAdapter().setIsInMultiWindowMode(addForMultiWInMode);
        if (getViewMode() == 2) {
            handleOperationBtnVisibility();
        }
        // Reapplies the current view style so the layout manager matches the new window size.
        onChangeViewAs(mStyleView);
    }

    /**
     * Enters selection mode (2): the search bar in the action bar is replaced by the multi-select
     * title layout, and its widgets are looked up again because each call inflates them again.
     */
    protected void updateSelectModeActionBar(String actionTitle) {

        // hide actionBar title
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if(ConfigUtil.IS_TABLET){
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mActivityCallBack.drawerLocked();
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.multi_select_title);

        mSelectAllLayout = (LinearLayout) getActivity().findViewById(R.id.Select_all_layout);
        mSelectAllCheck = (CheckBox) getActivity().findViewById(R.id.multi_checkall);
        mSelectAllText = (TextView)getActivity().findViewById(R.id.SelectTitleString);
        mSelectedCount = (TextView)getActivity().findViewById(R.id.SelectedItem);
        mMulitiCheckLayout = (FrameLayout) getActivity().findViewById(R.id.mulit_check_layout);

        mSelectAllText.setOnClickListener(mItemClickListenerInternal);
        mMulitiCheckLayout.setOnClickListener(mItemClickListenerInternal);

        mMulitiCheckLayout.setVisibility(View.VISIBLE);
        mMultiFooterDividerLine.setVisibility(View.VISIBLE);
        mCommandButton.setVisibility(View.VISIBLE);

        // Runs while the selected menu item is already set, because the check for copy/move needs
        // its id.
        handleOperationBtnVisibility();

        mCancelButton.setEnabled(true);
        mOperationButton.setText(actionTitle);

        // Limited actions (ids 9, 13, 14) show the counted amount against the maximum; other
        // actions show how many rows are selected.
        if (mSelectedMenuItemID == 9
                || mSelectedMenuItemID == 13
                || mSelectedMenuItemID == 14) {
            mSelectedCount.setText(String.format(
                    mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                    mLimitSelectCount, mMaxSelectCount));
        } else {
            mSelectedCount.setText(String.format(
                    mActivityContext.getString(R.string.sp_Number_of_selected_NORMAL),
                    getAdapter().getSelectedItemCount()));
        }

        setViewMode(2);
        // Coming back from destination mode, the adapter still points at a storage root, so the
        // search runs again to bring back the results.
        if (mPrevViewMode == 3) {
            mPrevViewMode = 0;
            getSearchFiles();
        }

        // The system context menu is off during selection; handleNormalModeView and
        // handlOperationModeView register it again.
        unregisterForContextMenu(mRecyclerView);
        setLocationBarLayout();
        getActivity().invalidateOptionsMenu();
        updateButtonStatus();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // In destination mode the OK button state is left as setLocationBarLayout and the folder
        // clicks set it.
        if (getViewMode() != 3) {
            updateButtonStatus();
        }

        // The executed-search flag is used once: the next resume skips the search-view focus
        // request and clears the flag, and later resumes request focus again.
        if (mSearchFileExecuated) {
            mSearchFileExecuated = false;
        } else {
            requestSearchViewFocus();
        }

        // If this search belongs to a cloud account that has been removed or hidden, an empty
        // message to the cloud remove handler takes the fragment off that cloud.
        if (getIsCloudFragment()) {
            if (!CloudCenter.getInstance(mActivityContext).isExistCloud(getCloudService())
                    || !CommonUtilApi.showCloudInFileManager(mActivityContext, getCloudService().getAccountId())) {
                Log.i(TAG, "onResume: Removing cloud");
                getCloudRemoveHandler().sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Only a real locale change rebuilds text, layout direction and results; other
        // configuration changes skip this block.
        if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
            mLastLocale = newConfig.locale;
            Log.d(TAG, "Locale has changed:" + mLastLocale);
            int currentLayoutDirection = updateLayoutDirection();
            refreshLayoutDirection(currentLayoutDirection);
            updateUIOnLocaleChange();
            getSearchFiles();
        }
        // The guide text is applied again on every configuration change using the stored
        // mGuideMode.
        setSearchResultText(mGuideMode);
        // In multi-window the view style is applied by onMultiWindowModeChanged instead.
        if (!getAdapter().isInMultiWindowMode()) {
            onChangeViewAs(mStyleView);
        }

        if (mQShareDialog != null && mQShareDialog.isShowing()) {
            mQShareDialog.onConfigurationChanged(newConfig);
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {

        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        super.onPause();
    }

    // This method is called when locale changed
    // When locale has changed layout direction should be changed
    private void refreshLayoutDirection(int layoutDirection) {
        if (mCommandButton != null) {
            mCommandButton.setLayoutDirection(layoutDirection);
        }

        // The breadcrumbs depend on direction, so they are rebuilt in destination mode.
        if (getViewMode() == 3) {
            setLocationBarLayout();
        }
    }

    /**
     * Sets the four filter tile labels again from resources, so they use the new locale after a
     * change.
     */
    private void refreshSearchFilterText() {

        if (mSearchTextDocument != null) {
            mSearchTextDocument.setText(R.string.fm_Docouments);
        }

        if(mSearchTextVideos != null){
            mSearchTextVideos.setText(R.string.fm_videos);
        }

        if(mSearchTextImage != null){
            mSearchTextImage.setText(R.string.fm_Images);
        }

        if(mSearchTextMusic != null){
            mSearchTextMusic.setText(R.string.settings_audio);
        }
    }

    private void updateUIOnLocaleChange() {

        // need to set here to all content change after lang change.
        getAdapter().setLangChanged(true);

        //update overflow menu
        mOverflowMenuItems.clear();
        // The overflow items are created again so they are built under the new configuration.
        constructOverflowMenuList(mOverflowMenuItems);

        // update actionbar menu
        getActivity().invalidateOptionsMenu();

        refreshSearchFilterText();

        if (mSearchView == null) {
            return;
        }

        // Focus is requested 150 ms later, after the action bar has been rebuilt for the new
        // locale.
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
            }
        }, 150);

        setSearchResultText(mGuideMode);
        mSearchView.setQueryHint(getQueryHint());

        //update cancel button
        if (mCancelButton != null) {
            mCancelButton.setText(R.string.sp_Cancel_NORMAL);
        }

        //update select all text
        if (mSelectAllText != null) {
            mSelectAllText.setText(R.string.sp_Select_all_NORMAL);
        }

        //Update mOperationButton
        if (mOperationButton != null && getSelectedMenuItem() != null) {
            if (UtilApi.isMultiSelectAction(getSelectedMenuItem().getMenuId())) {
                mOperationButton.setText(getSelectedMenuItem().getMenuName());
            }
        }

        //Update mSelectedCount
        if (mSelectedCount != null) {
            if (mSelectedMenuItemID == 9
                    || mSelectedMenuItemID == 13
                    || mSelectedMenuItemID == 14) {
                mSelectedCount.setText(String.format(
                        mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxSelectCount));
            } else {
                mSelectedCount.setText(String.format(
                        getString(R.string.sp_Number_of_selected_NORMAL),
                        getAdapter().getSelectedItemCount()));
            }
        }

        //update DestinationMode's actionbar title
        if (getViewMode() == 3) {
            mDestinationTitle.setText(
                    ResourcesUtilApi.getDestinationTitle(getContext(), getSelectedMenuItem().getMenuId()));
            //update OK button text
            if (mOperationButton != null) {
                mOperationButton.setText(getString(R.string.sp_OK_NORMAL));
            }

            mLocationBarCountTextView.setText(String.format(getString(
                    R.string.sp_Number_of_selected_NORMAL), getAdapter().getSelectedFileAsList().size()));

            getAdapter().refresh();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // return true when the back key is handled
        if (keyCode == KeyEvent.KEYCODE_BACK) { // back key
            // A null adapter still consumes the back key so nothing else handles it.
            if (mAdapter == null) {
                Log.i(TAG, "onKeyUp  mAdapter is null");
                return true;
            }
            // In multi-window the first back only closes an open bubble popup.
            if (mAdapter.isInMultiWindowMode() && mBubbleContextManager != null && mBubbleContextManager.isBubblePopUpShowing()) {
                mBubbleContextManager.closeBubblePopUp();
                return true;
            }

            // Back in normal mode leaves the search once; in selection mode it acts like Cancel,
            // and in destination mode Cancel goes back to selection mode.
            switch (getViewMode()) {
                case 1:
                    if (!isBackButtonFirstClick) {
                        isBackButtonFirstClick = true;
                        finishFragmentWithAnimation();
                    }
                    return true;
                default:
                    handleCanclerButton();
                    return true;
            }
        }
        return false ;
    }

    /**
     * Starts the 300 ms fade-out and ends the fragment 150 ms later, partway through that fade.
     */
    protected void finishFragmentWithAnimation(){
        setAnimation(mSearchView, false);
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishFragment();
            }
        }, 150);
    }
    private void finishFragment() {
        Log.i(TAG, "finishFragment: ");
        if(getAdapter() == null){
            Log.i(TAG, "finishFragment: Adapter Null");
            return;
        }
        // A non-empty word or any active filter is cleared first so the adapter's list is reset.
        // mSearchWord must be non-null here because isEmpty is called on it.
        if (!mSearchWord.isEmpty() || getAdapter().IsFilterSelected()) {
            setSearchWord("");
            resetSelectSearchFilter();
            getAdapter().resetList();
        }
        CommonUtilApi.hideKeyBoard((Activity)mActivityContext);
        enableActionBarTitle();
        ((Activity) mActivityContext).onBackPressed();
    }
    /**
     * OK is enabled only when the adapter has at least one selected row.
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
     * Hides every selection-mode widget; the widgets must already have been looked up by
     * updateSelectModeActionBar.
     */
    private void disableMultiSelect() {
        mSelectAllLayout.setVisibility(View.GONE);
        mCommandButton.setVisibility(View.GONE);
        mSelectAllText.setVisibility(View.GONE);
        mSelectedCount.setVisibility(View.GONE);
        mMulitiCheckLayout.setVisibility(View.GONE);

    }

    /**
     * Destination mode gets a title naming the pending action, taken from the selected menu id.
     * Any other mode creates a new SearchView, puts the stored word back and shows the filter bar
     * again.
     */
    private void updateActionBarTitle() {
        View customView = null;
        ActionBar actionBar = ((Activity) getContext()).getActionBar();
        if (actionBar != null) {
            if (getViewMode() == 3) {
                customView = View.inflate(getActivity(), R.layout.action_bar_title_view, null);
                mDestinationTitle = (TextView) customView.findViewById(R.id.title);
                mDestinationTitle.setText(
                        ResourcesUtilApi.getDestinationTitle(mActivityContext, getSelectedMenuItem().getMenuId()));

                if(ConfigUtil.IS_TABLET) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                } else {
                    mActivityCallBack.drawerLocked();
                }

                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(customView);
            } else {
                initActionSearchBar();
                setSearchTextFocus(mSearchWord);
                enableSearchFilterView();
            }
        } else {
            Log.w(TAG, "action bar is null in updateActionBarTitle");
        }
    }

    // Switches back to normal mode, e.g. when cancel is pressed
    private void handleNormalModeView() {
        Log.i(TAG, "handlNormalModeView");
        // Returning to normal mode hides the footer divider that selection mode showed.
        mMultiFooterDividerLine.setVisibility(View.GONE);

        setViewMode(1);
        getAdapter().setFileOrFolderMode(1);
        disableMultiSelect();
        updateActionBarTitle();
        getActivity().invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);

        // A refresh deferred while rows were being selected is applied once normal mode is back.
        if (getAdapter().hasPendingRefresh()) {
            getAdapter().refresh();
        }
    }

    /**
     * In destination mode the command bar stays with an OK button. On phones OK starts disabled,
     * and the folder-click listener enables it once a folder is opened; on tablets it is enabled
     * at once.
     */
    private void updateMultiSelect() {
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

    // Called when the operation button is pressed; copy and move continue to destination mode
    private void handlOperationModeView() {
        Log.i(TAG, "handlOperationModeView");

        // Only ids 4 and 5 need a destination: mode 3 starts at FMSystem's start path on tablets
        // or the DataCenter root on phones, and mPrevViewMode records 3 so Cancel can bring back
        // the results. Every other id goes back to normal mode and runs immediately.
        if (getSelectedMenuItem().getMenuId() == 4
                || getSelectedMenuItem().getMenuId() == 5) {
            setViewMode(3);
            constructDestinationMenuItems();
            setLocationBarLayout();

            mPrevViewMode = getViewMode();

            if(ConfigUtil.IS_TABLET){
                mAdapter.setPath(FMSystem.getStartPath());
            } else {
                mAdapter.setPath(DataCenter.getDataCenter().getRootPath());
            }

            mAdapter.refresh();
        } else {
            setViewMode(1);
            handleActionCommand();
        }

        // Whatever the branch, the adapter lists files and folders again and selection widgets are
        // hidden.
        mAdapter.setFileOrFolderMode(1);
        updateMultiSelect();
        updateActionBarTitle();
        getActivity().invalidateOptionsMenu();
        registerForContextMenu(mRecyclerView);

        // A QShare dialog that is no longer showing is dropped so a later configuration change
        // does not send events to it.
        if (mQShareDialog != null && !mQShareDialog.isShowing()) {
            mQShareDialog = null;
        }
    }

    /**
     * Changes the target path and adapter path together. Destination mode lists the folder
     * directly with refresh, other modes run the search again within that path, and the
     * breadcrumbs are then updated.
     */
    private void reload(String path) {
        setTargetPath(path);
        getAdapter().setPath(path);
        if (getViewMode() == 3) {
            getAdapter().refresh();
        } else {
            getAdapter().loadSearchData();
        }
        setLocationBarLayout();
    }

    @Override
    public void reload() {
        // The adapter's recent-list flag is synced before the current path is searched again.
        getAdapter().setRecentListMode(getRecentListMode());
        reload(getTargetPath());
    }

    protected void handleActionCommand() {

        // Every command gets the selected files as sources and the current target path as
        // destination before it runs.
        getSelectedMenuItem().setSourceFiles(getAdapter().getSelectedFileAsList());
        getAdapter().setPath(getTargetPath());
        getSelectedMenuItem().setDestination((getTargetPath()));

        switch (getSelectedMenuItem().getMenuId()) {
            case 8:
            case 9:
            case 13:
            case 18:
                getSelectedMenuItem().executeMenu();
                break;
            // Id 7 runs with the first selected file's full path as the adapter path, so it needs
            // at least one selected file.
            case 7:
                getAdapter().setPath(getAdapter().getSelectedFileAsList().get(0).getFullPath());
                getSelectedMenuItem().setDestination(getTargetPath());
                getSelectedMenuItem().executeMenu(getAdapter(), this);
                break;
            // Id 15 opens the parent folder of the first selected file in the normal list and
            // returns without running the menu item itself.
            case 15: {
                String parentFilePath = getAdapter().getSelectedFileAsList().get(0).getFullPath();
                parentFilePath = UtilApi.getParentDir(parentFilePath);
                executeViewInFolder(parentFilePath);
                CommonUtilApi.setDrawerMenuSelection(mActivityContext, parentFilePath);
                mActivityCallBack.toRefreshTreeFragment(parentFilePath);
                return;
            }

            default:
                // Remaining ids run through the activity's dialog handler, which shows their
                // progress and result dialogs.
                getSelectedMenuItem().executeMenu(mActivityCallBack.getActivityDialogHandler());
                break;
        }
        return;
    }

    /**
     * Switches from search to the normal list opened at the given folder. The view-in-folder flag,
     * current word and filter array are given to the activity before the switch.
     */
    private void executeViewInFolder(String parentOfPath) {
        setViewInFolder(true);
        enableActionBarTitle();
        disableSearchFilterView();
        CommonUtilApi.hideKeyBoard((Activity) mActivityContext);
        setTargetPath(parentOfPath);

        mActivityCallBack.onViewByFolderEnable(getViewInFolder(), getSearchWord(), mSelectSearchFilter);
        CommonUtilApi.setDrawerMenuSelection(mActivityContext, parentOfPath);
        mActivityCallBack.toRefreshTreeFragment(parentOfPath);
        callNormalListFragment();
    }

    /**
     * The normal content fragment takes the target path first and is then shown through
     * toSwitchORUpdateFragment.
     */
    private void callNormalListFragment() {
        mActivityCallBack.sendSelectedPathToContentFragment(getTargetPath());
        mActivityCallBack.toSwitchORUpdateFragment(false);
    }

    private void handleCanclerButton() {

        // From destination mode, Cancel goes back to selection with the same action;
        // updateSelectModeActionBar then reruns the search because mPrevViewMode is 3. From
        // selection mode it goes back to normal mode and points the drawer and tree at the target
        // path.
        if (getViewMode() == 3) {
            updateSelectModeActionBar(getSelectedMenuItem().getMenuName());
        } else {
            handleNormalModeView();
            CommonUtilApi.setDrawerMenuSelection(mActivityContext, getTargetPath());
            mActivityCallBack.toRefreshTreeFragment(getTargetPath());
        }

        if ((mQShareDialog != null) && !mQShareDialog.isShowing()) {
            mQShareDialog = null;
        }
    }

    /**
     * Shows the list when the adapter has rows, otherwise the empty view with the guide text for
     * the given mode. Nothing happens before the RecyclerView exists.
     */
    private void setSearchResultView(int guideMode) {
        Log.i(TAG, "setSearchResultView");
        if (mRecyclerView == null) {
            Log.w(TAG, "No contents view or recycler view is null.");
            return;
        }

        if (mAdapter.getItemCount() > 0) {
            mNoContentsView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            setSearchResultText(guideMode);
            mNoContentsView.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchResultText(int guideMode) {
        mGuideMode = guideMode;
        Log.i(TAG, "setSearchResultText:guideMode = " + guideMode);
        if (noContentsTextView != null) {
            // Guide 102 shows "no results" in normal mode and the destination guide in mode 3; in
            // selection mode the text is left as it was. Any other guide value shows the keyword
            // prompt.
            if (guideMode == 102) {
                if (getViewMode() == 1) {
                    noContentsTextView.setText(mActivityContext.getString(R.string.sp_No_search_results_NORMAL));
                    noContentsTextView.setTextAppearance(R.style.hig_no_contents_no_icon);
                } else if (getViewMode() == 3) {
                    setGuideInDestinationMode();
                }
            } else {
                noContentsTextView.setText(mActivityContext.getString(R.string.sp_enter_keyword_NORMAL));
                noContentsTextView.setTextAppearance(R.style.hig_no_contents_no_icon);
            }
        }
    }

    /**
     * In destination mode the empty view fills its parent with centered content and uses the "no
     * files" text and its style.
     */
    private void setGuideInDestinationMode() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        noContentsTextView.setTextAppearance(R.style.hig_no_contents);
        noContentsTextView.setText(mActivityContext.getString(R.string.sp_No_files_NORMAL));
        mNoContentsView.setLayoutParams(params);
    }

    /**
     * Puts back the plain app-name title and removes the custom search or selection view from the
     * action bar.
     */
    private void enableActionBarTitle() {
        ActionBar actionBar = ((Activity) mActivityContext).getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.sp_App_name_NORMAL);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            Log.w(TAG, "action bar is null in enableActionBarTitle");
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searching already happens on every text change, so submit is only consumed and does
        // nothing more.
        return true;
    }

    @Override
    public void setVisibleOptionsMenu(boolean visible) {

    }

    @Override
    public boolean onQueryTextChange(String searchText) {
        // The length check passes for any string, so every edit, including clearing the field,
        // stores the word and runs getSearchFiles; an empty word with no filters resets to the
        // keyword prompt.
        if (searchText.length() > -1) {
            mSearchWord = searchText;
            setSearchWord(mSearchWord);
            getSearchFiles();
        }
        return true;
    }

    /**
     * Builds a new SearchView each time it is called and places it as the action bar's custom
     * view, replacing the previous mSearchView.
     */
    private void initActionSearchBar() {
        ActionBar actionBar = getActivity().getActionBar();
        Log.d(TAG, "initActionSearchBar");
        if (actionBar != null) {
            Context ctx = getActivity().getActionBar().getThemedContext();
            mSearchView = new SearchView(ctx);

            // The query field and close button are internal SearchView children found by their
            // platform ids, so their text color and icon can follow the app theme.
            int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = mSearchView.findViewById(id);
            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                mEditText = (EditText) mSearchView.findViewById(searchTextId);
                mEditText.setTextColor(getResources().getColor(R.color.action_bar_title_color));
                mEditText.setPrivateImeOptions(PRIVATE_IME_OPTIONS_NO_EMOJI);
            }

            int id1 = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView cancelIcon = (ImageView) mSearchView.findViewById(id1);
            cancelIcon.setImageResource(R.drawable.ic_clear_meterial);

            if (cancelIcon != null) {
                cancelIcon.getDrawable().setColorFilter(getResources().getColor(R.color.action_bar_title_color), PorterDuff.Mode.SRC_ATOP);
            }
            mSearchView.setQueryHint(getQueryHint());
            // Expanded at once, so the field is open without the user tapping the search icon.
            mSearchView.onActionViewExpanded();
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
            mSearchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            // Done replaces a search action on the keyboard, and the no-fullscreen flag keeps the
            // list visible in landscape.
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            requestSearchViewFocus();
            getSearchViewContainer();
            updateSearchviewMargin();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mSearchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            setAnimation(mSearchView, true);
        }
    }
    /**
     * Depends on SearchView's internal layout: the first child is a LinearLayout and its third
     * child is a LinearLayout. With any other structure the container stays null and
     * updateSearchviewMargin does nothing.
     */
    private void getSearchViewContainer() {

        ViewGroup searchLayout = (ViewGroup) mSearchView.getChildAt(0);
        if(searchLayout != null && searchLayout instanceof LinearLayout) {
            ViewGroup searchContainer = (ViewGroup)searchLayout.getChildAt(2);

            if(searchContainer != null && searchContainer instanceof LinearLayout){
                mSearchViewContainer = (LinearLayout)searchContainer;
            }
        }
    }
    /**
     * Sets the end margin of the internal query container to zero so the field reaches the end of
     * the action bar.
     */
    private void updateSearchviewMargin(){
        if(mSearchViewContainer != null){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mSearchViewContainer.getLayoutParams();
            params.setMarginEnd(0);
            mSearchViewContainer.setLayoutParams(params);
            mSearchViewContainer.setPaddingRelative(mSearchViewContainer.getPaddingLeft(),
                    mSearchViewContainer.getPaddingTop(), mSearchViewContainer.getPaddingRight(), mSearchViewContainer.getPaddingBottom());
        }
    }

    /**
     * Fade-in lasts 600 ms and fade-out 300 ms; finishFragmentWithAnimation ends the fragment 150
     * ms into the fade-out.
     */
    protected void setAnimation(View viewToAnimate, boolean bFadein) {
        AlphaAnimation anim;
        Log.i(TAG, "setAnimation:isFadein" + bFadein);
        if (bFadein) {
            anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(600);
        } else {
            anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);

        }
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(anim);
        // Start the animation

        if (viewToAnimate != null) {
            viewToAnimate.setAnimation(animSet);
            viewToAnimate.startAnimation(animSet);
        }
    }

    private String getQueryHint() {
        return mActivityContext.getString(R.string.sp_Search_file_NORMAL);
    }

    // Search filter views

    private TextView mSearchTextVideos;
    private TextView mSearchTextImage;
    private TextView mSearchTextDocument;
    private TextView mSearchTextMusic;

    private LinearLayout mImagesSearchFilter;
    private LinearLayout mDocumentSearchFilter;
    private LinearLayout mVideosSearchFilter;
    private LinearLayout mMusicSearchFilter;

    private ImageView mDocumentSearchImage;
    private ImageView mImagesSearchImage;
    private ImageView mVideosSearchImage;
    private ImageView mMusicSearchImage;

    // Filter index: 0 for documents, 1 for videos, 2 for images and 3 for music

    // Search filter container view
    private LinearLayout mSearchFilter;

    /**
     * Binds the four filter tiles. If any tile is missing, the method returns before any listeners
     * are set and before the filter bar is shown. A tile click toggles its filter, reruns the
     * search and logs a usage event.
     */
    private void initSearchView(View v) {

        mDrawLine = (LinearLayout) v.findViewById(R.id.drawline_below);
        mDrawLine_up = (LinearLayout) v.findViewById(R.id.drawline_up);
        mSearchFilter = (LinearLayout) v.findViewById(R.id.searchFilter);

        mDocumentSearchFilter = (LinearLayout) v.findViewById(R.id.document_search);
        mVideosSearchFilter = (LinearLayout) v.findViewById(R.id.Videos_search);
        mImagesSearchFilter = (LinearLayout) v.findViewById(R.id.Images_search);
        mMusicSearchFilter = (LinearLayout) v.findViewById(R.id.Music_search);

        mDocumentSearchImage = (ImageView) v.findViewById(R.id.document_search_image);
        mVideosSearchImage = (ImageView) v.findViewById(R.id.Videos_search_image);
        mImagesSearchImage = (ImageView) v.findViewById(R.id.Images_search_image);
        mMusicSearchImage = (ImageView) v.findViewById(R.id.Music_search_image);

        mSearchTextDocument = (TextView) v.findViewById(R.id.search_text_document);
        mSearchTextVideos = (TextView) v.findViewById(R.id.search_text_videos);
        mSearchTextImage = (TextView) v.findViewById(R.id.search_text_image);
        mSearchTextMusic = (TextView) v.findViewById(R.id.search_text_music);

        if (mDocumentSearchFilter == null || mVideosSearchFilter == null || mImagesSearchFilter == null || mMusicSearchFilter == null) {
            return;
        }
        if (mDocumentSearchFilter != null) {
            mDocumentSearchFilter.setOnFocusChangeListener(this);
            mDocumentSearchFilter.setContentDescription(getResources().getString(unSelectedFilters[0]));
            mDocumentSearchFilter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doGetSearchFiles(0);
                    FMUtils.ldbLoginDetails("filemanager_documnet_search", "DOCUMENT_SEARCH", (Activity) mActivityContext);
                }
            });
        }

        if (mVideosSearchFilter != null) {
            mVideosSearchFilter.setOnFocusChangeListener(this);
            mVideosSearchFilter.setContentDescription(getResources().getString(unSelectedFilters[1]));
            mVideosSearchFilter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doGetSearchFiles(1);
                    FMUtils.ldbLoginDetails("filemanager_videos_search", "VIDEOS_SEARCH", (Activity) mActivityContext);
                }
            });
        }

        if (mImagesSearchFilter != null) {
            mImagesSearchFilter.setOnFocusChangeListener(this);
            mImagesSearchFilter.setContentDescription(getResources().getString(unSelectedFilters[2]));
            mImagesSearchFilter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doGetSearchFiles(2);
                    FMUtils.ldbLoginDetails("filemanager_images_search", "IMAGES_SEARCH", (Activity) mActivityContext);
                }
            });
        }

        if (mMusicSearchFilter != null) {
            mMusicSearchFilter.setOnFocusChangeListener(this);
            mMusicSearchFilter.setContentDescription(getResources().getString(unSelectedFilters[3]));
            mMusicSearchFilter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doGetSearchFiles(3);
                    FMUtils.ldbLoginDetails("filemanager_music_search", "MUSIC_SEARCH", (Activity) mActivityContext);

                }
            });
        }

        // When the user comes back from a folder opened out of the search, the earlier word and
        // filters are restored.
        if (mViewInFolder) {
            reUpdatingSearchView();
        }
        enableSearchFilterView();
    }

    /**
     * Puts back the saved query and filter tiles, runs the search, then clears the zip or
     * view-in-folder return flag and reports the cleared state to the activity.
     */
    private void reUpdatingSearchView(){

        if(mSearchWord != null){
            setSearchTextFocus(mSearchWord);
        }

        // During this restore updateSelectedFilter always selects, so tiles saved as selected are
        // not toggled off again.
        for(int i = 0; i < mSelectSearchFilter.length; i++){
            if(mSelectSearchFilter[i]){
                updateSearchFilter(i);
            }
        }
        getSearchFiles();
        if(mIsZipFromSearch == true){
            setZipFromSearch(false);
            mActivityCallBack.setZipRelatedSettings(getZipFromSearch(), "",mSelectSearchFilter);
        }else{
            CommonUtilApi.hideKeyBoard((Activity)mActivityContext);
            setViewInFolder(false);
            mActivityCallBack.onViewByFolderEnable(getViewInFolder(), "", mSelectSearchFilter);
        }
    }

    /**
     * Setting the query text also reaches onQueryTextChange through the SearchView's text watcher,
     * which stores the word and searches.
     */
    private void setSearchTextFocus(String searchText){
        mSearchView.requestFocus();
        mSearchView.setIconified(false);
        mSearchView.setQuery(searchText, false);
    }

    protected void doGetSearchFiles(int filterType) {
        updateSearchFilter(filterType);
        getSearchFiles();
    }

    /**
     * Index 0 is documents, 1 videos, 2 images, 3 audio; any other value changes nothing.
     */
    protected void updateSearchFilter(int filterType){
        switch (filterType) {
            case 0:
                updateSelectedFilter(filterType, mDocumentSearchImage, mSearchTextDocument, mDocumentSearchFilter);
                break;
            case 1:
                updateSelectedFilter(filterType, mVideosSearchImage, mSearchTextVideos, mVideosSearchFilter);
                break;
            case 2:
                updateSelectedFilter(filterType, mImagesSearchImage, mSearchTextImage, mImagesSearchFilter);
                break;
            case 3:
                updateSelectedFilter(filterType, mMusicSearchImage, mSearchTextMusic, mMusicSearchFilter);
                break;
        }
    }
    /**
     * Toggles one filter and its tile appearance; while a view-in-folder or zip return is being
     * restored, the filter is always set to selected.
     */
    private void updateSelectedFilter(int filter, ImageView Image, TextView textView, LinearLayout filterArea) {
        if (getViewInFolder() || mIsZipFromSearch) {
            enableSearchFilterProperties(filter, Image, textView, filterArea);
        } else {
            if (mSelectSearchFilter[filter]) {
                mSelectSearchFilter[filter] = false;
                Image.setColorFilter(FMUtils.getThemeColor(mActivityContext, android.R.attr.textColorPrimary));
                Image.setAlpha(0.7f);
                filterArea.setContentDescription(getResources().getString(unSelectedFilters[filter]));
                textView.setTextAppearance(R.style.search_filter_name);
            } else {
                enableSearchFilterProperties(filter, Image, textView, filterArea);
            }
        }
    }

    /**
     * Marks the filter selected and gives the tile the accent color, full opacity, the selected
     * text style and the selected description.
     */
    private void enableSearchFilterProperties(int filter, ImageView Image, TextView textView, LinearLayout filterArea) {
        mSelectSearchFilter[filter] = true;
        Image.setColorFilter(mActivityContext.getColor(R.color.app_accent_color));
        filterArea.setContentDescription(getResources().getString(selectedFilters[filter]));
        Image.setAlpha(1f);
        textView.setTextAppearance(R.style.select_search_filter_name);
    }

    /**
     * Clears all four filters and their tile styling; the fixed loop needs mSelectSearchFilter to
     * hold at least four entries.
     */
    protected void resetSelectSearchFilter() {
        for (int i = 0; i < 4; i++) {
            mSelectSearchFilter[i] = false;
        }

        mDocumentSearchImage.setColorFilter(FMUtils.getThemeColor(mActivityContext, android.R.attr.textColorPrimary));
        mVideosSearchImage.setColorFilter(FMUtils.getThemeColor(mActivityContext, android.R.attr.textColorPrimary));
        mImagesSearchImage.setColorFilter(FMUtils.getThemeColor(mActivityContext, android.R.attr.textColorPrimary));
        mMusicSearchImage.setColorFilter(FMUtils.getThemeColor(mActivityContext, android.R.attr.textColorPrimary));

        mDocumentSearchImage.setAlpha(0.7f);
        mVideosSearchImage.setAlpha(0.7f);
        mImagesSearchImage.setAlpha(0.7f);
        mMusicSearchImage.setAlpha(0.7f);

        mSearchTextDocument.setTextAppearance(R.style.search_filter_name);
        mSearchTextVideos.setTextAppearance(R.style.search_filter_name);
        mSearchTextImage.setTextAppearance(R.style.search_filter_name);
        mSearchTextMusic.setTextAppearance(R.style.search_filter_name);
    }

    @Override
    public void onFocusChange(View focusedView, boolean gainFocus) {
        // Draws a focus highlight behind the tile with keyboard focus, based on the view's current
        // hasFocus() rather than the gainFocus argument.
        switch (focusedView.getId()) {
            case R.id.document_search:
                if (focusedView.hasFocus()) {
                    mDocumentSearchFilter.setBackgroundColor(mActivityContext.getColor(R.color.focused_color));
                } else {
                    mDocumentSearchFilter.setBackgroundColor(mActivityContext.getColor(android.R.color.transparent));
                }
                break;
            case R.id.Videos_search:
                if (focusedView.hasFocus()) {
                    mVideosSearchFilter.setBackgroundColor(mActivityContext.getColor(R.color.focused_color));
                } else {
                    mVideosSearchFilter.setBackgroundColor(mActivityContext.getColor(android.R.color.transparent));
                }
                break;
            case R.id.Images_search:
                if (focusedView.hasFocus()) {
                    mImagesSearchFilter.setBackgroundColor(mActivityContext.getColor(R.color.focused_color));
                } else {
                    mImagesSearchFilter.setBackgroundColor(mActivityContext.getColor(android.R.color.transparent));
                }
                break;
            case R.id.Music_search:
                if (focusedView.hasFocus()) {
                    mMusicSearchFilter.setBackgroundColor(mActivityContext.getColor(R.color.focused_color));
                } else {
                    mMusicSearchFilter.setBackgroundColor(mActivityContext.getColor(android.R.color.transparent));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Divider lines above and below the filter bar, shown and hidden together with it.
     */
    private LinearLayout mDrawLine;
    private LinearLayout mDrawLine_up;

    /**
     * With no filters an empty word clears the list and shows the keyword prompt, while any other
     * word, including null, searches all files. With a filter selected the array is passed on and
     * the search is limited to those types, even when the word is empty.
     */
    protected void getSearchFiles() {
        if (!getAdapter().IsFilterSelected()) {
            if (mSearchWord != null && mSearchWord.isEmpty()) {
                getAdapter().resetList();
                setSearchResultView(101);

            } else {
                getAdapter().setAllFiles(true);
                reload();
            }
        } else {
            getAdapter().setSearchFilter(mSelectSearchFilter);
            getAdapter().setAllFiles(false);
            reload();
        }
    }

    private void enableSearchFilterView() {
        mSearchFilter.setVisibility(View.VISIBLE);
        mDrawLine.setVisibility(View.VISIBLE);
        mDrawLine_up.setVisibility(View.VISIBLE);
    }

    protected void disableSearchFilterView() {
        mSearchFilter.setVisibility(View.GONE);
        mDrawLine.setVisibility(View.GONE);
        mDrawLine_up.setVisibility(View.GONE);
    }


    @Override
    public void setBackToNormalMode() {
        handleNormalModeView();
    }

    /**
     * Style changes are reported to the activity before the list is redrawn; picking the current
     * style does nothing.
     */
    @Override
    public void onViewStyleChanged(int viewAs) {
        if(mStyleView != viewAs){
            mActivityCallBack.onViewAsChange(viewAs);
            setViewStyle(viewAs);
            onChangeViewAs(viewAs);
        }
    }

    @Override
    public void onSortChanged(int sortType) {
        // A new sort order is reported to the activity and the search runs again; picking the
        // current order does nothing.
        if(mSortMode != sortType){
            mActivityCallBack.onSortChange(sortType);
            setSortMode(sortType);
            getSearchFiles();
        }
    }

    @Override
    public void onNewFolderCreated() {
        // Refresh Tree View
        mActivityCallBack.toRefreshTreeFragment(getTargetPath());
        if(ConfigUtil.IS_TABLET) {
            MsgProvider.getMsgProvider().sendUpdateTreeViewAfterActionFinished(null, getTargetPath());
        }
    }

    @Override
    public void onRenamed(boolean flag) {
        // A successful rename refreshes the tree and calls the shared rename listeners, which
        // include this fragment's observer and reruns the search; a failed rename just reloads.
        if (flag) {
            mActivityCallBack.toRefreshTreeFragment(getTargetPath());
            DualWindowListeners.getInstance(mActivityContext).callSearchFolderRenameRefresh();
            if (ConfigUtil.IS_TABLET) {
                MsgProvider.getMsgProvider().sendUpdateTreeViewAfterActionFinished(null, getTargetPath());
            }
        } else {
            reload();
        }

    }

    /**
     * Upload needs at least one file in the results: the adapter switches to file-only mode 3 and
     * selection mode opens with the upload label. With no files only a toast appears. Either way
     * the menu event is consumed.
     */
    private boolean handleCloudUpload(MenuItem menu) {
        if (getAdapter().getFileCountInCurFolder() != 0) {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_Only_file_uploaded));
            getAdapter().setFileOrFolderMode(3);
            disableSearchFilterView();
            setSelectedMenuItem(menu);
            updateSelectModeActionBar(mActivityContext.getString(R.string.sp_Upload_NORMAL));
        } else {
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_No_files_to_manage_NORMAL));
        }
        return true;
    }

    @Override
    protected void setSearchType(int searchType) {
        super.setSearchType(searchType);
    }

    /**
     * Cancels a loading dialog still waiting on the handler and hides any circle dialog already
     * shown.
     */
    private void dismissDialog() {
        if (mActivityCallBack.getActivityDialogHandler() != null) {
            mActivityCallBack.getActivityDialogHandler().removeCallbacks(mShowLoadingDialog);
        }
        MsgProvider.getMsgProvider().hideCircleDialogMsg();
    }

    /**
     * The OK button is hidden only for a copy/move action while the adapter is in multi-window,
     * the system reports multi-window and this app occupies both windows; in every other case a
     * hidden button is shown again.
     */
    private void handleOperationBtnVisibility() {
        if (mOperationButton != null) {
            if (getAdapter().isInMultiWindowMode()) {
                if (DualWindowUtilApi.isCopyMoveAction(getSelectedMenuItem().getMenuId())) {
                    if (FMSystem.isInMultiWindow()) {
                        if (DualWindowUtilApi.isFMInDualWindow(getActivity()))
                            mOperationButton.setVisibility(View.GONE);
                        else
                            mOperationButton.setVisibility(View.VISIBLE);
                    } else
                        mOperationButton.setVisibility(View.VISIBLE);
                } else {
                    if (mOperationButton.getVisibility() == View.GONE)
                        mOperationButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (mOperationButton.getVisibility() == View.GONE)
                    mOperationButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void putArguments(Bundle args) {
        // Called when the user comes back from a zip opened from search: the word comes from the
        // given bundle, while the filter array is read again from the fragment's own arguments
        // before the view is restored.
        Boolean bZipFromSearch = args.getBoolean("zip_from_search");
        Log.i(TAG, " putArguments zipfromsearch = " + bZipFromSearch);
        setZipFromSearch(bZipFromSearch);
        if (bZipFromSearch) {
            CommonUtilApi.hideKeyBoard((Activity)mActivityContext);
            mSearchWord = args.getString("search_word");
            Log.i(TAG, " putArguments mSearchWord= " + mSearchWord);
            setSearchWord(mSearchWord);
            mSelectSearchFilter = getArguments().getBooleanArray("search_filter");
            reUpdatingSearchView();
        }
    }

    /**
     * Posted so focus is requested after the SearchView is attached and laid out; with TalkBack
     * on, a focus event is also announced.
     */
    private void requestSearchViewFocus() {
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
                if (UtilApi.isTalkBackEnabled(mActivityContext)) {
                    mSearchView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        });
    }

    /**
     * Tracks drags that start from a long press. Phones outside multi-window and selection mode
     * consume drag events without acting on them.
     */
    class OnItemDragListener implements View.OnDragListener {
        private float mFirstDragXPos = 0;
        private float mFirstDragYPos = 0;
        private boolean mIsFirstDrag = true;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (!ConfigUtil.IS_TABLET && !getAdapter().isInMultiWindowMode()) {
                return true;
            }
            if (getViewMode() == 2) {
                return true;
            }
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_ENDED");
                    mIsItemDragged = false;
                    if (mBubbleContextManager != null) {
                        mBubbleContextManager.setIsItemDragged(mIsItemDragged);
                    }
                    mIsFirstDrag = true;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_LOCATION");
                    if (mIsItemDragged) {
                        handleWhenDragItemOnLocation(event, v);
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_EXITED");
                    if (mBubbleContextManager != null) {
                        mBubbleContextManager.closeBubblePopUp();
                    }

                    // When a drag leaves the list on a tablet, a new copy item becomes the
                    // selected action and the tree pane is told about it, so a drop there is
                    // treated as a copy.
                    if (ConfigUtil.IS_TABLET && getViewMode() != 2) {
                        MenuItem copyMenuItem = new MenuItemCopy(getContext(), MenuItem.TYPE.ACTION_ITEM);
                        setSelectedMenuItem(copyMenuItem);
                        mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(), copyMenuItem.getMenuId());
                    }

                    break;

            }
            return true;
        }

        /**
         * The first location event records the start point; later events close the bubble once the
         * pointer has moved more than 3 pixels. Example: start (10,10), now (12,13): sqrt(4+9) is
         * about 3.61, so the popup closes. mIsFirstDrag becomes true again only on
         * ACTION_DRAG_ENDED.
         */
        private void handleWhenDragItemOnLocation(DragEvent event, View v) {
            if (mIsFirstDrag) {
                mFirstDragXPos = event.getX();
                mFirstDragYPos = event.getY();
                mIsFirstDrag = false;
                Log.i(TAG, "first drag -------> mFirstDragXPos " + mFirstDragXPos + ",  mFirstDragYPos " + mFirstDragYPos);
            } else {
                Log.i(TAG, "after drag -------> getX " + event.getX() + ", getY " + event.getY());
                float distance = (float) Math.sqrt(((mFirstDragXPos - event.getX()) * (mFirstDragXPos - event.getX())) + ((mFirstDragYPos - event.getY()) * (mFirstDragYPos - event.getY())));
                if (distance > 3) {
                    Log.i(TAG, "correct end");
                    if (mBubbleContextManager != null) {
                        mBubbleContextManager.closeBubblePopUp();
                    }
                    mIsFirstDrag = false;
                }
            }
        }
    }

    @Override
    protected void constructDestinationMenuItems() {
        // Destination mode offers a single New Folder action.
        mDestinatioMenuItems.clear();
        MenuItem menu = new MenuItemNewFolder(getContext(), MenuItem.TYPE.ACTION_ITEM);
        menu.setFragment(this);
        mDestinatioMenuItems.add(menu);
    }

    @Override
    protected void constructContextMenuItems(FileMetadata SelectedItem) {
        mContextMenuItems.clear();
        MenuItem deleteMenu = new MenuItemDelete(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem viewInfolder = new MenuItemViewInFolder(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem addtoHomeSreen = new MenuItemAddToHomeScreen(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem renameMenu = new MenuItemRename(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem detailMenu = new MenuItemDetail(getContext(), MenuItem.TYPE.CONTEXT);
        MenuItem shareMenu = new MenuItemShare(getContext(), MenuItem.TYPE.CONTEXT);

        deleteMenu.setFragment(this);
        viewInfolder.setFragment(this);
        addtoHomeSreen.setFragment(this);
        renameMenu.setFragment(this);
        detailMenu.setFragment(this);
        shareMenu.setFragment(this);

        // Protected files get no share, view-in-folder, add-to-home or rename entries. Example: a
        // protected compressed file gives delete, extract, detail. Recent-list mode also drops
        // view-in-folder.
        boolean isLockedFile = CommonUtilApi.isProtectedFile(mActivityContext, SelectedItem.isDRMFile(),
                SelectedItem.getFullPath(), SelectedItem.getName());

        mContextMenuItems.add(deleteMenu);
        if (!isLockedFile) {
            mContextMenuItems.add(shareMenu);
            if(!getRecentListMode()) {
                mContextMenuItems.add(viewInfolder);
            }
            mContextMenuItems.add(addtoHomeSreen);
        }
        if(SelectedItem.isCompressedFile()) {
            MenuItem extractMenu = new MenuItemExtract(getContext(), MenuItem.TYPE.CONTEXT);
            extractMenu.setFragment(this);
            mContextMenuItems.add(extractMenu);
        }
        if (!isLockedFile) mContextMenuItems.add(renameMenu);
        mContextMenuItems.add(detailMenu);
        // Items for system folders drop delete, rename and share, whatever else applied.
        if (StorageUtilApi.isSystemFolder((Activity)mActivityContext, SelectedItem.getFullPath())) {
            mContextMenuItems.remove(deleteMenu);
            mContextMenuItems.remove(renameMenu);
            mContextMenuItems.remove(shareMenu);
        }
    }

    @Override
    public void OnBubbleItemClicked(MenuItem item) {
        if(ConfigUtil.IS_TABLET) {
            if (updateActionInTreeFragment(item)) {
                mActivityCallBack.setViewModeAndActionInTreeFragment(getViewMode(), item.getMenuId());
            }
        }
        setSelectedMenuItem(item);
        // Id 9 on a folder is counted on executorService first, like in onContextItemSelected;
        // other bubble items run at once on the current selection, which must not be empty.
        if (item.getMenuId() == 9 && getAdapter().getSelectedFileAsList().get(0).getIsDir()) {
            getAdapter().getSelectedFileAsList().get(0).setChecked(true);
            isContextShare = true;
            executorService.submit(new SelectCountThread());
        } else {
            handleActionCommand();
        }
    }

    private AbsContentRecyclerAdapter.IOnItemClickListener mItemClickListener = new AbsContentRecyclerAdapter.IOnItemClickListener() {

        @Override
        public void onItemClickListener(View view, FileMetadata SelectedItem) {
            String selectedFilePath = SelectedItem.getFullPath();
            // A folder click posts the loading dialog one second later, except for hidden folders
            // in normal mode. In normal mode a visible folder opens in the normal list. In
            // destination mode the folder becomes the target, and on phones this enables OK. In
            // every mode the drawer and tree follow the folder.
            if (SelectedItem.getIsDir()) {

                if (mShowLoadingDialog != null && mActivityCallBack.getActivityDialogHandler() != null
                        && !(getViewMode() == 1 && UtilApi.isHiddenFile(selectedFilePath))) {
                    mActivityCallBack.getActivityDialogHandler().postDelayed(mShowLoadingDialog, 1000);
                }
                if (getViewMode() == 1 && !UtilApi.isHiddenFile(selectedFilePath)) {
                    CommonUtilApi.incrementFolderCount(selectedFilePath, getActivity());
                    executeViewInFolder(selectedFilePath);

                } else if (getViewMode() == 3) {
                    if (!ConfigUtil.IS_TABLET) {
                        mOperationButton.setEnabled(true);
                    }
                    reload(selectedFilePath);
                }

                CommonUtilApi.setDrawerMenuSelection(mActivityContext, selectedFilePath);
                mActivityCallBack.toRefreshTreeFragment(selectedFilePath);
            } else if (getViewMode() == 3) {// copy/move only for folder.
                return;
            } else {

                // A local archive opens as content fragment type 3 and records the zip-from-search
                // state with the current word and filters, which putArguments uses later to
                // restore the search; other files are opened directly.
                if (SelectedItem.isCompressedFile() && !SelectedItem.getIsCloudFile()) {
                    CommonUtilApi.hideKeyBoard((Activity)mActivityContext);
                    mActivityCallBack.sendSelectedPathToContentFragment(SelectedItem.getFullPath());
                    setRunningActivityIsZip(false);
                    setZipFromSearch(true);
                    mActivityCallBack.setZipRelatedSettings(getZipFromSearch(), getSearchWord(),mSelectSearchFilter);
                    mActivityCallBack.setContentFragmentType(3);
                } else {
                    executeFile(SelectedItem);
                }
            }
        }
    };

    private AbsContentRecyclerAdapter.IOnItemLongClickListener mItemLongClickListener = new AbsContentRecyclerAdapter.IOnItemLongClickListener() {
        @Override
        public boolean onItemLongClickListener(View view, FileMetadata SelectedItem, float x, float y) {
            // Context items are built on every long press; on phones outside multi-window, false
            // is returned so the registered system context menu opens with them.
            CommonUtilApi.hideKeyBoard((Activity)mActivityContext);
            constructContextMenuItems(SelectedItem);
            if (!ConfigUtil.IS_TABLET && !getAdapter().isInMultiWindowMode()) {
                return false;
            }
            mIsItemDragged = true;

            if (getViewMode() == 1) {
                // Set selected file item for ContextMenu
                mAdapter.setSelectedFileItemContextMenu(SelectedItem);
                if(mBubbleContextManager != null) {
                    mBubbleContextManager.setIsItemDragged(mIsItemDragged);
                    mBubbleContextManager.prepareBubleContextPopup(view, getContextMenuList());
                }

                // Search type 1 stops after the bubble is prepared and starts no drag.
                if (getSearchType() == 1) {
                    return true;
                }
                return mItemLongTouch.onItemTouch(view, SelectedItem, x, y, getViewMode(), 0, null, mAdapter.isGridView());
            } else if (getViewMode() == 2) {
                if (getSearchType() == 1) {
                    return true;
                }
                // In selection mode the current selection is stored as a list and passed with the
                // action id, so all selected rows take part in the touch handling.
                mAdapter.setSelectedFileAsList();
                boolean ret = mItemLongTouch.onItemTouch(view, SelectedItem, x, y, getViewMode(),
                        getSelectedMenuItem().getMenuId(), mAdapter.getSelectedFileAsList(),
                        mAdapter.isGridView());
                return ret;
            }
            return true;
        }
    };

    /**
     * Posted through the activity's dialog handler with a delay, so the loading dialog shows only
     * when opening a folder takes longer than that delay.
     */
    class ShowLoadingDialog implements Runnable {
        @Override
        public void run() {
            MsgProvider.getMsgProvider().showLoadingDialogMsg(mActivityContext.getString(R.string.sp_Loading_NORMAL), false);
        }
    }

    private LocBarItemClickListener mLocationBarClickListener = new LocBarItemClickListener() {
        @Override
        public void onLocBarItemClick(LocBarMetaData locBarMetaData) {
            if (locBarMetaData == null) {
                Log.w(TAG, "Location metadata is null in onLocationBarClickListener");
            } else {
                // Tapping a breadcrumb loads that folder and moves the tree pane to it; a null
                // entry is only logged.
                reload(locBarMetaData.getButtonFullPath());
                mActivityCallBack.toRefreshTreeFragment(getTargetPath());
            }
        }
    };

    View.OnClickListener mItemClickListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mulit_check_layout: // handle for select all check box
                case R.id.SelectTitleString: // handle for select all text
                {
                    // Select-all sets every row to the opposite of the box's current state, so it
                    // toggles between all and none.
                    mAdapter.setCheckSelectAll(!(mSelectAllCheck.isChecked()));
                    break;
                }
                case R.id.cancleBtn:
                    handleCanclerButton();
                    break;
                case R.id.operationBtnAct: // OK
                    // In destination mode OK runs the command into the current folder, restores
                    // the normal title and moves to the normal list at that folder.
                    if (getViewMode() == 3) {
                        handleActionCommand();
                        enableActionBarTitle();
                        callNormalListFragment();
                    } else {
                        if (getViewMode() == 2) {
                            mAdapter.setSelectedFileAsList();
                        }
                        // Limited actions (ids 9, 13, 14) go on only while the counted amount is
                        // within the maximum; other actions always go on.
                        if (mSelectedMenuItemID != 9
                                && mSelectedMenuItemID != 13
                                && mSelectedMenuItemID != 14) {
                            handlOperationModeView();
                        } else if (mLimitSelectCount <= mMaxSelectCount) {
                            handlOperationModeView();
                        } else {
                            UtilApi.toastMsg(mActivityContext, String.format(mActivityContext
                                    .getString(R.string.sp_Selected_Exceeded), mMaxSelectCount));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
