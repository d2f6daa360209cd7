/*
 * Menu entry with ID 19 that flips the fragment's hidden mode between 1 and 0 and then reports to
 * FMUtils.ldbLoginDetails. The label and description are chosen from mIsHiddenFileShowing.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class MenuItemShowHiddenFile extends MenuItem {
    /**
     * Never reassigned after initialisation, so both the name and the description always use
     * R.string.show_hidden_files.
     */
    private boolean mIsHiddenFileShowing = true;

    public MenuItemShowHiddenFile(Context context, TYPE type) {
        super(context, type);
        setNameResId(
                mIsHiddenFileShowing ? R.string.show_hidden_files :
                        R.string.hide_hidden_files);
        setMenuID(19);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(
                mIsHiddenFileShowing ? R.string.show_hidden_files :
                        R.string.hide_hidden_files);
    }

    @Override
    public void executeMenu() {
        // Toggle the fragment's hidden mode between 1 and 0
        int hidden;
        // Only a mode of exactly 1 becomes 0; any other value, such as 0 or 2, becomes 1.
        if (getFragment().getHiddenMode() == 1) {
            hidden = 0;
        } else {
            hidden = 1;
        }
        getFragment().setHiddenMode(hidden);
        FMUtils.ldbLoginDetails("filemanager_hiddenFiles",
                "SHOW_HIDDEN_FILES", getContext());
    }

    /**
     * Static copy of the constructor's setMenuID(19) value; the two must stay equal.
     */
    public static int getMenuID() {
        return 19;
    }

}
