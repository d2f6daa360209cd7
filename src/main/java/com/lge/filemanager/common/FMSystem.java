/*
 * Holds process-wide static state and a few device queries: storage root paths read from
 * Environment with fixed fallbacks, a cached USB path, the running activity with its Handler, a
 * CNas service handle and a multi-window flag. Setters and getters share private static fields, so
 * a getter returns null or false until its setter has run, and the last setter call wins. No
 * method here synchronizes.
 */
package com.lge.filemanager.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.cnas.service.aidl.ICNasManagerService;

import java.io.File;
import java.util.List;

public class FMSystem {

    private static String TAG = FMSystem.class.getSimpleName();

    public static boolean sIsMediaScanRunning = false;
    private static String sPATH_USB_STORAGE_EX = null;
    private static Activity sRunningActivity = null;
    private static Handler sHandler = null;
    private static Context sFloatingActivity = null;
    private static ICNasManagerService sRunningCNasService = null;
    private static boolean sInMultiWindow = false;

    private static final String INTERNAL_STORAGE_ROOT_PATH = "/storage/emulated/0";
    private static final String STORAGE_ROOT_PATH = "/storage/emulated";

    public static final String EXPLIST_SELECTED_ITEM = "ExpList_SelectItem";
    public static final String STORAGE_PROVIDER_AUTH_NAME = "com.lge.filemanager.FileProvider";

    /**
     * The path is computed on the first call and cached. For example, a root of
     * "/storage/emulated" first gives "/storage/emulated/USB"; because that root contains
     * "emulated", the result is then replaced by UtilApi.getParentDir of the root plus "/USB".
     */
    public static String getUSBStoragePath() {
        if (sPATH_USB_STORAGE_EX == null) {
            sPATH_USB_STORAGE_EX = getExternalRootPath() + "/USB";
            if (getExternalRootPath().contains("emulated")) {
                 sPATH_USB_STORAGE_EX = UtilApi.getParentDir(getExternalRootPath()) + "/USB";
            }
        }
        return sPATH_USB_STORAGE_EX;
    }

    /**
     * Returns the parent of the external storage directory, or "/storage/emulated" if the call
     * throws.
     */
    public static String getExternalRootPath() {
        String retVal = STORAGE_ROOT_PATH;

        try {
            retVal = Environment.getExternalStorageDirectory().getParent();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }

        return retVal;
    }

    /**
     * Uses getPath, while getStartPath below uses getAbsolutePath. Both fall back to
     * "/storage/emulated/0".
     */
    public static String getExternalPath() {
        String retVal = INTERNAL_STORAGE_ROOT_PATH;

        try {
            retVal = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }

        return retVal;
    }

    public static String  getStartPath() {
        String path = INTERNAL_STORAGE_ROOT_PATH;
        try {
            File file = Environment.getExternalStorageDirectory();
            path = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return path;
    }

    /**
     * Stores the activity and handler as one pair and always returns true.
     */
    public static boolean setRunningActivity(Activity activity, Handler handler) {
        sRunningActivity = activity;
        sHandler = handler;
        return true;
    }

    public static Activity getRunningActivity() {
        return sRunningActivity;
    }

    public static Handler getRunningHandler() {
        return sHandler;
    }

    /**
     * "activity" is the value of Context.ACTIVITY_SERVICE. get(0) needs at least one task in the
     * list. The result is true only when the top task's package is one of the two launcher names
     * listed.
     */
    public static boolean checkFolderDragable(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List taskList = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo rti = (ActivityManager.RunningTaskInfo) taskList.get(0);
        String packageName = rti.topActivity.getPackageName();
        return packageName.equals("com.lge.launcher2") || packageName.equals("com.lge.launcher3");
    }

    /**
     * Returns false when no PackageManager is available.
     */
    public static boolean hasLGSystemServiceFeature_CopyToCliptray(Context context) {
        PackageManager pm = context.getPackageManager();

        if (pm == null) {
            return false;
        }
        return pm.hasSystemFeature("com.lge.software.cliptray");
    }

    public static void setCNasManagerService(ICNasManagerService cNasService) {
        sRunningCNasService = cNasService;
    }

    public static ICNasManagerService getCNasManagerService() {
        return sRunningCNasService;
    }

    public static void setMultiWindowMode(boolean isInMultiWindow) {
        sInMultiWindow = isInMultiWindow;
    }

    public static boolean isInMultiWindow() {
        return sInMultiWindow;
    }
}
