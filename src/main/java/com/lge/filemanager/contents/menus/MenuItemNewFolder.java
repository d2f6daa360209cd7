/*
 * Menu entry with ID 1 that creates a folder in the current destination. executeMenu gets the list
 * adapter and an action listener from its caller and hands both, together with getDestination, to
 * a NewFolderAction, then logs the event. MenuItemCloudNewFolder extends this class, keeps the
 * name, icon and ID set here, and swaps in a cloud action.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.NewFolderAction;
import com.lge.filemanager.contents.actioninterface.FileAction;

/**
 * Create New folder menu item.
 *
 */
public class MenuItemNewFolder extends MenuItem {
    private String TAG = MenuItemNewFolder.class.getSimpleName();

    /**
     * These log names are private, so the cloud subclass cannot see them and declares its own
     * copies with the same values.
     */
    private String appName = "filemanager_new_folder";
    private String appExtras = "NEW_FOLDER";

    public MenuItemNewFolder(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_New_folder_NORMAL);
        setMenuID(1);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_newfolder_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_New_folder_NORMAL);
    }

    @Override
    public void executeMenu(AbsContentRecyclerAdapter adpter, FileAction.IFileActionListener listener) {
        Log.i(TAG, "executeMenu: ");
        new NewFolderAction(getContext(), listener, adpter, getDestination());
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }

    /**
     * Static methods cannot be overridden, so the subclass declares its own getMenuID returning
     * the same 1.
     */
    public static int getMenuID() {
        return 1;
    }


}
