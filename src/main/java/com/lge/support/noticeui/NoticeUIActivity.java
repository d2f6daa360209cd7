/*
 * Shows a permission notice, disclosure or denial screen for an activity, service, broadcast
 * receiver, app widget or bound-service client, then replays that caller's original action once
 * its mandatory permissions are granted. The static start methods build a launch intent that
 * carries the permission list, a GuideUiProvider and the caller's intent or binders. Each launch
 * that is not equal to a pending one becomes a Request in mRequestQueue. handleNextRequest takes
 * the queue head into mCur and posts a message to mMyHandler, whose handlers build a screen, open
 * the system permission dialog or replay the caller. tryFinishWithNoAni drops the head and
 * finishes the activity once the queue is empty. The queue is saved to and restored from the
 * instance state as a parcelable array.
 */
package com.lge.support.noticeui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.content.LocalBroadcastManager;
import com.lge.lgdynamicactionbarex.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

public class NoticeUIActivity extends Activity{
	private static final String TAG = NoticeUIActivity.class.getSimpleName();
	private static final boolean DEBUG = true;
	/**
	 * Every extra and binder key below is this prefix plus a suffix, so the intents built by the
	 * static start methods and the fields read back by Request share one key space.
	 */
	private static final String PREFIX = "com.lge.app.noticeui.";
	private static final boolean DISABLE_PERMISSION_UI = true;

	private static final String EXTRA_UIPROVIDER = PREFIX + "ui_provider";
	private static final String EXTRA_PERMISSIONS = PREFIX + "permissions";
	private static final String EXTRA_PREVIOUS_ACTIVITY_INTENT = PREFIX + "previous_activity_intent";
	private static final String EXTRA_PREVIOUS_SERVICE_INTENT = PREFIX + "previous_service_intent";
	private static final String EXTRA_PREVIOUS_BROADCAST_INTENT = PREFIX + "previous_broadcast_intent";
	private static final String EXTRA_WIDGET_UPDATE_INTENT = PREFIX + "appwidget_update_intent";
	private static final String EXTRA_BINDERS = PREFIX + "binder";
	private static final String KEY_CLIENT_BINDER = PREFIX + "client_binder";
	private static final String KEY_SERVICE_BINDER = PREFIX + "service_binder";
	private static final String EXTRA_FULL_SCREEN_UI = PREFIX + "full_screen";
	private static final String EXTRA_SHOW_DISCLOSURE_UI = PREFIX + "disclosure_ui";
	private static final String EXTRA_NOTICE_STATUS = PREFIX + "notice_ui_status";
	private static final String EXTRA_STATUSBAR_COLOR = PREFIX + "statusbar_color";
	private static final String EXTRA_LIGHT_STATUSBAR_COLOR = PREFIX + "light_statusbar_color";
	private static final String EXTRA_TITLEBAR_COLOR = PREFIX + "titlebar_color";
	/**
	 * Holds the caller's Configuration asset sequence at launch time;
	 * setupFullScreenWindowsProperties compares it with the current value to tell whether the
	 * theme changed since the launch.
	 */
	private static final String EXTRA_ASSETSEQ = PREFIX + "asset_seq";

	private PackageManager mPm;
	private String mPackageName;
	private PackageInfo mPackageInfo;

	/**
	 * The list adapters keep references to these two lists rather than copies, so the load methods
	 * clear and refill them in place and the attached adapter sees the new rows.
	 */
	private ArrayList<PermissionsItem> mPermissionsData = new ArrayList<PermissionsItem>();
	private ArrayList<PermissionNoticeItem> mPermissionNoticesData = new ArrayList<PermissionNoticeItem>();

	/**
	 * Passed to Activity.requestPermissions; onRequestPermissionsResult handles every result the
	 * same way and does not check this code.
	 */
	private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;
	private static final int MSG_ALL_GRANTED = 1;
	private static final int MSG_SOME_DENIED = 2;
	private static final int MSG_SHOW_DISCLOSURE= 3;
	private static final int MSG_SHOW_NOTICEUI= 4;

	/**
	 * Screen steps are posted here instead of being called directly, so they run after the current
	 * lifecycle callback returns; onResume clears pending messages with removeCallbacksAndMessages
	 * whenever it handles the current request itself, so a screen is not built twice.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALL_GRANTED:
				// A request with notice status 3 shows the notice screen even when everything is
				// granted, instead of replaying the caller; startForActivity also leaves the
				// caller running for that status.
				if (3 == mCur.mNoticeUiStatusRequested)
					handleShowNoticeUI();
				else
					handleAllPermissionsGranted();
				break;

			case MSG_SOME_DENIED:
				// arg1 is 1 when handleNextRequest posts the message, and it is set from the
				// empty-result check in onRequestPermissionsResult.
				boolean firstTime = (msg.arg1 == 1) ? true : false;
				handleSomePermissionsNotGranted(firstTime);
				// The disclosure handler also runs after the denial handling, but it acts only
				// when the request asked for the disclosure screen.
				handleShowDislcoureUI();
				break;

			case MSG_SHOW_DISCLOSURE:
				handleShowDislcoureUI();
				break;

			case MSG_SHOW_NOTICEUI:
				handleShowNoticeUI();
				break;
			}
		}
	};

	/**
	 * FIFO of pending requests whose head is the one on screen; onCreate, onNewIntent and
	 * onRestart append, and tryFinishWithNoAni polls. Duplicates are kept out with contains, which
	 * uses Request.equals.
	 */
	private Queue<Request> mRequestQueue = new LinkedList<Request>();
	/**
	 * The request that handleNextRequest last took from the head; after tryFinishWithNoAni polls
	 * it, mCur still points at it until the next handleNextRequest, and onResume uses that
	 * mismatch to move on. It is null once the activity has really finished.
	 */
	private Request mCur = null;

