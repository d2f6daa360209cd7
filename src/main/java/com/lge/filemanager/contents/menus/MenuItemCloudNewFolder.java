/*
 * Cloud variant of the new-folder entry: it keeps the name, icon and menu ID 1 set by
 * MenuItemNewFolder but replaces executeMenu so that it creates a CloudNewFolderAction, and it
 * logs under the same event names.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CloudNewFolderAction;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class MenuItemCloudNewFolder extends MenuItemNewFolder {
    private String TAG = MenuItemCloudNewFolder.class.getSimpleName();

    private String appName = "filemanager_new_folder";
    private String appExtras = "NEW_FOLDER";

    public MenuItemCloudNewFolder(Context context, TYPE type) {
        super(context, type);
    }

    @Override
    public void executeMenu(AbsContentRecyclerAdapter adpter, FileAction.IFileActionListener listener) {
        Log.i(TAG, "executeMenu: ");
        // The listener argument is ignored and no destination is passed, unlike the parent; the
        // action receives this menu item and the adapter instead.
        new CloudNewFolderAction(getContext(), this, adpter);
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }

    public static int getMenuID() {
        return 1;
    }
}
