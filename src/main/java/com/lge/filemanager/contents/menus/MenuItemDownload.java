/*
 * Menu entry with ID 14 for downloading the selected files. executeMenu acts only when the
 * fragment reports being a cloud fragment: it then creates a CloudDownloadAction with this item as
 * callback and logs the event. Otherwise the call does nothing.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CloudDownloadAction;

public class MenuItemDownload extends MenuItem {
    private String TAG = MenuItemDownload.class.getSimpleName();
    private String appName = "filemanager_download";
    private String appExtras = "DOWNLOAD_FILES";

    public MenuItemDownload(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Download_NORMAL);
        setMenuID(14);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_download_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Download_NORMAL);
    }

    @Override
    public void executeMenu() {
        // Unlike MenuItemDelete, the logging sits inside this check, so nothing is logged for a
        // non-cloud fragment.
        if (getFragment().getIsCloudFragment()) {
            Log.i(TAG, "executeMenu: ");
            new CloudDownloadAction(getContext(), getSourceFiles(), this);
            FMUtils.ldbLoginDetails(appName, appExtras, getContext());
        }
    }
}
