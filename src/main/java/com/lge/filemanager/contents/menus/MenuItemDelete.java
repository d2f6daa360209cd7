/*
 * Menu entry with ID 6 that removes files through two overloads. The Handler overload runs a
 * RemoveAction over the selected files. The no-argument overload creates a CloudRemoveAction,
 * passing this item, only when the fragment reports being a cloud fragment. Both log the same
 * event names.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CloudRemoveAction;
import com.lge.filemanager.contents.action.RemoveAction;

/**
 * Class to delete File with Tint icon.
 *
 */
public class MenuItemDelete extends MenuItem {

    private String TAG = MenuItemDelete.class.getSimpleName();

    private String appName = "filemanager_delete";
    private String appExtras = "DELETE_FILES";

    public MenuItemDelete(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Remove_NORMAL);
        setMenuID(6);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_delete_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Remove_NORMAL);
    }

    @Override
    public void executeMenu(Handler handler) {
        Log.i(TAG, "executeMenu: parameter");
        new RemoveAction(getContext(), getSourceFiles(), handler);
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }

    @Override
    public void executeMenu() {
        Log.i(TAG, "executeMenu: ");
        // getFragment must return a fragment here, otherwise this call throws
        // NullPointerException.
        if (getFragment().getIsCloudFragment()) {
            // For a non-cloud fragment this overload starts no action; only the logging below
            // runs.
            new CloudRemoveAction(getContext(), this);
        }
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }

    public static int getMenuID() {
        return 6;
    }
}
