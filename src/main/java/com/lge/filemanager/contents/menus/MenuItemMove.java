/*
 * Menu entry with ID 5 that moves the selected files to the destination, in the same way
 * MenuItemCopy copies them. The MoveAction is stored with this item as callback, and
 * onActionFinished releases it.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Handler;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.MoveAction;

/**
 * Class for moving the selected file or set of files
 *
 */
public class MenuItemMove extends MenuItem {

    // Action
    private MoveAction mMoveAction;

    public MenuItemMove(Context Context, TYPE type) {
        super(Context, type);
        setNameResId(R.string.sp_Move_NORMAL);
        setMenuID(5);
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Move_NORMAL);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_move_tint;
    }

    @Override
    public void executeMenu(Handler handler) {
        // Source files and destination are read from the base class when the menu runs.
        mMoveAction = new MoveAction(getContext(), getSourceFiles(), getDestination(), handler, this);
        FMUtils.ldbLoginDetails("filemanager_move", "MOVE_FILES",getContext());
    }

    @Override
    public void onActionFinished() {
        // This class overrides only onActionFinished; it does not override onActionInterupt the
        // way MenuItemCopy does.
        if (mMoveAction != null) {
            mMoveAction = null;
        }
    }

    public static int getMenuID() {
        return 5;
    }
}
