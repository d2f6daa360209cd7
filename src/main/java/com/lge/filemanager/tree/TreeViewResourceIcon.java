/*
 * Chooses drawable resource ids for folder and storage entries in the tree view. Constructing an
 * instance fills a static map. The map's keys are full folder paths under the internal start path
 * and the external SD card path, and its values are coloured folder icons.
 * getPreDefinedExpandableListIconResid looks paths up in that map, while
 * getExpandableListIconResid picks an icon from the entry's numeric id instead. The map is shared
 * by all instances and replaced by each construction, so the path lookup returns 0 until one
 * instance exists.
 */
package com.lge.filemanager.tree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.common.FMSystem;

import java.util.HashMap;

public class TreeViewResourceIcon {
    private static final String TAG = TreeFragment.class.getName();
    /**
     * Held only for getAirDriveDrawable; the static lookups work without it.
     */
    Context mContext;

    TreeViewResourceIcon(Context context) {
        super();
        mContext = context;

        initializeExpandableIconHashMap();
    }

    /**
     * Static but written by the constructor, so its keys reflect the start path and SD card path
     * as they were when the last instance was created.
     */
    private static HashMap<String, Integer> sExpandableListIcons = null;
    private String mINTERNAL_STORAGE_PATH = null;

    private void initializeExpandableIconHashMap() {
        Log.i(TAG, "initializeExpandableIconHashMap");

        // Android folders under Internal storage
        mINTERNAL_STORAGE_PATH = FMSystem.getStartPath();
        // Keys are complete paths, so only an exact string match finds an icon. Subfolders such as
        // DCIM/Camera need their own entries to get an icon. The external block repeats the
        // internal entries with StorageProvider.sEXTERNAL_SDCARD_PATH as the prefix.
        sExpandableListIcons = new HashMap<String, Integer>() {
            {
                // Android folder
                put(mINTERNAL_STORAGE_PATH + "/Android",
                        R.drawable.filemanager_fragment_list_folder_all_apk_color);

                // For image
                put(mINTERNAL_STORAGE_PATH + "/DCIM",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(mINTERNAL_STORAGE_PATH + "/DCIM/Camera",
                        R.drawable.filemanager_fragment_list_folder_all_camera_color);
                put(mINTERNAL_STORAGE_PATH + "/Download",
                        R.drawable.filemanager_fragment_list_folder_all_download_color);
                put(mINTERNAL_STORAGE_PATH + "/Pictures",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(mINTERNAL_STORAGE_PATH + "/Pictures/Screenshots",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(mINTERNAL_STORAGE_PATH + "/Gallery",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);


                // For audio
                put(mINTERNAL_STORAGE_PATH + "/VoiceRecorder",
                        R.drawable.filemanager_fragment_list_folder_all_voicerecorder_color);
                put(mINTERNAL_STORAGE_PATH + "/DMB",
                        R.drawable.filemanager_fragment_list_folder_all_dmb_color);

                put(mINTERNAL_STORAGE_PATH + "/LGBackup",
                        R.drawable.filemanager_fragment_list_folder_all_lgbackup_color);

                // For documents
                put(mINTERNAL_STORAGE_PATH + "/QuickMemo+",
                        R.drawable.filemanager_fragment_list_folder_all_quickmemo_color);


                // External SDCard
                // Android folder
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Android",
                        R.drawable.filemanager_fragment_list_folder_all_apk_color);

                // For image
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DCIM",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DCIM/Camera",
                        R.drawable.filemanager_fragment_list_folder_all_camera_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Download",
                        R.drawable.filemanager_fragment_list_folder_all_download_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Pictures",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Pictures/Screenshots",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Gallery",
                        R.drawable.filemanager_fragment_list_folder_all_image_color);


                // For audio
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/VoiceRecorder",
                        R.drawable.filemanager_fragment_list_folder_all_voicerecorder_color);
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DMB",
                        R.drawable.filemanager_fragment_list_folder_all_dmb_color);

                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/LGBackup",
                        R.drawable.filemanager_fragment_list_folder_all_lgbackup_color);

                // For documents
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/QuickMemo+",
                        R.drawable.filemanager_fragment_list_folder_all_quickmemo_color);
            }
        };
    }

    /**
     * Returns an icon chosen by the entry's id, falling back to the plain folder drawable for a
     * null entry or an unmapped id. For example, id 101 yields ic_sd, while id 5 gets 0 from
     * getDrawable and so the plain folder. The path map is not consulted here.
     */
    public static int getExpandableListIconResid(FileMetadata fileMetadata) {
        if (fileMetadata == null) {
            return R.drawable.filemanager_fragment_list_folder;
        } else {
            int resID = getDrawable(fileMetadata.getId());

            if (resID != 0) {
                return resID;
            }
        }

        return R.drawable.filemanager_fragment_list_folder;
    }

    /**
     * Returns 0, not a default icon, when the entry is null, when no instance has built the map
     * yet, or when the full path is not a key. A path that differs only by a trailing slash, such
     * as .../DCIM/, misses the .../DCIM entry.
     */
    public static int getPreDefinedExpandableListIconResid(
            FileMetadata fileMetadata) {
        if (fileMetadata == null) {
            return 0;
        }

        String filePath = fileMetadata.getFullPath();

        if (sExpandableListIcons != null
                && sExpandableListIcons.containsKey(filePath)) {
            // containsKey was checked first, so the Integer unboxed here is one of the stored
            // non-null ids.
            return sExpandableListIcons.get(filePath);
        }

        return 0;
    }

    /**
     * Any id not listed leaves resID at 0, which getExpandableListIconResid treats as no match.
     */
    private static int getDrawable(int id) {
        int resID = 0;
        switch (id)
        {
            case 29:
                resID = R.drawable.ic_cloud;
                break;
            case 100:
                resID = R.drawable.ic_storage_phone;
                break;
            case 101:
                resID = R.drawable.ic_sd;
                break;
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
                // Each id from 102 to 107 passes the range check in getDrawableForUSBStorage and
                // gets the same drawable.
                resID = getDrawableForUSBStorage(id);
                break;
            case 108:
                resID = R.drawable.ic_uplus_cloud;
                break;
            default:
                break;
        }

        return resID;
    }

    /**
     * Needs a constructed instance for its Context; if the first lookup returns null, the
     * empty-cloud drawable is returned instead.
     */
    public Drawable getAirDriveDrawable() {
        Drawable drawable = mContext.getDrawable(R.drawable.ic_air_drive);
        if (drawable == null) {
            return mContext.getDrawable(R.drawable.ic_cloud_empty);
        }
        return drawable;
    }

    private static int getDrawableForUSBStorage(int id) {
        int resID = 0;
        // USB storage ids
        if (id >= 102 && id <= 107) {
            resID = R.drawable.ic_usb;
        }
        return resID;
    }
}