	/**
	 * Reads the named int field of the given Configuration by reflection and returns 0 when the
	 * field does not exist or cannot be read. Callers choose the field name by SDK level: assetSeq
	 * up to 25 and assetsSeq after it.
	 */
	static int getAssetSeq(Configuration config, String assetName) {
		Log.d(TAG, "getAssetSeq with "+assetName);
		try {
			return Configuration.class.getField(assetName).getInt(config);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "NoSuchFieldException");
			return 0;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException");
			return 0;
		}
	}

	/**
	 * Builds the base launch intent. An explicit class is set only when a provider is given, and
	 * startForBindService sets the component itself. Extras added later by the callers ride on
	 * this same intent.
	 */
	private static Intent makeIntent(Context orig, String[] perms, GuideUiProvider uiProvider) {
		Intent intent = new Intent();
		if (uiProvider != null) {
			intent.setClass(orig, uiProvider.getNoticeUIActivity());
			intent.putExtra(EXTRA_UIPROVIDER, uiProvider);
		}
		intent.putExtra(EXTRA_PERMISSIONS, perms);
		// A launch from a service, receiver or application context has no task to join, so it
		// needs FLAG_ACTIVITY_NEW_TASK and is kept out of recents.
		if (!(orig instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// CLEAR_TOP together with SINGLE_TOP makes a running instance receive the intent in
		// onNewIntent instead of stacking a second copy, which is how requests from several
		// callers meet in one queue.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Stashes the launch extras in the static mBundleForNewReq before starting; onCreate puts them
	 * back if the delivered intent has no permission array. Only the most recent launch's bundle
	 * is kept.
	 */
	private static void startWithoutAni(Context orig, Intent intent) {
		mBundleForNewReq = intent.getExtras();
		orig.startActivity(intent);
	}

	/**
	 * Masks the caller's flags down to the four URI grant bits, so a caller with READ|NEW_TASK
	 * contributes only READ. Copying the data URI and ClipData with them asks the platform to
	 * grant this activity the same URI access the caller had.
	 */
	private static void copyUriPermissionInfo(Intent dest, Intent orig) {
		dest.addFlags(orig.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		Uri data = orig.getData();
		if (data != null) {
			dest.setData(data);
		}
		ClipData clipData = orig.getClipData();
		if (clipData != null) {
			dest.setClipData(clipData);
		}
	}

	/**
	 * Starts the notice screen for an activity caller and records that caller's look so the
	 * full-screen UI can match it. Unless noticeUIStatus is 3, it finishes the caller, which is
	 * started again from the stored intent once permissions are granted.
	 */
	static void startForActivity(Activity orig, String[] perms, GuideUiProvider uiProvider, boolean showDisclosureUI, int noticeUIStatus) {
		// Only logs a reminder when the caller's window has a decor view; nothing later depends on
		// this check.
		if (DEBUG && orig.getWindow().getDecorView() != null) {
			Log.w(TAG, "Activity " + orig.getComponentName() + " already has a content view.");
			Log.w(TAG, "requestPermissionsIfNeeded() must be called before calling setContentView()");
		}

		Intent intent = makeIntent(orig, perms, uiProvider);
		// The caller's own intent is kept so handleAllPermissionsGranted can start the caller
		// again after the grant.
		intent.putExtra(EXTRA_PREVIOUS_ACTIVITY_INTENT, orig.getIntent());
		copyUriPermissionInfo(intent, orig.getIntent());
		// FORWARD_RESULT hands the caller's pending result target to this activity, and on to the
		// restarted caller, since the original caller finishes below.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

		// Window style attributes: 35 is the status bar color, 46 the light status bar flag
		TypedArray styledAttributes = orig.getWindow().getWindowStyle();
		// When the window style does not define the attribute, the window's current status bar
		// color is the fallback.
		int defaultColor = orig.getWindow().getStatusBarColor();
		int bgColor = styledAttributes.getColor(35, defaultColor);
		intent.putExtra(EXTRA_STATUSBAR_COLOR, bgColor);

		boolean enableLightStatus =  styledAttributes.getBoolean(46, false);
		intent.putExtra(EXTRA_LIGHT_STATUSBAR_COLOR, enableLightStatus);

		// The title bar color is the same value as the status bar color;
		// setupFullScreenWindowsProperties paints the action bar with it and also falls back to it
		// when the status color is translucent.
		intent.putExtra(EXTRA_TITLEBAR_COLOR, bgColor);

		// The asset sequence is recorded only from SDK 24, and the field it is read from is
		// renamed after SDK 25.
		if (Build.VERSION.SDK_INT >= 24) {
			Configuration conf = orig.getApplicationContext().getResources().getConfiguration();
			if (conf != null) {
				if (Build.VERSION.SDK_INT <= 25) {
					Log.d(TAG, "Current assetSeq is (" + Build.VERSION.SDK_INT + ") " + getAssetSeq(conf, "assetSeq"));
					intent.putExtra(EXTRA_ASSETSEQ, getAssetSeq(conf, "assetSeq"));
				} else {
					Log.d(TAG, "Current assetSeq is (" + Build.VERSION.SDK_INT + ") " + getAssetSeq(conf, "assetsSeq"));
					intent.putExtra(EXTRA_ASSETSEQ, getAssetSeq(conf, "assetsSeq"));
				}
			}
		}

		// Only activity callers request the full-screen UI here; the other start methods leave the
		// extra unset, so Request reads false and needFullScreenUi then depends on the queue size.
		intent.putExtra(EXTRA_FULL_SCREEN_UI, true);
		intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosureUI);
		intent.putExtra(EXTRA_NOTICE_STATUS, noticeUIStatus);

		String component = orig.getComponentName().toString();
		Log.d(TAG, "Launched for activity: " + component);

		// If the start fails only because a URI grant cannot be passed on, the launch is retried
		// with the four grant bits cleared, so the notice still appears without URI access. Any
		// other SecurityException is logged and the method returns without finishing the caller.
		try {
			startWithoutAni(orig, intent);
		} catch (SecurityException e) {
			if (e.getMessage().contains("does not have permission to uri") || e.getMessage().contains("does not have permission to content")) {
				// Fall back treatment for fail to grant uri permission
				intent.setFlags(intent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				startWithoutAni(orig, intent);
			} else {
				Log.e(TAG, "Cannot start activity using " + intent, e);
				return;
			}
		}

		// For status 3 the caller stays alive under the notice; for any other status the caller is
		// finished here.
		if (3 != noticeUIStatus) {
			orig.finish();
		}
	}

	/**
	 * The service's start intent is stored and the service stops itself right after the launch;
	 * handleAllPermissionsGranted restarts it with startService once permissions are granted.
	 */
	static void startForService(Service orig, String[] perms, Intent origIntent, GuideUiProvider uiProvider, boolean showDisclosureUI) {
		Intent intent = makeIntent(orig, perms, uiProvider);
		intent.putExtra(EXTRA_PREVIOUS_SERVICE_INTENT, origIntent);
		intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosureUI);

		ComponentName component = new ComponentName(orig, orig.getClass());
		Log.d(TAG, "Launched for service: " + component);

		startWithoutAni(orig, intent);
		// The service stops even though the permission outcome is not known yet; a denial simply
		// means it is not started again.
		orig.stopSelf();
	}

	/**
	 * The received intent is stored and sent again through the imported LocalBroadcastManager
	 * after the grant; nothing is finished here, since a receiver has no UI.
	 */
	static void startForReceiver(Context context, String[] perms, Intent origIntent, GuideUiProvider uiProvider, boolean showDisclosureUI) {
		Intent intent = makeIntent(context, perms, uiProvider);
		intent.putExtra(EXTRA_PREVIOUS_BROADCAST_INTENT, origIntent);
		intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosureUI);

		// Together with the NEW_TASK and EXCLUDE_FROM_RECENTS bits from makeIntent, these flags
		// open the notice as a separate document task for each launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		ComponentName component = new ComponentName(context, context.getClass());
		Log.d(TAG, "Launched for broadcast receiver: " + component);

		startWithoutAni(context, intent);
	}

	/**
	 * Builds but does not start the launch intent, leaving it to the widget code to start. After
	 * the grant, handleAllPermissionsGranted sends the stored update intent with sendBroadcast.
	 */
	static Intent getIntentForAppWidget(Context context, String[] perms, Intent updateIntent, GuideUiProvider uiProvider) {
		Intent intent = makeIntent(context, perms, uiProvider);
		intent.putExtra(EXTRA_WIDGET_UPDATE_INTENT, updateIntent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		if (DEBUG) Log.d(TAG, "Preparing intent for appwidget: " + intent.toString());
		return intent;
	}

	/**
	 * Starts the notice for a bound-service client without a UI provider extra; Request fetches
	 * the provider from the service binder instead and falls back to DefaultUiProvider if that
	 * call fails.
	 */
	static void startForBindService(Context context, ComponentName component, String[] perms, IClient.Stub client, IBinder binder, boolean showDisclosureUI) {
		Intent intent = makeIntent(context, perms, null);
		intent.setComponent(component);
		// The binders travel in a nested Bundle under two keys, since putBinder exists only on
		// Bundle; Request unpacks them with IClient.Stub and IService.Stub.
		Bundle bindBinders = new Bundle();
		bindBinders.putBinder(KEY_CLIENT_BINDER, client);
		bindBinders.putBinder(KEY_SERVICE_BINDER, binder);
		intent.putExtra(EXTRA_BINDERS, bindBinders);
		intent.putExtra(EXTRA_PERMISSIONS, perms);
		intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosureUI);

		ComponentName componentName = new ComponentName(context, context.getClass());
		Log.d(TAG, "Launched for bind service: " + componentName);

		startWithoutAni(context, intent);
	}

	/**
	 * The theme is set before super.onCreate so the window picks it up. From UI release 90 the
	 * content view is inflated here as well, and the later screen builders for that release only
	 * look up views in it and never call setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mPm = getPackageManager();
		mPackageName = getPackageName();
		// sClassLoader must be set before any Request is unparcelled, because Request reads nested
		// intents and the GuideUiProvider with it; restored requests are read right after this.
		Request.setClassLoader(getApplicationContext().getClassLoader());

		// Set theme
		if (com.lge.os.Build.LGUI_VERSION.RELEASE < 4) {
			this.setTheme(34209980);
		} else if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 90){

			this.setTheme(R.style.NoticeUITheme_NoActionBar);
			this.setContentView(R.layout.noticeui_activity_flux);

			// The app bar of the release-90 layout starts collapsed; customzingDAB adjusts it
			// again when a screen is built.
			final AppBarLayout dab = (AppBarLayout)findViewById(R.id.app_bar);

			if(dab != null) {
				dab.setExpanded(false);
			}
		}else {
			this.setTheme(R.style.NoticeUITheme);
		}

		// On a fresh start one Request is made from the launch intent; on a restore the saved
		// queue is rebuilt in its saved order.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		if (savedInstanceState == null) {
			if (!mRequestQueue.isEmpty()) {
				Log.d(TAG, "mRequestQueue.clear");
				mRequestQueue.clear();
				mCur = null;
			}
			Intent intent = getIntent();
			// When the delivered intent lacks the permission array, its extras are replaced with
			// the bundle that startWithoutAni stashed, so the Request below still sees the
			// permissions and the caller's intent.
			if (mBundleForNewReq != null && intent.getStringArrayExtra(EXTRA_PERMISSIONS) == null) {
				intent.replaceExtras(mBundleForNewReq);
			}

			Log.d(TAG, "mRequestQueue.add");
			mRequestQueue.add(new Request(getIntent(), this));
			// The stash is cleared after use, so a later creation without a fresh launch cannot
			// reuse an old request.
			mBundleForNewReq = null;
		} else {
			// Restore intent queue
			Parcelable[] tmp = savedInstanceState.getParcelableArray("requests");
			// Each saved element is a Request that CREATOR built from the parcel; a missing array
			// leaves the queue empty, and handleNextRequest then finishes the activity.
			if (tmp != null) {
				int len = tmp.length;
				for (int i = 0; i < len; i++) {
					mRequestQueue.add((Request) tmp[i]);
					Log.d(TAG, "mRequestQueue.add : " + tmp[i]);
				}
			}
		}

		// Runs in both paths, so a restored activity resumes with the same head request it had
		// before.
		handleNextRequest();
	}

	/**
	 * Only the queue is saved; mCur is not, because handleNextRequest sets it again from the head
	 * after the restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		// Save mRequestQueue to restore in future
		Request[] tmp = new Request[mRequestQueue.size()];
		// The array is sized to the queue, so toArray fills it in place in FIFO order.
		outState.putParcelableArray("requests", mRequestQueue.toArray(tmp));
	}

	/**
	 * setIntent is not called, so getIntent keeps returning the first launch intent. The new
	 * request is only queued behind the head and is not shown until the requests ahead of it are
	 * done.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		Request req = new Request(intent, this);
		// Requests equal by origin are dropped, so a second launch from the same caller with other
		// extras does not queue again.
		if (!mRequestQueue.contains(req)) {
			mRequestQueue.add(req);
			Log.d(TAG, "mRequestQueue.add : " + req);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Chooses the screen for the head request in this order: disclosure flag, then notice status
	 * 1, then the grant check. A request with disclosure set and status 1 goes to
	 * MSG_SHOW_DISCLOSURE, whose handler then routes to handleShowNoticeUI because the status is
	 * not 0. It returns false when a request was dispatched, and tryFinishWithNoAni's result when
	 * the queue is empty.
	 */
	private boolean handleNextRequest() {
		mCur = mRequestQueue.peek();
		if (mCur != null) {
			Log.d(TAG, "Handle next request. Request=" + mCur);
			if (DEBUG) mCur.dump();
			// Disclosure requests skip the grant check entirely; they are replayed from the accept
			// button instead.
			if (mCur.mIsDisclosureUiRequested) {
				mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SHOW_DISCLOSURE));
			} else if (1 == mCur.mNoticeUiStatusRequested) {
				mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SHOW_NOTICEUI));
			} else {
				if (!NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider)) {
					// The remaining list is refreshed before MSG_SOME_DENIED, so the denial
					// screens and popup list only the mandatory permissions still missing.
					mCur.mRemainingPermissions =
							NoticeUIHelper.filterOutGrantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);
					mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SOME_DENIED, 1 /* first time */, 0));
				} else {
					mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_ALL_GRANTED));
				}
			}
			// False means the activity stays open; nothing has finished yet, since the posted
			// message has not run.
			return false;
		} else {
			Log.d(TAG, "No remaining request. Finishing.");
			return tryFinishWithNoAni();
		}
	}

	/**
	 * Re-reads getIntent, which is the first launch intent, and queues it again only if no equal
	 * request is still pending, which is the case after that request was polled. handleNextRequest
	 * then handles the head, which need not be the request just added if others are waiting.
	 */
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
		if (mCur != null) Log.d(TAG, "mCur : " + mCur);
		// getIntent returns the intent that started the activity, not one delivered later through
		// onNewIntent.
		if (getIntent() != null) {
			Request req = new Request(getIntent(), this);
			if (!mRequestQueue.contains(req)) {
				mRequestQueue.add(req);
				Log.d(TAG, "mRequestQueue.add : " + req);
				handleNextRequest();
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Records that the activity was stopped after tryFinishWithNoAni called finish; onResume and
	 * onTouchEvent check this flag.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mIsFinishRequested) {
			mIsFinishedRequestedAndStopped = true;
		}
	}

	/**
	 * Grants can change while the activity is in the background, for example through the settings
	 * screens its buttons open, so the current request is re-checked and its screen rebuilt here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (DEBUG && mCur != null) mCur.dump();

		// The result message stored by onRequestPermissionsResult is sent here, so its handler
		// runs once the activity is in front again; the slot is cleared so it is sent only once.
		if (mMessage != null) {
			mMyHandler.sendMessage(mMessage);
			mMessage = null;
		}

		// A head that differs from mCur means the previous request was polled while the activity
		// was away, so the next one is started.
		if (mCur != mRequestQueue.peek()) {
			Log.d(TAG, "Visible again. Proceed to next request");
			handleNextRequest();
		} else if (mCur != null) {
			// The remaining list is refreshed only when something is missing; when all is granted
			// it keeps its last value.
			boolean isAllPermissionGranted = NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);
			if (!isAllPermissionGranted) {
				mCur.mRemainingPermissions =
						NoticeUIHelper.filterOutGrantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);
			}

			// Status 0 replays the caller when all is granted and no disclosure is pending, shows
			// the denial UI when full screen was requested, and otherwise leaves the current
			// screen. Status 1 always rebuilds the notice screen. Status 2 acts like 0 but falls
			// back to the notice screen. Any other status, such as 3, changes nothing here.
			switch (mCur.mNoticeUiStatusRequested) {
			case 0:
				if (true == isAllPermissionGranted && false == mCur.mIsDisclosureUiRequested) {
					mMyHandler.removeCallbacksAndMessages(null);
					handleAllPermissionsGranted();
				} else if (mCur.mIsFullScreenUiRequested && false == mCur.mIsDisclosureUiRequested) {
					mMyHandler.removeCallbacksAndMessages(null);
					handleSomePermissionsNotGranted(true);
				} else {
					Log.d(TAG, "onResume, no refresh");
				}
				break;
			case 1:
				mMyHandler.removeCallbacksAndMessages(null);
				handleShowNoticeUI();
				break;
			case 2:
				if (true == isAllPermissionGranted && false == mCur.mIsDisclosureUiRequested) {
					mMyHandler.removeCallbacksAndMessages(null);
					handleAllPermissionsGranted();
				} else if (mCur.mIsFullScreenUiRequested && false == mCur.mIsDisclosureUiRequested) {
					mMyHandler.removeCallbacksAndMessages(null);
					handleSomePermissionsNotGranted(true);
				} else {
					mMyHandler.removeCallbacksAndMessages(null);
					handleShowNoticeUI();
				}
				break;
			default:
				break;
			}
		}

		// In lock-task mode a finish may leave this window in place, so it shrinks to a dimmed
		// empty window; the next touch calls tryFinishWithNoAni from onTouchEvent.
		if (mIsFinishedRequestedAndStopped &&
				((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
			makeSemiTransparent();
		}
	}

	/**
	 * Clears the in-progress flag first, so requestPermissions can open the dialog again. Known
	 * results are written to history, and the next step is stored in mMessage for onResume to send
	 * rather than run at once.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (mCur != null) {
			mCur.mIsRequestingPermissions = false;
		}
		Log.d(TAG, "onRequestPermissionsResult: permissions=" + Arrays.toString(permissions)
				+ " grantResults=" + Arrays.toString(grantResults));

		// The name is used as it stands: the value is true when the platform returned an empty
		// permission array, as happens when the dialog is interrupted, and that empty case skips
		// the history write and is passed on as arg1 = 1.
		boolean isMandatoryPermissionRequested = permissions.length == 0;
		if (!isMandatoryPermissionRequested) {
			// Each permission that was asked for is written as true under its own name in a
			// private preferences file; commit writes it synchronously before the code moves on.
			SharedPreferences pref = getSharedPreferences("com.lge.app.permission.request_history", MODE_PRIVATE);
			SharedPreferences.Editor historyEdit = pref.edit();
			for (String permission : permissions) {
				historyEdit.putBoolean(permission, true);
			}
			historyEdit.commit();
		}

		// If all permissions are granted, handle next request
		if (isMandatoryPermissionsAllGranted(permissions, grantResults, mCur.mUiProvider)) {
			// Stored in mMessage rather than sent, so the caller is replayed from onResume. In the
			// full-screen case a blank view replaces the old screen so it does not flash before
			// the replay.
			mMessage = mMyHandler.obtainMessage(MSG_ALL_GRANTED);

			// Dismiss original UI
			if (needFullScreenUi()) {
				// Show blank screen
				setContentView(new View(this));
			}
		} else {
			// Update remaining permission
			mCur.mRemainingPermissions =
					NoticeUIHelper.filterOutGrantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);

			// Without a result or with a force denied permission, show NoticeUI
			if (!(permissions.length > 0 && grantResults.length > 0) || NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
				// Reached when the result arrays are empty or when the helper reports a
				// force-denied permission among the request's permissions; the handler then shows
				// the denial screen and the disclosure check.
				mMessage = mMyHandler.obtainMessage(MSG_SOME_DENIED, isMandatoryPermissionRequested?1:0, 0);
			// Otherwise notify the denial and finish
			} else {
				// A plain denial ends the screen without replaying the caller; the bound client,
				// if any, is told first. The queue is not polled here.
				notifyPermissionDenialIfNeeded();
				finish();
			}
		}
	}

	/**
	 * A single pending-message slot: a second permission result before onResume replaces the first
	 * message.
	 */
	private Message mMessage = null;

	/**
	 * Replays the caller recorded in the head request and then ends that request. The Request
	 * constructor fills at most one origin field, and this chain checks them in the same order.
	 */
	private void handleAllPermissionsGranted() {
		Log.d(TAG, "All permissions granted");

		if (mCur.mPreviousActivityIntent != null) {
			Intent intent  = new Intent(mCur.mPreviousActivityIntent);
			// NO_ANIMATION keeps the switch back to the caller from showing a transition, and
			// FORWARD_RESULT passes on the result target that this activity received from the
			// caller.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_FORWARD_RESULT);

			// NEW_TASK is cleared so the caller starts inside this task instead of a new one.
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (SecurityException e) {
				if (e.getMessage().contains("does not have permission to uri") || e.getMessage().contains("does not have permission to content")) {
					// Fall back treatment for fail to grant uri permission
					intent.setFlags(intent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
					startActivity(intent);
				} else {
					Log.e(TAG, "Cannot re-start " + intent, e);
				}
			}
		} else if (mCur.mPreviousServiceIntent != null) {
			startService(mCur.mPreviousServiceIntent);
		} else if (mCur.mPreviousBroadcastIntent != null) {
			// The receiver's intent is sent again through the imported LocalBroadcastManager, not
			// as a system broadcast, while the widget update below uses sendBroadcast.
			LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(mCur.mPreviousBroadcastIntent);
		} else if (mCur.mWidgetUpdateIntent != null) {
			sendBroadcast(mCur.mWidgetUpdateIntent);
			Log.d(TAG, "update widget broadcast");
		} else if (mCur.mBindClient != null) {
			try {
				mCur.mBindClient.onPermissionGranted();
			} catch (RemoteException e) {
				Log.e(TAG, "Failed to notify client application that all permissions are granted.", e);
			}
		}
		// Runs on every path, including when no origin field is set, so the head request is always
		// removed here.
		tryFinishWithNoAni();
	}

	/**
	 * firstTime true comes from handleNextRequest and from onResume. On a later pass the head
	 * request is dropped first, and the transparent prompt is set up only when that did not finish
	 * the activity.
	 */
	private void handleSomePermissionsNotGranted(boolean firstTime) {
		Log.d(TAG, "Some permissions not granted. firstTime=" + firstTime);

		// Any notice status other than 0 shows the notice screen instead of a denial UI.
		if (mCur.mNoticeUiStatusRequested != 0) {
			handleShowNoticeUI();
		} else {
			// Show NoticeUI UI
			if (needFullScreenUi()) {
				setupFullScreenUi();
			} else {
				Log.d(TAG, "Make transparent UI");
				// Reached only when needFullScreenUi is false, that is, with a single request in
				// the queue and no full-screen flag.
				if (firstTime || !tryFinishWithNoAni()) {
					makeTransparent();
					// Without a force-denied permission the system dialog is opened; otherwise a
					// popup points to Settings, and closing it in any way ends the request.
					if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
						requestPermissions();
					} else {
						showPopup(this, mCur.mRemainingPermissions, mCur.mUiProvider, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								tryFinishWithNoAni();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Shows the disclosure list for a request that asked for it. A non-zero notice status shows
	 * the notice screen instead.
	 */
	private void handleShowDislcoureUI() {
		Log.d(TAG, "Show Disclosure UI Screen!");
		// mCur is null after the activity has really finished, so a message still queued in the
		// handler does nothing.
		if (mCur == null) {
			Log.e(TAG, "Ignore multiple finishing");
			return;
		}

		// Requests without the disclosure flag come here after the MSG_SOME_DENIED handling and do
		// nothing further.
		if (mCur.mIsDisclosureUiRequested) {
			if (mCur.mNoticeUiStatusRequested != 0) {
				handleShowNoticeUI();
			} else {
				setupDisclosureScreenUi();
			}
		}
	}

	/**
	 * Header and footer views of the disclosure list; setupDisclosureScreenUi creates them, and
	 * loadPackageInfoForDisclosureUI, which must run after it, fills their text.
	 */
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * Builds the disclosure screen: a list of permission groups between a description header and a
	 * settings-instruction footer, with an accept button that replays the caller.
	 */
	private void setupDisclosureScreenUi() {
		setContentView(33751097);
		setupFullScreenWindowsProperties();

		// Setup list view
		ListView listView = (ListView) findViewById(34472137);
		ListviewAdapter permissionsListviewAdapter =
				new ListviewAdapter(this, 33751152, mPermissionsData);

		listView.setDivider(null);

		mHeader = new TextView(this);
		// The header text size defaults to 15sp. From UI release 4 it is parsed from a string
		// resource by cutting it at "sp", so a value such as "17sp" becomes 17f.
		float textsize = 15f;
		if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 4) {
			String tmp = getResources().getString(34341165);
			tmp = tmp.split("sp")[0];
			textsize = Float.parseFloat(tmp);
		}

		// Sets the gap between header, list and footer: 18dp before release 5 and 10dp from it;
		// applyDimension turns dp into pixels, so 18dp at density 3.0 gives 54px.
		int size = 18;
		if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 5) {
			size = 10;
		}

		mHeader.setTextSize(textsize);
		mHeader.setPadding(0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics())),
				0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics())));
		mHeader.setIncludeFontPadding(false);
		listView.addHeaderView(mHeader);

		mFooter = new TextView(this);
		mFooter.setTextSize(textsize);

		mFooter.setPadding(0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics())),
				0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
		mFooter.setIncludeFontPadding(false);
		listView.addFooterView(mFooter);

		Button settingsButton = (Button) findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
			}
		});

		Button acceptButton = (Button) findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User has accepted permissions for package " + mPackageName + ".");

				// Accepting writes false under IS_FIST_TIME in the preferences file of the same
				// name and replays the caller without checking any grant.
				SharedPreferences pref = getSharedPreferences(IS_FIST_TIME, MODE_PRIVATE);
				SharedPreferences.Editor historyEdit = pref.edit();
				historyEdit.putBoolean(IS_FIST_TIME, false);
				historyEdit.commit();
				handleAllPermissionsGranted();
			}
		});

		// The list data and header text are loaded before the adapter is attached, so the first
		// layout already shows them.
		loadPackageInfoForDisclosureUI();

		listView.setAdapter(permissionsListviewAdapter);
		Log.i(TAG, "Disclosure UI for package " + mPackageName + " is started.");
	}

	/**
	 * Status 1 or 2 builds the screen with the accept button; any other status, including 0 and 3,
	 * builds the menu variant with the settings button and the up arrow.
	 */
	private void handleShowNoticeUI() {
		Log.d(TAG, "Show Notice UI Screen!");
		if (1 == mCur.mNoticeUiStatusRequested ||
				2 == mCur.mNoticeUiStatusRequested) {
			setupNoticeScreenUi(false);
		}else {
			setupNoticeScreenUi(true);
		}
	}

	/**
	 * The split at UI release 90 matches onCreate, which inflates the release-90 layout that
	 * setupNoticeScreenUiFlux relies on.
	 */
	private void setupNoticeScreenUi(boolean isMenuNoticeUI) {

		if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 90) {
			setupNoticeScreenUiFlux(isMenuNoticeUI);
		}else {
			setupNoticeScreenUiLegacy(isMenuNoticeUI);
		}
	}

	/**
	 * Installs the toolbar of the release-90 layout as the action bar and shows the title on the
	 * app bar instead of the action bar. Below release 93 the app bar may expand when lifted is
	 * true; from 93 it stays collapsed.
	 */
	private void customzingDAB(boolean homeAsUp, String title, boolean lifted){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);
		getActionBar().setDisplayShowTitleEnabled(false);

		if (homeAsUp) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}

		AppBarLayout dab = (AppBarLayout)findViewById(R.id.app_bar);
		if(dab != null) {
			// setAppBarExpandEnable is passed the lifted value only before release 93; later
			// releases ignore the argument.
			if (com.lge.os.Build.LGUI_VERSION.RELEASE < 93) {
				dab.setAppBarExpandEnable(lifted);
			} else {
				dab.setExpanded(false);
				dab.setAppBarExpandEnable(false);
			}
			dab.setAppBarTitle(title);
			dab.setAppBarGone(false);
			dab.setAppBarSubTitleVisible(false);
		}
	}

	/**
	 * Builds one of two screens: the permission notice list when no permission is force-denied or
	 * when in menu mode, and otherwise a framework no-permission layout that lists the denied
	 * groups with a link to Settings.
	 */
	private void setupNoticeScreenUiLegacy (boolean isMenuNoticeUI) {
		if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions) || isMenuNoticeUI) {

				// Show NoticeUI for all permission Granted
				setContentView(R.layout.noticeui_activity);
				setupFullScreenWindowsProperties();

				setTitle(getString(R.string.kcc_policy_app_permission));
				// Setup list view
				ListView listView = (ListView) findViewById(R.id.permissions_listview);
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listView.setDivider(null);
				listView.setFocusable(false);

				NoticeListviewAdapter permissionsListviewAdapter =
						new NoticeListviewAdapter(this, R.layout.notices_item, mPermissionNoticesData);

				final Button settingsButton = (Button) findViewById(R.id.button_settings);
				settingsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
						finish();
					}
				});

				final Button acceptButton = (Button) findViewById(R.id.button_accept);
				acceptButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mCur == null) {
							Log.e(TAG, "Ignore multiple finishing");
							return;
						}

						if (mCur.mIsDisclosureUiRequested || 1 == mCur.mNoticeUiStatusRequested) {
							SharedPreferences pref = getSharedPreferences(IS_FIST_TIME, MODE_PRIVATE);
							SharedPreferences.Editor historyEdit = pref.edit();
							historyEdit.putBoolean(IS_FIST_TIME, false);
							historyEdit.commit();
						}
						// Resetting the status to 0 makes later onResume passes treat this request
						// as a plain permission request, so a status-1 request does not show the
						// notice again after it is accepted.
						mCur.mNoticeUiStatusRequested = 0;
						// The menu variant only closes; it does not replay the caller or remove
						// the request from the queue.
						if (isMenuNoticeUI) {
							finish();
						} else if (mCur.mIsDisclosureUiRequested || !hasMandatoryPermission(mCur.mPermissions, mCur.mUiProvider)) {
							handleAllPermissionsGranted();
						} else {
							requestPermissions();
						}
					}
				});

				// Setup action bar
				ActionBar actionBar = getActionBar();

				// The menu variant shows only the settings button with an up arrow; the request
				// variant shows only the accept button with no up arrow.
				if (isMenuNoticeUI) {
					acceptButton.setVisibility(View.GONE);

					if (actionBar != null) {
						actionBar.setDisplayHomeAsUpEnabled(true);
					}

				} else {
					settingsButton.setVisibility(View.GONE);

					if (actionBar != null) {
						actionBar.setDisplayHomeAsUpEnabled(false);
					}
				}

				loadPermissionInfoForNoticeUI();

				// Setting up list adapter
				listView.setAdapter(permissionsListviewAdapter);

				if (isMenuNoticeUI) {
					acceptButton.setVisibility(View.GONE);
					boolean focused = settingsButton.requestFocus();
					Log.i(TAG, "Request focus for settings : " + focused);
				} else {
					settingsButton.setVisibility(View.GONE);
					boolean focused = acceptButton.requestFocus();
					Log.i(TAG, "Request focus for accept : " + focused);
				}

				Log.i(TAG, "Notice UI for package " + mPackageName + " is started.");
			} else {
				// Show NoticeUI for some permission denied
				Resources csfwResources = null;
				try {
					csfwResources = getPackageManager().getResourcesForApplication("android");
				} catch (PackageManager.NameNotFoundException e) {
				}

				// The layout, view ids and strings of this screen are looked up by name in the
				// framework package's resources at run time, so they do not appear in this
				// module's R class.
				setContentView(csfwResources.getIdentifier("activity_no_permission", "layout", "com.lge"));
				setupFullScreenWindowsProperties();

				StringBuilder message = new StringBuilder();

				// Set app icon
				ImageView icon = (ImageView) findViewById(csfwResources.getIdentifier("activity_no_permission_appicon", "id", "com.lge"));
				icon.setImageDrawable(mCur.mUiProvider.getAppIcon(this));

				// Set message textView
				TextView messageView = (TextView) findViewById(csfwResources.getIdentifier("activity_no_permission_message", "id", "com.lge"));
				Button settingButton = (Button) findViewById(csfwResources.getIdentifier("activity_no_permission_button", "id", "com.lge"));

				CharSequence labelSequence = mCur.mUiProvider.getAppName(this, mCur.mPermissions);

				message.append(getString(csfwResources.getIdentifier("allow_app_to", "string", "com.lge"), labelSequence));

				// The TreeSet sorts the group names and drops duplicates, so remaining permissions
				// in the groups Location, Camera and Location give two bullet lines, Camera then
				// Location. Permissions the helper rejects are skipped.
				Set<String> deniedPermissionGroups = new TreeSet<String>();

				for (String permission : mCur.mRemainingPermissions) {
					try {
						String groupName = (String) NoticeUIHelper.getPermissionGroupName(this, permission);
						deniedPermissionGroups.add(groupName);
					} catch (IllegalArgumentException e) {
					}
				}

				for (String groupName : deniedPermissionGroups) {
					message.append("\n");
					message.append(getString(R.string.bullet) + " ");
					message.append(groupName);
				}

				messageView.setText(message.toString());

				TextView messageView2 = (TextView) findViewById(csfwResources.getIdentifier("activity_no_permission_sub_message", "id", "com.lge"));

				// 34407022 selects the permission-screen instruction; on failure the helper
				// returns null and the sub-message is set from that value.
				String instruction = getGoToSettingsInstruction(this, labelSequence, 34407022);
				messageView2.setText(instruction);
				messageView2.setVisibility(View.VISIBLE);

				try {
					Resources settingsResources = getPackageManager().getResourcesForApplication("com.android.settings");
					settingButton.setText(settingsResources.getString(settingsResources.getIdentifier("settings_label", "string", "com.android.settings")));
					settingButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
						}
					});
				} catch (PackageManager.NameNotFoundException e) {
				}

				Log.i(TAG, "No permission NoticeUI for package " + mPackageName + " is started.");
			}
	}

	/**
	 * Reuses the views of the layout that onCreate inflated for release 90; both screens share
	 * that list and those buttons and differ only in adapter, data and which button is visible.
	 */
	private void setupNoticeScreenUiFlux (boolean isMenuNoticeUI) {
		final Button settingsButton = (Button) findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
				finish();
			}
		});

		final Button acceptButton = (Button) findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mCur == null) {
					Log.e(TAG, "Ignore multiple finishing");
					return;
				}

				if (mCur.mIsDisclosureUiRequested || 1 == mCur.mNoticeUiStatusRequested) {
					SharedPreferences pref = getSharedPreferences(IS_FIST_TIME, MODE_PRIVATE);
					SharedPreferences.Editor historyEdit = pref.edit();
					historyEdit.putBoolean(IS_FIST_TIME, false);
					historyEdit.commit();
				}
				mCur.mNoticeUiStatusRequested = 0;
				if (isMenuNoticeUI) {
					finish();
				} else if (mCur.mIsDisclosureUiRequested || !hasMandatoryPermission(mCur.mPermissions, mCur.mUiProvider)) {
					handleAllPermissionsGranted();
				} else {
					requestPermissions();
				}
			}
		});

		// Chooses the same two cases as the legacy builder, but both screens use the one layout.
		if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions) || isMenuNoticeUI) {

			// Show NoticeUI for all permission Granted
			ListView listView = (ListView) findViewById(R.id.permissions_listview);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setDivider(null);
			listView.setFocusable(false);

			NoticeListviewAdapterFlux permissionsListviewAdapter =
					new NoticeListviewAdapterFlux(this, R.layout.notices_item_flux, mPermissionNoticesData);

			if (isMenuNoticeUI) {
				acceptButton.setVisibility(View.GONE);
			} else {
				settingsButton.setVisibility(View.GONE);
			}

			loadPermissionInfoForNoticeUI();

			// Setting up list adapter
			listView.setAdapter(permissionsListviewAdapter);

			if (isMenuNoticeUI) {
				acceptButton.setVisibility(View.GONE);
				boolean focused = settingsButton.requestFocus();
				Log.i(TAG, "Request focus for settings : " + focused);
			} else {
				settingsButton.setVisibility(View.GONE);
				boolean focused = acceptButton.requestFocus();
				Log.i(TAG, "Request focus for accept : " + focused);
			}

			Log.i(TAG, "Notice UI for package " + mPackageName + " is started.");
			customzingDAB(isMenuNoticeUI, getString(R.string.kcc_policy_app_permission), true);
		} else {
			//Show NoticeUI for some permission denied
			customzingDAB(false, mCur.mUiProvider.getAppName(this, mCur.mPermissions).toString(), true);
			settingsButton.setVisibility(View.VISIBLE);
			acceptButton.setVisibility(View.GONE);

			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);

			Set<String> deniedPermissionGroups = new TreeSet<String>();

			for (String permission : mCur.mRemainingPermissions) {
				try {
					String groupName = (String) NoticeUIHelper.getPermissionGroupName(this, permission);
					deniedPermissionGroups.add(groupName);
				} catch (IllegalArgumentException e) {
				}
			}

			ListView listView = (ListView) findViewById(R.id.permissions_listview);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setDivider(null);
			listView.setFocusable(false);

			DeniedListviewAdapter permissionsListviewAdapter =
					new DeniedListviewAdapter(this, R.layout.notices_item_flux, mPermissionNoticesData);

			loadPermissionInfoForNeverAllowUI();
			listView.setAdapter(permissionsListviewAdapter);

			Log.i(TAG, "No permission NoticeUI for package " + mPackageName + " is started.");
		}
	}

	/**
	 * Returns true at the first permission the provider marks as mandatory; a null or empty array,
	 * or a null provider, gives false.
	 */
	private boolean hasMandatoryPermission(String[] permission, GuideUiProvider uiProvider) {

		if (permission == null || permission.length <= 0) {
			return false;
		}

		for (String per : permission) {
			if (uiProvider != null && true == uiProvider.isMandatoryPermission(per)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only bound-service clients are told of a denial, and only when some mandatory permission is
	 * still missing. tryFinishWithNoAni calls this for every request it ends, so granted requests
	 * get no callback.
	 */
	private void notifyPermissionDenialIfNeeded() {
		if (mCur == null) {
			return;
		}
		boolean allPermissionGranted =
				NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);
		if (allPermissionGranted) {
			return;
		}

		if (mCur != null && mCur.mBindClient != null) {
			try {
				mCur.mBindClient.onPermissionDenied();
			} catch (RemoteException e) {
				Log.e(TAG, "Failed to notify client application that some permissions are not granted.", e);
			}
		}
	}

	/**
	 * An empty result counts as not granted, so an interrupted dialog never replays the caller. A
	 * denied entry fails the check only if it is one of the request's permissions and the provider
	 * marks it mandatory; with CAMERA granted and LOCATION denied, an optional LOCATION gives true
	 * and a mandatory one gives false.
	 */
	private boolean isMandatoryPermissionsAllGranted(String[] permissions, int[] grantResults, GuideUiProvider uiProvider) {
		// grantResults is indexed in step with permissions, so both arrays must have the same
		// length.
		if (permissions.length == 0) {
			return false;
		}

		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				continue;
			}

			// Denied permissions that this request did not ask for are ignored.
			if (isPermissionRequired(permissions[i])) {
				if (true == uiProvider.isMandatoryPermission(permissions[i])) {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * The head request's full permission list, used both for the membership test and for the set
	 * to ask for.
	 */
	private String[] getRequiredPermissions() {
		return mCur.mPermissions;
	}

	private boolean isPermissionRequired(String permission) {
		return Arrays.asList(getRequiredPermissions()).contains(permission);
	}

	/**
	 * Opens the system dialog for the mandatory permissions of the head request that are not yet
	 * held, or replays the caller when none are missing.
	 */
	private void requestPermissions() {
		if (mCur == null) {
			Log.w(TAG, "mCur is null. Is task pinned?? Do nothing.");
			return;
		}

		// The dialog is already open; onRequestPermissionsResult clears this flag when it closes,
		// so a second call such as a repeated accept tap cannot stack dialogs.
		if (mCur.mIsRequestingPermissions) {
			Log.d(TAG, "requestPermissions() ignored during permission request process.");
			return;
		}

		// Collect unsatisfied mandatory permissions
		List<String> unsatisfiedPermissions = new ArrayList<String>();
		for (String permission : getRequiredPermissions()) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				if (mCur.mUiProvider != null && true == mCur.mUiProvider.isMandatoryPermission(permission)) {
					unsatisfiedPermissions.add(permission);
					if (DEBUG) Log.d(TAG, "Mandatory Permission " + permission + " unsatisfied. Adding.");
				}
			}
		}

		// Nothing is missing, so the caller is replayed without any dialog.
		if(unsatisfiedPermissions.size() == 0){
			Log.d(TAG, "unsatisfiedPermissions size 0");
			handleAllPermissionsGranted();
			return;
		}

		// Request unsatisfied permissions
		Log.d(TAG, "Open GrantPermissions dialog.");
		requestPermissions(unsatisfiedPermissions.toArray(new String[unsatisfiedPermissions.size()]), PERMISSIONS_REQUEST_ALL_PERMISSIONS);
		// The flag is set after the call; the result arrives later in onRequestPermissionsResult,
		// which clears it.
		mCur.mIsRequestingPermissions = true;
	}

	/**
	 * Full screen is used when the caller asked for it or when more than one request is queued;
	 * the transparent prompt appears only for a single request without the flag.
	 */
	private boolean needFullScreenUi() {
		return mCur.mIsFullScreenUiRequested || mRequestQueue.size() > 1;
	}

	private void setupFullScreenUi() {

		if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 90) {
			setupFullScreenUiFlux();
		}else {
			setupFullScreenUiLegacy();
		}
	}

	/**
	 * Without a force-denied permission the screen hides its icon, message and button and opens
	 * the system dialog over an empty full window; otherwise it lists the denied groups and links
	 * to Settings.
	 */
	private void setupFullScreenUiLegacy() {
		Log.d(TAG, "Setup full screen ui");

		Resources csfwResources = null;
		try {
			csfwResources = getPackageManager().getResourcesForApplication("android");
		} catch (PackageManager.NameNotFoundException e) {
		}

		setContentView(csfwResources.getIdentifier("activity_no_permission", "layout", "com.lge"));

		// Set app icon
		ImageView icon = (ImageView) findViewById(csfwResources.getIdentifier("activity_no_permission_appicon", "id", "com.lge"));
		icon.setImageDrawable(mCur.mUiProvider.getAppIcon(this));

		// Set message textView
		TextView messageView = (TextView) findViewById(csfwResources.getIdentifier("activity_no_permission_message", "id", "com.lge"));
		Button settingButton = (Button) findViewById(csfwResources.getIdentifier("activity_no_permission_button", "id", "com.lge"));

		CharSequence labelSequence = mCur.mUiProvider.getAppName(this, mCur.mPermissions);

		try {
		// Divider ImageView
		ImageView divider = (ImageView) findViewById(csfwResources.getIdentifier("activity_no_permission_divider", "id", "com.lge"));
		if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
			divider.setVisibility(View.GONE);
		}
		} catch (NoSuchFieldError e) {
		}

		// The force-denied check runs again here, so it decides both the divider and which of the
		// two contents is shown.
		if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
			icon.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			settingButton.setVisibility(View.GONE);
			requestPermissions();
		} else {
			// The message is built like the legacy notice denial screen: an allow-app-to line
			// followed by one bullet per denied group, sorted and without duplicates.
			StringBuilder message = new StringBuilder();

			message.append(getString(csfwResources.getIdentifier("allow_app_to", "string", "com.lge"), labelSequence));

			Set<String> deniedPermissionGroups = new TreeSet<String>();

			for (String permission : mCur.mRemainingPermissions) {
				try {
					String groupName = (String) NoticeUIHelper.getPermissionGroupName(this, permission);
					deniedPermissionGroups.add(groupName);
				} catch (IllegalArgumentException e) {
				}
			}

			for (String groupName : deniedPermissionGroups) {
				message.append("\n");
				message.append(getString(R.string.bullet) + " ");
				message.append(groupName);
			}

			messageView.setText(message.toString());
			TextView messageView2 = (TextView) findViewById(csfwResources.getIdentifier("activity_no_permission_sub_message", "id", "com.lge"));

			String instruction = getGoToSettingsInstruction(this, labelSequence, 34407022);
			messageView2.setText(instruction);

			messageView2.setVisibility(View.VISIBLE);

			try {
				Resources settingsResources = getPackageManager().getResourcesForApplication("com.android.settings");
				settingButton.setText(settingsResources.getString(settingsResources.getIdentifier("settings_label", "string", "com.android.settings")));
				settingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
					}
				});
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		// Window properties are applied last, after the content view exists.
		setupFullScreenWindowsProperties();
	}

	/**
	 * Builds the release-90 full-screen denial view: app name as title, the denied mandatory
	 * groups, and only the settings button shown. The accept listener is set, but the button stays
	 * hidden.
	 */
	private void setupFullScreenUiFlux() {

		customzingDAB(false, mCur.mUiProvider.getAppName(this, mCur.mPermissions).toString(), true);

		final Button settingsButton = (Button) findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
			}
		});

		final Button acceptButton = (Button) findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User has accepted permissions for package " + mPackageName + ".");
				SharedPreferences pref = getSharedPreferences(IS_FIST_TIME, MODE_PRIVATE);
				SharedPreferences.Editor historyEdit = pref.edit();
				historyEdit.putBoolean(IS_FIST_TIME, false);
				historyEdit.commit();
				handleAllPermissionsGranted();
			}
		});
		// Only the settings button is visible in this view.
		settingsButton.setVisibility(View.VISIBLE);
		acceptButton.setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.permissions_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setFocusable(false);

		DeniedListviewAdapter permissionsListviewAdapter =
				new DeniedListviewAdapter(this, R.layout.notices_item_flux, mPermissionNoticesData);

		loadPermissionInfoForNeverAllowUI();
		listView.setAdapter(permissionsListviewAdapter);
	}

	/**
	 * Reads a boolean theme attribute; when it is true the theme's colorBackground is used, and
	 * otherwise the window is white. Each TypedArray is recycled after it is read.
	 */
	public int getColorBackgroundFromTheme(Context context){
		TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{ 33619972 });
		boolean useThemeColor = styledAttributes.getBoolean(0, false);
		styledAttributes.recycle();
		int backgroundColor = Color.WHITE;

		if(useThemeColor){
			TypedArray colorAttributes = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
			backgroundColor = colorAttributes.getColor(0, 0);
			colorAttributes.recycle();
		}

		return backgroundColor;
	}

	/**
	 * Turns the window into an opaque, full-size screen. Unless the theme changed since launch, it
	 * then copies the caller's action bar color, status bar color and light-status flag from the
	 * launch extras.
	 */
	private void setupFullScreenWindowsProperties() {

		getWindow().setBackgroundDrawable(new ColorDrawable(getColorBackgroundFromTheme(this)));

		WindowManager.LayoutParams params =  getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// The activity may have started translucent for the transparent prompt, so it is made
		// opaque again through Activity.convertFromTranslucent.
		convertFromTranslucent();

		// The asset sequence is read from the same field as in startForActivity, chosen by SDK
		// level.
		if (Build.VERSION.SDK_INT >= 24) {
			int theme = getIntent().getIntExtra(EXTRA_ASSETSEQ, 0);
			int currAsset = 0;
			Configuration config = getResources().getConfiguration();
			if (config != null) {
				if (Build.VERSION.SDK_INT <= 25) currAsset = getAssetSeq(config, "assetSeq");
				else currAsset = getAssetSeq(config, "assetsSeq");
			}
			// A recorded sequence lower than the current one means the theme changed after launch,
			// so the caller's recorded colors are skipped: recorded 5 with current 7 returns here.
			// Callers other than activities record none and read back 0, so they never return
			// here.
			if ((theme > 0) && (theme < currAsset)) {
				Log.d(TAG, "setupFullScreenWindowsProperties notifyed theme changed. "+theme+" -> "+currAsset);
				return;
			}
		}

		int actionbarColor = getIntent().getIntExtra(EXTRA_TITLEBAR_COLOR, 0);

		// 0, the default when the extra is absent, and -1, the int value of opaque white, are both
		// treated as not set.
		if (actionbarColor != 0 && actionbarColor != -1) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(actionbarColor));
			}
		}
		// Fix status bar color
		int statusbarColor = getIntent().getIntExtra(EXTRA_STATUSBAR_COLOR, actionbarColor);

		// A status color with alpha below 255 is swapped for the title bar color: 0x80FF0000 has
		// alpha 128, so the action bar color is used instead.
		statusbarColor = Color.alpha(statusbarColor) < 255 ? actionbarColor : statusbarColor;

		if (statusbarColor != 0 && statusbarColor != -1) {
			getWindow().setStatusBarColor(statusbarColor);
		}

		// Dark status bar icons are turned on only when the caller's window style asked for a
		// light status bar.
		if (getIntent().getBooleanExtra(EXTRA_LIGHT_STATUSBAR_COLOR, false)) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * Shrinks the window to its content, lets the status bar show through, hides the action bar
	 * and clears the title, so only dialogs shown by this activity are visible.
	 */
	private void makeTransparent() {
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// SCREEN_ORIENTATION_BEHIND keeps the orientation of the activity underneath, so the
		// prompt does not rotate the screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			actionBar.hide();
		}
		getWindow().setTitle("");
	}

	/**
	 * Builds on makeTransparent, then sizes the window to 0x0 at the center and dims whatever is
	 * behind it to 0.8.
	 */
	private void makeSemiTransparent() {
		makeTransparent();
		getWindow().setLayout(0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
	}

	/**
	 * Shows an alert that names the remaining permission groups and explains how to reach the
	 * app's permissions in Settings. The listener, when given, runs on any dismissal, including
	 * the negative button.
	 */
	static void showPopup(final Activity orig, String[] remains, GuideUiProvider uiProvider, DialogInterface.OnDismissListener listener) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(orig, 34210251);

		CharSequence name = uiProvider.getAppName(orig, remains);
		StringBuilder message = new StringBuilder();

		message.append(orig.getString(34406801));

		Set<String> deniedPermissionGroups = new TreeSet<String>();
		// The list part is skipped for an empty array, so the message then holds only the header
		// line and the instruction.
		if (remains.length > 0) {
			for (String permission : remains) {
				String groupName = (String) NoticeUIHelper.getPermissionGroupName(orig, permission);
				deniedPermissionGroups.add(groupName);
			}

			for (String groupName : deniedPermissionGroups) {
				message.append("\n");
				message.append("- ");
				message.append(groupName);
			}
		}

		message.append("\n");

		String instruction = getGoToSettingsInstruction(orig, name, 34407022);
		message.append("\n").append(instruction);

		// Title and buttons are set only when the Settings package's resources load; otherwise the
		// dialog shows only its message.
		try {
			Resources res = orig.getPackageManager().getResourcesForApplication("com.android.settings");
			String settingsLabel = res.getString(res.getIdentifier("settings_label", "string", "com.android.settings"));
			alert.setTitle(name)
					.setMessage(message.toString())
					.setNegativeButton(34406799, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							orig.startActivity(NoticeUIHelper.intentForPermissionSettings(orig));
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
		}

		AlertDialog dialog = alert.create();
		// handleSomePermissionsNotGranted passes a listener that ends the request when the dialog
		// closes.
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}
		dialog.show();
	}

	/**
	 * Ends the head request: it reports a denial if needed and polls the queue. If the queue is
	 * then empty, the activity finishes with no transition and returns true. For a service,
	 * broadcast, widget or bound origin the next request starts at once. For an activity origin it
	 * returns false, and onResume moves on once it sees that mCur is no longer the head.
	 */
	private boolean tryFinishWithNoAni(){
		Log.d(TAG, "Finish current request");
		notifyPermissionDenialIfNeeded();
		// The head is always removed, even though mCur keeps pointing at it for the origin check
		// below.
		mRequestQueue.poll();
		if (mRequestQueue.isEmpty()) {
			Log.d(TAG, "Really finish");
			finish();
			mRequestQueue.clear();
			mCur = null;
			mIsFinishRequested = true;
			overridePendingTransition(0, 0);
			return true;
		} else if ((mCur.mPreviousServiceIntent != null) || (mCur.mPreviousBroadcastIntent != null) || (mCur.mWidgetUpdateIntent != null) || (mCur.mBindClient != null)) {
			return handleNextRequest();
		} else {
			return false;
		}
	}

	/**
	 * Set when tryFinishWithNoAni calls finish on an empty queue.
	 */
	private boolean mIsFinishRequested = false;
	/**
	 * Set in onStop once a finish was requested; onResume and onTouchEvent use it to detect a
	 * window that stayed visible after finishing.
	 */
	private boolean mIsFinishedRequestedAndStopped = false;

	/**
	 * In the stopped-after-finish state a touch-down calls tryFinishWithNoAni again, which
	 * finishes once more when the queue is empty.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsFinishedRequestedAndStopped && event.getAction() == MotionEvent.ACTION_DOWN) {
			tryFinishWithNoAni();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Fills mPermissionNoticesData for the notice screen: an intro row, then a required section,
	 * then an optional section, with one row for each dangerous permission group. A missing notice
	 * message from the provider throws.
	 */
	private void loadPermissionInfoForNoticeUI() {


		try {
			// The package is this app's own, since mPackageName comes from getPackageName; if the
			// lookup fails, any earlier mPackageInfo is kept.
			mPackageInfo = mPm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not found." + e);
		}

		if (mPackageInfo == null) {
			Log.w(TAG, "mPackageInfo is null");
			return;
		}

		mPermissionNoticesData.clear();

		String[] exposedRequestedPermissions = mPackageInfo.requestedPermissions;
		CharSequence appLabel = mPackageInfo.applicationInfo.loadLabel(mPm);

		// The intro row carries the provider's app icon, so the adapters draw it as a
		// permission-style row.
		Drawable icon = mCur.mUiProvider.getAppIcon(this);

		// Status 1 or 2 uses the first guide text; every other status uses the second.
		if (1 == mCur.mNoticeUiStatusRequested ||
				2 == mCur.mNoticeUiStatusRequested) {
			mPermissionNoticesData.add(new PermissionNoticeItem(icon,
					getString(R.string.kcc_policy_guide_text1, appLabel), null));
		} else {
			mPermissionNoticesData.add(new PermissionNoticeItem(icon, getString(R.string.kcc_policy_guide_text2, appLabel), null));
		}

		String[] requestedPermissions = null;
		// The disclosure list comes from a system array named after the package with dots turned
		// into underscores, so com.example.app looks up core_permissions_of_com_example_app. If
		// there is no such array, only the intro row remains.
		if (mCur.mIsDisclosureUiRequested) {
			String coreAppPkgName= "core_permissions_of_"+ mPackageName .replace(".", "_");

			int resId = Resources.getSystem().getIdentifier(coreAppPkgName, "array", "com.lge.internal");

			if (resId == 0) return;

			ArrayList<String> coreAppList = new ArrayList<String>();
			Collections.addAll(coreAppList, Resources.getSystem().getStringArray(resId));

			requestedPermissions = new String[coreAppList.size()];
			coreAppList.toArray(requestedPermissions);
		} else if (1 == mCur.mNoticeUiStatusRequested) {
			requestedPermissions = mCur.mPermissions;
		} else if (2 == mCur.mNoticeUiStatusRequested) {
			requestedPermissions = mCur.mPermissions;
		} else {
			requestedPermissions = mCur.mPermissions;
		}

		if (requestedPermissions != null && requestedPermissions.length > 0) {
			boolean isMandatoryHeaderAdded = false;
			ArrayList<CharSequence> permissionGroupNames = new ArrayList<CharSequence>();
			PermissionInfo permInfo = null;
			PermissionGroupInfo permGroupInfo = null;
			// First pass: only mandatory permissions, under one required header; the second pass
			// below takes the optional ones under their own header.
			for (final String permission : requestedPermissions) {
				CharSequence groupLabel = null;
				Drawable groupIcon = null;

				try {
					permInfo = mPm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
					// PROTECTION_DANGEROUS is 1, so this keeps permissions whose protection level
					// has bit 0 set; a signature level of 2 gives 0, leaves groupLabel null, and
					// adds no row.
					if (1 == (permInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS)) {
						String groupName = PermissionGroup.getGroupOfPlatformPermission(permission);
						permGroupInfo = mPm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
						groupLabel = permGroupInfo.loadLabel(mPm);
						groupIcon = mPm.getDrawable("android", permGroupInfo.icon, null);
						if (groupIcon == null) {
							Log.w(TAG, groupLabel + "'s Icon not found " + permGroupInfo.icon);
						} else {
							TypedArray ta = getTheme()
									.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});

							int color = ta.getColor(0, 0);
							ta.recycle();
							// The group icon is tinted with the theme's primary text color using
							// SRC_ATOP, so it matches the row text.
							groupIcon.setTint(color);
							groupIcon.setTintMode(PorterDuff.Mode.SRC_ATOP);
						}
					}
				}catch (PackageManager.NameNotFoundException e) {
					Log.w(TAG, "Package not found." + e);
					continue;
				}

				// Deduplication is by group label within each pass, so the first permission of a
				// group supplies that row's message, and a group with both mandatory and optional
				// members can appear in both sections.
				if (groupLabel != null && !permissionGroupNames.contains(groupLabel)) {
					permissionGroupNames.add(groupLabel);
					CharSequence noitceMsg = mCur.mUiProvider.getNoticeMessageForRequestingPermission(this, permission);

					// The provider must return a message for every permission that gets a row; a
					// null stops the screen with a RuntimeException.
					if (noitceMsg == null) {
						throw new RuntimeException("App should returns a notice messages.");
					}
					PermissionNoticeItem perm = new PermissionNoticeItem(groupIcon, groupLabel.toString(), noitceMsg.toString());

					// A header row is built with a null icon and a null name, which the adapters
					// draw as a section subtitle.
					if (true == mCur.mUiProvider.isMandatoryPermission(permission)) {
						if (!isMandatoryHeaderAdded) {
							mPermissionNoticesData.add(new PermissionNoticeItem(null, null, getString(R.string.kcc_policy_required)));
							isMandatoryHeaderAdded = true;
						}

						mPermissionNoticesData.add(perm);
					}
				}
			}
		}


		// Second pass over the same permissions, with its own set of seen labels, collecting the
		// optional ones.
		if (requestedPermissions != null && requestedPermissions.length > 0) {
			boolean isOptionalHeaderAdded = false;
			ArrayList<CharSequence> permissionGroupNames = new ArrayList<CharSequence>();
			PermissionInfo permInfo = null;
			PermissionGroupInfo permGroupInfo = null;
			for (final String permission : requestedPermissions) {
				CharSequence groupLabel = null;
				Drawable groupIcon = null;

				try {
					permInfo = mPm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
					if (1 == (permInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS)) {
						String groupName = PermissionGroup.getGroupOfPlatformPermission(permission);
						permGroupInfo = mPm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
						groupLabel = permGroupInfo.loadLabel(mPm);
						groupIcon = mPm.getDrawable("android", permGroupInfo.icon, null);
						if (groupIcon == null) {
							Log.w(TAG, groupLabel + "'s Icon not found " + permGroupInfo.icon);
						} else {
							TypedArray ta = getTheme()
									.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});

							int color = ta.getColor(0, 0);
							ta.recycle();
							groupIcon.setTint(color);
							groupIcon.setTintMode(PorterDuff.Mode.SRC_ATOP);
						}
					}
				}catch (PackageManager.NameNotFoundException e) {
					Log.w(TAG, "Package not found." + e);
					continue;
				}

				if (groupLabel != null && !permissionGroupNames.contains(groupLabel)) {
					permissionGroupNames.add(groupLabel);
					CharSequence noitceMsg = mCur.mUiProvider.getNoticeMessageForRequestingPermission(this, permission);

					if (noitceMsg == null) {
						throw new RuntimeException("App should returns a notice messages.");
					}
					PermissionNoticeItem perm = new PermissionNoticeItem(groupIcon, groupLabel.toString(), noitceMsg.toString());

					// Permissions the provider does not mark as mandatory go into the optional
					// section.
					if (false == mCur.mUiProvider.isMandatoryPermission(permission)) {
						if (!isOptionalHeaderAdded) {
							mPermissionNoticesData.add(new PermissionNoticeItem(null, null, getString(R.string.kcc_policy_permissions)));
							isOptionalHeaderAdded = true;
						}

						mPermissionNoticesData.add(perm);
					}
				}
			}
		}
	}

	/**
	 * Fills mPermissionNoticesData for the denial screen: an allow-app-to text row, one row per
	 * group of mandatory dangerous permissions that are still not granted, and a closing row with
	 * the settings instruction. An empty or null permission list leaves the data empty.
	 */
	private void loadPermissionInfoForNeverAllowUI() {
		try {
			mPackageInfo = mPm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not found." + e);
		}

		if (mPackageInfo == null) {
			Log.w(TAG, "mPackageInfo is null");
			return;
		}

		mPermissionNoticesData.clear();

		String[] exposedRequestedPermissions = mPackageInfo.requestedPermissions;
		CharSequence appLabel = mPackageInfo.applicationInfo.loadLabel(mPm);

		String[] requestedPermissions = mCur.mPermissions;

		if (requestedPermissions != null && requestedPermissions.length > 0) {
			Resources cfwResources = null;
			try {
				cfwResources = getPackageManager().getResourcesForApplication("android");
			} catch (PackageManager.NameNotFoundException e) {
			}
			String permissionGuideMsg = getString(cfwResources.getIdentifier("allow_app_to", "string", "com.lge"), appLabel);
			mPermissionNoticesData.add(new PermissionNoticeItem(null, permissionGuideMsg, null));

			ArrayList<CharSequence> permissionGroupNames = new ArrayList<>();

			for (final String permission : requestedPermissions) {
				CharSequence groupLabel = null;
				Drawable groupIcon = null;
				try {
					PermissionInfo permInfo = mPm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
					// Granted permissions are skipped before the group lookup, so only denied ones
					// can add a row.
					if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {// Show denied permissions only
						continue;
					}

					if (1 == (permInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS)) {
						String groupName = PermissionGroup.getGroupOfPlatformPermission(permission);
						PermissionGroupInfo permGroupInfo = mPm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
						groupLabel = permGroupInfo.loadLabel(mPm);
						groupIcon = mPm.getDrawable("android", permGroupInfo.icon, null);
						if (groupIcon == null) {
							Log.w(TAG, groupLabel + "'s Icon not found " + permGroupInfo.icon);
						} else {
							TypedArray ta = getTheme()
									.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});

							int color = ta.getColor(0, 0);
							ta.recycle();
							groupIcon.setTint(color);
							groupIcon.setTintMode(PorterDuff.Mode.SRC_ATOP);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.w(TAG, "Package not found." + e);
					continue;
				}

				if (groupLabel != null && !permissionGroupNames.contains(groupLabel)) {
					permissionGroupNames.add(groupLabel);
					CharSequence noitceMsg = mCur.mUiProvider.getNoticeMessageForRequestingPermission(this, permission);

					if (noitceMsg == null) {
						throw new RuntimeException("App should returns a notice messages.");
					}
					PermissionNoticeItem perm = new PermissionNoticeItem(groupIcon, groupLabel.toString(), noitceMsg.toString());

					// Optional permissions are looked up and deduplicated but add no row here.
					if (true == mCur.mUiProvider.isMandatoryPermission(permission)) {
						mPermissionNoticesData.add(perm);
					}
				}
			}

			// The instruction row has a name and no icon or message; DeniedListviewAdapter draws
			// such rows in the message view.
			String instruction = getGoToSettingsInstruction(this, appLabel, 34407022);
			mPermissionNoticesData.add(new PermissionNoticeItem(null, instruction, null));
		}
	}

	// resId selects the instruction: 34406902 for the disclosure screen, 34407022 for the permission screens
	private static String getGoToSettingsInstruction(Context orig, CharSequence appLabel, int resId) {
		// From SDK 28 the param_5 variants of the strings are chosen. Any resId other than the two
		// handled ones, or a missing framework package, gives null.
		try {
			Resources csfwResources = orig.getPackageManager().getResourcesForApplication("android");
			if (resId == 34406902) {
				return getGoToSettingsInstruction_POS(orig, appLabel, (Build.VERSION.SDK_INT >= 28 ?
						csfwResources.getIdentifier("disclosure_go_to_settings_param_5", "string", "com.lge") :
						csfwResources.getIdentifier("disclosure_go_to_settings", "string", "com.lge")));
			} else if (resId == 34407022) {
				return getGoToSettingsInstruction_POS(orig, appLabel, (Build.VERSION.SDK_INT >= 28 ?
						csfwResources.getIdentifier("instructions_to_go_permission_param_5", "string", "com.lge") :
						csfwResources.getIdentifier("instructions_to_go_permission", "string", "com.lge")));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "android resource not found"+e);
		}
		return null;
	}

	/**
	 * Fills the instruction's five format arguments in order: the Settings label, the apps screen
	 * title, the app-info label, the app label and the permissions label. Any failed lookup is
	 * logged and gives null.
	 */
	private static String getGoToSettingsInstruction_POS(Context orig, CharSequence appLabel, int resId) {
		Context context = orig;
		try {
			Resources res = orig.getPackageManager().getResourcesForApplication("com.android.settings");
			String stype = "string";
			String spackage = "com.android.settings";

			// Below UI release 93 the apps screen title comes from the dashboard title string, and
			// from 93 it comes from applications_settings. getIdentifier returns 0 for a missing
			// name, and getString(0) then throws the NotFoundException caught below.
			return context.getString(resId,
					res.getString(res.getIdentifier("settings_label", stype, spackage)),
					com.lge.os.Build.LGUI_VERSION.RELEASE < 93 ?
							res.getString(res.getIdentifier("lge_app_and_notification_dashboard_title", stype, spackage)) :
							res.getString(res.getIdentifier("applications_settings", stype, spackage)),
					res.getString(res.getIdentifier("application_info_label", stype, spackage)),
					appLabel,
					res.getString(res.getIdentifier("permissions_label", stype, spackage)));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Settings Package not found." + e);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "Resource not found : string name = lge_app_and_notification_dashboard_title or application_info_label", e);
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to get resources");
		}
		return null;
	}

	/**
	 * Same five arguments as the _POS variant, except that the apps screen title always comes from
	 * the dashboard title string.
	 */
	private static String getGoToSettingsInstruction_OOS(Context orig, CharSequence appLabel, int resId) {
		final String operator = com.lge.os.Build.CA_TARGET.OPERATOR;

		Context context = orig;

		try {
			Resources res = orig.getPackageManager().getResourcesForApplication("com.android.settings");
			String stype = "string";
			String spackage = "com.android.settings";
			return context.getString(resId,
					res.getString(res.getIdentifier("settings_label", stype, spackage)),
					res.getString(res.getIdentifier("lge_app_and_notification_dashboard_title", stype, spackage)),
					res.getString(res.getIdentifier("application_info_label", stype, spackage)),
					appLabel,
					res.getString(res.getIdentifier("permissions_label", stype, spackage)));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Settings Package not found." + e);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "Resource not found : string name = lge_app_and_notification_dashboard_title or application_info_label");
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to get resources");
		}
		return null;
	}

	/**
	 * Sets the title and the header and footer text, then fills mPermissionsData with one row for
	 * each dangerous permission group among this app's requested permissions that also appear in
	 * the core array. The rows follow the app's requested-permission order.
	 */
	private void loadPackageInfoForDisclosureUI() {
		try {
			mPackageInfo = mPm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
		}

		String[] exposedRequestedPermissions = mPackageInfo.requestedPermissions;
		CharSequence appLabel = mPackageInfo.applicationInfo.loadLabel(mPm);

		setTitle(appLabel);
		mHeader.setText(getString(R.string.disclosure_description, appLabel));
		String instruction = getGoToSettingsInstruction(this, appLabel, 34406902);
		if (instruction != null) {
			mFooter.setText(instruction);
		}

		// Uses the same array-name rule as loadPermissionInfoForNoticeUI; without the array the
		// list stays as it was.
		String coreAppPkgName= "core_permissions_of_"+ mPackageName .replace(".", "_");
		int resId = Resources.getSystem().getIdentifier(coreAppPkgName, "array", "com.lge.internal");

		if (resId == 0) return;

		ArrayList<String> coreAppList = new ArrayList<String>();
		Collections.addAll(coreAppList, Resources.getSystem().getStringArray(resId));

		ArrayList<CharSequence> permissionGroupNames = new ArrayList<CharSequence>();
		mPermissionsData.clear();

		// The app's requested permissions drive the order, and the core array only filters them.
		for (int i=0; i<exposedRequestedPermissions.length; i++) {
			if (!coreAppList.contains(exposedRequestedPermissions[i])) {
				continue;
			}
			CharSequence groupLabel = null;
			Drawable groupIcon = null;

			PermissionInfo permInfo = null;
			PermissionGroupInfo permGroupInfo = null;

			try {
				permInfo = mPm.getPermissionInfo(exposedRequestedPermissions[i], PackageManager.GET_META_DATA);
				if (1 == (permInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS)) {
					String groupName = PermissionGroup.getGroupOfPlatformPermission(exposedRequestedPermissions[i]);

					permGroupInfo = mPm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
					groupLabel = permGroupInfo.loadLabel(mPm);
					groupIcon = mPm.getDrawable("android", permGroupInfo.icon, null);
				}
			}catch (PackageManager.NameNotFoundException e) {
				continue;
			}

			// One row per group label, keeping the first permission's group icon, without the tint
			// that the notice list applies.
			if (groupLabel != null && !permissionGroupNames.contains(groupLabel)) {
				permissionGroupNames.add(groupLabel);
				PermissionsItem perm = new PermissionsItem(groupIcon, groupLabel.toString());

				mPermissionsData.add(perm);
			}
		}
	}

	/**
	 * Only below UI release 4 is the size forced to 15sp; otherwise the size from the layout
	 * stays.
	 */
	private void setTextSize(TextView text) {

		if (com.lge.os.Build.LGUI_VERSION.RELEASE < 4) {
			text.setTextSize(15);
		}
	}

	/**
	 * The up arrow behaves like Back and closes the activity through onBackPressed; the
	 * framework's normal handling still runs afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Log.i(TAG, "HomeAsUp");
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	// Entry of the notice list: icon, name and message
	public class PermissionNoticeItem {
		private Drawable icon;
		private String name;
		private String message;

		public Drawable getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Three row kinds use this type: icon, name and message for a permission group; null icon
		 * and name with a message for a section header; and a name alone for intro or instruction
		 * text.
		 */
		public PermissionNoticeItem(Drawable icon, String name, String message) {
			this.icon = icon;
			this.name = name;
			this.message = message;
		}

	}
	/**
	 * Row of the disclosure list: a permission group's icon and label.
	 */
	public class PermissionsItem {
		private Drawable icon;
		private String name;

		public Drawable getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public PermissionsItem(Drawable icon, String name) {
			this.icon = icon;
			this.name = name;
		}
	}
	/**
	 * Adapter for the disclosure list; getItem returns the row's name and the item id is the
	 * position.
	 */
	class ListviewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PermissionsItem> data;
		private int layout;

		public ListviewAdapter(Context context, int layout, ArrayList<PermissionsItem> data) {

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused, and only inflated when none is offered.
			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			PermissionsItem item = data.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iconImageView);

			image.setImageDrawable(item.getIcon());
			TextView text = (TextView) convertView.findViewById(R.id.textview);
			setTextSize(text);
			text.setText(item.getName());

			return convertView;
		}
	}


	/**
	 * Adapter for the legacy notice list; it shows permission, header and intro rows, and keeps
	 * every row from being clicked.
	 */
	class NoticeListviewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PermissionNoticeItem> data;
		private int layout;

		public NoticeListviewAdapter(Context context, int layout, ArrayList<PermissionNoticeItem> data) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * false for every position, so no row can be selected or clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			PermissionNoticeItem item = data.get(position);

			PermissionNoticeItem nextItem = null;

			// The next row decides whether this row's bottom divider is drawn.
			int nextItemId = position + 1;
			if(nextItemId <data.size()) {
				nextItem = data.get(nextItemId);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.iconImageView);
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
				icon.setVisibility(View.VISIBLE);
			}else {
				icon.setVisibility(View.GONE);
			}

			TextView name = (TextView) convertView.findViewById(R.id.textview);
			if (item.getName() != null) {
				setTextSize(name);
				name.setText(item.getName());
				name.setVisibility(View.VISIBLE);
			}else {
				name.setVisibility(View.GONE);
			}

			ImageView up = (ImageView) convertView.findViewById(R.id.list_subtitle_divider_up);
			ImageView down = (ImageView) convertView.findViewById(R.id.list_subtitle_divider_down);
			ImageView bottom = (ImageView) convertView.findViewById(R.id.noticeui_list_divider);
			TextView message = (TextView) convertView.findViewById(R.id.messageview);
			LinearLayout message_layout = (LinearLayout) convertView.findViewById(R.id.item_message);
			TextView title = (TextView) convertView.findViewById(R.id.list_subtitle);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.notices_item);

			// Because rows are recycled, each branch sets the visibility of every part it uses, so
			// nothing shown in an earlier row leaks into this one.
			if (item.getMessage() != null) {
				if (item.getIcon() != null ) {
					title.setVisibility(View.GONE);
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
					message.setText(item.getMessage());
					message.setVisibility(View.VISIBLE);
					up.setVisibility(View.GONE);
					down.setVisibility(View.GONE);

					// The divider under a permission row is hidden when the next row has no icon,
					// such as the last required row before the optional header.
					if (nextItem != null && nextItem.getIcon() == null) {
						bottom.setVisibility(View.GONE);
					}else {
						bottom.setVisibility(View.VISIBLE);
					}

					message_layout.setVisibility(View.VISIBLE);
				}else {
					title.setVisibility(View.VISIBLE);
					title.setText(item.getMessage());

					up.setVisibility(View.VISIBLE);
					down.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);

					message_layout.setVisibility(View.GONE);
				}
			} else {
				// Intro rows have no message, so the message text is shrunk to 0 and made
				// invisible while its layout stays in place.
				message.setTextSize(0);
				message.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.GONE);
				message_layout.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);

			}
			return convertView;
		}
	}
	/**
	 * Adapter for the release-90 notice list. Permission rows pick one of four foreground
	 * drawables according to whether the previous and next rows also have icons.
	 */
	class NoticeListviewAdapterFlux extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PermissionNoticeItem> data;
		private int layout;

		public NoticeListviewAdapterFlux(Context context, int layout, ArrayList<PermissionNoticeItem> data) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PermissionNoticeItem pastItem = null;

			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			PermissionNoticeItem item = data.get(position);

			PermissionNoticeItem nextItem = null;

			// The row at index 0 is never taken as the previous row, so the row at position 1
			// treats its predecessor as absent even though the intro row has an icon.
			if (position - 1 > 0) {
				pastItem = data.get(position - 1);
			}

			int nextItemId = position + 1;
			if(nextItemId <data.size()) {
				nextItem = data.get(nextItemId);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.iconImageView);
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
				icon.setVisibility(View.VISIBLE);
			}else {
				icon.setVisibility(View.GONE);
			}

			TextView name = (TextView) convertView.findViewById(R.id.textview);
			if (item.getName() != null) {
				setTextSize(name);
				name.setText(item.getName());
				name.setVisibility(View.VISIBLE);
			}else {
				name.setVisibility(View.GONE);
			}

			ImageView bottom = (ImageView) convertView.findViewById(R.id.noticeui_list_divider);
			TextView message = (TextView) convertView.findViewById(R.id.messageview);
			LinearLayout message_layout = (LinearLayout) convertView.findViewById(R.id.item_message);
			TextView title = (TextView) convertView.findViewById(R.id.list_subtitle);

			if (item.getMessage() != null) {
				if (item.getIcon() != null) {
					title.setVisibility(View.GONE);
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					message.setText(item.getMessage());
					message.setVisibility(View.VISIBLE);

					// Foreground depends on whether the neighbouring rows are permission rows
					if (nextItem != null && nextItem.getIcon() != null) {
						bottom.setVisibility(View.VISIBLE);
						if (pastItem != null && pastItem.getIcon() != null) {
							convertView.setForeground(getDrawable(33687112));
						} else {
							convertView.setForeground(getDrawable(33687113));
						}
					} else {
						bottom.setVisibility(View.GONE);
						if (pastItem != null && pastItem.getIcon() != null) {
							convertView.setForeground(getDrawable(33687111));
						} else {
							convertView.setForeground(getDrawable(33687110));
						}
					}

					message_layout.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.VISIBLE);
					title.setText(item.getMessage());

					bottom.setVisibility(View.GONE);

					message_layout.setVisibility(View.GONE);
				}
			} else {
				// Rows without a message take one fixed foreground and hide their message text.
				convertView.setForeground(getDrawable(33687110));
				message.setVisibility(View.INVISIBLE);
				message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);

				bottom.setVisibility(View.GONE);
				message_layout.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);

			}

			return convertView;
		}
	}
	/**
	 * Adapter for the release-90 denial list. Group rows show only an 18sp name, and text-only
	 * rows show their name in the 12sp message view. The first text-only rows and later ones get
	 * different foregrounds.
	 */
	class DeniedListviewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PermissionNoticeItem> data;
		private int layout;

		public DeniedListviewAdapter(Context context, int layout, ArrayList<PermissionNoticeItem> data) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PermissionNoticeItem pastItem = null;

			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			PermissionNoticeItem item = data.get(position);

			PermissionNoticeItem nextItem = null;

			// As in the Flux adapter, index 0 is never taken as previous, so both position 0 and
			// position 1 count as first for the foreground choice.
			if (position - 1 > 0) {
				pastItem = data.get(position - 1);
			}

			int nextItemId = position + 1;
			if(nextItemId <data.size()) {
				nextItem = data.get(nextItemId);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.iconImageView);
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
				icon.setVisibility(View.VISIBLE);
			}else {
				icon.setVisibility(View.GONE);
			}

			TextView name = (TextView) convertView.findViewById(R.id.textview);
			if (item.getName() != null) {
				setTextSize(name);
				// The explicit 18sp setting comes after setTextSize, so it wins on every release.
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				name.setText(item.getName());
				name.setVisibility(View.VISIBLE);
			}else {
				name.setVisibility(View.GONE);
			}

			ImageView bottom = (ImageView) convertView.findViewById(R.id.noticeui_list_divider);
			TextView message = (TextView) convertView.findViewById(R.id.messageview);
			LinearLayout message_layout = (LinearLayout) convertView.findViewById(R.id.item_message);
			TextView title = (TextView) convertView.findViewById(R.id.list_subtitle);

			if (item.getMessage() != null) {
				// Group rows built by loadPermissionInfoForNeverAllowUI carry a message, but it is
				// hidden here; only the icon and name are shown.
				if (item.getIcon() != null) {
					title.setVisibility(View.GONE);
					message.setTextSize(0);
					message.setVisibility(View.INVISIBLE);
					convertView.setForeground(getDrawable(33687112));

					// When the next row is not a group row the divider is hidden; otherwise it
					// keeps whatever visibility the recycled view last had.
					if (nextItem == null || nextItem.getIcon() == null) {
						bottom.setVisibility(View.GONE);
					}

					message_layout.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.VISIBLE);
					title.setText(item.getMessage());

					bottom.setVisibility(View.GONE);

					message_layout.setVisibility(View.GONE);
				}
			} else {
				// Text-only rows are shown in the message view
				if (pastItem == null) {
					convertView.setForeground(getDrawable(33687113));
				} else {
					convertView.setForeground(getDrawable(33687111));
				}

				name.setTextSize(0);
				name.setVisibility(View.INVISIBLE);
				message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				message.setVisibility(View.VISIBLE);
				message.setText(item.getName());
				bottom.setVisibility(View.GONE);
				message_layout.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);

			}

			return convertView;
		}
	}

	/** Extras of the last started request, restored in onCreate(). */
	private static Bundle mBundleForNewReq = null;
	/**
	 * Used both as the preferences file name and as the key; the accept buttons write false to it.
	 */
	private static String IS_FIST_TIME = "isFirstTime";
	/**
	 * One queued permission request: the permissions, the UI provider, the notice and full-screen
	 * flags, and the caller to replay. It is Parcelable so the queue survives onSaveInstanceState,
	 * and bound binders are written as strong binders.
	 */
	private static class Request implements Parcelable {
		// Class loader used to read parcelled requests
		private static ClassLoader sClassLoader = null;
		/**
		 * Static and shared by all requests; onCreate sets it before any parcel is read.
		 */
		private static void setClassLoader(ClassLoader classloader) {
			sClassLoader = classloader;
		}

		private Intent mPreviousActivityIntent;
		private Intent mPreviousServiceIntent;
		private Intent mPreviousBroadcastIntent;
		private Intent mWidgetUpdateIntent;
		private IClient mBindClient;
		private IService mBindService;
		private String[] mPermissions;
		private String[] mRemainingPermissions;
		private GuideUiProvider mUiProvider;
		private boolean mIsRequestingPermissions = false;
		private boolean mIsFullScreenUiRequested = false;
		private boolean mIsDisclosureUiRequested = false;
		private int mNoticeUiStatusRequested = 0;

		/**
		 * Builds a request from a launch intent. A missing status extra reads as 0 and missing
		 * flags as false. Only the first origin extra found is taken, in the order activity,
		 * service, broadcast, widget and binders.
		 */
		private Request(Intent intent, Activity owner) {
			if (DEBUG) Log.d(TAG, "New Request. intent=" + intent.toString() + ", package=" + owner.getPackageName());

			mPermissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);

			mUiProvider = (GuideUiProvider) intent.getSerializableExtra(EXTRA_UIPROVIDER);
			// The remaining list is computed once here; handleNextRequest, onResume and
			// onRequestPermissionsResult refresh it later.
			mRemainingPermissions = NoticeUIHelper.filterOutGrantedMandatoryPermissions(owner, mPermissions, mUiProvider);

			// getExtras is read directly, so the intent is expected to carry extras, which every
			// start method supplies.
			mIsFullScreenUiRequested = intent.getExtras().getBoolean(EXTRA_FULL_SCREEN_UI);
			mIsDisclosureUiRequested = intent.getExtras().getBoolean(EXTRA_SHOW_DISCLOSURE_UI);
			mNoticeUiStatusRequested = intent.getExtras().getInt(EXTRA_NOTICE_STATUS);

			// The else-if chain keeps at most one origin field set, which lets
			// handleAllPermissionsGranted replay a single target.
			if (intent.hasExtra(EXTRA_PREVIOUS_ACTIVITY_INTENT)) {
				mPreviousActivityIntent = (Intent) intent.getExtras().get(EXTRA_PREVIOUS_ACTIVITY_INTENT);
			} else if (intent.hasExtra(EXTRA_PREVIOUS_SERVICE_INTENT)) {
				mPreviousServiceIntent = (Intent) intent.getExtras().get(EXTRA_PREVIOUS_SERVICE_INTENT);
			} else if (intent.hasExtra(EXTRA_PREVIOUS_BROADCAST_INTENT)) {
				mPreviousBroadcastIntent = (Intent) intent.getExtras().get(EXTRA_PREVIOUS_BROADCAST_INTENT);
			} else if (intent.hasExtra(EXTRA_WIDGET_UPDATE_INTENT)) {
				mWidgetUpdateIntent = (Intent) intent.getExtras().get(EXTRA_WIDGET_UPDATE_INTENT);
			} else if (intent.hasExtra(EXTRA_BINDERS)) {
				mBindClient = IClient.Stub.asInterface(intent.getBundleExtra(EXTRA_BINDERS).getBinder(KEY_CLIENT_BINDER));
				mBindService = IService.Stub.asInterface(intent.getBundleExtra(EXTRA_BINDERS).getBinder(KEY_SERVICE_BINDER));
				// For a bound client the provider comes from the remote service and replaces any
				// provider extra; a RemoteException falls back to DefaultUiProvider.
				try {
					mUiProvider = (GuideUiProvider) mBindService.getUiProviderAsBundle().getSerializable("ui_provider");
				} catch (RemoteException e) {
					mUiProvider = new DefaultUiProvider();
					Log.e(TAG, "Failed to get GuideUiProvider: " + e.toString());
					Log.e(TAG, "Fall back to DefaultUiProvider.");
				}
			}

			if (DEBUG) dump();
		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them; a change to one method
		 * needs the same change to the other.
		 */
		private Request(Parcel source) {
			final ClassLoader cl = sClassLoader;

			// Intents are read with sClassLoader, so setClassLoader must have run in this process
			// first.
			mPreviousActivityIntent = source.readParcelable(cl);
			mPreviousServiceIntent = source.readParcelable(cl);
			mPreviousBroadcastIntent = source.readParcelable(cl);
			mWidgetUpdateIntent = source.readParcelable(cl);
			IBinder tmp = source.readStrongBinder();
			mBindClient = tmp != null ? IClient.Stub.asInterface(tmp) : null;
			tmp = source.readStrongBinder();
			mBindService = tmp != null ? IService.Stub.asInterface(tmp) : null;
			mPermissions = source.readStringArray();
			mRemainingPermissions = source.readStringArray();
			// A provider that cannot be unparcelled, for example because its class cannot be
			// loaded, falls back to DefaultUiProvider instead of failing the restore.
			try {
				mUiProvider = (GuideUiProvider) source.readValue(cl);
			} catch (RuntimeException e) {
				mUiProvider = new DefaultUiProvider();
				Log.w(TAG, "Failed to get GuideUiProvider: " + e.toString());
				Log.w(TAG, "Fall back to DefaultUiProvider.");
			}

			mIsRequestingPermissions = source.readInt() == 1 ? true : false;
			mIsFullScreenUiRequested = source.readInt() == 1 ? true : false;
			mIsDisclosureUiRequested = source.readInt() == 1 ? true : false;
			mNoticeUiStatusRequested = source.readInt();
		}

		/**
		 * Writes null-safe values: a null intent goes in as a null parcelable and a null binder as
		 * a null strong binder, which the reader turns back into null.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(mPreviousActivityIntent, 0);
			dest.writeParcelable(mPreviousServiceIntent, 0);
			dest.writeParcelable(mPreviousBroadcastIntent, 0);
			dest.writeParcelable(mWidgetUpdateIntent, 0);
			dest.writeStrongBinder(mBindClient != null ? mBindClient.asBinder() : null);
			dest.writeStrongBinder(mBindService != null ? mBindService.asBinder() : null);
			dest.writeStringArray(mPermissions);
			dest.writeStringArray(mRemainingPermissions);
			dest.writeValue(mUiProvider);

			dest.writeInt(mIsRequestingPermissions ? 1 : 0);
			dest.writeInt(mIsFullScreenUiRequested ? 1 : 0);
			dest.writeInt(mIsDisclosureUiRequested ? 1 : 0);
			dest.writeInt(mNoticeUiStatusRequested);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>(){
			@Override
			public Request createFromParcel(Parcel source) {
				return new Request(source);
			}

			@Override
			public Request[] newArray(int size) {
				return new Request[size];
			}
		};

		/**
		 * Logs every field, and the origin fields only when set; it is called only when DEBUG is
		 * on.
		 */
		private void dump() {
			Log.d(TAG, "Dump of request " + this);
			Log.d(TAG, "mPermissions=" + Arrays.toString(mPermissions));
			Log.d(TAG, "mRemainingPermissions=" + Arrays.toString(mRemainingPermissions));
			Log.d(TAG, "mUiProvider=" + mUiProvider);
			if (mPreviousActivityIntent != null) Log.d(TAG, "mPreviousActivityIntent=" + mPreviousActivityIntent);
			if (mPreviousServiceIntent != null) Log.d(TAG, "mPreviousServiceIntent=" + mPreviousServiceIntent);
			if (mPreviousBroadcastIntent != null) Log.d(TAG, "mPreviousBroadcastIntent=" + mPreviousBroadcastIntent);
			if (mWidgetUpdateIntent != null) Log.d(TAG, "mWidgetUpdateIntent=" + mWidgetUpdateIntent);
			if (mBindClient != null) Log.d(TAG, "mBindClient=" + mBindClient);
			if (mBindService != null) Log.d(TAG, "mBindService=" + mBindService);
			Log.d(TAG, "mIsFullScreenUiRequested=" + mIsFullScreenUiRequested);
			Log.d(TAG, "mIsDisclosureUiRequested=" + mIsDisclosureUiRequested);
			Log.d(TAG, "mNoticeUiStatusRequested=" + mNoticeUiStatusRequested);
		}

		/**
		 * Two requests are equal when all of their origin intents and binders match; permissions,
		 * provider and flags are ignored, so two launches from the same caller with different
		 * permission lists count as one in contains.
		 */
		@Override
		public boolean equals(Object obj) {
			// Non-Request objects and null fall back to Object.equals, which gives false for any
			// object other than this one.
			if (obj == null || !(obj instanceof Request)) return super.equals(obj);
			Request that = (Request) obj;
			return isSame(this.mPreviousActivityIntent, that.mPreviousActivityIntent)
					&& isSame(this.mPreviousBroadcastIntent, that.mPreviousBroadcastIntent)
					&& isSame(this.mPreviousServiceIntent, that.mPreviousServiceIntent)
					&& isSame(this.mWidgetUpdateIntent, that.mWidgetUpdateIntent)
					&& isSame(this.mBindClient, that.mBindClient)
					&& isSame(this.mBindService, that.mBindService);
		}

		/**
		 * Two nulls are equal. Two intents are compared with filterEquals, which looks at action,
		 * data, type, identifier, class, package and categories but not extras. Binder proxies use
		 * their own equals.
		 */
		private boolean isSame(Object object1, Object object2) {
			if (object1 != null) {
				// An intent compared with a non-intent falls through to equals, which gives false
				// for distinct objects.
				if (object1 instanceof Intent && object2 instanceof Intent) {
					return ((Intent) object1).filterEquals((Intent) object2);
				} else {
					return object1.equals(object2);
				}
			} else {
				return object2 == null;
			}
		}
	}
}
