/*
 * Hosts the file browser's main screen: a folder tree fragment beside (tablet) or inside a
 * navigation drawer (phone), plus one swappable content fragment for the normal list, search, zip
 * or cloud view. onCreate resolves the start path from extras, shortcuts and preferences, then
 * checks permissions before building the tree and the first content fragment. The content
 * fragments call back through IFragmentMessagesToActivity to change path, mode and fragment type.
 * The activity stores shared view state (sort, style, search, hidden mode) in fields and hands it
 * to each new fragment as arguments. A single Handler routes background messages to the file
 * operator, the message provider or the cloud handler, in that order.
 */
package com.lge.filemanager.view;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.cloud.CloudMessage;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.common.FMDebug;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.RollableConfig;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.list.CloudListFragment;
import com.lge.filemanager.contents.list.CloudSearchListFragment;
import com.lge.filemanager.contents.list.NormalListFragment;
import com.lge.filemanager.contents.list.SearchListFragment;
import com.lge.filemanager.customview.NotchPadding;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ThumbnailCache;
import com.lge.filemanager.messages.IFragmentMessagesToActivity;
import com.lge.filemanager.multiwork.MultiFileOperator;
import com.lge.filemanager.permission.FMUIProvider;
import com.lge.filemanager.permission.PermissionHelper;
import com.lge.filemanager.service.ServiceCnasListener;
import com.lge.filemanager.tree.TreeFragment;
import com.lge.filemanager.zipviewer.ZipListFragment;

import java.io.File;

public class HomeActivity extends Activity implements IFragmentMessagesToActivity {

	private final String TAG = getClass().getSimpleName();
	private AbsContentFragment mCurrentContentFragment;
	private FrameLayout mTreeFragmentView;
	private ImageView mFragmentDivider;
	private Fragment mTreeFragment;
	private ServiceCnasListener mServiceCnasListener;
	public ActionBar bar;
	private LinearLayout DrawerLinear;
	private boolean mIsZipFromSearch = false;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private boolean sIsDrawerOpen = false;
	private boolean isDrawerActive = false;
	private String mSelectedPath = FMSystem.getStartPath();
	private Bundle mCloudPkArgs = null;
	private float mDividerPosition = 0;
	private final float INVALID_VALUE = -1;
	/**
	 * Holds the touch X where a divider drag began; INVALID_VALUE marks that no drag start has
	 * been recorded yet.
	 */
	private float mDividerStartPosition = INVALID_VALUE;
	private String mSearchWord = "";
	private int mStyleView = 1;
	private int mSortMode = 2;
	private boolean mViewInFolder = false;
	private boolean mSearchDrag = false;
	private int mHiddenMode = 0;
	/**
	 * One flag per search filter, four in all; passed to search fragments as "search_filter" and
	 * replaced wholesale by the fragment callbacks.
	 */
	private boolean[] mSelectSearchFilter = new boolean[4];
	private boolean mZipFileNotMediaScanned = false;
	private boolean mIsRecentFileMode = false;
	/**
	 * Set after a drag copy or move and read once by toRefreshTreeFragment, which clears it after
	 * updating the tree from this source path.
	 */
	private String mCopyMoveSourcePath = null;
	private boolean mIsUpdatePathFromTreeFragment = false;
	private StorageManager mStorageManager;
	private int mThickness;
	private int mMiddleBarSize;
	private int mBarGap;

	private int mViewMode = 0;

	/**
	 * True only when the app runs in dual window and the message carries the copied or moved
	 * string as arg1; any other message gives false.
	 */
	private boolean isCopyOrMoveSuccessInDualWindow(Message msg) {
		if (DualWindowUtilApi.isFMInDualWindow(this)) {
			if (msg.arg1 == R.string.sp_Copied_NORMAL
					|| msg.arg1 == R.string.sp_Moved_MLINE) {
				return true;
			}
		}
		return false;
	}

	private boolean isExtractSuccess(Message msg) {
		return msg.arg1 == R.string.sp_Extracted_NORMAL;
	}

