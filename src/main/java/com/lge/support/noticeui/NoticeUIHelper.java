package com.lge.support.noticeui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lge.content.LocalBroadcastManager;
import com.lge.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for the NoticeUI
 */
public class NoticeUIHelper {
    /**
     * Start modes passed to NoticeUIActivity. NOTICE_FIRST_START shows the notice even when every
     * permission is granted, NOTICE_DISABLE is used when the disclosure UI is turned off, and
     * NOTICE_MENU is used by requestNoticeMessage.
     */
    public static final int NOTICE_DISABLE = 0;
    public static final int NOTICE_FIRST_START = 1;
    public static final int NOTICE_START = 2;
    public static final int NOTICE_MENU = 3;

    /**
     * Action sent through LocalBroadcastManager, so it is seen only inside this process. Its
     * arrival means the original receiver intent should be delivered again.
     */
    private static final String ACTION_BROADCAST_AGAIN = "com.lge.app.permission.action.BROADCAST_AGAIN";

    /**
     * Used both as the preferences file name and as the key. A missing key reads as true, so a
     * fresh install counts as a first start.
     */
    private static String IS_FIST_TIME = "isFirstTime";

    /**
     * Records each permission that has been requested at least once. getPermissionStatus needs
     * this to tell a permission that was never asked apart from one marked "never ask again",
     * because the rationale check answers false in both cases.
     */
    static final String PERMISSION_REQUEST_HISTORY_PREF = "com.lge.app.permission.request_history";

