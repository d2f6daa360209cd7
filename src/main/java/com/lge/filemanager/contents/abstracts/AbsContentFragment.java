/*
 * Abstract base for the app's file-list screens: it owns a RecyclerView and its adapter, builds
 * the options menu from lists that subclasses fill, and keeps view style, sort mode and hidden
 * mode in step with the adapter and shared preferences. It also opens files through view intents,
 * with a separate DRM branch, and holds cloud, zip and download state that subclasses set and
 * read. Selection counts are computed on a worker thread that posts to a main-thread handler,
 * which shows a delayed loading dialog and updates the selection label. Order matters: onAttach
 * stores the context and callback, onCreate uses them to build the menu lists, and
 * mRecyclerView/mAdapter must be set before configuration changes, destruction or the setters that
 * touch the adapter run.
 */
package com.lge.filemanager.contents.abstracts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TopButtonLayout;

import com.lge.display.DisplayManagerHelper;
import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.DrmProcess;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.UnLockDrm;
import com.lge.filemanager.cloud.CloudResultListener;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.GridSpacingItemDecor;
import com.lge.filemanager.common.IDragAcceptedListener;
import com.lge.filemanager.common.ITreeViewUpdateListener;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.RollableConfig;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.customview.NotchPadding;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;
import com.lge.lgdrm.DrmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply the menu contents, reload, key handling and options-menu visibility; most
 * state lives in protected fields they share with this class.
 */
public abstract class AbsContentFragment extends Fragment {
    /********************************************************
     * Variables Block
     ********************************************************/

    private final String TAG = AbsContentFragment.class.getSimpleName();

    /**
     * Replaced by a new instance each time grid layout is applied; the span lookup created in
     * setGridLayoutManager reads its span count back from this field.
     */
    public GridLayoutManager mGridLayoutManager;
    /**
     * The spacing decoration currently attached to the RecyclerView, kept so removeGridSpacing can
     * detach it before another is added; without that, grid spacing would accumulate on each
     * layout switch.
     */
    private GridSpacingItemDecor mGridSpacingItemDecor = null;
    protected Context mActivityContext; // context of the attached activity
    protected RecyclerView mRecyclerView;// view where content are shown
    protected AbsContentRecyclerAdapter mAdapter;
    protected FastScroller mFastScrollView;
    protected boolean isQslideEnabled = false;
    protected boolean isPickerEnabled = false;
    /**
     * When this equals 3, target-path get/set calls redirect to mDestinationPath; it also decides
     * the top button's bottom padding in setViewMode.
     */
    private int mViewMode;// select multi select etc
    private int mSearchType = 0;
    private String mZipFileName = null;// to store the file name used in Extract
    protected String mTargetPath;
    /**
     * Reset to a start or root path by setViewMode whenever the mode is not 3.
     */
    protected String mDestinationPath;
    protected boolean[] mSelectSearchFilter = new boolean[4];
    private WindowManager mWindowManager;
    /**
     * Refreshed in onCreate and on every configuration change; a value other than
     * Display.DEFAULT_DISPLAY makes the selected action receive onDisplayChangeToCover instead of
     * onConfigurationChanged.
     */
    private int mCurrentDisplayId;

    protected Locale mLastLocale = null;
    /**
     * Boxed so null means onCreate has not recorded a baseline yet; onConfigurationChanged
     * compares it against the new font scale.
     */
    private Float mFontScale = null;
    protected IFragmentMessagesToActivity mActivityCallBack;

    protected boolean runningActivityIsZip;
    protected boolean mIsZipFromSearch = false;

    protected Button mOperationButton = null;
    protected Button mCancelButton = null;
    protected TextView mSelectedCount = null;
    /**
     * Type 1 together with recent-list mode selects the smaller maximum (mMaxRecentSelectCount) in
     * the selection label.
     */
    private int mFragmentType = 1;
    private MenuItem mSelectedMenuItem;
    /**
     * Stays -1 until setSelectedMenuItem runs, and keeps its last value after onDestroyView clears
     * mSelectedMenuItem; SelectCountThread tests it against 9 and setViewMode forwards it to the
     * tree fragment.
     */
    protected int mSelectedMenuItemID = -1;