	private boolean isDeleteSuccess(Message msg) {
		return msg.arg1 == R.string.sp_Deleted_NORMAL;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		runtimeOptimization();
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

		if (FMUtils.isThemeChanged(this)) {
			ThumbnailCache.clearCacheForResidBitmaps();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent()");
		super.onNewIntent(intent);
		// Any view mode other than 1 is reset so the new intent opens on the fragment's normal
		// mode.
		if (mCurrentContentFragment != null
				&& mCurrentContentFragment.getViewMode() != 1) {
			mCurrentContentFragment.setBackToNormalMode();
		}
		// Passes false so a shortcut path switches the content fragment right away; the drawer
		// selection and tree are then synced to the same path.
		updateCurrentPath(intent, false);
		CommonUtilApi.setDrawerMenuSelection(this, mSelectedPath);
		toRefreshTreeFragment(mSelectedPath);
	}

	/**
	 * Reads the "shortcutKey" extra. "USB" and "SDCARD" (any case) map to the storage root paths;
	 * any other value is a real path, and if it no longer exists a toast is shown and the start
	 * path is used. Intents without the extra leave mSelectedPath as it was.
	 */
	private void updateCurrentPath(Intent intent, boolean isFromOnCreate) {
		if (intent == null)
			intent = getIntent();
		if (intent.getStringExtra("shortcutKey") != null) {
			String shortcutFilePath = intent
					.getStringExtra("shortcutKey");
			FMLog.showFileInfo(TAG,
					"checkAddToHomescreenPreferences :shortcutFilePath = "
							+ shortcutFilePath + "isFromOnCreate"
							+ isFromOnCreate);

			if (shortcutFilePath
					.equalsIgnoreCase("USB")) {
				shortcutFilePath = FMSystem.getUSBStoragePath();
			} else if (shortcutFilePath
					.equalsIgnoreCase("SDCARD")) {
				shortcutFilePath = StorageProvider.getStorageProvider()
						.getExternalSDPath();
			} else {
				File shortcutFile = new File(shortcutFilePath);
				if (!UtilApi.isPathExist(shortcutFile)) {
					Toast.makeText(this, R.string.sp_Error_target_folder_to_manage_NORMAL, Toast.LENGTH_SHORT).show();
					shortcutFilePath = FMSystem.getStartPath();
				}
			}

			// The USB or SD lookup result is only handled when it is non-null; otherwise the
			// current path stays.
			if (shortcutFilePath != null) {
				handleShortCutPath(shortcutFilePath, isFromOnCreate);
			}
		}
	}

	private void handleShortCutPath(String shortcutPath,
			boolean isFromOnCreate) {
		// Root folders are not counted; other shortcut folders get their usage count raised before
		// becoming the selected path.
		if (!StorageUtilApi.isRoot(shortcutPath)) {
			CommonUtilApi.incrementFolderCount(shortcutPath, this);
		}
		mSelectedPath = shortcutPath;
		// During onCreate no content fragment exists yet, so only the path is stored and
		// initFragment later builds the list from it.
		if (!isFromOnCreate) {
			switchToNormalListFragment();
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "OnCreate()");
		super.onCreate(savedInstanceState);
		NotchPadding.setFullscreenActivity(this, getWindow(),
				isInMultiWindowMode());

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.i(TAG, "onCreate: FileManager Version: " + versionName);
		} catch (Exception e) {
			Log.d(TAG, "onCreate: version name error");
		}

		UtilApi.resetToast();
		FMSystem.setMultiWindowMode(isInMultiWindowMode());
		// Outside multi-window, a running activity of another class is finished so only this
		// screen stays active; it then registers itself and its handler as the running activity.
		if (FMSystem.getRunningActivity() != null
				&& !FMSystem.isInMultiWindow()
				&& !(FMSystem.getRunningActivity() instanceof HomeActivity)) {
			FMSystem.getRunningActivity().finish();
		}
		FMSystem.setRunningActivity(this, mHandler);
		DialogFactory.getDialogFactory().setCurrentActivity(this);

		if (StorageUtilApi.sSystemFolder.isEmpty()) {
			StorageUtilApi.refreshSystemFolder(this);
		}

		Bundle qSlideBundle = getIntent().getExtras();
		if (qSlideBundle != null) {
			Log.d(TAG, "Extras in bundle is not null");
			// Extras come from a floating-window launch; when no folder path is given, the
			// exit_by_back_key preference decides the start path.
			mSelectedPath = qSlideBundle
					.getString("folder_path_from_qslide");
			mHiddenMode = qSlideBundle
					.getInt("normal_list_hidden_mode");
			mIsRecentFileMode = qSlideBundle
					.getBoolean("recent_list_mode_enable");
			if (mSelectedPath == null) {
				int exitByBack = PreferenceUtil.getIntOnSharedPreferences(this,
						"exit_by_back_key");
				// Any value other than 1 resets the stored folder to the start path; a value of 1
				// means the last exit was by the back key, so the flag is cleared and the last
				// stored folder path is reopened.
				if (exitByBack != 1) {
					PreferenceUtil.putStringOnSharedPreferences(this,
							"LocalFolderPath",
							FMSystem.getStartPath());
					mSelectedPath = FMSystem.getStartPath();
				} else {
					PreferenceUtil.putIntOnSharedPreferences(this,
							"exit_by_back_key", 0);
					mSelectedPath = PreferenceUtil.getStringOnSharedPreferences(
							this, "LocalFolderPath");
				}
			}
		}

		// When permissions are still being requested, setup stops here and none of the layout or
		// fragments are built in this call.
		if (PermissionHelper.requestPermissionsIfNeeded(this))
			return;

		// Without all-files access the same intent, extras included, is redirected to the
		// permission activity and this one finishes, so nothing below runs.
		if (!Environment.isExternalStorageManager()) {
			Log.i(TAG, "Launching all permission Activity");
			Intent intent = getIntent();
			intent.setClass(this, AllFilesPermissonActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		StorageUtilApi.isMediaStorageEnabled(this);

		// Devices matching is12Key take their screen orientation and split action bar options from
		// integer resources.
		if (ResourcesUtilApi.is12Key(this) && getResources() != null) {
			int orientation = getResources().getInteger(
					R.integer.manifest_screen_orientation_config);
			setRequestedOrientation(orientation);
			int splitView = getResources().getInteger(R.integer.splitView);
			getWindow().setUiOptions(splitView);
		}

		FMSystem.setRunningActivity(this, mHandler);
		DialogFactory.getDialogFactory().setCurrentActivity(this);

		if (StorageUtilApi.sSystemFolder.isEmpty()) {
			StorageUtilApi.refreshSystemFolder(this);
		}
		MultiFileOperator.checkMainAppState(this);
		FMDebug.checkRunningTime("checkLaunchTime", "checkLaunchTime start");

		bar = getActionBar();
		bar.setIcon(android.R.color.transparent);
		setTitle(R.string.sp_App_name_NORMAL);

		// Tablets get a fixed side-by-side layout; phones get the drawer layout, and the drawer
		// icon sizes must be read here because initTreeFragment, called later through
		// initFragment, builds the drawer toggle from them.
		if (ConfigUtil.IS_TABLET) {
			setContentView(R.layout.fragment_tree_layout);
		} else {
			setContentView(R.layout.fragment_tree_navidrawer);
			// To change hamburger icon into navigation drawer icon dynamically
			setNavigationDrawerIconParams();
		}

		// Resolves a shortcut path before the first fragment is created, then loads saved style,
		// sort and hidden mode so the first fragment's arguments carry them.
		updateCurrentPath(null, true);
		mStyleView = PreferenceUtil.getPreferenceViewStyle(this);
		mSortMode = PreferenceUtil.getPreferenceSortMode(this);
		mHiddenMode = PreferenceUtil.getPreferenceHiddenMode(this);
		initFragment();

		// Sends an update request to an explicitly named service in another package, passing this
		// package's name.
		Intent intent = new Intent("com.lge.appbox.commonservice.update");
		intent.setComponent(new ComponentName("com.lge.appbox.client",
				"com.lge.appbox.service.AppBoxCommonService"));
		intent.putExtra("packagename", getPackageName());
		intent.putExtra("type", "update");
		startService(intent);
		// The rollable-device class may be absent at run time, so NoClassDefFoundError is caught
		// and only logged.
		try {
			if (RollableConfig.isRollableDevice()) {
				RollableConfig
						.registerRDInfoListener(getApplicationContext());
			}
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, " NoClassDefFoundError = "+e);
		}

		// Storage volume changes are delivered on the main thread to mStorageVolumeCallback;
		// onDestroy unregisters it.
		mStorageManager = getSystemService(StorageManager.class);
		mStorageManager.registerStorageVolumeCallback(
				getMainExecutor(), mStorageVolumeCallback);

	}

	private void initFragment() {
		initTreeFragment();
		FMLog.showFileInfo(TAG, "initFragment mSelectedPath = " + mSelectedPath);
		// Stores the storage index for the selected path under "selected_item" before the content
		// fragment is added.
		if (mSelectedPath != null) {
			int storagePos = StorageUtilApi
					.getStorageIdbyFolderPath(mSelectedPath);
			Log.i(TAG, "initFragment childid = " + storagePos);
			PreferenceUtil.putIntOnSharedPreferences(this,
					"selected_item", storagePos);
		}
		// Type 1 builds a NormalListFragment; addContentFragment does nothing if mSelectedPath is
		// null.
		addContentFragment(1, mSelectedPath);
		if (ConfigUtil.IS_TABLET) {
			setFragmentDivider();
		}
	}

	/**
	 * Reuses a tree fragment already registered under the "tree" tag, else makes a new one, and
	 * adds it to the tablet pane or the drawer container; on phones the drawer toggle is set up in
	 * the same step.
	 */
	private void initTreeFragment() {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		mTreeFragment = manager.findFragmentByTag("tree");
		if (mTreeFragment == null) {
			mTreeFragment = new TreeFragment();
		}
		if (ConfigUtil.IS_TABLET) {
			ft.add(R.id.tree_fragment, mTreeFragment);
		} else {
			ft.add(R.id.naviDrawer_tree_fragment, mTreeFragment);
			initNavigationDrawer();
		}
		ft.commit();
	}

	private void setNavigationDrawerIconParams() {
		mThickness = (int) getResources().getDimension(
				R.dimen.drawer_nav_up_thickness);
		mMiddleBarSize = (int) getResources().getDimension(
				R.dimen.drawer_nav_up_middle_bar_size);
		mBarGap = (int) getResources().getDimension(R.dimen.drawer_nav_up_bar_gap);
	}

	/**
	 * Builds the arguments for the new content fragment. The first fragment gets only path, hidden
	 * mode, recent mode, style and sort; later ones also get the search word, filters, folder and
	 * zip flags. The "recent_files" path turns on recent mode. The fragment replaces the one in
	 * frameLayout under the "visible_fragment" tag, which onBackStackChanged looks up.
	 */
	private void replaceContentFragment(AbsContentFragment fg, String SelectPath) {
		Bundle args = new Bundle();
		if ("recent_files".equals(SelectPath)) {
			mIsRecentFileMode = true;
		} else {
			mIsRecentFileMode = false;
		}
		args.putString("selected_path", SelectPath);
		args.putInt("hidden_mode", mHiddenMode);
		args.putBoolean("recent_mode", mIsRecentFileMode);

		if (mCurrentContentFragment == null) {
			args.putInt("view_style", mStyleView);
			args.putInt("sort_mode", mSortMode);
		} else {
			args.putInt("view_style", mStyleView);
			args.putInt("sort_mode", mSortMode);
			args.putBoolean("view_in_folder", mViewInFolder);
			args.putBoolean("search_drag", mSearchDrag);
			args.putString("search_word", mSearchWord);
			args.putBooleanArray("search_filter", mSelectSearchFilter);
			args.putBoolean("zip_from_search", mIsZipFromSearch);
			args.putBoolean("zipfile_not_media_scan",
					mZipFileNotMediaScanned);
		}

		FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fg.setArguments(args);
		fragmentTransaction.replace(R.id.frameLayout, fg, "visible_fragment");
		fragmentTransaction.addToBackStack(fg.toString());
		manager.addOnBackStackChangedListener(mOnBackStackChangedListener);
		// Commits even after state was saved, so a switch triggered late in the lifecycle does not
		// throw.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * mCurrentContentFragment is only reassigned after the transaction is queued; with a null path
	 * neither happens.
	 */
	private void addContentFragment(int fragmentType, String path) {
		FMLog.showFileInfo(TAG, "addContentFragment: "+fragmentType +" Path: "+path);
		if (path != null) {
			AbsContentFragment fg = getFragment(fragmentType);
			replaceContentFragment(fg, path);
			mCurrentContentFragment = fg;
		}
	}

	/**
	 * The tree pane can only be resized after a long click on the divider, which attaches the drag
	 * listener and shows the pressed background.
	 */
	private void setFragmentDivider() {
		mFragmentDivider = (ImageView) findViewById(R.id.fragment_divider);
		mTreeFragmentView = (FrameLayout) findViewById(R.id.tree_fragment);
		mFragmentDivider
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						mFragmentDivider.setOnTouchListener(mDividerDragListener);
						mFragmentDivider
								.setBackgroundResource(R.drawable.filemanager_divider_bg_pressed);
						return true;
					}
				});
		setDividerPosition();
	}

	/**
	 * Adds the drag offset to the tree pane width and clamps it between a sixth and a half of the
	 * display width. For a 1200 px wide display, 300 px plus an offset of 400 gives 700, clamped
	 * to 600; minus 250 gives 50, raised to 200.
	 */
	private void setDividerPosition() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int widthSize = display.getWidth();
		Log.i(TAG, "setDividerPosition:: widthSize = " + widthSize);
		int maxWidth = widthSize / 2;
		int minWidth = widthSize / 6;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTreeFragmentView
				.getLayoutParams();
		params.width += (int) mDividerPosition;
		Log.i(TAG, "setDividerPosition:: params.width = " + params.width);
		Log.i(TAG, "setDividerPosition:: mPosition = " + mDividerPosition);
		if (params.width > maxWidth) {
			params.width = maxWidth;
		} else if (params.width < minWidth) {
			params.width = minWidth;
		}
		mTreeFragmentView.setLayoutParams(params);
	}

	/**
	 * The first move only records the start X. Later moves set the offset from it, with the sign
	 * flipped for right-to-left languages: start 100 and X 140 give +40, or -40 in RTL.
	 */
	private void updateMeasureLayout(MotionEvent motionEvent) {
		Log.i(TAG, "updateMeasureLayout");
		if (mDividerStartPosition == INVALID_VALUE) {
			mDividerStartPosition = motionEvent.getX();
		} else {
			if (UtilApi.isRTLLanguage()) {
				mDividerPosition = mDividerStartPosition - motionEvent.getX();
			} else {
				mDividerPosition = motionEvent.getX() - mDividerStartPosition;
			}
		}
		setDividerPosition();
	}



	/**
	 * The toggle tracks two flags. isDrawerActive is set when an opened or closed callback fires
	 * and is cleared at the next idle state. If a drag ends idle without either callback, the idle
	 * branch reads the real drawer state and shows or hides the fragment's action bar items
	 * itself.
	 */
	private void initNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.tree_drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.sp_Drawer_Navigation_Open,
				R.string.sp_Drawer_Navigation_Close) {
			@Override
			public void onDrawerClosed(View view) {
				isDrawerActive = true;
				sIsDrawerOpen = false;
				displayActionBarItems();
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				sIsDrawerOpen = true;
				isDrawerActive = true;
				hideActionBarItems();
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				if (newState == DrawerLayout.STATE_IDLE) {
					boolean isDrawerOpen = mDrawerLayout
							.isDrawerOpen(Gravity.START);
					if (!isDrawerActive) {
						if (!sIsDrawerOpen && !isDrawerOpen) {
							sIsDrawerOpen = false;
							displayActionBarItems();
						} else if (isDrawerOpen) {
							sIsDrawerOpen = true;
							hideActionBarItems();
						}
					}
					isDrawerActive = false;
				}
				super.onDrawerStateChanged(newState);
			}
		};
		// Applies the sizes read in setNavigationDrawerIconParams to the hamburger/arrow icon, so
		// those fields must be set before this runs.
		DrawerArrowDrawable drawerArrow = mDrawerToggle
				.getDrawerArrowDrawable();
		drawerArrow.setBarThickness(mThickness);
		drawerArrow.setArrowShaftLength(mMiddleBarSize);
		drawerArrow.setGapSize(mBarGap);
		DrawerLinear = (LinearLayout) findViewById(R.id.naviDrawer_tree_fragment);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Hides the content fragment's options menu while the drawer is showing and keeps the title
	 * visible.
	 */
	private void hideActionBarItems() {
		getActionBar().setDisplayShowTitleEnabled(true);
		if (mCurrentContentFragment != null) {
			mCurrentContentFragment.setVisibleOptionsMenu(false);
		}
	}

	private void displayActionBarItems() {
		if (mCurrentContentFragment != null) {
			mCurrentContentFragment.setVisibleOptionsMenu(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A home tap consumed by the toggle opens or closes the drawer, and the fragment's menu
		// items are hidden at once instead of waiting for the drawer callback.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			hideActionBarItems();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// unbind CNAS Service - START
		if (ConfigUtil.IS_EnabledCnas) {
			// The CNAS listener is made fresh in onResume, so it is unbound here on every pause
			// when the feature is on.
			if (mServiceCnasListener != null) {
				mServiceCnasListener.unbindCNASService();
			}
		}
		// unbind CNAS Service - END
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		if (ConfigUtil.IS_EnabledCnas) {
			mServiceCnasListener = new ServiceCnasListener(this);
		}

		StorageUtilApi.isMediaStorageEnabled(this);

		FMSystem.setRunningActivity(this, mHandler);
		DialogFactory.getDialogFactory().setCurrentActivity(this);
		// System folders are loaded only when the cached list is empty, here as in onCreate.
		if (StorageUtilApi.sSystemFolder.isEmpty()) {
			StorageUtilApi.refreshSystemFolder(this);
		}
	}

	@Override
	public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
		Log.e(TAG, "onTopResumedActivityChanged():" + "isTopResumedActivity:"
				+ isTopResumedActivity);
		super.onTopResumedActivityChanged(isTopResumedActivity);
		// Whichever instance becomes the top resumed activity becomes the dialog factory's current
		// activity, so dialogs attach to it.
		DialogFactory.getDialogFactory().setCurrentActivity(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release goes to the content fragment, which decides whether it is consumed; a
		// canceled back press is ignored and returns false.
		if (mCurrentContentFragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
			if (0 != (event.getFlags() & KeyEvent.FLAG_CANCELED)) {
				return false;
			}
			return mCurrentContentFragment.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Dialogs are dismissed and references dropped before the listeners, callbacks and
		// rollable registration are removed.
		getMsgProvider().hideCircleDialogMsg();
		DialogFactory.getDialogFactory().dismissCurDialog();
		mCurrentContentFragment = null;
		mTreeFragment = null;
		mDividerDragListener = null;
		if (mDrawerLayout != null) {
			mDrawerLayout.removeDrawerListener(mDrawerToggle);
			mDrawerLayout = null;
		}
		getFragmentManager().removeOnBackStackChangedListener(
				mOnBackStackChangedListener);
		DialogFactory.getDialogFactory().clearDialog();
		RollableConfig.unregisterRdInfoListener(getApplicationContext());
		if (mStorageManager != null) {
			mStorageManager.unregisterStorageVolumeCallback(mStorageVolumeCallback);
		}
		super.onDestroy();
	}

	/**
	 * After a push or pop, finds the fragment under "visible_fragment", makes it current, and
	 * pushes only the state its type uses: normal lists get style, sort and folder/drag flags;
	 * search lists get filters, word and zip flag; cloud lists get style and sort. Other types are
	 * left as they were.
	 */
	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			Fragment contentFragment = getFragmentManager()
					.findFragmentByTag("visible_fragment");
			Bundle args = new Bundle();
			if (contentFragment instanceof NormalListFragment) {
				mCurrentContentFragment = (NormalListFragment) contentFragment;
				args.putInt("view_style", mStyleView);
				args.putInt("sort_mode", mSortMode);
				args.putBoolean("view_in_folder", mViewInFolder);
				args.putBoolean("search_drag", mSearchDrag);
				mCurrentContentFragment.putArguments(args);
			} else if (contentFragment instanceof SearchListFragment) {
				mCurrentContentFragment = (SearchListFragment) contentFragment;
				args.putBooleanArray("search_filter",
						mSelectSearchFilter);
				args.putString("search_word", mSearchWord);
				args.putBoolean("zip_from_search", mIsZipFromSearch);
				mCurrentContentFragment.putArguments(args);
			} else if (contentFragment instanceof CloudListFragment) {
				mCurrentContentFragment = (CloudListFragment) contentFragment;
				args.putInt("view_style", mStyleView);
				args.putInt("sort_mode", mSortMode);
				mCurrentContentFragment.putArguments(args);
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 1 covers the contacts and SMS permissions; when the helper returns false
		// the current fragment's quick share handling is run.
		switch (requestCode) {
		case 1:
			if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
					new String[] { Manifest.permission.READ_CONTACTS,
							Manifest.permission.SEND_SMS }, true,
					new FMUIProvider())) {
				reqLinkToContactPermGranted();
			}
			break;
		}
	}

	private void reqLinkToContactPermGranted() {
		mCurrentContentFragment.handleQuickShareAfterPermissionGrant();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NotchPadding.setFullscreenActivity(this, getWindow(),
				isInMultiWindowMode());
		// Keeps the drawer icon in step with the new configuration and re-applies the tablet
		// divider width.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
		if (ConfigUtil.IS_TABLET) {
			setDividerPosition();
		}
		UtilApi.resetToast();
	}


	/**
	 * The body is empty and super is not called, so nothing is written to the saved state bundle
	 * here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onTrimMemory(int level) {
		// Only the moderate and complete trim levels clear the thumbnail cache; other levels keep
		// it.
		if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
				|| level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			ThumbnailCache.getInstance().clear();
		}
	}


	private View.OnTouchListener mDividerDragListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			// Releasing the finger restores the normal divider look and detaches this listener, so
			// a new long click is needed before the next resize.
			case MotionEvent.ACTION_UP:
				mFragmentDivider.setBackgroundResource(
						R.drawable.filemanager_divider_bg_normal);
				mFragmentDivider.setOnTouchListener(null);
				return true;
			case MotionEvent.ACTION_MOVE:
				updateMeasureLayout(event);
				return true;
			}
			return false;
		}
	};

	/**
	 * The file operator sees each message first and stops further handling if it consumes it.
	 * Messages taken by MsgProvider then trigger one follow-up each, tested in order: cloud tree
	 * refresh, tree view update, dual-window drag accept, frequent item change, refresh after
	 * extract, or reload after delete. Messages MsgProvider does not take go to the cloud message
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (DataCenter.getDataCenter().getMultiFileOperator().handleMessageForThread(msg)) {
				return;
			}
			if (getMsgProvider().msgHandler(msg, HomeActivity.this)) {
				if (msg.what == FMDef.MSG.REFRESH_CLOUD_TREE) {
					refreshExpandableListAdapter(true);
				} else if(msg.what == FMDef.MSG.REFRESH_TREE_VIEW) {
					refreshExpandableListTreeView(msg);
				} else if (isCopyOrMoveSuccessInDualWindow(msg)) {
					DualWindowListeners.getInstance(getBaseContext()).onDragAccepted();
				} else if (msg.what == FMDef.MSG.REFRESH_FREQ_ITEM_CHANGE) {
					Bundle bundle = msg.getData();
					String freqPath = bundle
							.getString("freq_item_path");
					DualWindowListeners.getInstance(getBaseContext())
							.callFreqItemChangeObserver(freqPath);
				} else if (isExtractSuccess(msg)) {
					CommonUtilApi.setDrawerMenuSelection(getApplicationContext(),
							mSelectedPath);
					toRefreshTreeFragment(mSelectedPath);
				} else if (isDeleteSuccess(msg)) {
					// After a delete, only a search list or the recent files list is reloaded.
					if (mCurrentContentFragment != null
							&& (mCurrentContentFragment instanceof SearchListFragment
									|| mIsRecentFileMode)) {
						mCurrentContentFragment.reload();
					}
				}
			} else {
				if (CloudMessage.getInstance().msgHandler(msg)) {
					// nothing more to do once the cloud handler took it
				}
			}
		}
	};

	public MsgProvider getMsgProvider() {
		return MsgProvider.getMsgProvider();
	}

	/**
	 * Sets the thumbnail memory limit by device tier: 50 MB for mid-high and above, 20 MB for
	 * below mid; other tiers keep the cache's own limit.
	 */
	private void runtimeOptimization() {
		if (ConfigUtil.isFromMIDHIGHAppTireModel(this)) {
			ThumbnailCache.getInstance().setLimitMemSize(FMDef.CACHE_SIZE_50MB);
		} else if (ConfigUtil.isBelowMIDAppTireModel(this)) {
			ThumbnailCache.getInstance().setLimitMemSize(FMDef.CACHE_SIZE_20MB);
		}
	}

	@Override
	public void drawerOpen() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(DrawerLinear);
		}
	}

	/**
	 * Locks the drawer closed and hides the home indicator; it assumes the phone drawer exists, as
	 * drawerUNLocked does.
	 */
	@Override
	public void drawerLocked() {
		Log.i(TAG, "drawerLockModeClosed");
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
	}

	@Override
	public void drawerUNLocked() {
		Log.i(TAG, "drawerUNLocked");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	/**
	 * Recent mode is kept when a ".zip" path is opened from the recent list; otherwise it is on
	 * only for "recent_files" (any case). The path is also written into the current fragment's
	 * arguments so a later rebuild uses it.
	 */
	@Override
	public void sendSelectedPathToContentFragment(String path) {
		if (mIsRecentFileMode && path.contains(".zip")) {
			// Maintain the recent mode flag if there is zip file
			// in the recent list.
		} else {
			mIsRecentFileMode = "recent_files".equalsIgnoreCase(path);
		}
		mSelectedPath = path;
		if (mCurrentContentFragment != null
				&& mCurrentContentFragment.getArguments() != null) {
			mCurrentContentFragment.getArguments().putString(
					"selected_path", path);
		}
	}

	/**
	 * Closes an open drawer first. A normal list reloads in place only when the path changed or is
	 * the data root; any other fragment is replaced by a normal list, remembering whether the
	 * request came from the tree.
	 */
	@Override
	public void toSwitchORUpdateFragment(boolean pathFromTreeFragment) {
		Log.i(TAG, "toSwitchORUpdateFragment");
		if (sIsDrawerOpen)
			mDrawerLayout.closeDrawer(DrawerLinear);
		if (mCurrentContentFragment instanceof NormalListFragment) {
			if (isFrgamentPathChange()
					|| mSelectedPath
							.equalsIgnoreCase(DataCenter.getDataCenter()
									.getRootPath())) {
				updateCurrentFragment(mSelectedPath);
			}
		} else {
			mIsUpdatePathFromTreeFragment = pathFromTreeFragment;
			switchToNormalListFragment();
		}
	}

	/**
	 * Tablets need an exact case-insensitive match to count as unchanged; phones count the path as
	 * unchanged if the target path contains the selected path, so target "/a/b" with selected "/a"
	 * gives false. A null target path also gives false.
	 */
	private boolean isFrgamentPathChange() {
		boolean isChanged = false;
		String targetPath = mCurrentContentFragment.getTargetPath();
		if (targetPath != null) {
			boolean isDiffPath = ConfigUtil.IS_TABLET ? !targetPath
					.equalsIgnoreCase(mSelectedPath) : !targetPath
					.contains(mSelectedPath);
			if (isDiffPath) {
				isChanged = true;
			}
		}
		FMLog.showFileInfo(TAG, "isFrgamentPathChange: = "+isChanged + " Path:"+targetPath);
		return isChanged;
	}

	/**
	 * Reuses the current fragment: sets the target path and recent mode, writes the mode into its
	 * arguments, then reloads. Tablets also refresh the options menu.
	 */
	private void updateCurrentFragment(String path) {
		FMLog.showFileInfo(TAG, "updateCurrentFragment" + path);
		if ("recent_files".equals(path)) {
			mIsRecentFileMode = true;
		} else {
			mIsRecentFileMode = false;
		}
		if (ConfigUtil.IS_TABLET) {
			invalidateOptionsMenu();
		}
		mCurrentContentFragment.setTargetPath(path);
		mCurrentContentFragment.setRecentListMode(mIsRecentFileMode);
		mCurrentContentFragment.getArguments().putBoolean(
				"recent_mode", mIsRecentFileMode);
		mCurrentContentFragment.reload();
	}

	@Override
	public Handler getActivityDialogHandler() {
		return mHandler;
	}

	@Override
	public void setContentFragmentType(int type) {
		addContentFragment(type, mSelectedPath);
	}

	/**
	 * Maps types to fragments: 1 normal, 2 search, 3 zip, 4 cloud; any other number builds a
	 * normal list but keeps the given number as its type. Search switches to the cloud search
	 * variant when cloud arguments are set.
	 */
	AbsContentFragment getFragment(int fragmentType) {
		AbsContentFragment fragment = null;
		switch (fragmentType) {
		case 1:
			fragment = new NormalListFragment();
			break;
		case 2:
			// A new search clears the four filter flags unless view-in-folder is on.
			if (!mViewInFolder)
				mSelectSearchFilter = new boolean[4];
			if (mCloudPkArgs == null) {
				fragment = new SearchListFragment();
			} else {
				fragment = new CloudSearchListFragment();
				fragment.setCloudPK(mCloudPkArgs);
			}
			break;
		case 3:
			fragment = new ZipListFragment();
			break;
		case 4:
			fragment = new CloudListFragment();
			fragment.setCloudPK(mCloudPkArgs);
			break;
		default:
			fragment = new NormalListFragment();
		}
		fragment.setFragmentType(fragmentType);
		return fragment;
	}

	@Override
	public void setViewModeNormalAfterDrag(boolean isCopyOrMove, String targetPath) {
		if (isCopyOrMove) {
			mCurrentContentFragment.setBackToNormalMode();
		}
		// A non-null target path is kept so the next tree refresh updates the tree from that
		// source.
		if (targetPath != null) {
			mCopyMoveSourcePath = targetPath;
		}
		switchToNormalListFragment();
	}

	private void switchToNormalListFragment() {
		Log.i(TAG, "switchToNormalListFragment: ");
		if (mCurrentContentFragment instanceof NormalListFragment) {
			updateCurrentFragment(mSelectedPath);
		} else {
			// On tablets, leaving a search list sets mSearchDrag; with view mode 3 and a
			// tree-driven path change, the search fragment is reloaded in place and no fragment
			// switch happens.
			if (ConfigUtil.IS_TABLET) {
				if (mCurrentContentFragment instanceof SearchListFragment) {
					mSearchDrag = true;
					if (mViewMode == 3
							&& mIsUpdatePathFromTreeFragment) {
						updateCurrentFragment(mSelectedPath);
						return;
					}
				}
			}
			// The back stack is emptied and cloud arguments dropped so the new normal list starts
			// a fresh stack; in recent mode the path becomes "recent_files" again.
			clearFragmentStack();
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayShowCustomEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			mCloudPkArgs = null;
			mSelectedPath = mIsRecentFileMode ? "recent_files": mSelectedPath;
			addContentFragment(1, mSelectedPath);
		}
	}

	@Override
	public boolean switchToCloudFragment(Bundle arg) {
		Log.i(TAG, "changeToCloudFragment: ");
		if (sIsDrawerOpen)
			mDrawerLayout.closeDrawer(DrawerLinear);
		if (mCurrentContentFragment instanceof CloudListFragment
				&& mCloudPkArgs != null) {
			// Both sides default to -1 when "Cloud_PK" is missing, so a matching key or two
			// bundles without it count as the same account and nothing is switched.
			if (mCloudPkArgs.getInt("Cloud_PK", -1) == arg.getInt(
					"Cloud_PK", -1)) {
				Log.i(TAG, "changeToCloudFragment: current account so dont switch");
				return false;
			}
		}

		if (mCurrentContentFragment instanceof SearchListFragment) {
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayShowCustomEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}

		Log.i(TAG, "switchToCloudFragment: clearFragment");
		// Switching accounts clears the stack and sets mCloudPkArgs to null, so the check below
		// always adds a new cloud fragment at "/" for the new arguments.
		if (mCloudPkArgs != null) {
			Log.i(TAG, "switchToCloudFragment: clearFragment");
			clearCloudFragments();
		}
		if (mCloudPkArgs == null) {
			mCloudPkArgs = arg;
			addContentFragment(4, "/");
			Log.i(TAG, "changeToCloudFragment: New Cloud");
		}

		return true;
	}

	private void clearCloudFragments() {
		clearFragmentStack();
		mCloudPkArgs = null;
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Pops entries one at a time and synchronously until empty; each pop runs the back stack
	 * listener.
	 */
	private void clearFragmentStack() {
		while (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	public void toRefreshTreeFragment(String path) {
		if (mTreeFragment != null) {
			// A remembered copy or move source is used once to update the tree from source to this
			// path, then cleared; otherwise the tree selects and refreshes the path.
			if (mCopyMoveSourcePath != null) {
				((TreeFragment) mTreeFragment).updateTreeView(
						mCopyMoveSourcePath, path);
				mCopyMoveSourcePath = null;
			} else {
				((TreeFragment) mTreeFragment).setSelectedPath(path);
				((TreeFragment) mTreeFragment).onRefresh(path);
			}
		}
	}

	@Override
	public void resetToInternalStorage() {
		if (mTreeFragment != null) {
			((TreeFragment) mTreeFragment).resetToInternalStorage();
		}
	}

	private void refreshExpandableListAdapter(boolean removed) {
		if (mTreeFragment != null) {
			((TreeFragment) mTreeFragment).refreshExpandableListAdapter(removed);
		}
	}

	@Override
	public boolean getMultiWindowMode() {
		return isInMultiWindowMode();
	}

	@Override
	public void processMediaEvents() {
		if (mCurrentContentFragment != null) {
			mCurrentContentFragment.processMediaEvents();
		}
	}

	@Override
	public void onSortChange(int sortMode) {
		mSortMode = sortMode;
	}

	@Override
	public void onViewAsChange(int viewStyle) {
		mStyleView = viewStyle;
	}

	@Override
	public void onViewByFolderEnable(boolean viewByFolder,
			String searchString, boolean[] filterFlags) {
		mSearchWord = searchString;
		mViewInFolder = viewByFolder;
		mSelectSearchFilter = filterFlags;
	}

	@Override
	public void setZipRelatedSettings(boolean isZipFromSearch, String searchWord, boolean[] filterFlags) {
		mSearchWord = searchWord;
		mSelectSearchFilter = filterFlags;
		mIsZipFromSearch = isZipFromSearch;
	}

	@Override
	public void sendHiddenModeToContentFragment(int hiddenMode) {
		mHiddenMode = hiddenMode;
		// The hidden mode goes into the current fragment's arguments and the tree; the tree is
		// refreshed at the fragment's target path only when both fragments exist.
		if (mCurrentContentFragment != null
				&& mCurrentContentFragment.getArguments() != null) {
			mCurrentContentFragment.getArguments().putInt(
					"hidden_mode", mHiddenMode);
		}
		if (mTreeFragment != null && mCurrentContentFragment != null) {
			((TreeFragment) mTreeFragment).setHiddenMode(mHiddenMode);
			((TreeFragment) mTreeFragment)
					.onRefresh(mCurrentContentFragment.getTargetPath());
		}
	}

	@Override
	public void setViewModeAndActionInTreeFragment(int state, int action) {
		// The stored state is read by switchToNormalListFragment on tablets as well as passed to
		// the tree.
		mViewMode = state;
		if(mTreeFragment != null) {
		    ((TreeFragment)mTreeFragment).setContentFragmentViewMode(state, action);
		}
	}

	private void refreshExpandableListTreeView(Message message) {
		// Only in dual window is the source/destination pair from the message data sent on to the
		// dual-window listeners.
		if (DualWindowUtilApi.isFMInDualWindow(this)) {
			Bundle bundle = message.getData();
			if (bundle != null) {
				String srcFolderPath = bundle.getString("src_folder_path");
				String dstFolderPath = bundle.getString("dst_folder_path");
				DualWindowListeners
						.getInstance(getBaseContext())
						.onUpdateTreeView(srcFolderPath,dstFolderPath);
			}
		}
	}

	@Override
	public void updateTreeViewFragment(String srcFolderPath,String dstFolderPath) {
		if (mTreeFragment != null) {
			((TreeFragment) mTreeFragment)
					.updateTreeView(srcFolderPath, dstFolderPath);
		}
	}

	/**
	 * Reacts only to volumes whose description contains "USB". In a search or cloud list it
	 * returns at once and neither the fragment nor the tree is told; otherwise both handle the
	 * media change.
	 */
	StorageManager.StorageVolumeCallback mStorageVolumeCallback = new StorageManager.StorageVolumeCallback() {
		@Override
		public void onStateChanged(StorageVolume volume) {
			String mDescription = volume.getDescription(getBaseContext());
			if (mDescription.contains("USB")) {
				if (mCurrentContentFragment != null
						&& (mCurrentContentFragment instanceof SearchListFragment
								|| mCurrentContentFragment instanceof CloudListFragment)) {
					return;
				} else {
					processMediaEvents();
				}
				if (mTreeFragment != null) {
					((TreeFragment) mTreeFragment).handleMediaEventsCallBack();
				}
			}
		}
	};
}
