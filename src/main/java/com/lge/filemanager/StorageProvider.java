/*
 * Finds readable and mounted storage volumes and builds the root list the file browser shows:
 * internal storage, a removable SD card, CNAS volumes when enabled, and USB volumes. The volume
 * and disk details come from hidden platform classes and methods reached through reflection by
 * name, and any exception is logged, after which the method returns what it has gathered, or 0.
 * Results are returned and also published in static fields (SD card path, CNAS path, removable and
 * USB path lists) that other code reads later, so those fields reflect the last scan.
 * getMountedStorage lists internal and SD volumes, then calls getUSBStorageFile to append CNAS and
 * USB entries, and getUSBStoragePos depends on the USB path list that step leaves behind.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMSystem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageProvider {

    private static final String TAG = StorageProvider.class.getSimpleName();
    /**
     * The single shared instance, created on the first getStorageProvider call; it holds only
     * constants, and the scan results live in the static fields below.
     */
    private static StorageProvider mStorageProvider = null;
    /**
     * Compared with the reflected getType() and getState() results: type 0 is the only type whose
     * disk is checked for USB, and state 2 counts as mounted.
     */
    private final int VOLUMNINFO_TYPE_PUBLIC = 0;
    private final int VOLUMNINFO_MOUNT_STATE = 2;
    // uuid of physical device
    public static final String UUID_CNAS_PHYSICAL = "197008210";
    /**
     * Mount paths of the USB volumes from the last getUSBStorageFile call, in list order;
     * getUSBStoragePos numbers them from 1.
     */
    public static ArrayList<String> sUSB_STORAGES_PATHS = new ArrayList<>();
    /**
     * Set by getCNAS to a mounted CNAS volume's absolute path; nothing here resets it to null, so
     * it keeps the last path seen.
     */
    public static String sCNAS_PATH  = null;
    /**
     * SD card path from the last scan, or null; written by getExternalSDPath and
     * getMountedStorage.
     */
    public static String sEXTERNAL_SDCARD_PATH  = null;
    /**
     * Every readable, removable, non-USB volume path that getMountedStorage saw, including those
     * left out of its list for being unwritable, badly removed or unmounted.
     */
    public static ArrayList<String> sPATH_REMOVABLE_EXTERNAL_STORAGES = new ArrayList<>();

    public static StorageProvider getStorageProvider() {
        if (null == mStorageProvider) {
            mStorageProvider = new StorageProvider();
        }
        return mStorageProvider;
    }

    /**
     * Needs the currently running activity to reach the storage service and returns an empty
     * string without one. Picks the first readable, removable, mounted volume whose path lacks
     * "USB". sEXTERNAL_SDCARD_PATH is set even when that volume's storage state is bad removal;
     * the loop then goes on and may end returning an empty string.
     */
    public String getExternalSDPath() {
        Activity activity = FMSystem.getRunningActivity();
        if (activity == null) {
            return "";
        }
        String storage_path = "";
        try {
            StorageManager storageManager = (StorageManager) activity
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Method getVolumesMethod = storageManagerClass
                    .getMethod("getVolumeList");
            Object[] volumes = (Object[]) getVolumesMethod.invoke(storageManager);
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getPathMethod = storageVolumeClass.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");
            Method getStateMethod = storageVolumeClass.getMethod("getState");
            for (Object volume : volumes) {
                String volume_path = (String) getPathMethod.invoke(volume);
                boolean isRemovable = (Boolean) isRemovableMethod.invoke(volume);
                File fPath = new File(volume_path);
                // The "USB" test is a case-sensitive substring match on the mount path.
                if (fPath.canRead() && isRemovable && !volume_path.contains("USB")) {
                    String state = (String) getStateMethod.invoke(volume);
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        storage_path = volume_path;
                        sEXTERNAL_SDCARD_PATH = storage_path;
                        // This second state check goes through the public Environment API,
                        // separately from the reflected volume state.
                        String sdState = Environment.getExternalStorageState(fPath);
                        if (!sdState.equals(Environment.MEDIA_BAD_REMOVAL)) {
                            return storage_path;
                        }
                        storage_path = "";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return storage_path;
    }

    /**
     * Returns the number of entries now in storagePathList, or 0. It scans only when path is a
     * prefix of the external root path; otherwise it refreshes sEXTERNAL_SDCARD_PATH through
     * getExternalSDPath, sets it to null when no card is found, and returns 0 without touching the
     * list.
     */
    public int getMountedStorage(Context context, ArrayList<FileMetadata> storagePathList,
            String path) {
        if (!FMSystem.getExternalRootPath().startsWith(path)) {
            if (getExternalSDPath().equals("")) {
                sEXTERNAL_SDCARD_PATH = null;
            }           
            return 0;
        }
        try {
            // Cleared before the null-context check, so a null context leaves this list empty
            // while storagePathList keeps its old entries.
            sPATH_REMOVABLE_EXTERNAL_STORAGES.clear();
            if (context == null) {
                return 0;
            }
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> diskClass = Class.forName("android.os.storage.DiskInfo");
            Class<?> volumeClass = Class.forName("android.os.storage.VolumeInfo");
            // Two views of the volumes: StorageVolume entries from getVolumeList give path,
            // removability and state, and VolumeInfo entries from getVolumes give type and disk
            // for the USB test.
            Method getVolumesMethod = storageManagerClass.getMethod("getVolumeList");
            Object[] volumes = (Object[]) getVolumesMethod.invoke(storageManager);
            getVolumesMethod = storageManagerClass.getMethod("getVolumes");
            List<?> volumeInfos = (List<?>) getVolumesMethod.invoke(storageManager);
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getPathMethod = storageVolumeClass.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");
            Method getStateMethod = storageVolumeClass.getMethod("getState");
            Method getIsUsbMethod = diskClass.getMethod("isUsb");
            Method getTypeMethod = volumeClass.getMethod("getType");
            Method getDiskMethod = volumeClass.getMethod("getDisk");
            if (storagePathList != null) {
                storagePathList.clear();
            }
            String sdcard_path = null;
            // Each volume is paired with the volumeInfo that has the same path; a volume with no
            // such volumeInfo counts as not USB.
            for (int i = 0, count = volumes.length; i < count; i++) {
                Object volume = volumes[i];
                String storage_path = (String) getPathMethod.invoke(volume);
                Object volumeInfo = StorageUtilApi.findVolumeInfo(volumeInfos, storage_path);
                boolean isRemovable = (Boolean) isRemovableMethod.invoke(volume);
                boolean isUsb = false;
                if (volumeInfo != null) {
                    // Only a public-type volume with a disk is asked isUsb; all others stay
                    // non-USB.
                    int type = (Integer) getTypeMethod.invoke(volumeInfo);
                    Object diskInfo = getDiskMethod.invoke(volumeInfo);
                    if (diskInfo != null && (type == VOLUMNINFO_TYPE_PUBLIC)) {
                        isUsb = (Boolean) getIsUsbMethod.invoke(diskInfo);
                    }
                }
                File fPath = new File(storage_path);
                // Unreadable paths are skipped whether internal or removable.
                if (fPath.canRead()) {
                    String disc_name = "";
                    if (isRemovable) {
                        // Removable volumes fall into three cases: a path containing "USB" is
                        // listed under the no-SD-card label with no further checks; a USB volume
                        // found through its disk is skipped here, since getOTGStorageFile gathers
                        // USB volumes; anything else is treated as the SD card.
                        if (storage_path.contains("USB")) {
                            disc_name = context.getString(R.string.sd_memory_PrDnosdcard);
                        } else if (isUsb) {
			   continue;
		        } else {
                            disc_name = context.getString(R.string.sd_memory_PrDdefault);
                            sPATH_REMOVABLE_EXTERNAL_STORAGES.add(storage_path);
                            // an unusable card is remembered as the SD card path but not listed
                            sdcard_path = storage_path;
                            boolean canWrite = fPath.canWrite();
                            // Write access is required unless the operator flag tested here is
                            // set; a failed check skips listing but keeps the path recorded above.
                            if (!canWrite && !ConfigUtil.IS_OPERATOR_KDDI) {
                                continue;
                            }
                            String sdState = Environment.getExternalStorageState(fPath);
                            if (sdState.equals(Environment.MEDIA_BAD_REMOVAL)) {
                                continue;
                            }
                            String state = (String) getStateMethod.invoke(volume);
                            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                                continue;
                            }
                        }
                    } else {
                        disc_name = context.getString(R.string.internal_storage);
                    }
                    if (storagePathList != null) {
                        storagePathList.add(new FileMetadata(disc_name, 0, fPath.lastModified(),
                                true, storage_path));
                    }
                }
            }
            // Each SD candidate overwrites sdcard_path, so this stores the last readable,
            // removable, non-USB volume, or null, even if that volume was not listed.
            sEXTERNAL_SDCARD_PATH = sdcard_path;
            // Entries added so far count toward the result, because getUSBStorageFile starts from
            // the list's current size.
            return getUSBStorageFile(storagePathList, context);
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
            return 0;
        }
    }

    /**
     * Appends CNAS entries when ConfigUtil.IS_EnabledCnas is set, then USB entries, and returns
     * the list's final size. With a null list it adds nothing and returns 0, and
     * sUSB_STORAGES_PATHS is cleared and left empty.
     */
    public int getUSBStorageFile(ArrayList<FileMetadata> storagePathList, Context context) {
        int fileIndex = 0;
        fileIndex = storagePathList != null ? storagePathList.size() : 0;
        if (ConfigUtil.IS_EnabledCnas == true) {
            ArrayList<File> cnasVolumes = getCNAS(context);
            if (cnasVolumes != null && storagePathList != null) {
                // Every CNAS volume gets the same cloud storage label, and only its path tells
                // entries apart.
                for (File storageDir : cnasVolumes) {
                    storagePathList.add(new FileMetadata(
                            context.getString(R.string.sp_uplus_cloud_storage_NORMAL), 0, storageDir
                                    .lastModified(), true, storageDir.getPath()));
                }
                fileIndex = storagePathList.size();
            }
        }
        // Rebuilt on each call, so the positions from getUSBStoragePos follow this scan's order.
        sUSB_STORAGES_PATHS.clear();
        ArrayList<File> lstVolumes = getOTGStorageFile(context);
         if (lstVolumes != null && storagePathList != null) {
            for (File storageDir : lstVolumes) {
                sUSB_STORAGES_PATHS.add(storageDir.getPath());
                storagePathList.add(
                        new FileMetadata(context.getString(R.string.sd_memory_PrDnosdcard), 0,
                                storageDir.lastModified(), true, storageDir.getPath()));
            }
            fileIndex = storagePathList.size();
        }
        return fileIndex;
    }

    // CNAS volumes are collected separately
    public ArrayList<File> getCNAS(Context context) {
        // Returns mounted CNAS volume roots: null for a null context, an empty list when none
        // match, and those found so far if reflection throws. A volume qualifies when it is not
        // primary, its disk reports CNAS, its filesystem UUID equals UUID_CNAS_PHYSICAL and its
        // state equals VOLUMNINFO_MOUNT_STATE.
        if (context == null) {
            return null;
        }
        ArrayList<File> cnasVolumes = new ArrayList<File>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> volumeClass = Class.forName("android.os.storage.VolumeInfo");
            Class<?> diskClass = Class.forName("android.os.storage.DiskInfo");
            Method getVolumesMethod = storageManagerClass.getMethod("getVolumes");
            Method getIsPublicMethod = volumeClass.getMethod("isPrimary");
            Method isPublicMethod = volumeClass.getMethod("getFsUuid");
            Method getPathMethod = volumeClass.getMethod("getPath");
            Method getDiskMethod = volumeClass.getMethod("getDisk");
            Method getStateMethod = volumeClass.getMethod("getState");
            Method getUuidMethod = volumeClass.getMethod("getFsUuid");
            Method isCnasMethod = diskClass.getMethod("isCnas");
            List<?> volumeInfos = (List<?>) getVolumesMethod.invoke(storageManager);
            Object volumeInfo;
            for (int i = 0, count = volumeInfos.size(); i < count; i++) {
                volumeInfo = volumeInfos.get(i);
                String uuid = (String) getUuidMethod.invoke(volumeInfo);
                boolean isPublic = (Boolean) getIsPublicMethod.invoke(volumeInfo);
                Object diskInfo = getDiskMethod.invoke(volumeInfo);
                boolean isCnas = false;
                if (diskInfo != null) {
                    isCnas = (Boolean) isCnasMethod.invoke(diskInfo);
                }
                if (!isPublic && isCnas && uuid != null && uuid.equals(UUID_CNAS_PHYSICAL)) {
                    int state = (Integer) getStateMethod.invoke(volumeInfo);
                    if (state == VOLUMNINFO_MOUNT_STATE) {
                        File path = (File) getPathMethod.invoke(volumeInfo);
                        if (path != null) {
                            // Each match overwrites sCNAS_PATH, so with several mounted the last
                            // one wins.
                            sCNAS_PATH = path.getAbsolutePath();
                            cnasVolumes.add(path);
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return cnasVolumes;
    }

    /**
     * Returns the mount roots of volumes that are not primary, do not carry the CNAS UUID, are of
     * public type with a disk reporting isUsb, and are in the mounted state. It returns null only
     * for a null context.
     */
    public ArrayList<File> getOTGStorageFile(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<File> lstVolumes = new ArrayList<File>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> volumeClass = Class.forName("android.os.storage.VolumeInfo");
            Class<?> diskClass = Class.forName("android.os.storage.DiskInfo");
            Method getVolumesMethod = storageManagerClass.getMethod("getVolumes");
            Method getIsPublicMethod = volumeClass.getMethod("isPrimary");
            Method isPublicMethod = volumeClass.getMethod("getType");
            Method getPathMethod = volumeClass.getMethod("getPath");
            Method getIsUsbMethod = diskClass.getMethod("isUsb");
            Method getUuidMethod = volumeClass.getMethod("getFsUuid");
            Method getDiskMethod = volumeClass.getMethod("getDisk");
            Method getStateMethod = volumeClass.getMethod("getState");

            List<?> volumeInfos = (List<?>) getVolumesMethod.invoke(storageManager);
            Object volumeInfo;
            for (int i = 0, count = volumeInfos.size(); i < count; i++) {
                volumeInfo = volumeInfos.get(i);
                String uuid = (String) getUuidMethod.invoke(volumeInfo);
                boolean isPublic = (Boolean) getIsPublicMethod.invoke(volumeInfo);
                int type = (Integer) isPublicMethod.invoke(volumeInfo);
                Object diskInfo = getDiskMethod.invoke(volumeInfo);
                boolean isUsb = false;
                if (diskInfo != null && (type == VOLUMNINFO_TYPE_PUBLIC)) {
                    isUsb = (Boolean) getIsUsbMethod.invoke(diskInfo);
                }
                // && binds tighter than ||, so a volume is skipped when its UUID is the CNAS UUID,
                // or it is primary, or it is not USB; non-public volumes always have isUsb false
                // and are skipped.
                if (uuid != null && uuid.equals(UUID_CNAS_PHYSICAL) || isPublic || !isUsb) {
                    continue;
                }
                int state = (Integer) getStateMethod.invoke(volumeInfo);
                if (state == VOLUMNINFO_MOUNT_STATE) {
                    File path = (File) getPathMethod.invoke(volumeInfo);
                    if (path != null) {
                        lstVolumes.add(path);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return lstVolumes;
    }

    /**
     * Returns the 1-based position of the first USB path that is a prefix of path, or 0 when none
     * matches or the list is empty. Example: with USB paths [A, B], a path under B returns 2.
     */
    public static int getUSBStoragePos(String path) {
        int pos = 0;
        if (sUSB_STORAGES_PATHS != null && sUSB_STORAGES_PATHS.size() > 0) {
            pos = 1;
            for (String USB_PATH : sUSB_STORAGES_PATHS) {
                if (path.startsWith(USB_PATH)) {
                    return pos;
                }
                pos++;
            }
        }
        return 0;
    }

}
