/*
 * Finds the device's removable storages (SD card, USB/OTG and CNAS) and caches their root paths in
 * static fields of StorageProvider and of this class, then classifies any path against those
 * roots. refreshSystemFolder rescans through reflection on hidden StorageManager APIs and sets
 * sPATH_INTERNAL, so it has to run before the path checks give useful answers; until then they
 * return false, null or -1. The mapping methods turn paths into display labels and location-bar
 * entries, reversed for right-to-left languages. isMediaStorageEnabled also redirects to a dialog
 * activity when neither storage nor media entries are found.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.locationbar.LocBarMetaData;
import com.lge.filemanager.view.DialogActivity;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageUtilApi {
    private static final String TAG = StorageUtilApi.class.getSimpleName();

    /**
     * Last removable path found by getRemovableExternalPath, returned as-is on later unforced
     * calls; it is only overwritten with a non-null path.
     */
    private static String sRemovableExternalStoragePath = null;

    /**
     * Internal root from FMSystem.getStartPath, set by refreshSystemFolder; isSameFileSystem and
     * getRootStorageForPath call startsWith on it, so it must be set before they run.
     */
    public static String sPATH_INTERNAL = null;

    /**
     * Internal root, three fixed internal subfolders and every removable root; getSystemFolder
     * hands out this same list, not a copy.
     */
    public static ArrayList<String> sSystemFolder = new ArrayList<String>();

    /**
     * Fills a scratch list from mounted storage under "/storage/emulated"; only when that call
     * returns 0 is the result of getUSBStorageFile on the same list returned instead.
     */
    public static int getMountStorages(Activity activity) {
        ArrayList<FileMetadata> list = new ArrayList<FileMetadata>();

        int check = StorageProvider.getStorageProvider().getMountedStorage(activity, list, "/storage/emulated");
        if (check == 0) {
            return StorageProvider.getStorageProvider().getUSBStorageFile(list, activity);
        }
        return check;
    }

    /**
     * Returns false and replaces the calling activity with DialogActivity when getMountStorages
     * gives 0 and the MediaStore files query gives a null cursor or no rows; otherwise true. Any
     * exception also returns false, but without launching the dialog.
     */
    public static boolean isMediaStorageEnabled(Activity activity) {

        Log.d(TAG, "isMediaStoreEnabled... activity:::" + activity.getLocalClassName());
        Cursor c = null;
        try {
            ContentResolver cr = activity.getContentResolver();
            c = cr.query(MediaStore.Files.getContentUri("external"),
                    null, null, null, null);

            String name = activity.getLocalClassName();
            // getMountStorages runs first on every call; the cursor is only checked when it
            // returns 0.
            if (getMountStorages(activity) == 0 && (null == c || 0 ==
                    c.getCount())) {
                Log.d(name, "is MediaStorage Disabled");
                Intent intent;
                intent = new Intent(activity, DialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // The caller is finished so that only the dialog remains once this returns false.
                activity.finish();
                return false;
            } else {
                Log.d(name, "is MediaStorage Enabled");
                if (null != c) {
                    c.close();
                }
                return true;
            }

        } catch (SecurityException e) {
            Log.w(TAG, "fail to query caching job list due to SecurityException" + e.toString());
            return false;

        } catch (Exception e) {
            Log.w(TAG, "fail to query caching job list" + e.toString());
            return false;
        } finally {
            // The finally block closes the cursor on every exit, including both exception paths.
            if (null != c) {
                c.close();
            }
        }
    }

    /**
     * With isForce false and a cached path, no scan happens. Otherwise the removable list and SD
     * path are reset, then rebuilt from the volume list, OTG and CNAS. The return is the last
     * mounted removable volume from getVolumeList, or null if there is none.
     */
    private static String getRemovableExternalPath(boolean isForce, Activity
            activity) {
        String removableStoragePath = null;
        String tempRemovableStoragePath = null;
        if (sRemovableExternalStoragePath != null && !isForce) {
            return sRemovableExternalStoragePath;
        }
        // Reset happens before the null check, so a null activity leaves the removable list empty
        // and the SD path null.
        StorageProvider.sPATH_REMOVABLE_EXTERNAL_STORAGES.clear();
        StorageProvider.sEXTERNAL_SDCARD_PATH = null;
        if (activity == null) {
            Log.w("FileManager", "In getSecondaryStoragePath function, context return null.");
            return null;
        }
        final StorageManager storageManager = (StorageManager) activity
                .getSystemService(Context.STORAGE_SERVICE);

        // Hidden storage APIs are reached through reflection.
        try {
            // Any failed lookup or invoke jumps to the catch below; entries added before the
            // failure stay in the lists, and the OTG and CNAS steps are skipped.
            Class<?> storageManagerClass = Class
                    .forName("android.os.storage.StorageManager");
            Class<?> storageVolumeClass = Class
                    .forName("android.os.storage.StorageVolume");
            Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Object[] volumeArray = (Object[]) Array.newInstance(storageVolumeClass, 2);
            Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method getVolumeList = storageManagerClass.getMethod("getVolumeList");
            Method isRemovable = storageVolumeClass.getMethod("isRemovable");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method getState = storageVolumeClass.getMethod("getState");
            Method getDisk = volumeInfoClass.getMethod("getDisk");

            Method getVolumes = storageManagerClass.getMethod("getVolumes");
            List<Object> mVolumes = (List<Object>) getVolumes.invoke(storageManager);
            Method isSd = diskInfoClass.getMethod("isSd");

            // Each removable StorageVolume from getVolumeList is paired with the VolumeInfo from
            // getVolumes that has the same path.
            Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager);
            // Only removable volumes whose state is "mounted" are kept; each one is added to the
            // removable list, and the one whose disk reports isSd also becomes the SD path. The
            // log line runs for every volume, removable or not.
            for (Object volume : volumeList) {
                if ((Boolean) isRemovable.invoke(volume)) {
                    if (!((String) getState.invoke(volume)).equals("mounted")) {
                        continue;
                    }
                    tempRemovableStoragePath = (String) getPath.invoke(volume);
                    Object volumeInfo = findVolumeInfo(mVolumes, tempRemovableStoragePath);
                    // With no matching VolumeInfo or no disk, sd stays false, so the path is still
                    // listed as removable but never as the SD card.
                    Object diskInfo = volumeInfo != null ? getDisk.invoke(volumeInfo) : null;
                    boolean sd = false;
                    if (diskInfo != null) {
                        sd = (boolean) isSd.invoke(diskInfo);
                    }
                    if (sd) {
                        StorageProvider.sEXTERNAL_SDCARD_PATH = tempRemovableStoragePath;
                    }
                    StorageProvider.sPATH_REMOVABLE_EXTERNAL_STORAGES
                            .add(tempRemovableStoragePath);
                }
                FMLog.showFileInfo(TAG, "Path External : " + (String) getPath.invoke(volume));
            }
            // OTG roots and then CNAS roots are appended after the volume paths, in that order.
            getOTGStoragePath(activity);
            getCNAStoragePath(activity);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        removableStoragePath = tempRemovableStoragePath;
        // A forced scan that finds nothing returns null but keeps the earlier cached path.
        if (removableStoragePath != null) {
            sRemovableExternalStoragePath = removableStoragePath;
        }
        return removableStoragePath;
    }

    /**
     * The VolumeInfo of getVolumes whose path is the given one, or null. The hidden list holds
     * more volumes than getVolumeList, in an order of its own, so the two are paired by path.
     */
    static Object findVolumeInfo(List<?> volumeInfos, String path) throws ReflectiveOperationException {
        // Paths are compared as exact strings and the first match is returned; VolumeInfo entries
        // with a null path are skipped.
        Method getPath = Class.forName("android.os.storage.VolumeInfo").getMethod("getPath");
        for (Object info : volumeInfos) {
            File infoPath = (File) getPath.invoke(info);
            if (infoPath != null && infoPath.getPath().equals(path)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Replaces the whole USB root list with the OTG storages and also appends each to the
     * removable list; a null result leaves the USB list empty.
     */
    private static void getOTGStoragePath(Activity activity) {
        ArrayList<File> usbFiles = StorageProvider
                .getStorageProvider().getOTGStorageFile(activity);
        StorageProvider.sUSB_STORAGES_PATHS.clear();
        if (usbFiles != null) {
            for (File usb : usbFiles) {
                StorageProvider.sUSB_STORAGES_PATHS.add(usb.getPath());
                StorageProvider.sPATH_REMOVABLE_EXTERNAL_STORAGES
                        .add(usb.getPath());
            }
        }
    }

    /**
     * sCNAS_PATH is not cleared first: a null result keeps the previous value, and with several
     * files the last one wins. Each is still added to the removable list.
     */
    private static void getCNAStoragePath(Activity activity) {
        ArrayList<File> usbFiles = StorageProvider
                .getStorageProvider().getCNAS(activity);
        if (usbFiles != null) {
            for (File usb : usbFiles) {
                StorageProvider.sCNAS_PATH = usb.getPath();
                StorageProvider.sPATH_REMOVABLE_EXTERNAL_STORAGES
                        .add(usb.getPath());
            }
        }
    }

    /**
     * The rescan runs before the list is rebuilt, so the removable entries appended at the end
     * reflect the storages mounted now.
     */
    public static void refreshSystemFolder(android.app.Activity activity) {
        sPATH_INTERNAL = FMSystem.getStartPath();
        getRemovableExternalPath(true, activity);

        sSystemFolder.clear();
        sSystemFolder.add(sPATH_INTERNAL);
        sSystemFolder.add(sPATH_INTERNAL + "/Android");
        sSystemFolder.add(sPATH_INTERNAL + "/DCIM");
        sSystemFolder.add(sPATH_INTERNAL + "/VaultService");
        for (String path : StorageProvider.sPATH_REMOVABLE_EXTERNAL_STORAGES) {
            sSystemFolder.add(path);
        }
    }

    public static String getApplicationDataPath(Context context) {
        // The context is cast to Activity, so callers must pass one; the refresh is a side effect
        // and does not affect the returned path.
        refreshSystemFolder((Activity) context);
        return FMSystem.getExternalRootPath() + "/Android/Data";
    }

    public static ArrayList<String> getSystemFolder(android.app.Activity activity) {
        // The list is only built when empty, so storages mounted later appear only after an
        // explicit refreshSystemFolder.
        if (sSystemFolder.isEmpty()) {
            refreshSystemFolder(activity);
        }
        return sSystemFolder;
    }

    /**
     * Matches are exact strings: with internal root R, R + "/DCIM" is a system folder but R +
     * "/DCIM/Camera" is not.
     */
    public static boolean isSystemFolder(android.app.Activity activity, String folder) {
        ArrayList<String> temp = getSystemFolder(activity);
        if (temp != null) {
            return temp.contains(folder);
        }
        return false;
    }

    /**
     * Exact match against a USB root, unlike isUSBStoragePath, which accepts any path that starts
     * with a root.
     */
    public static boolean isUSBStorageRootPath(String path) {
        if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
            for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                if (path.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first USB root, in list order, that the path starts with, or null.
     */
    public static String USBStorageStartPath(String path) {
        if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
            for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                if (path.startsWith(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    public static String SDCardStartPath(String path) {
        if (StorageProvider.sEXTERNAL_SDCARD_PATH != null && path.startsWith(StorageProvider.sEXTERNAL_SDCARD_PATH)) {
            return StorageProvider.sEXTERNAL_SDCARD_PATH;
        }
        return null;
    }

    public static boolean isUSBStoragePath(String path) {
        if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
            for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                if (path.startsWith(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSDCardRootPath(String path) {
        if (StorageProvider.sEXTERNAL_SDCARD_PATH != null && path.equals(StorageProvider.sEXTERNAL_SDCARD_PATH)) {
            return true;
        }
        return false;
    }

    public static boolean isCNASRootPath(String path) {
        if (StorageProvider.sCNAS_PATH != null && path.equals(StorageProvider.sCNAS_PATH)) {
            return true;
        }
        return false;
    }

    public static boolean isCNASPath(String path) {
        if (StorageProvider.sCNAS_PATH != null && path.startsWith(StorageProvider.sCNAS_PATH)) {
            return true;
        }
        return false;
    }

    public static boolean isSDCardPath(String path) {
        if (StorageProvider.sEXTERNAL_SDCARD_PATH != null && path.startsWith(StorageProvider.sEXTERNAL_SDCARD_PATH)) {
            return true;
        }
        return false;
    }

    /**
     * Internal root, SD root, any USB root and the CNAS root all count; isFreqRoot below is the
     * same minus CNAS.
     */
    public static boolean isRoot(String path) {
        if (path == null) return false;
        return path.equals(FMSystem.getStartPath()) || isSDCardRootPath(path) || isUSBStorageRootPath(path) || isCNASRootPath(path);
    }

    public static boolean isFreqRoot(String path) {
        if (path == null) return false;
        return path.equals(FMSystem.getStartPath()) || isSDCardRootPath(path) || isUSBStorageRootPath(path);
    }

    /**
     * Checks run in a fixed order: the literal "recent_files" gives 92, a CNAS path 108, an SD
     * path 101, any path containing the internal root 100, and only then USB roots. No match
     * leaves -1.
     */
    public static int getStorageIdbyFolderPath(String path) {
        int type = -1;
        if (path.equals("recent_files")) {
            type = 92;
        } else if (isCNASPath(path)) {
            if (StorageProvider.sCNAS_PATH != null) {
                type = 108;
            }
        } else if (isSDCardPath(path)) {
            if (StorageProvider.sEXTERNAL_SDCARD_PATH != null) {
                type = 101;
            }
        } else if (path.contains(FMSystem.getStartPath())) {
            type = 100;
        } else {
            if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
                // USB storages are numbered from 102 on; the last matching one wins.
                int i = 102;
                for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                    if (path.startsWith(s)) {
                        type = i;
                    }
                    i++;
                }
            }
        }
        return type;
    }

    /**
     * Replaces the storage root in the path with a localized label, e.g. SD root S and path S +
     * "/Music" give the SD label + "/Music". Paths under no known root come back unchanged, apart
     * from the right-to-left conversion at the end.
     */
    public static String mapPathToStorage(String path, Context context) {
        if (isCNASPath(path)) {
            path = path.replace(StorageProvider.sCNAS_PATH, context.getResources().getString(R.string.sp_uplus_cloud_storage_NORMAL));
        } else if (isUSBStoragePath(path)) {
            String mapped = "";
            if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
                for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                    // Every USB root the path contains rewrites the original path, so the last
                    // match in list order decides the result.
                    if (path.contains(s)) {
                        mapped = path.replace(s, context.getResources().getString(R.string.sd_memory_PrDnosdcard));
                    }
                }
            }
            path = mapped;
        } else if (isSDCardPath(path)) {
            if (StorageProvider.sEXTERNAL_SDCARD_PATH != null && path.contains(StorageProvider.sEXTERNAL_SDCARD_PATH)) {
                path = path.replace(StorageProvider.sEXTERNAL_SDCARD_PATH, context.getResources().getString(R.string.sd_memory_PrDdefault));
            } else {
                path = "";
            }
        } else if (path.contains(FMSystem.getStartPath())) {
            // String.replace swaps every occurrence of the internal root, not only the leading
            // one.
            path = path.replace(FMSystem.getStartPath(), context.getResources().getString(R.string.internal_storage));
        }
        return UtilApi.isRTLLanguage() ? UtilApi.locationPathForRTL(path) : path;
    }


    /**
     * Clears the list, then adds one entry per path segment that lies inside a known root. A root
     * itself gets its mapped storage label; deeper segments get their own name; each entry carries
     * the cumulative path up to that segment.
     */
    public static void getLocationPathStorage(ArrayList<LocBarMetaData> locationPathList, int storageId
            , String filepath, String keyword, Context context, boolean is_render) {
        if (filepath == null) {
            Log.i(TAG, "folderpath is null");
            return;
        }
        locationPathList.clear();
        // Index 0 of the split is the empty text before the leading slash, so the loop starts at
        // 1.
        String[] elements = filepath.split("/");
        String loc = "";

        if (is_render) {
            locationPathList.add(new LocBarMetaData(storageId,
                    context.getResources().getString(R.string.sp_recent_files), filepath, keyword));
        } else {
            // Example: with internal root R, R + "/DCIM/Camera" gives entries labelled internal
            // label, "DCIM" and "Camera"; prefixes shorter than R add nothing because they do not
            // contain R.
            for (int i = 1; i < elements.length; i++) {
                loc += "/" + elements[i];
                // Internal storage is tried first, then CNAS, SD and USB, so the first root a
                // prefix contains decides how it is labelled.
                if (loc.contains(FMSystem.getStartPath())) {
                    if (loc.equals(FMSystem.getStartPath())) {
                        locationPathList.add(new LocBarMetaData(storageId,
                                mapPathToStorage(loc, context), loc, keyword));
                    } else {
                        locationPathList.add(new LocBarMetaData(storageId,
                                elements[i], loc, keyword));
                    }

                } else if (StorageProvider.sCNAS_PATH != null && loc.contains(StorageProvider.sCNAS_PATH)) {

                    if (loc.equals(StorageProvider.sCNAS_PATH)) {

                        locationPathList.add(new LocBarMetaData(storageId,
                                mapPathToStorage(loc, context), loc, keyword));
                    } else {
                        locationPathList.add(new LocBarMetaData(storageId, elements[i],
                                loc, keyword));
                    }
                } else if (StorageProvider.sEXTERNAL_SDCARD_PATH != null
                        && loc.contains(StorageProvider.sEXTERNAL_SDCARD_PATH)) {

                    if (loc.equals(StorageProvider.sEXTERNAL_SDCARD_PATH)) {

                        locationPathList.add(new LocBarMetaData(storageId,
                                mapPathToStorage(loc, context), loc, keyword));
                    } else {
                        locationPathList.add(new LocBarMetaData(storageId, elements[i],
                                loc, keyword));
                    }
                } else if (StorageProvider.sUSB_STORAGES_PATHS != null && StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
                    // Each USB root the prefix contains adds its own entry, so nested or
                    // overlapping roots can yield more than one entry for one segment.
                    for (String s : StorageProvider.sUSB_STORAGES_PATHS) {
                        if (loc.contains(s)) {
                            if (loc.equals(s)) {
                                locationPathList.add(new LocBarMetaData(storageId,
                                        mapPathToStorage(loc, context), loc, keyword));
                            } else {
                                locationPathList.add(new LocBarMetaData(storageId, elements[i],
                                        loc, keyword));
                            }
                        }
                    }
                }
            }
        }
        // For right-to-left languages the finished entries are reversed so the storage root ends
        // up last.
        if (UtilApi.isRTLLanguage()) {
            if (null != locationPathList) {
                Collections.reverse(locationPathList);
            }
        }

    }

    /**
     * True when both paths are under the internal root, both under the SD root, or both under USB
     * roots, which need not be the same USB root; CNAS paths only match through these checks.
     */
    public static boolean isSameFileSystem(String src, String dest) {
        return (src.startsWith(sPATH_INTERNAL) && dest.startsWith(sPATH_INTERNAL))
                || (isSDCardPath(src) && isSDCardPath(dest))
                || (isUSBStoragePath(src) && isUSBStoragePath(dest));
    }

    /**
     * Internal is tested before SD, CNAS and USB, so the first root in that order that the path
     * starts with is returned; null when none does.
     */
    public static String getRootStorageForPath(String path) {
        if (path.startsWith(sPATH_INTERNAL)) {
            return sPATH_INTERNAL;
        } else if (isSDCardPath(path)) {
            return StorageProvider.sEXTERNAL_SDCARD_PATH;
        } else if (isCNASPath(path)) {
            return StorageProvider.sCNAS_PATH;
        } else if (isUSBStoragePath(path)) {
            for (String usbPath : StorageProvider.sUSB_STORAGES_PATHS) {
                if (path.startsWith(usbPath)) {
                    return usbPath;
                }
            }
        }
        return null;
    }
}