    /**
     * Style 1 selects a LinearLayoutManager in initLayoutManager; any other value selects the
     * grid.
     */
    protected int mStyleView = 1;
    protected int mSortMode = 2;
    /**
     * Mode 0 makes getTotalFilesCount skip names starting with a dot.
     */
    protected int mHiddenMode = 0;
    protected boolean mRecentListModeEnable = false;
    protected LayoutInflater mInflater = null;
    protected String mSearchWord = "";
    protected boolean mViewInFolder = false;
    /**
     * The four menu lists stay null until onCreate allocates them.
     */
    protected ArrayList<MenuItem> mOverflowMenuItems;
    protected ArrayList<MenuItem> mActionMenuItems;
    protected ArrayList<MenuItem> mContextMenuItems;
    protected ArrayList<MenuItem> mDestinatioMenuItems;
    protected boolean mSearchDrag = false;
    /**
     * Set to true each time executeFile hands an intent to startActivity.
     */
    protected boolean mSearchFileExecuated = false;
    protected BubbleContextManager mBubbleContextManager = new BubbleContextManager();
    /**
     * Last seen orientation, -1 before onCreate; onConfigurationChanged dismisses the current
     * dialog only when the orientation has not changed.
     */
    protected int mOrientationChange = -1;
    protected TopButtonLayout mTopButton;
    protected boolean mIsDownload = false;

    /********************************************************
     * Polymorphic Methods
     ********************************************************/
    protected abstract void constructActionMenuList(ArrayList<MenuItem> actionMenuList);

    protected abstract void constructOverflowMenuList(ArrayList<MenuItem> overflowMenuList);

    protected abstract void constructContextMenuItems(FileMetadata mFileItem);

    /**
     * Default does nothing; getOptionMenuItem still searches mDestinatioMenuItems, which stays
     * empty unless a subclass fills it.
     */
    protected void constructDestinationMenuItems() {
        ;
    }

    public abstract void reload();

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public abstract void setVisibleOptionsMenu(boolean flag);

    public void initCloud() {
    }

    public void processMediaEvents() {
    }

    public void handleQuickShareAfterPermissionGrant() {
    }

    public void setBackToNormalMode() {
    }

    /**
     * Called from mSelectItemHandler after a background count finishes while isContextShare is set
     * and the view mode is not 2.
     */
    protected void contextMenuShare() {
    }

    /********************************************************
     * Life Cycle Methods
     ********************************************************/
    @Override
    public void onAttach(Context activity) {
        // Both fields are assigned only after the cast succeeds, so if the host activity does not
        // implement IFragmentMessagesToActivity both remain null and the error is only logged.
        Log.i(TAG, "onAttach: " + mFragmentType);
        super.onAttach(activity);
        try {
            mActivityCallBack = (IFragmentMessagesToActivity) activity;
            mActivityContext = activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException" + ":" + e.toString());
        }

    }

