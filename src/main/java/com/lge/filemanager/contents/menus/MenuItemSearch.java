/*
 * Search menu entry with menu ID 12, a search icon, and its label as the description. executeMenu
 * only defers to MenuItem's own executeMenu.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class MenuItemSearch extends MenuItem {
    public MenuItemSearch(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Search_NORMAL);
        setMenuID(12);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_search_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Search_NORMAL);
    }

    @Override
    public void executeMenu() {
        super.executeMenu();
    }
    /**
     * Static copy of the constructor's setMenuID(12) value; the two must stay equal.
     */
    public static int getMenuID() {
        return 12;
    }
}
