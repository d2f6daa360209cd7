/*
 * Static helpers used across the file manager: connectivity checks, framework and theme resource
 * lookups, file-name and storage-path string handling, runtime permission requests for contacts
 * and SMS, and a usage-log intent sent to another package. isThemeChanged compares the current
 * asset sequence with a value kept through PreferenceUtil and overwrites the stored value when
 * they differ, so each change is reported once. The only shared state is sResource, the system
 * Resources used for id lookups.
 */
package com.lge.filemanager.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.lge.content.res.ConfigurationProxy;
import com.lge.filemanager.StorageUtilApi;

import java.io.File;

public class FMUtils {

    private static final String TAG = FMUtils.class.getSimpleName();
    /**
     * System resources hold framework resources only, so lookups through this field resolve names
     * in the android package, not in the app.
     */
    private static Resources sResource = Resources.getSystem();

    public static boolean isMobileDataOn(Context context) {
        boolean isMobileDataOn = false;
        if (context == null){
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the active network is available and connected and the mobile network info
        // exists and reports connected; a null context gives false.
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()
                && connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            isMobileDataOn = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).isConnected();
        }
        return isMobileDataOn;
    }

    public static int getIdId(String IdName) {
        // Resources.getIdentifier returns 0 when no framework id has this name.
        return sResource.getIdentifier(IdName, "id", "android");
    }

    public static int getThemeColor(Context context, int themeColorId) {
        if (context != null) {
            // Resolves the attribute against the context's current theme; a missing or non-color
            // attribute yields the default 0, as does a null context.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    new int[] { themeColorId });
            int color = a.getColor(0, 0);
            a.recycle();
            return color;
        } else {
            return 0;
        }
    }

    public static void ldbLoginDetails(String mSelectedAPPname,
            String mSelectedMode, Context mContext) {
        Intent intent;
        try {
            // The feature and mode strings travel as feature_name and extend_text with a fixed
            // zero integer; any exception is logged and not passed to the caller.
            intent = new Intent(
                    "com.lge.mlt.service.intent.action.APPEND_USER_LOG");
            intent.setPackage("com.lge.mlt");
            intent.putExtra("pkg_name", "com.lge.filemanager");
            intent.putExtra("app_name", "filemanager");
            intent.putExtra("feature_name", mSelectedAPPname);
            intent.putExtra("extend_integer", 0);
            intent.putExtra("extend_text", mSelectedMode);
            mContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
    }

    public static boolean isMultiContentstypeExtn(String ext) {
        // Case-insensitive match against 3gp and mpeg only; null gives false.
        return ext != null
                && (ext.equalsIgnoreCase("3gp") || ext
                        .equalsIgnoreCase("mpeg"));
    }

    public static String getFileExtension(String fileName) {

        // Takes the text after the last dot: a.tar.gz gives gz, and a name with no dot gives an
        // empty string. The name must not be null.
        int lastindex = fileName.lastIndexOf(".");
        String extn = "";
        if (lastindex != -1) {
            extn = fileName.substring(lastindex + 1);
        }
        return extn;
    }

    public static String getFileNameWithouExt(String fileName) {

        // Takes the text before the last dot: a.tar.gz gives a.tar and .nomedia gives an empty
        // string; a name with no dot also gives an empty string rather than the name.
        int lastindex = fileName.lastIndexOf(".");
        String filename = "";
        if (lastindex != -1) {
            filename = fileName.substring(0, lastindex);
        }
        return filename;
    }

    public static String getPrimaryStorageState() {
        return Environment.getExternalStorageState();
    }

    public static long getPhoneIntialDate() {
        long date;
        // The path is relative, so it resolves against the process working directory;
        // File.lastModified returns 0 when the path does not exist.
        File f = new File("system/framework");
        date = f.lastModified();
        return date;
    }

    public static boolean isThemeChanged(Context context) {
        boolean isChanged = false;
        if (context == null) {
            return false;
        }
        int seq = 0;
        int configVal = 0;
        // If the proxy class or its method cannot be loaded, or any other exception occurs, false
        // is returned and the stored value is left untouched.
        try {
            Configuration config = context.getResources().getConfiguration();
            ConfigurationProxy cfg = new ConfigurationProxy(config);
            configVal = cfg.getAssetSeq();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError" + e.toString());
            return false;
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError" + e.toString());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
            return false;
        }
        // A missing key reads as -1, so the first call reports a change unless the sequence is -1.
        // Example: stored 5 and current 6 gives true and stores 6; the next call sees 6 and 6 and
        // gives false.
        seq = PreferenceUtil.getIntOnSharedPreferences(context,
                "ThemeChangeValue");
        if (seq != configVal) {
            isChanged = true;
        }
        if (isChanged) {
            PreferenceUtil.putIntOnSharedPreferences(context,
                    "ThemeChangeValue", configVal);
        }
        return isChanged;
    }

    /*
     * check run time permissions
     */
    public static boolean contactSMSPermissions(Activity activity) {
        int hasreadContactsPermission = activity
                .checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int hasSendSMSPermission = activity
                .checkSelfPermission(Manifest.permission.SEND_SMS);

        // Requests only the permissions still missing, always with request code 1, and returns
        // false so the caller waits for the permission result; true only when both are already
        // granted.
        if (hasreadContactsPermission != PackageManager.PERMISSION_GRANTED
                && hasSendSMSPermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.SEND_SMS },
                    1);

            return false;
        }

        if (hasreadContactsPermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {
                    Manifest.permission.READ_CONTACTS },
                    1);

            return false;
        }
        if (hasSendSMSPermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {
                    Manifest.permission.SEND_SMS },
                    1);

            return false;
        }
        return true;
    }

    public static boolean isExistFile(String srcPath) {
        if (new File(srcPath).exists()) {
            FMLog.showFileInfo(TAG, "isExistFile src file exists" + srcPath);
            return true;
        } else {
            FMLog.showFileInfo(TAG, "isExistFile src file not exists"
                    + srcPath);
        }
        return false;
    }

    public static String getDBNamefromPath(String filePath) {
        // The leading slash yields an empty first part, so index 2 is the second path segment:
        // /storage/emulated/0/x gives external, and /storage/ABCD-1234/x gives abcd-1234. A path
        // with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] filePathParts = filePath.split("/");
        String name = filePathParts[2].toLowerCase();
        if ("emulated".equalsIgnoreCase(filePathParts[2])) {
            name = "external";
        }
        FMLog.showFileInfo(TAG, "getDBNamefromPath" + name);
        return name;
    }

    /**
     * Returns the parent folder relative to its storage root with a trailing slash, or / when the
     * parent is a root. The primary start path is tried first, then the SD card start path, then
     * the USB start path; replaceFirst treats the prefix as a regular expression.
     */
    public static String relativePath(String path) {
        String parentDir = UtilApi.getParentDir(path);

        if (!StorageUtilApi.isRoot(parentDir)) {
            if (parentDir.contains(FMSystem.getStartPath())) {
                parentDir = parentDir.replaceFirst(
                        FMSystem.getStartPath(), "").trim();
            } else {
                String str = StorageUtilApi.SDCardStartPath(parentDir);
                if (str != null) {
                    parentDir = parentDir.replaceFirst(str, "").trim();
                } else {
                    str = StorageUtilApi.USBStorageStartPath(parentDir);
                    if (str != null) {
                        parentDir = parentDir.replaceFirst(
                                str, "").trim();
                    }
                }
            }
            // Drops the slash left at the front after the prefix is removed: parent
            // /storage/emulated/0/DCIM with start path /storage/emulated/0 becomes /DCIM, then
            // DCIM/.
            return parentDir.substring(1, parentDir.length()) + "/";
        }
        return "/";
    }

    public static boolean isFileSizeAvailable(long availableSize,
            long requiredSize) {
        // Non-positive sizes count as unknown and pass. Available 0 gives true, available 100 with
        // required 150 gives false, and required equal to available gives true.
        if (requiredSize <= 0) {
            return true;
        }

        if (availableSize <= 0) {
            return true;
        }

        if (requiredSize > availableSize) {
            return false;
        }
        return true;
    }

    public static boolean isUnRarSupported() {
        return false;
    }

}
