/*
 * Uses PackageManager to probe for companion apps. It checks whether a cloud hub package is
 * enabled, and whether a media manager package is installed, enabled, and what its label is.
 * checkVZWMediaManager stores its answer in the static mFoundVZWHyrbridHux, which
 * hasVZWMediaManager returns. hasVZWMediaManager therefore reports false until a check has
 * succeeded, and it reflects only the latest check.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class FMCloudUtil {

    public static final String VZW_MEDIA_MANAGER_APPLICATION_NAME = "com.vcast.mediamanager";
    private static String TAG = FMCloudUtil.class.getSimpleName();
    /**
     * Updated only by checkVZWMediaManager; a NameNotFoundException there leaves the previous
     * value in place.
     */
    private static Boolean mFoundVZWHyrbridHux = false;

    /**
     * Returns true for the default or explicitly enabled state. Returns false for a null context,
     * any disabled state, or any exception, such as the package being absent.
     */
    public static boolean isCloudHubInstalled(Context context) {
        if (context == null) return false;

        int state;
        final String CLOUD_HUB_PKG_NAME = "com.lge.cloudhub";
        try {
            PackageManager pm = context.getPackageManager();
            state = pm.getApplicationEnabledSetting(CLOUD_HUB_PKG_NAME);

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
            return false;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * True when the package is installed, whether or not it is enabled. Unlike the other checks,
     * this one does not test context for null.
     */
    public static boolean isVZWHUXModel(Context context) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        boolean isAvailable = false;
        pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(VZW_MEDIA_MANAGER_APPLICATION_NAME, 0);
            if (appInfo != null) {
                isAvailable = true;
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "PackageManager NameNotFoundException" + e.toString());
        }

        return isAvailable;
    }

    public static boolean checkVZWMediaManager(Context context) {

        if (context == null) return false;

        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(VZW_MEDIA_MANAGER_APPLICATION_NAME, 0);
            // Requires the app to be both installed and enabled, and records the result in the
            // shared flag.
            if (appInfo != null && appInfo.enabled) {
                mFoundVZWHyrbridHux = true;
                return true;
            } else {
                mFoundVZWHyrbridHux = false;
                return false;
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "PackageManager NameNotFoundException" + e.toString());
            // The shared flag is not reset here, so hasVZWMediaManager keeps its earlier value.
            return false;
        }
    }

    public static String getVZWMediaManagerTitle(Context context) {
        if (context == null) return null;

        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(VZW_MEDIA_MANAGER_APPLICATION_NAME, 0);
            if (appInfo != null) {
                // Returns the label as shown to the user; null is returned if the package is
                // absent or the context is null.
                return pm.getApplicationLabel(appInfo).toString();
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "PackageManager NameNotFoundException" + e.toString());
        }
        return null;
    }

    public static boolean hasVZWMediaManager() {
        return mFoundVZWHyrbridHux;
    }
}
