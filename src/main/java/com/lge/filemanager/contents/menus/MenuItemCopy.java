/*
 * Menu entry with ID 4 that copies the selected files to the destination held by the base class.
 * executeMenu keeps the CopyAction it creates, with this item as callback. onActionFinished then
 * drops that reference, and onActionInterupt stops the action's thread before dropping it.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Handler;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CopyAction;

/**
 * class for copying the selected file or files
 *
 */
public class MenuItemCopy extends MenuItem {

    // Action object
    private CopyAction mCopyAction;

    public MenuItemCopy(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Copy_NORMAL);
        setMenuID(4);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_copy_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Copy_NORMAL);
    }


    @Override
    public void executeMenu(Handler handler) {

        // Source files and destination are read from the base class at the moment the menu runs;
        // the reference stored here is what both callbacks act on.
        mCopyAction = new CopyAction(getContext(), getSourceFiles(), getDestination(), handler, this);
        FMUtils.ldbLoginDetails("filemanager_copy","COPY_FILES",getContext());
    }

    @Override
    public void onActionFinished() {
        if (mCopyAction != null) {
            mCopyAction = null;
        }
    }

    @Override
    public void onActionInterupt() {
        // The null check makes an interrupt after the action finished, or a second interrupt, do
        // nothing.
        if (mCopyAction != null) {
            mCopyAction.interuptThread();
            mCopyAction = null;
        }
    }

    public static int getMenuID() {
        return 4;
    }
}
