/*
 * Opens the system Settings screen for the mounted SD card. getSDcardInfo scans the StorageManager
 * volumes for the first mounted private or public volume on an SD disk. sdCardSetting then picks
 * the private-volume or public-volume Settings activity by that volume's type, adds the volume ID
 * as an extra and starts it. When no volume qualifies, or its type is neither, nothing is
 * launched.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import com.lge.filemanager.R;
import com.lge.filemanager.contents.abstracts.MenuItem;

import java.util.List;

public class MenuItemSDcardSetting extends MenuItem{
    /**
     * Settings package and activity class names; the part after $ names a nested class.
     */
    private String packageName = "com.android.settings";
    private String classNameForVolumeInfoPrivate =
            "com.android.settings.Settings$PrivateVolumeSettingsActivity";
    private String classNameForVolumeInfoPublic =
            "com.android.settings.Settings$PublicVolumeSettingsActivity";

    public MenuItemSDcardSetting(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Sdcard_settings_NORMAL);
        setMenuID(24);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Sdcard_settings_NORMAL);
    }

    @Override
    public void executeMenu() {
        sdCardSetting();
    }

    private void sdCardSetting() {
        VolumeInfo sdCardInfo = getSDcardInfo();
        if (sdCardInfo != null) {
            Intent intent = null;
            // Type 1 picks the private-volume activity and type 0 the public one. Any other type
            // leaves intent null, so the check below skips the launch.
            if (sdCardInfo.getType() == 1) {
                intent = new Intent();
                intent.setClassName(packageName, classNameForVolumeInfoPrivate);
            } else if (sdCardInfo.getType() == 0) {
                intent = new Intent();
                intent.setClassName(packageName, classNameForVolumeInfoPublic);
            }
            if (intent != null) {
                intent.putExtra("android.os.storage.extra.VOLUME_ID", sdCardInfo.getId());
                // A null context skips the launch quietly instead of throwing.
                if (getContext() != null) {
                    getContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns the first qualifying volume in getVolumes() order, or null when none qualifies. With
     * two SD volumes mounted, only the earlier one is used because the loop breaks on the first
     * match.
     */
    private VolumeInfo getSDcardInfo() {
        StorageManager storageManager = getContext().
                getSystemService(StorageManager.class);

        List<VolumeInfo> volumes = storageManager.getVolumes();
        VolumeInfo sdcardVolume = null;
        for (VolumeInfo volume : volumes) {
            // Null volumes and volumes without a disk are rejected before getDisk().isSd() is
            // reached, so that call cannot hit a null disk.
            if (volume != null && volume.getState() == VolumeInfo.STATE_MOUNTED
                    && (volume.getType()== VolumeInfo.TYPE_PRIVATE
                        || volume.getType() == VolumeInfo.TYPE_PUBLIC)&&volume.getDisk()!= null
                    && volume.getDisk().isSd()) {
                sdcardVolume = volume;
                break;
            }
        }
        return sdcardVolume;
    }

    /**
     * Static copy of the ID passed to setMenuID in the constructor; both must stay 24.
     */
    public static int getMenuID() {
        return 24;
    }

}
