/*
 * Handles storage-side work for file operations. It asks the media scanner to index a path, checks
 * free space before a write, picks a name that does not collide, resolves CNAS images to their
 * original files, and finds the per-file size limit of the volume holding a path. One lazily
 * created instance is shared through getDataCenterUtil and keeps no state besides its log tag.
 * getStorageMaxSize reaches StorageVolume methods by reflection through getMethod. It then matches
 * volumes to the path with hasSameStorageLocation, which compares only storage kinds (internal, SD
 * card, USB) and not exact roots.
 */
package com.lge.filemanager.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.MimeTypeUtil;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataCenterCoreUtil {
    private String TAG = DataCenterCoreUtil.class.getSimpleName();
    /**
     * Created on first call to getDataCenterUtil and then reused.
     */
    private static DataCenterCoreUtil sDataCenterCoreUtil;
    /**
     * Storage kind codes compared by hasSameStorageLocation; INVALID_STORAGE is the starting value
     * before a path is classified.
     */
    private static final int INVALID_STORAGE    = 0;
    private static final int INTERNAL_STORAGE   = 1;
    private static final int EXTERNAL_STORAGE   = 2;
    private static final int USB_STORAGE        = 3;

    public static DataCenterCoreUtil getDataCenterUtil() {
        if (sDataCenterCoreUtil == null) {
            sDataCenterCoreUtil = new DataCenterCoreUtil();
        }
        return sDataCenterCoreUtil;
    }

    /**
     * Returns false when the path lies outside the start path, SD card, USB and CNAS storages, or
     * when starting the scan throws. True only means the request was issued. volumeScan true
     * rescans the whole MediaStore volume that holds the path; false broadcasts a scan request for
     * that single path.
     */
    public boolean scanData(Context context, String scanPath, boolean volumeScan) {
        /* Ignore scanning requests for paths outside the known storages */
        if ((!scanPath.startsWith(FMSystem.getStartPath())) && (!StorageUtilApi.isSDCardPath(scanPath)) && (!StorageUtilApi.isUSBStoragePath(scanPath)) && (!StorageUtilApi.isCNASPath(scanPath))) {
            FMLog.showFileInfo(TAG, "scanData: Invalid path for scanning scanPath =" + scanPath) ;
            return false;
        }
        if (scanPath != null) {
            try {
                if (volumeScan) {
                    // Any exception from looking up the volume or starting the scan, in either
                    // branch, is caught below and turned into false.
                    StorageManager storageManager = context.getSystemService(StorageManager.class);
                    StorageVolume storageVolume = storageManager.getStorageVolume(new File(scanPath));
                    MediaStore.scanVolume(context.getContentResolver(), storageVolume.getMediaStoreVolumeName());
                } else {
                    Uri uri = Uri.fromFile(new File(scanPath));
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            } catch (Exception e ) {
                Log.e(TAG,"scanData: scanning excpetion");
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the folder and swaps in the name chosen by getTempFileName. For example, /a/b.txt
     * comes back unchanged when nothing exists there, or as /a/b(1).txt when b.txt exists and
     * b(1).txt is free.
     */
    public String getUniqueFilePath(String filepath) {
        String parent = UtilApi.getParentDir(filepath);
        String filename = UtilApi.getFullFileName(filepath);
        return UtilApi.makeFullPath(parent,
                DataCenterUtil.getDataCenterUtil().getTempFileName(parent, filename));
    }

    /**
     * Free bytes are block size times available blocks for the file system holding path; the check
     * passes when they cover requiredSpace plus reservedSpace. For example, 4096-byte blocks ×
     * 1000 free = 4,096,000 bytes passes for 4,000,000 required plus 50,000 reserved. If StatFs
     * throws, availableSpace stays 0 and the zero branch below lets the check pass.
     */
    public boolean checkAvailableSpace(String path, long requiredSpace, long reservedSpace) {
        long availableSpace = 0;
        boolean result = false;
        try {
            StatFs stat = new StatFs(path);
            availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        if(availableSpace >= (reservedSpace + requiredSpace)) {
            result = true;
        } else if(availableSpace == 0) {
            // an unknown available space is treated as enough space
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Adds to sourceList the file to copy for destpath. Types that are not images by destpath's
     * MIME type add file unchanged. Images add file itself when the CNAS service reports it as an
     * original, otherwise the path returned by readCNASOriginalImageFile. For an image with no
     * service, or when anything throws, nothing is added.
     */
    public void orginalImageForCNASCopy(String destpath, String file, ArrayList<String> sourceList) {
        try {
            String mimeType = MimeTypeUtil.getMimeType(destpath);
            if(mimeType!= null && mimeType.startsWith("image")) {
                if(FMSystem.getCNasManagerService() != null) {
                    if(FMSystem.getCNasManagerService().isCNasOrigImage(file)) {
                        sourceList.add(file);
                    } else {
                        sourceList.add(readCNASOriginalImageFile(file));
                    }
                } else {
                    Log.d(TAG, "CNAS Manager Service is null");
                }
            } else {
                sourceList.add(file);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception" + e.toString());
        }
    }

    /**
     * Returns the original image path from the CNAS service, or an empty string when the service
     * is absent or the remote call fails.
     */
    public String readCNASOriginalImageFile(String file) {
        String origImagePath = "";
        try {
            if (FMSystem.getCNasManagerService() != null) {
                origImagePath = FMSystem.getCNasManagerService().getCNasOrigImagePath(file);
                FMLog.showFileInfo(TAG, "CNAS COPY original image file path :" + origImagePath);
            } else {
                Log.d(TAG, "CNAS Manager Service is null");
            }
        } catch (RemoteException e) {
            Log.d(TAG, "Remote Exception" + e.toString());
        }
        return origImagePath;
    }

    /**
     * Returns the max file size of the first listed volume whose storage kind matches the path's.
     * It returns 0 when a reflected method is missing, no volume matches, or a call fails, so 0
     * means unknown here.
     */
    public long getStorageMaxSize(Context context, String path) {
        try {
            StorageManager storageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
            Method getMaxFileSizeMethod = getMethod(StorageVolume.class, "getMaxFileSize");
            Method getPathMethod = getMethod(StorageVolume.class, "getPath");
            // If either reflected method is unavailable on this platform build, no volume can be
            // checked.
            if(getMaxFileSizeMethod == null || getPathMethod == null) {
                return 0;
            }
            for(StorageVolume storageVolume : storageVolumeList) {
                String volumePath = (String)getPathMethod.invoke(storageVolume);
                if (hasSameStorageLocation(volumePath, path)) {
                    return (Long)getMaxFileSizeMethod.invoke(storageVolume);
                }
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, "fail to get MaxFileSize : " + e.toString());
        } catch (InvocationTargetException e) {
            Log.w(TAG, "fail to get MaxFileSize : " + e.toString());
        } catch (Throwable throwable) {
            Log.e(TAG, "fail to get storage volume" + throwable.toString());
        }
        return 0;
    }

    /**
     * Classifies each path as SD card, USB or internal (anything else) and reports whether the
     * kinds match. For example, two different internal paths count as the same location. Null on
     * either side gives false.
     */
    private boolean hasSameStorageLocation(String path1, String path2) {
        if (path1 == null) {
            Log.i(TAG, "path1 is null.");
            return false;
        }
        if (path2 == null) {
            Log.i(TAG, "path2 is null.");
            return false;
        }
        int locationPath1 = INVALID_STORAGE;
        int locationPath2 = INVALID_STORAGE;

        if(StorageUtilApi.isSDCardPath(path1)) {
            locationPath1 = EXTERNAL_STORAGE;
        } else if(StorageUtilApi.isUSBStoragePath(path1)) {
            locationPath1 = USB_STORAGE;
        } else {
            locationPath1 = INTERNAL_STORAGE;
        }
        if(StorageUtilApi.isSDCardPath(path2)) {
            locationPath2 = EXTERNAL_STORAGE;
        } else if(StorageUtilApi.isUSBStoragePath(path2)) {
            locationPath2 = USB_STORAGE;
        } else {
            locationPath2 = INTERNAL_STORAGE;
        }
        if (INVALID_STORAGE == locationPath1 || INVALID_STORAGE == locationPath2) {
            FMLog.showFileInfo(TAG, "locationPath1 : " + locationPath1 + " locationPath2 : " + locationPath2);
            return false;
        }

        return locationPath1 == locationPath2;
    }

    /**
     * Looks up a public method by name and parameter types. It returns null for a null class or
     * when no such method exists, logging the miss.
     */
    Method getMethod(Class<?> cls, String methodName, Class<?>... types) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
           Log.d(TAG,"NoSuchMethodException" + e.toString());
            Log.w(TAG, "fail to get method : " + e);
        }
        return null;
    }
}
