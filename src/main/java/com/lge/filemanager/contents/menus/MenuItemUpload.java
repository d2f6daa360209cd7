/*
 * Upload-to-cloud menu entry with menu ID 13. executeMenu hands the selected source files to a new
 * CloudUploadAction, then reports "filemanager_upload_cloud" and "FILE_UPLOAD_TO_CLOUD" to
 * FMUtils.ldbLoginDetails.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CloudUploadAction;

public class MenuItemUpload extends MenuItem {

    public MenuItemUpload(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Upload_to_cloud_NORMAL);
        setMenuID(13);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Upload_to_cloud_NORMAL);
    }

    @Override
    public void executeMenu() {
        // The action is not stored, so unlike MenuItemShare this item holds nothing to interrupt
        // later.
        new CloudUploadAction(getContext(), getSourceFiles());
        FMUtils.ldbLoginDetails("filemanager_upload_cloud","FILE_UPLOAD_TO_CLOUD", getContext());
    }

    /**
     * Static copy of the constructor's setMenuID(13) value; the two must stay equal.
     */
    public static int getMenuID() {
        return 13;
    }

}