    @Override
	public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the font scale and orientation as baselines that onConfigurationChanged compares
        // against.
        mFontScale = mActivityContext.getResources().getConfiguration().fontScale;
        mOrientationChange = mActivityContext.getResources().getConfiguration().orientation;
        mOverflowMenuItems = new ArrayList<>();
        mActionMenuItems = new ArrayList<>();
        mContextMenuItems = new ArrayList<>();
        mDestinatioMenuItems = new ArrayList<>();
        // Its non-null value is what isCoverDisplayEnabled checks before asking about the cover
        // display.
        mDisplayManagerHelper = new DisplayManagerHelper(mActivityContext);
        // Lists are allocated first and then passed to the subclass, so subclass builders always
        // receive empty, non-null lists before any view exists.
        constructActionMenuList(mActionMenuItems);
        constructOverflowMenuList(mOverflowMenuItems);
        mWindowManager = (WindowManager) mActivityContext.getSystemService(Context.WINDOW_SERVICE);
        mCurrentDisplayId = mWindowManager.getDefaultDisplay().getDisplayId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mWindowManager != null) {
            // Re-read here because a configuration change can move the window to another display,
            // such as a cover screen.
            mCurrentDisplayId = mWindowManager.getDefaultDisplay().getDisplayId();
            Log.i(TAG, "onConfigurationChanged displayID = " + mCurrentDisplayId);
        }
        setDualWindowIconVisibility();
        setNotchPaddingForFragmentView(getView());
        // The dialog is dismissed only outside multi-window and when orientation is unchanged; for
        // example portrait to landscape keeps it open. On rollable devices it is also kept while
        // the panel is moving or collapsed.
        if (!mAdapter.isInMultiWindowMode()
                && (mOrientationChange == newConfig.orientation)) {
            if (RollableConfig.isRollableDevice()) {
                if (!RollableConfig.isDisplayPanelPositionMoving()
                    && !RollableConfig.isCollapsed()) {
                    Log.d(TAG, "Dismissing the alert dialog");
                    DialogFactory.getDialogFactory().dismissCurDialog();
                }
            } else {
                Log.d(TAG, "Dismissing the alert dialog");
                DialogFactory.getDialogFactory().dismissCurDialog();
            }
        }
        // Updated only after the comparison above, otherwise every change would look like a
        // same-orientation change.
        mOrientationChange = newConfig.orientation;

        // Reattaching the same adapter forces every view holder to be rebuilt, so text picks up
        // the new scale; for example 1.0 to 1.15 triggers it, while an unchanged 1.0 does not.
        if (mFontScale != null && !mFontScale.equals(newConfig.fontScale)) {
            Log.d(TAG, "font has changed:" + mFontScale);
            mFontScale = newConfig.fontScale;
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.invalidate();
        }

        ((Activity) mActivityContext).closeContextMenu();
        // Lets an action still in progress adapt its dialogs or state to the new display or
        // configuration.
        if (getSelectedMenuItem() != null) {
            if (mCurrentDisplayId != Display.DEFAULT_DISPLAY) {
                getSelectedMenuItem().onDisplayChangeToCover();
            } else {
                getSelectedMenuItem().onConfigurationChanged();
            }
        }
        // Hidden so it is not left floating at a position computed for the old layout.
        if (mTopButton != null && mTopButton.isShowing()) {
            mTopButton.hide();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Closes the context menu, bubble popup and top button, since their placement belongs to
        // the previous window size.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        ((Activity) mActivityContext).closeContextMenu();
        if (mBubbleContextManager != null) {
            mBubbleContextManager.closeBubblePopUp();
        }
        if (mTopButton != null && mTopButton.isShowing()) {
            mTopButton.hide();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // After this the adapter and RecyclerView are null, so setRecentListMode, setHiddenMode,
        // setSearchWord and onConfigurationChanged dereference null unless a subclass sets them
        // again.
        mAdapter.destroy();
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        mAdapter = null;
        // The tree-view listener is only unregistered on tablets, matching the tablet-only use of
        // the tree fragment in setViewMode.
        DualWindowListeners.getInstance(getContext()).unRegisterDragAcceptListener(mDragAcceptedListener);
        if (ConfigUtil.IS_TABLET) {
            DualWindowListeners.getInstance(getContext()).unRegisterTreeViewUpdateListener(mTreeViewUpdateListener);
        }
        // Interrupts any action still running so it does not outlive the view it works on.
        if (getSelectedMenuItem() != null) {
            Log.d(TAG, "onDestroyView inside interupt");
            getSelectedMenuItem().onActionInterupt();
        }
        mSelectedMenuItem = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling these drops the anonymous listeners' references to this fragment;
        // onMultiWindowModeChanged null-checks the bubble manager for this reason.
        mBubbleContextManager = null;
        mDragAcceptedListener = null;
        mItemDragListener = null;
    }

    /********************************************************
     * Methods Block
     ********************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time, so items from a previous mode never linger;
        // all items use order 0 and therefore keep list order.
        menu.clear();

        for (MenuItem item : mActionMenuItems) {
            android.view.MenuItem actionItem = menu.add(Menu.NONE, item.getMenuId(), 0, item.getMenuName());
            actionItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionItem.setIcon(item.getDrawable());
        }
        for (MenuItem item : mOverflowMenuItems) {
            menu.add(Menu.NONE, item.getMenuId(), 0, item.getMenuName())
                    .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Padding is applied only outside QSlide, on notch displays, and only on tablets.
     */
    protected void setNotchPaddingForFragmentView(View parentView) {
        if (!isQslideEnabled) {
            if (NotchPadding.isNotchDisplay() && ConfigUtil.IS_TABLET) {
                NotchPadding.setNotchPadding270Degree(mActivityContext, parentView);
            }
        }
    }

    protected void setZipFromSearch(boolean value) {
        mIsZipFromSearch = value;
    }

    protected boolean getZipFromSearch() {
        return mIsZipFromSearch;
    }

    /**
     * Example: in view mode 3 this returns mDestinationPath, in any other mode mTargetPath;
     * setTargetPath writes to the same field by the same rule.
     */
    public String getTargetPath() {
        return (mViewMode != 3) ? mTargetPath : mDestinationPath;
    }

    public void setTargetPath(String targetPath) {
        if (mViewMode != 3) {
            mTargetPath = targetPath;
        } else {
            mDestinationPath = targetPath;
        }
    }

    public void setRecentListMode(boolean enable) {
        mRecentListModeEnable = enable;
        // Requires a non-null adapter; there is no null check here.
        mAdapter.setRecentListMode(enable);
    }

    public boolean getRecentListMode() {
        return mRecentListModeEnable;
    }

    public void setFragmentType(int type) {
        mFragmentType = type;
    }

    public int getFragmentType() {
        return mFragmentType;
    }

    /**
     * The ID is copied so it survives mSelectedMenuItem being cleared in onDestroyView.
     */
    protected void setSelectedMenuItem(MenuItem item) {
        mSelectedMenuItem = item;
        mSelectedMenuItemID = item.getMenuId();
    }

    protected MenuItem getSelectedMenuItem() {
        return mSelectedMenuItem;
    }

    /**
     * Searches action items, then overflow items, then destination items and returns the first ID
     * match, so a duplicate ID resolves to the earliest list; returns null and logs a warning when
     * nothing matches.
     */
    protected MenuItem getOptionMenuItem(int id) {
        for (MenuItem item : mActionMenuItems) {
            if (item.getMenuId() == id) {
                return item;
            }
        }
        for (MenuItem item : mOverflowMenuItems) {
            if (item.getMenuId() == id) {
                return item;
            }
        }
        for (MenuItem item : mDestinatioMenuItems) {
            if (item.getMenuId() == id) {
                return item;
            }
        }
        Log.w(TAG, "No matched item for : " + id + ". (VIew mode : " + getViewMode() + ")");
        return null;
    }

    /**
     * Unlike setViewStyle, this neither updates mStyleView nor saves a preference; QSlide and
     * picker modes always get style 1.
     */
    public void onChangeViewAs(int style) {
        if (mAdapter == null) {
            Log.d(TAG, "onChangeViewAs mAdapter is null");
            return;
        }
        if (!isQslideEnabled && !isPickerEnabled) {
            mAdapter.setStyle(style);
        } else {
            mAdapter.setStyle(1);
        }
        // keep the scroll position same
        int index_top = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        // Old spacing is removed first so a grid-to-grid switch does not stack two decorations.
        removeGridSpacing();
        if (mAdapter.isGridView()) {
            setGridLayoutManager();
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // The fast scroller is rebound because the layout manager it tracked was just replaced.
        mFastScrollView.setRecyclerView(mRecyclerView);
        mRecyclerView.scrollToPosition(index_top);
    }

    public ArrayList<MenuItem> getContextMenuList() {
        return mContextMenuItems;
    }

    // 1 for right-to-left languages, 0 otherwise
    protected int updateLayoutDirection() {
        if (UtilApi.isRTLLanguage()) {
            return 1;
        }
        return 0;
    }

    /**
     * Works from the stored mStyleView rather than the adapter's style, and forces style 1 in
     * QSlide and picker modes.
     */
    public void initLayoutManager() {
        if (isQslideEnabled || isPickerEnabled) {
            mStyleView = 1;
        }
        removeGridSpacing();
        if (mStyleView == 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            setGridLayoutManager();
        }
    }

    /**
     * The column count depends on multi-window mode. Header items span the full row and all others
     * take one cell; with four columns a header uses 4 spans and each file 1.
     */
    private void setGridLayoutManager() {
        mGridLayoutManager = new GridLayoutManager(getContext(),
                ResourcesUtilApi.getNumberOfRowsForGrid(getContext(), mAdapter.isInMultiWindowMode()));
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemAt(position).isHeader() ? mGridLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The new decoration is stored as it is attached so the next removeGridSpacing can find
        // it.
        mRecyclerView.addItemDecoration(mGridSpacingItemDecor =
                new GridSpacingItemDecor(mActivityContext, mAdapter, (int) mActivityContext.getResources()
                        .getDimension(R.dimen.grid_column_spacing)));
    }

    private void removeGridSpacing() {
        if (mGridSpacingItemDecor != null) {
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecor);
        }
    }

    /**
     * Only outside QSlide and picker is the style stored and saved under "Style"; in those modes
     * only the adapter changes.
     */
    public void setViewStyle(int style) {
        if (mAdapter == null) {
            Log.e(TAG, "setViewStyle mAdapter is null");
            return;
        }
        if (!isQslideEnabled && !isPickerEnabled) {
            mStyleView = style;
            mAdapter.setStyle(mStyleView);
            PreferenceUtil.putIntOnSharedPreferences(mActivityContext, "Style", mStyleView);
        } else {
            mAdapter.setStyle(style);
        }
    }

    public int getViewStyle() {
        return mStyleView;
    }

    public int getSortMode() {
        return mSortMode;
    }

    public int getHiddenMode() {
        return mHiddenMode;
    }

    /**
     * Does nothing, including leaving mViewMode untouched, when the adapter is null; the tablet
     * tree fragment receives the mode together with the current selected menu ID.
     */
    protected void setViewMode(int viewMode) {
        if (mAdapter == null) {
            Log.d(TAG, "setViewMode mAdapter is null");
            return;
        }
        mViewMode = viewMode;
        mAdapter.setViewMode(viewMode);
        if (ConfigUtil.IS_TABLET) {
            mActivityCallBack.setViewModeAndActionInTreeFragment(viewMode, mSelectedMenuItemID);
        }
        if (mViewMode != 3) {
            if (ConfigUtil.IS_TABLET) {
                mDestinationPath = FMSystem.getStartPath();
            } else {
                mDestinationPath = DataCenter.getDataCenter().getRootPath();
            }
        }

        if (mTopButton != null) {
            int padding = (int) mActivityContext.getResources().getDimension(R.dimen.topButton_Bottom_Padding);
            // Example: in any mode other than 1, or in a zip fragment, padding becomes the base
            // top-button padding plus the command button bar height, lifting the top button above
            // that bar.
            if (mViewMode != 1 || mIsZipFragment) {
                int spacingBetweenTopButtonAndBottomButton = (int) mActivityContext.getResources().
                    getDimension(R.dimen.commmand_button_layout_height);
                padding += spacingBetweenTopButtonAndBottomButton;
            }
            mTopButton.setPadding(mTopButton.getPaddingLeft(), mTopButton.getPaddingTop(),
                mTopButton.getPaddingRight(), padding);

        }
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * In picker mode only the adapter sort changes; mSortMode and the "sortMode" preference are
     * left unchanged.
     */
    protected void setSortMode(int mode) {
        if (mAdapter == null) {
            Log.e(TAG, "setSortMode mAdapter is null");
            return;
        }
        if (isPickerEnabled) {
            mAdapter.setSortMode(mode);
        } else {
            mSortMode = mode;
            mAdapter.setSortMode(mode);
            PreferenceUtil.putIntOnSharedPreferences(mActivityContext, "sortMode", mode);
        }
    }

    /**
     * Saved under "hidden"; getTotalFilesCount also reads this mode when counting selections.
     */
    public void setHiddenMode(int mode) {
        mHiddenMode = mode;
        mAdapter.setHiddenMode(mode);
        PreferenceUtil.putIntOnSharedPreferences(mActivityContext, "hidden", mHiddenMode);
    }

    /**
     * DRM files get their intent from DrmProcess, or are unlocked or rejected with a toast; other
     * files get an ACTION_VIEW intent for their URI and MIME type. A rights state other than 1 or
     * 2 leaves the intent null, which is only logged.
     */
    public void executeFile(FileMetadata fileItem) {
        String actualPath = fileItem.getFullPath();
        Intent intent = null;
        String type = null;

        if (fileItem.isDRMFile()) {
            // Specific isDRM and rights-state result codes choose the branch; getRightState can be
            // queried twice because the second test makes its own call.
            if (DrmManager.isDRM(actualPath) == 145) {
                UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_locked_file_unlock_from_gallery_NORMAL));
                return;
            } else if (DrmProcess.getRightState(actualPath, mActivityContext) == 2) {
                intent = DrmProcess.getDrmIntent(mActivityContext, fileItem);
            } else if (DrmProcess.getRightState(actualPath, mActivityContext) == 1) {
                if (DrmManager.isDRM(actualPath) == 768) {
                    new UnLockDrm(mActivityContext, fileItem);
                    Log.d(TAG, "executeFile Separate Delivery ..");
                } else {
                    UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.sp_License_expired_NORMAL));
                }
                return;
            }
        } else {
            type = fileItem.getMimeType();
            // The literal "null/null" is treated as an unknown type, so the intent is sent with a
            // null type.
            if (type.equals("null/null")) {
                type = null;
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileItem.getUri(), type);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Video viewers receive a sort query built from the current mSortMode, presumably so
            // they can order files the same way.
            if (type != null && type.equals("video/*")) {
                intent.putExtra("sort", CommonUtilApi.getSortQuery(mSortMode));
            }
            FMLog.showFileInfo(TAG, "execute " + fileItem.getFullPath() + " :: " + fileItem.getUri() + " :: " + type);
        }
        try {
            if (intent != null) {
                // QSlide launches and files whose names end in .apk start in a new cleared task.
                if (isQslideEnabled || fileItem.getName().toLowerCase().endsWith(".apk")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                mSearchFileExecuated = true;
                startActivity(intent);
            } else {
                Log.d(TAG, "Intent is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + ":" + e.toString());
            UtilApi.toastMsg(mActivityContext, mActivityContext.getString(R.string.no_app_to_perform));
        }
    }

    protected void setSearchType(int type) {
        mSearchType = type;
    }

    protected int getSearchType() {
        return mSearchType;
    }

    protected void setSearchWord(String word) {
        mSearchWord = word;
        // Requires a non-null adapter.
        mAdapter.setSearchWord(mSearchWord);
    }

    public String getSearchWord() {
        return mSearchWord;
    }

    protected void setViewInFolder(Boolean view) {
        mViewInFolder = view;
    }

    public boolean getViewInFolder() {
        return mViewInFolder;
    }

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again while a cover display is
     * active outside multi-window.
     */
    private void setDualWindowIconVisibility() {
        if (isCoverDisplayEnabled() && !mAdapter.isInMultiWindowMode()) {
            ((Activity) mActivityContext).invalidateOptionsMenu();
        }
    }

    /**
     * Returns false before onCreate creates mDisplayManagerHelper, even though the check itself is
     * a static call.
     */
    private boolean isCoverDisplayEnabled() {
        boolean isCoverDisplayEnabled = false;
        if (mDisplayManagerHelper != null) {
            isCoverDisplayEnabled = DisplayManagerHelper.isCoverDisplayEnabled();
        }
        Log.i(TAG, "isCoverDisplayEnabled : " + isCoverDisplayEnabled);
        return isCoverDisplayEnabled;
    }

    /********************************************************
     * Drive implementation
     ********************************************************/

    private boolean mIsCloudFragment = false;
    /**
     * When set, setViewMode adds the command button bar height to the top button padding.
     */
    private boolean mIsZipFragment = false;
    private String mZipPath = null;
    private boolean mSkipContentOnChange = false; //to flag the observer trigerred by the self
    private CloudService mCloudService = null;
    private Bundle mCloudPK = null;
    private boolean mCloudIsWorking = false;
    /**
     * Static, so sync flags are shared by all fragment instances and keyed by the cloud pk passed
     * to setCloudSyncRequest.
     */
    private static HashMap<Long, Boolean> sCloudSyncRequest = new HashMap<>();
    private CloudResultListener mCloudResultListener;

    public void setIsCloudFragment(boolean value) {
        Log.i(TAG, "setIsCloudFragment: " + value);
        mIsCloudFragment = value;
    }

    public boolean getIsCloudFragment() {
        Log.i(TAG, "getIsCloudFragment" + mIsCloudFragment);
        return mIsCloudFragment;
    }

    /**
     * Storing a cloud pk also marks this fragment as a cloud fragment.
     */
    public void setCloudPK(Bundle cloudPK) {
        Log.i(TAG, "setCloudPK: ");
        mCloudPK = cloudPK;
        setIsCloudFragment(true);
    }

    protected Bundle getCloudPK() {
        Log.i(TAG, "getCloudPK: ");
        return mCloudPK;
    }

    protected void setCloudService(CloudService cloudService) {
        Log.i(TAG, "setCloudService: ");
        mCloudService = cloudService;
    }

    public CloudService getCloudService() {
        Log.i(TAG, "getCloudService: ");
        return mCloudService;
    }

    public boolean getIsCloudWorking() {
        Log.i(TAG, "getIsCloudWorking: " + mCloudIsWorking);
        return mCloudIsWorking;
    }

    protected void setIsCloudWorking(boolean working) {
        Log.i(TAG, "setIsCloudWorking: " + working);
        mCloudIsWorking = working;
    }

    /**
     * Reads the shared map filled by setCloudSyncRequest and unboxes the stored flag.
     */
    public boolean getIsCloudSyncInProgress(long pk) {
        Log.i(TAG, "getIsCloudSyncInProgress: ");
        return sCloudSyncRequest.get(pk);
    }

    public void setCloudSyncRequest(long pk, boolean value) {
        sCloudSyncRequest.put(pk, value);
    }

    /**
     * Default does nothing; subclasses can override it to show a progress indicator.
     */
    public void setCircleProgressVisible(boolean visible) {
    }

    public CloudResultListener getCloudResultListener() {
        Log.i(TAG, "getCloudResultListener: ");
        return mCloudResultListener;
    }

    protected void setCloudResultListener(CloudResultListener cloudResultListener) {
        Log.i(TAG, "setCloudResultListener: ");
        mCloudResultListener = cloudResultListener;
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that built the fragment; every
     * message, whatever its content, resets the activity to internal storage.
     */
    private Handler mCloudRemoveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mActivityCallBack.resetToInternalStorage();
        }
    };

    public Handler getCloudRemoveHandler() {
        Log.i(TAG, "getCloudRemoveHandler: ");
        return mCloudRemoveHandler;
    }

    public Handler getActivityDialogHandler() {
        return mActivityCallBack.getActivityDialogHandler();
    }

    public void setSkipContentOnChange(boolean enableSkip) {
        Log.i(TAG, "setSkipContentOnChange: " + enableSkip);
        mSkipContentOnChange = enableSkip;
    }

    public boolean getSkipContentOnChange() {
        Log.i(TAG, "getSkipContentOnChange" + mSkipContentOnChange);
        return mSkipContentOnChange;
    }

    public void setIsZipFragment(boolean value) {
        Log.i(TAG, "setIsZipFragment: " + value);
        mIsZipFragment = value;
    }

    public boolean getIsZipFragment() {
        Log.i(TAG, "getIsZipFragment" + mIsZipFragment);
        return mIsZipFragment;
    }

    public void setZipPath(String zipPath) {
        mZipPath = zipPath;
    }

    public String getZipPath() {
        return mZipPath;
    }

    public void setRunningActivityIsZip(boolean flag) {
        runningActivityIsZip = flag;
    }

    public boolean getRunningActivityIsZip() {
        return runningActivityIsZip;
    }

    public void setZipFileName(String name) {
        mZipFileName = name;
    }

    public String getZipFileName() {
        return mZipFileName;
    }

    /**
     * Missing keys read as false or 0. Nothing happens unless style or sort differs from the
     * current value; then the style and layout manager are applied first, then the sort, then one
     * reload. Example: current style 1 and sort 2 with arguments style 2 and sort 2 change only
     * the style and reload once.
     */
    public void putArguments(Bundle arguments) {
        Boolean viewbyfolder = arguments.getBoolean("view_in_folder");
        Log.i(TAG, " putArguments viewbyfolder= " + viewbyfolder);
        setViewInFolder(viewbyfolder);
        int viewstyle = arguments.getInt("view_style");
        Log.i(TAG, " putArguments viewstyle= " + viewstyle);
        int sortmode = arguments.getInt("sort_mode");
        Log.i(TAG, " putArguments sortmode= " + sortmode);
        boolean isViewStyleChanged = viewstyle != getViewStyle();
        boolean isSortModeChanged = sortmode != getSortMode();
        if (isSortModeChanged || isViewStyleChanged) {
            if (isViewStyleChanged) {
                Log.i(TAG, " putArguments viewstyle changed");
                setViewStyle(viewstyle);
                initLayoutManager();
            }
            if (isSortModeChanged) {
                Log.i(TAG, " putArguments sortmode changed");
                setSortMode(sortmode);
            }
            reload();
        }
    }
    /********************************************************
     * Select Hint
     ********************************************************/

    public class SelectCountThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "Start SelectCountThread ");
            mSelectItemHandler.sendMessageDelayed(mSelectItemHandler.obtainMessage(SHOW_LOADING),
                    mLimitLoadingDelay);
            mItemSelectCount = mAdapter.getSelectedItemCount();
            // For menu ID 9 the limit counts files inside checked folders: over the whole adapter
            // list in view mode 2, or over the selected files for context share. In neither case
            // mLimitSelectCount keeps its previous value. Any other ID uses the plain
            // selected-item count.
            if (mSelectedMenuItemID == 9) {
                if (getViewMode() == 2) {
                    mLimitSelectCount = getLimitSelectionItemCount(mAdapter.getFileList());
                } else if (isContextShare) {
                    mLimitSelectCount = getLimitSelectionItemCount(mAdapter.getSelectedFileAsList());
                }
            } else {
                mLimitSelectCount = mItemSelectCount;
            }
            mSelectItemHandler.sendMessage(mSelectItemHandler.obtainMessage(UPDATE_SELECT_COUNT));
        }
    }

    /**
     * Written by SelectCountThread and read on the main thread in updateLimitSelectCount.
     */
    private int mItemSelectCount;
    private final int UPDATE_SELECT_COUNT = 0;
    private final int SHOW_LOADING = 1;
    protected int mLimitSelectCount = 0;
    /**
     * Shown as the maximum in the selection label; mMaxRecentSelectCount replaces it for type-1
     * fragments in recent-list mode.
     */
    protected int mMaxSelectCount = 1000;  // max select count limit
    protected int mLimitLoadingDelay = 1000;
    protected int mMaxRecentSelectCount = 100;
    protected boolean isContextShare = false;
    protected DisplayManagerHelper mDisplayManagerHelper;

    protected ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Every message first cancels a pending SHOW_LOADING and hides the circle dialog.
     * UPDATE_SELECT_COUNT then refreshes the label in view mode 2, or starts the context share.
     */
    private Handler mSelectItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(SHOW_LOADING);
            MsgProvider.getMsgProvider().hideCircleDialogMsg();
            switch (msg.what) {
                case UPDATE_SELECT_COUNT:
                    if (getViewMode() == 2) {
                        updateLimitSelectCount();
                    } else if (isContextShare) {
                        contextMenuShare();
                    }
                    break;
                case SHOW_LOADING:
                    MsgProvider.getMsgProvider().showLoadingDialogMsg(
                            mActivityContext.getString(R.string.sp_Loading_NORMAL),
                            false);
                    break;
            }
        }
    };

    /**
     * Only checked entries count; a checked file adds 1 and a checked folder adds the recursive
     * count of files below it. Example: two checked files plus a checked folder holding three
     * visible files gives 5.
     */
    protected int getLimitSelectionItemCount(ArrayList<FileMetadata> fileList) {
        int fileCount = 0;
        for (FileMetadata fileMetadata : fileList) {
            if (fileMetadata.isChecked()) {
                if (fileMetadata.getIsDir()) {
                    fileCount = fileCount + getTotalFilesCount(new File(fileMetadata.getFullPath()));
                } else {
                    fileCount++;
                }
            }
        }
        return fileCount;
    }

    /**
     * Counts files only, never directories; listFiles returning null for an unreadable path or a
     * non-directory yields 0. In hidden mode 0, dot-named files and whole dot-named subtrees are
     * skipped. Example: a.txt, .hide and sub/b.txt give 2 in mode 0 and 3 otherwise.
     */
    private int getTotalFilesCount(File dir) {
        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return 0;
        }
        int count = 0;
        for (File file : fileList) {
            if (file.isDirectory()) {
                if (getHiddenMode() == 0) {
                    if (!file.getName().startsWith(".")) {
                        count = count + getTotalFilesCount(file);
                    }
                } else {
                    count = count + getTotalFilesCount(file);
                }
            } else {
                if (getHiddenMode() == 0) {
                    if (!file.getName().startsWith(".")) {
                        count++;
                    }
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The operation button follows the selected-item count, not the expanded file count, so one
     * selected empty folder still enables it; the label shows mLimitSelectCount against the
     * applicable maximum.
     */
    private void updateLimitSelectCount() {
        if (mOperationButton != null) {
            mOperationButton.setEnabled(mItemSelectCount > 0);
        }
        if (mSelectedCount != null) {
            if (getFragmentType() == 1 && getRecentListMode()) {
                mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxRecentSelectCount));
            } else {
                mSelectedCount.setText(String.format(mActivityContext.getString(R.string.sp_Number_of_selected_LIMITED),
                        mLimitSelectCount, mMaxSelectCount));
            }
        }
    }

    public void setIsFromDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    public boolean getIsFromDownload() {
        return mIsDownload;
    }

    /**
     * True only for menu IDs 4, 5, 1, 7 and 6.
     */
    protected boolean updateActionInTreeFragment(MenuItem menuItem) {
        return (menuItem.getMenuId() == 4
                || menuItem.getMenuId() == 5
                || menuItem.getMenuId() == 1
                || menuItem.getMenuId() == 7
                || menuItem.getMenuId() == 6);
    }

    /**
     * Dropping items into the other window while in view mode 2 calls setBackToNormalMode.
     */
    protected IDragAcceptedListener mDragAcceptedListener = new IDragAcceptedListener() {
        @Override
        public void onDragAccepted() {
            Log.i(TAG, " mDragAcceptedListener onDragAccepted view mode = " + getViewMode());
            if (getViewMode() == 2) {
                setBackToNormalMode();
            }
        }
    };

    /**
     * Relays a source and destination path change to the activity so it can refresh the tree
     * fragment.
     */
    protected ITreeViewUpdateListener mTreeViewUpdateListener = new ITreeViewUpdateListener() {
        @Override
        public void updateTreeView(String srcPath, String dstPath) {
            FMLog.showFileInfo(TAG, " mTreeViewUpdateListener: srcPath = " + srcPath + " dstPath = " + dstPath);
            mActivityCallBack.updateTreeViewFragment(srcPath, dstPath);
        }
    };

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this view receiving the
     * drag; each location event in dual window shows the cannot-move toast again.
     */
    protected View.OnDragListener mItemDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.i(TAG, "OnDrag : ACTION_DRAG_LOCATION");
                    if (DualWindowUtilApi.isFMInDualWindow((Activity) mActivityContext)) {
                        UtilApi.toastMsg(mActivityContext, mActivityContext.getResources().getString(R.string.sp_Cannot_Move_Fm));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
