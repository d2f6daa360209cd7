/*
 * View-by-folder menu entry with menu ID 15, no icon and a null description. executeMenu is
 * overridden with an empty body, so choosing this entry runs no MenuItem default behaviour.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class MenuItemViewInFolder extends MenuItem {

    public MenuItemViewInFolder(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_View_by_folder_NORMAL);
        setMenuID(15);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    public void executeMenu() {
    }
}