    private static final String TAG = NoticeUIHelper.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Check if all the passed permissions have been granted or not.
     *
     * @param context
     *            {@link Context} to check the permissions with.
     * @param permissions
     *            An array of permissions.
     * @return {@code true} if all permissions are previously granted to this
     *         process, or {@code false} otherwise.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // The section is closed in finally, so the early returns still pair every begin with an
        // end.
        Trace.beginSection("hasPermission");
        try {
            // An empty or null array reports false, not true. Callers read false as "not granted"
            // and go on to start the notice UI.
            if (permissions == null || permissions.length <= 0) {
                return false;
            }
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Check if all the passed mandatory permissions have been granted or not.
     * Permission which is not defined in the guide provider is regarded as
     * non-mandatory permission.
     *
     * @param context
     * @param permissions
     * @param provider
     * @return {@code true} if all mandatory permissions are previously granted
     *         to this process, or {@code false} otherwise.
     */
    public static boolean grantedMandatoryPermissions(Context context, String[] permissions,
            GuideUiProvider provider) {
        Trace.beginSection("grantedMandatoryPermissions");
        try {
            if (permissions == null || permissions.length <= 0) {
                return false;
            }
            for (String permission : permissions) {
                // A denied permission fails the check only when a provider exists and marks it
                // mandatory. Example: for {A, B} with A denied and not mandatory and B granted,
                // the result is true. With a null provider, any non-empty array gives true.
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED
                        && provider != null && true == provider.isMandatoryPermission(permission)) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }

    public enum PermissionStatus {
        GRANTED, NOT_GRANTED, NOT_GRANTED_FIXED
    }

    /**
     * Returns current permission status :
     * <ul>
     * <li>granted or not</li>
     * <li>fixed, i.e., flagged as "Never ask again" or not</li>
     * </ul>
     */
    public static PermissionStatus getPermissionStatus(Context ctx, String permission) {
        if (ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.GRANTED;
        }

        // if there is no history, that is 'first' request, then return here.
        SharedPreferences permHistory = ctx.getSharedPreferences(
                PERMISSION_REQUEST_HISTORY_PREF, 0);
        // With no history this is the first request, so the permission is reported as askable
        // without consulting the rationale check.
        if (!permHistory.getBoolean(permission, false)) {
            return PermissionStatus.NOT_GRANTED;
        }

        // After at least one request, a false rationale answer is taken to mean the user blocked
        // further prompts.
        return ctx.getPackageManager().shouldShowRequestPermissionRationale(permission) ?
                PermissionStatus.NOT_GRANTED : PermissionStatus.NOT_GRANTED_FIXED;
    }

    /**
     * Filter out all the granted permission from the passed permissions.
     *
     * @param context
     *            {@link Context} to check the permissions with.
     * @param permissions
     *            An array of permissions.
     * @return An array of permissions. If all requested permissions are granted,
     *         returns an empty array.
     */
    public static String[] filterOutGrantedPermissions(Context context, String[] permissions) {
        // Keeps input order and duplicates. Null or empty input yields an empty array, never null.
        ArrayList<String> permissionList = new ArrayList<String>();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    permissionList.add(permission);
                }
            }
        }
        String[] returnedPermissions = new String[permissionList.size()];
        permissionList.toArray(returnedPermissions);
        return returnedPermissions;
    }

    /**
     * Filter out all the granted permissions from the passed permissions. And
     * only mandatory ones will remain.
     *
     * @param context
     * @param permissions
     * @param provider
     * @return An array of permissions. If all mandatory permissions are
     *         granted, it returns an empty permission array.
     */
    public static String[] filterOutGrantedMandatoryPermissions(Context context,
            String[] permissions, GuideUiProvider provider) {
        ArrayList<String> permissionList = new ArrayList<String>();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                // With a null provider nothing counts as mandatory, so the result is empty even
                // when permissions are denied.
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED
                        && provider != null
                        && true == provider.isMandatoryPermission(permission)) {
                    permissionList.add(permission);
                }
            }
        }
        String[] returnedPermissions = new String[permissionList.size()];
        permissionList.toArray(returnedPermissions);
        return returnedPermissions;
    }

    /**
     * @return {@code true} if contains at least one force-denied permission
     */
    public static boolean hasForceDeniedPermission(Context ctx, String[] permissions) {
        // Stops at the first fixed permission. Each check reads the request history preferences.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (getPermissionStatus(ctx, permission) == PermissionStatus.NOT_GRANTED_FIXED) {
                    if (DEBUG) {
                        Log.d(TAG, permission + " is force denied.");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static CharSequence getPermissionGroupName(Context ctx, String permission) {
        PackageManager pm = ctx.getPackageManager();
        int permFlags = PackageManager.GET_META_DATA;
        try {
            // The permission is mapped to its platform group. A lookup failure becomes an
            // unchecked IllegalArgumentException, so callers must pass permissions whose group
            // exists on the device.
            PermissionGroupInfo group = pm.getPermissionGroupInfo(
                    PermissionGroup.getGroupOfPlatformPermission(permission), permFlags);
            return group.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Intent intentForPermissionSettings(Context ctx) {
        Intent intent = null;
        // Callers holding the manage-permissions permission get the per-app permission screen. All
        // others get the generic app details screen for their own package.
        if (ctx.checkSelfPermission("com.lge.permission.MANAGE_PERMISSIONS")
                != PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
            if (!(ctx instanceof Activity)) {
                // Starting an activity from a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = new Intent("com.lge.android.intent.action.MANAGE_APP_PERMISSIONS_PROXY");
            intent.putExtra("com.lge.intent.extra.PACKAGE_NAME", ctx.getPackageName());
            intent.putExtra("hideInfoButton", true);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }

    /**
     * Request given permissions from a non-prpvileged activity.
     *
     * @param activity
     *            The activity to request permissions
     * @param perms
     *            String array of permissions
     * @return {@code true} if the permission PopUp UI is requested or
     *         {@code false} if all the permissions were already granted
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] perms) {
        return requestPermissionsIfNeeded(activity, perms, new DefaultUiProvider());
    }

    /**
     * Request given mandatory permissions with customized UI from a
     * non-prpvileged activity.
     *
     * @param activity
     * @param perms
     * @param provider
     * @return {@code true} if the notice UI is started
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] perms,
            GuideUiProvider provider) {
        return requestPermissionsIfNeeded(activity, perms, provider, true);
    }

    /**
     * Request given mandatory permissions with customized UI from a
     * non-prpvileged activity.
     *
     * @param activity
     * @param perms
     * @param provider
     * @param isDisclosureUI
     * @return {@code true} if the notice UI is started
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] perms,
            GuideUiProvider provider, boolean isDisclosureUI) {
        // The default mode, used unless this is a first start.
        int start = isDisclosureUI ? NOTICE_START : NOTICE_DISABLE;

        // The disclosure path starts the notice UI whatever the grant state is. It keeps the
        // default mode, so the first-start override below does not apply there.
        if (isNeedToShowDisclosureUI(activity)) {
            NoticeUIActivity.startForActivity(activity, perms, provider, true, start);
        } else {
            // A first start overrides isDisclosureUI == false as well.
            boolean isFirstStart = isFirstStart(activity);
            if (isFirstStart) {
                start = NOTICE_FIRST_START;
            }

            // On a first start the UI is shown even when all mandatory permissions are granted.
            // false is returned only when they are granted and this is not a first start.
            if (!grantedMandatoryPermissions(activity, perms, provider)
                    || NOTICE_FIRST_START == start) {
                NoticeUIActivity.startForActivity(activity, perms, provider, false,
                        start);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Request given permissions from a non-prpvileged service. If all the
     * permisssions are already granted, returns {@code false} immediately.
     * Otherwise, starts an activity which asks permissions to the end user and
     * start the given service which is passed via {@code serviceIntent}.
     *
     * @param service
     *            service to use as a context to start activity
     * @param perms
     *            requested permissions
     * @param serviceIntent
     *            service to run when the end user select 'allow' for requested
     *            permissions
     * @return {@code true} if the permission PopUp UI is requested and
     *         {@code false} else.
     */
    public static boolean requestPermissionsIfNeeded(Service service, String[] perms,
            Intent serviceIntent) {
        return requestPermissionsIfNeeded(service, perms, serviceIntent, new DefaultUiProvider());
    }

    /**
     * Request given mandatory permissions from a non-prpvileged service with
     * customized UI. If any one of the given mandatory permissions is not
     * granted to the process, it starts an activity which asks permissions to
     * the end user and start the given service which is passed via
     * {@code serviceIntent}.
     *
     * @param service
     * @param perms
     * @param serviceIntent
     * @param provider
     * @return {@code true} if the popup UI is requested and {@code false}, else.
     */
    public static boolean requestPermissionsIfNeeded(Service service, String[] perms,
            Intent serviceIntent, GuideUiProvider provider) {
        // With a null serviceIntent nothing is started, but true is still returned on both the
        // disclosure and the denied paths.
        if (isNeedToShowDisclosureUI(service)) {
            if (serviceIntent != null) {
                NoticeUIActivity.startForService(service, perms, serviceIntent, provider, true);
            }
        } else {
            if (!grantedMandatoryPermissions(service, perms, provider)) {
                if (serviceIntent != null) {
                    NoticeUIActivity.startForService(service, perms, serviceIntent, provider,
                            false);
                }
            } else {
                // nothing to do
                return false;
            }
        }
        return true;
    }

    /**
     * Request the given mandatory permissions with a non-prpvileged broadcast
     * receiver. If all the permissions are already granted, returns
     * {@code false} immediately. Otherwise, starts an activity which asks
     * permissions to the end user and broadcasts the same intent again when the
     * user select 'allow' for the requested permissions. So, you can implement
     * your broadcast receiver straightforwardly as below: <br>
     * <br>
     *
     * <pre>
     * <code>
     * void onReceive(Context context, Intent intent) {
     *     if (NoticeUIHelper.requestPermissionsIfNeeded(
     *     		context, this, intent,// or this, intent,
     * 			perms)) {
     *         return;
     *     }
     *     // ... your receiver logic goes here.
     * }
     * </code>
     * </pre>
     *
     * @param context
     *            context passed to your receiver via onReceive()
     * @param receiver
     *            your BroadcastReceiver
     * @param intent
     *            Intent passed to your receiver via onReceive()
     * @param perms
     *            requested permissions
     * @return {@code true} if the permission PopUp UI is requested and
     *         {@code false} else.
     */
    public static boolean requestPermissionsIfNeeded(Context context,
            final BroadcastReceiver receiver, final Intent intent, String[] perms) {
        return requestPermissionsIfNeeded(context, receiver, intent, perms,
                new DefaultUiProvider());
    }

    /**
     * Request the given mandatory permissions with a non-prpvileged broadcast
     * receiver. If any one of the permissions is not granted, starts an
     * activity which asks the given mandatory permissions to the end user and
     * broadcasts the same intent again when the user select 'allow' for the
     * requested permissions. So, you can implement your broadcast receiver
     * straightforwardly as below: <br>
     * <br>
     *
     * <pre>
     * <code>
     * void onReceive(Context context, Intent intent) {
     *     if (NoticeUIHelper.requestPermissionsIfNeeded(
     *     		context, this, intent,// or this, intent,
     * 			perms, provider)) {
     *         return;
     *     }
     *     // ... your receiver logic goes here.
     * }
     * </code>
     * </pre>
     *
     * @param context
     * @param receiver
     * @param intent
     * @param perms
     * @param provider
     * @return {@code true} if the permission PopUp UI is requested and
     *         {@code false} else.
     */
    public static boolean requestPermissionsIfNeeded(Context context,
            final BroadcastReceiver receiver, final Intent intent, String[] perms,
            GuideUiProvider provider) {
        // Unlike the activity and service variants, this path does not consult the disclosure
        // list.
        if (!grantedMandatoryPermissions(context, perms, provider)) {
            // The application context is used so the registration does not depend on the
            // receiver's short-lived onReceive context.
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context
                    .getApplicationContext());
            // A one-shot listener. It hands the caller's original intent, not the trigger
            // broadcast, to the caller's receiver, then unregisters itself.
            lbm.registerReceiver(new BroadcastReceiver() {

                public void onReceive(Context context, Intent receivedIntent) {
                    if (receivedIntent.getAction().equals(ACTION_BROADCAST_AGAIN)) {
                        receiver.onReceive(context, intent);
                        lbm.unregisterReceiver(this);
                    }
                }

            }, new IntentFilter(ACTION_BROADCAST_AGAIN));

            // The listener is registered before the activity starts, so the trigger broadcast
            // cannot arrive before anyone listens for it.
            NoticeUIActivity.startForReceiver(context, perms, new Intent(
                    ACTION_BROADCAST_AGAIN), provider, false);
            return true;
        }
        return false;
    }

    /**
     * Request the given mandatory permissions with a non-prpvileged app widget.
     * If any one of the given permissions is not granted, updates the app
     * widget's UI so that the end user can jump to the permission request UI
     * just by touching the app widget trigger area. Resets the app widget's UI
     * again when the user select 'allow' for all the requested permissions.
     *
     * @param context
     *            context passed to your widget via onUpdate()
     * @param widget
     *            your widget provider.
     * @param appWidgetManager
     *            your widget manager.
     * @param appWidgIds
     *            widget ids passed to your widget via onUpdate()
     * @param perms
     *            requested permissions
     * @return {@code true} if the permission PopUp UI is requested and
     *         {@code false} else.
     */
    public static boolean requestPermissionsIfNeeded(Context context, AppWidgetProvider widget,
            AppWidgetManager appWidgetManager, int[] appWidgIds, String[] perms) {
        return requestPermissionsIfNeeded(context, widget, appWidgetManager, appWidgIds, perms,
                new DefaultUiProvider());
    }

    /**
     * Request the given mandatory permissions with a non-prpvileged app widget.
     * If any one of the given permissions is not granted, it updates the app
     * widget's UI so that the end user can jump to the permission request UI
     * just by touching the app widget trigger area. Sets the app widget's UI
     * again after the end user select 'allow' for all the requested mandatory
     * permissions.
     *
     * @param context
     * @param widget
     * @param appWidgetManager
     * @param appWidgIds
     * @param perms
     * @param provider
     * @return {@code true} if the permission PopUp UI is requested and
     *         {@code false} else.
     */
    public static boolean requestPermissionsIfNeeded(Context context, AppWidgetProvider widget,
            AppWidgetManager appWidgetManager, int[] appWidgIds, String[] perms,
            AppWidgetUiProvider provider) {
        if (!grantedMandatoryPermissions(context, perms, provider)) {
            // Broadcast that makes the widget provider run onUpdate again for the same ids once
            // the user has answered.
            Intent appWidgetIntent = new Intent(context, widget.getClass());
            appWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgIds);
            // If any permission is fixed, the request dialog can no longer appear, so the tap
            // opens the settings screen instead of the notice activity. Request code 0 with
            // FLAG_UPDATE_CURRENT means calls with an equal intent share one PendingIntent, whose
            // extras are replaced by the latest call.
            PendingIntent appWidgetPendingIntent = PendingIntent.getActivity(context, 0,
                    (hasForceDeniedPermission(context, perms)) ? intentForPermissionSettings(context)
                            : NoticeUIActivity.getIntentForAppWidget(
                              context, perms, appWidgetIntent, provider),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The widget lists only the mandatory permissions that are still missing.
            String[] permissionList = filterOutGrantedMandatoryPermissions(context, perms, provider);
            RemoteViews rv = provider.getRemoteViews(context, permissionList,
                    appWidgetPendingIntent,
                    provider.getGuideMessageForAppWidget(context, permissionList));
            // Updates every instance of this provider class, not only the ids in appWidgIds.
            ComponentName theWidget = new ComponentName(context, widget.getClass());
            appWidgetManager.updateAppWidget(theWidget, rv);
            return true;
        }
        return false;
    }

    /**
     * Request given permissions for a non-prpvileged activity.
     *
     * @param activity
     *            The activity to request permissions
     * @param perms
     *            String array of permissions
     * @return always {@code true}
     */
    public static boolean requestNoticeMessage(Activity activity, String[] perms) {
        return requestNoticeMessage(activity, perms, new DefaultUiProvider());
    }

    /**
     * Request given permissions for a non-prpvileged activity.
     *
     * @param activity
     *            The activity to request permissions
     * @param perms
     *            String array of permissions
     * @param provider
     *            Customized UI data provider
     * @return always {@code true}
     */
    public static boolean requestNoticeMessage(Activity activity, String[] perms,
            GuideUiProvider provider) {

        // No grant or first-start check is made. The notice is always shown in menu mode.
        NoticeUIActivity.startForActivity(activity, perms, provider, false, NOTICE_MENU);
        return true;

    }

    /**
     * Request given permissions from a non-prpvileged service. If all the
     * permisssions are granted before this call, this method returns
     * {@code null}, thus, you may simply bind your real service with the
     * returned binder. Otherwise, it returns another {@link IBinder} with which
     * you may use {@link NoticeUIHelper#bindService(Context, Intent, ServiceConnection, int)} to let the end
     * user to grant the permissions first and then bind your real service.
     * <br>
     * <br>
     *
     * <pre>
     * <code>
     * IBinder onBind(Intent realServiceIntent) {
     *     IBinder binder = NoticeUIHelper.requestPermissionsIfNeeded(
     *     		this, perms);
     *     if (binder != null) {
     *         return binder;
     *     }
     *     realBinder = ... create your real binder at this time ...
     *     return realBinder;
     * }
     * </code>
     * </pre>
     *
     * @param service
     *            service to use as a context to start activity
     * @param perms
     *            requested permissions
     * @return {@link IBinder} returned from {@link Service#onBind}
     */
    public static IBinder requestPermissionsIfNeeded(Service service, String[] perms) {
        return requestPermissionsIfNeeded(service, perms, new DefaultUiProvider());
    }

    /**
     * Request given mandatory permissions with customized UI from a
     * non-prpvileged service. If all the mandatory permisssions are granted
     * before this call, this method returns {@code null}, thus, your real
     * service will be bound. Otherwise, it returns another {@link IBinder} with
     * which you may use
     * {@link NoticeUIHelper#bindService(Context, Intent, ServiceConnection, int)} to
     * let the end user to grant the permissions first and then bind your
     * service. <br>
     * <br>
     *
     * <pre>
     * <code>
     * IBinder onBind(Intent realServiceIntent) {
     *     IBinder binder = NoticeUIHelper.requestPermissionsIfNeeded(
     *     		this, perms, provider);
     *     if (binder != null) {
     *         return binder;
     *     }
     *     realBinder = ... create your real binder at this time ...
     *     return realBinder;
     * }
     * </code>
     * </pre>
     *
     * @param service
     * @param perms
     * @param provider
     * @return {@link IBinder} returned from {@link Service#onBind}
     */
    public static IBinder requestPermissionsIfNeeded(Service service, String[] perms,
            GuideUiProvider provider) {
        // null, meaning "return your real binder", is given only when mandatory permissions are
        // granted and no disclosure is pending.
        if (grantedMandatoryPermissions(service, perms, provider)
                && !isNeedToShowDisclosureUI(service)) {
            return null;
        }
        return new TempService(service, perms, provider);
    }

    /**
     * Binder returned from onBind while mandatory permissions are missing or
     * the disclosure UI still has to be shown. It tells the binding client
     * which permissions to request and which activity to use for it.
     */
    private static class TempService extends IService.Stub {
        private Context mContext;
        private String[] mPermissions;
        private GuideUiProvider mUiProvider;
        private Class<? extends NoticeUIActivity> mNoticeUIActivity;

        private TempService(Context service, String[] perms, GuideUiProvider provider) {
            mContext = service;
            mPermissions = perms;
            // The activity class is read once here. Later changes in the provider are not seen by
            // getRequestPermissionActivityName.
            mNoticeUIActivity = provider.getNoticeUIActivity();
            mUiProvider = provider;
        }

        @Override
        public List<String> getPermissions() throws RemoteException {
            return Arrays.asList(mPermissions);
        }

        @Override
        public ComponentName getRequestPermissionActivityName() throws RemoteException {
            return new ComponentName(mContext, mNoticeUIActivity);
        }

        @Override
        public boolean isNeedToShowDisclosureUIForBindService() throws RemoteException {
            return isNeedToShowDisclosureUI(mContext);
        }

        @Override
        public Bundle getUiProviderAsBundle() throws RemoteException {
            Bundle bundle = new Bundle();
            // GuideUiProvider is stored as Serializable, so anything a provider holds in fields
            // must serialize as well.
            bundle.putSerializable("ui_provider", mUiProvider);
            return bundle;
        }
    }

    /**
     * A temporary client to bind a permission-denied service with context.
     * The result of {@link IService#isNeedToShowDisclosureUIForBindService} is
     * passed on to the permission request activity. Once all the permissions are
     * granted, this class bind the real service.
     */
    private static class BindClient {

        private Context mContext;
        private Intent mIntent;
        private ServiceConnection mConn;
        private int mFlags;

        private BindClient(Context context, Intent intent, ServiceConnection conn, int flags) {
            mContext = context;
            mIntent = intent;
            mConn = conn;
            mFlags = flags;
        }

        /**
         * @return {@code true} if the binding request was accepted, {@code false} otherwise
         */
        private boolean bind() {
            // check if the target service is protected by this lib
            int intentFlags = mFlags | Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT;
            // A copy is taken so the category added below does not change mIntent, which is reused
            // unchanged for the real bind.
            Intent intent = new Intent(mIntent);
            // Only explicit intents are accepted, so the probe and the real bind reach the same
            // component.
            if (intent.getComponent() == null) {
                throw new IllegalArgumentException("Intent " + mIntent
                        + " is not explicit. Must be explicit.");
            }

            // The extra category makes this intent differ under Intent.filterEquals from mIntent.
            // The system caches the binder per such intent, so without it the later real bind
            // could receive the cached probe binder.
            intent.addCategory(getClass().getName());
            ServiceConnection pingBackConn = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // An AIDL stub reports its interface's fully qualified name as the
                        // descriptor, so this matches TempService. Any other binder is treated as
                        // the real service.
                        if (IService.class.getName().equals(service.getInterfaceDescriptor())) {
                            // If the service provides IService, then it needs
                            // permission
                            // check.
                            if (DEBUG) {
                                Log.d(TAG, "Some permissions are not granted. Connected to "
                                        + name.toString());
                            }

                            // bind to the permission check service
                            IService asVendorService = IService.Stub.asInterface(service);
                            final ComponentName noticeUIActivity = asVendorService
                                    .getRequestPermissionActivityName();
                            List<String> permList = asVendorService.getPermissions();
                            String[] perms = new String[permList.size()];
                            permList.toArray(perms);
                            if (DEBUG) {
                                Log.d(TAG, "Starting permission request activity");
                            }
                            // The last argument is the service's own answer on whether disclosure
                            // must be shown, passed on to the activity.
                            NoticeUIActivity.startForBindService(mContext, noticeUIActivity, perms,
                                    new IClient.Stub() {

                                        @Override
                                        public void onPermissionGranted() throws RemoteException {
                                            if (DEBUG) {
                                                Log.d(TAG, "permission granted. binding to real service");
                                            }

                                            bindToRealService();
                                        }

                                        @Override
                                        public void onPermissionDenied() throws RemoteException {
                                            if (DEBUG) {
                                                Log.d(TAG, "Some permissions are NOT granted.");
                                            }

                                            // The caller's connection is told of a disconnect,
                                            // using the activity's component name rather than the
                                            // service's.
                                            mConn.onServiceDisconnected(noticeUIActivity);
                                            unbindFromTemporaryService();
                                        }
                                    }, service, asVendorService
                                    .isNeedToShowDisclosureUIForBindService());
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "All permissions granted.");
                            }
                            // Nothing is missing, so the probe is swapped for a binding with the
                            // caller's own intent and flags.
                            bindToRealService();
                        }
                    } catch (RemoteException e) {
                        // ignored
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Disconnects of the probe binding are forwarded to the caller's connection.
                    mConn.onServiceDisconnected(name);
                }

                // The real binding is made before the probe is dropped, so the service never loses
                // its last binding in between. mIntent has no extra category, so onBind is asked
                // afresh.
                private void bindToRealService() {
                    // bind to the real service
                    mContext.bindService(mIntent, mConn, mFlags);
                    unbindFromTemporaryService();
                }

                private void unbindFromTemporaryService() {
                    // Here this is the probe connection, so only the probe binding is released.
                    mContext.unbindService(this);
                }
            };

            // The probe always uses auto-create. The return value reflects only this probe bind,
            // not the later real one.
            return mContext.bindService(intent, pingBackConn, intentFlags);
        }
    }


    /**
     * Wrapper for bindService. If the target service didn't pass all the
     * required permissions, the end user is asked for them before the real
     * service is bound.
     *
     * @param context
     * @param service
     * @param conn
     * @param flags
     * @return the result of the underlying {@link Context#bindService} call
     */
    public static boolean bindService(Context context, Intent service, ServiceConnection conn,
            int flags) {

        // Such connections run the IService check themselves, so the caller's intent and flags are
        // used directly.
        if (conn instanceof PermissionSafeServiceConnection) {
            // set context inside the connection object
            ((PermissionSafeServiceConnection) conn).setContext(context, service, flags);
            // call bindService
            return context.bindService(service, conn, flags);
        } else {
            return new BindClient(context, service, conn, flags).bind();
        }
    }

    /**
     * Handle the result of requestPermissions().
     * @param activity
     * @param releasedPermissions the requested permissions, recorded in the
     *  request history.
     * @param autoClose {@code true} shows a popup for force-denied permissions,
     *  {@code false} shows a toast instead.
     * @param provider
     * @return {@code true} if at least one permission isn't granted. Otherwise {@code false}.
     */
    public static boolean handlePermissionRequestResult(Activity activity, String[] releasedPermissions,
            boolean autoClose, GuideUiProvider provider) {
        // History is written before the status checks below, so hasForceDeniedPermission sees
        // these permissions as already requested and can report them as fixed.
        SharedPreferences permHistory = activity.getSharedPreferences(
                PERMISSION_REQUEST_HISTORY_PREF, 0);
        SharedPreferences.Editor permHistoryEdit = permHistory.edit();

        // commit is synchronous, so the history is on disk before any popup or toast appears.
        if (releasedPermissions != null && releasedPermissions.length > 0) {
            for (String permission : releasedPermissions) {
                permHistoryEdit.putBoolean(permission, true);
            }

            // commit as soon as possible
            permHistoryEdit.commit();
        }

        // A null or empty array is never "granted", so such calls always return true.
        if (grantedMandatoryPermissions(activity, releasedPermissions, provider)) {
            return false;
        }

        // Only permissions the user blocked get a popup or toast. Other denials return true
        // silently.
        if (hasForceDeniedPermission(activity, releasedPermissions)) {
            if (autoClose) {
                NoticeUIActivity.showPopup(activity, releasedPermissions, provider, null);
            } else {
                // system resource id of the toast message format
                Toast.makeText(activity,
                        activity.getString(34407148,
                                provider.getDisabledFeatures(activity, releasedPermissions)),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    private static boolean isNeedToShowDisclosureUI(Context context) {
        context.getUserId();
        String packageName = context.getPackageName();
        Log.i(TAG,"isNeedToShowDisclosureUI : " + packageName);
        Resources system = Resources.getSystem();
        ArrayList<String> disclosurePkgsList = new ArrayList<String>();
        ArrayList<String> pregrantedWithoutPkgsList = new ArrayList<String>();
        String[] disclosurePkgs;

        // A missing disclosure list means no package needs the disclosure UI.
        try {
            // system resource id of the disclosure package list
            disclosurePkgs = system.getStringArray(34603197);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        if (disclosurePkgs == null) {
            return false;
        }

        for (String str : disclosurePkgs) {
            // Each entry may carry extra fields after '|'. Only the text before the first '|' is
            // kept as the package name. The bracket form is needed because a bare "|" is a regex
            // alternation that would split between every character.
            disclosurePkgsList.add(str.split("[|]")[0]);
        }

        String operator = Build.CA_TARGET.OPERATOR;
        String strDNAFilePath = "packages_with_installtime_permissions_grant_" + operator;
        // The resource name depends on the operator. getIdentifier returns 0 when no such array
        // exists, so that list is skipped.
        int INTTIME_APPS_MGR_ID = system.getIdentifier(strDNAFilePath, "array",
                "com.lge.internal");
        if (INTTIME_APPS_MGR_ID > 0) {
            String[] installTimePkgs = system.getStringArray(INTTIME_APPS_MGR_ID);
            for (String str : installTimePkgs) {
                disclosurePkgsList.add(str.split("[|]")[0]);
            }
        }

        String strWithoutDisclosureFilePath = "packages_pregranted_without_disclosure_ui_" + operator;
        INTTIME_APPS_MGR_ID = system.getIdentifier(strWithoutDisclosureFilePath, "array",
                "com.lge.internal");
        if (INTTIME_APPS_MGR_ID > 0) {
            String[] pregrantedWithoutPkgs = system.getStringArray(INTTIME_APPS_MGR_ID);
            for (String str : pregrantedWithoutPkgs) {
                pregrantedWithoutPkgsList.add(str.split("[|]")[0]);
            }
        }

        if (!pregrantedWithoutPkgsList.isEmpty()) {
            for (String str : pregrantedWithoutPkgsList) {
                // Every match is dropped, so a package listed in both the main and the
                // install-time list is removed from both.
                disclosurePkgsList.removeAll(Arrays.asList(str));
                Log.d(TAG,"Remove packages(" + str + ") from disclosure ui");
            }
        }

        // Even a listed package sees the disclosure UI only while the first-start flag is still
        // true.
        if (disclosurePkgsList.contains(packageName)) {
            return isFirstStart(context);
        }

        return false;
    }

    private static boolean isFirstStart(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(IS_FIST_TIME, 0);
        // Defaults to true when the flag has never been written.
        return settings.getBoolean(IS_FIST_TIME, true);
    }
}
