/*
 * Menu entry with ID 18 that adds the first selected file to the home screen through
 * AddToHomescreenAction, after checks that can stop it. executeMenu uses only the first source
 * file. It runs a media-scan check that hidden files and directories skip, then a DRM check, and
 * only then starts the action and logs the event. A regular file that has not been scanned gets a
 * toast and possibly a scan request instead, so the user has to choose the menu again later.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DrmHelper;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.AddToHomescreenAction;
import com.lge.filemanager.data.DataCenterCoreUtil;

public class MenuItemAddToHomeScreen extends MenuItem {

    public MenuItemAddToHomeScreen(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Add_to_homescreen_NORMAL);
        setMenuID(18);
    }

    @Override
    public void executeMenu() {
        FileMetadata md = getSourceFiles().get(0);
        Context mContext = getContext();

        // The do-while(false) lets break leave the scan check early: hidden files and unscanned
        // directories fall through to the DRM check and the action, while an unscanned regular
        // file returns from inside the loop.
        do {
            // For hidden file
            if (UtilApi.isHiddenFile(md.getFullPath())) {
                break;
            }

            // Scanning check for media files
            if (!CommonUtilApi.isScanDone(md)) {
                if (md.getIsDir()) {
                    // Directory
                    break;
                } else {
                    UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Scanning_media_files_NORMAL));
                    // A scan is requested only when no media scan is already running and the path
                    // is not on USB storage. The method returns either way, so no shortcut is made
                    // on this call.
                    if (!FMSystem.sIsMediaScanRunning && !StorageUtilApi.isUSBStoragePath(md.getFullPath())) {
                        DataCenterCoreUtil.getDataCenterUtil().scanData(this.mContext, md.getFullPath(), false);
                    }
                    return;
                }
            }

        } while (false);

        // For DRM file
        if (DrmHelper.isDrm(md.getFullPath())) {
            DrmHelper.DrmSession session = DrmHelper.DrmSession.create(md.getFullPath(), mContext);
            // If the DRM session rejects action 1, the user is told distribution is not allowed
            // and nothing is added.
            if (!session.isSupportedAction(1)) {
                UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Protected_file_distribution_not_allwod_NORMAL));
                return;
            }
        }

        // The first source file is fetched again here, so the selection must still hold the same
        // file that md was checked against.
        new AddToHomescreenAction(getContext(), getSourceFiles().get(0)).start();
        FMUtils.ldbLoginDetails("filemanager_addtohomescreen", "ADD_TO_HOME_SCREEN",getContext());
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return null;
    }

}
