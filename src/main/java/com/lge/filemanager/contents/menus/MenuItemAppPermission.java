/*
 * Menu entry with ID 23 that shows the app's permission notice through PermissionHelper and logs
 * the event; the static getMenuID returns the same 23 so callers can identify the entry without an
 * instance.
 */
package com.lge.filemanager.contents.menus;

import android.app.Activity;
import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.permission.PermissionHelper;

public class MenuItemAppPermission extends MenuItem {

    public MenuItemAppPermission(Context context, TYPE type) {
        super(context, type);
        setNameResId(com.lge.filemanager.R.string.kcc_policy_app_permission);
        setMenuID(23);
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.kcc_policy_app_permission);
    }

    @Override
    public void executeMenu() {
        // The context is cast to Activity, so this entry must be built with an Activity context or
        // the cast throws ClassCastException.
        PermissionHelper.requestNoticeMessage((Activity) mContext);
        FMUtils.ldbLoginDetails("filemanager_permission", "PERMISSION_NOTICE",getContext());
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    public static int getMenuID() {
        return 23;
    }
}
