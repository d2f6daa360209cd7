/*
 * View-as menu entry with menu ID 3. The adapter-aware executeMenu starts a ViewModeAction with
 * the listener and this item. It then reports "filemanager_viewby" and "VIEW_AS_LIST_OR_GRID" to
 * FMUtils.ldbLoginDetails.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.ViewModeAction;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class MenuItemViewAs extends MenuItem {
    private String TAG = MenuItemViewAs.class.getSimpleName();

    public MenuItemViewAs(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_View_as_NORMAL);
        setMenuID(3);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_View_as_NORMAL);
    }

    @Override
    public void executeMenu(AbsContentRecyclerAdapter adapter, FileAction.IFileActionListener listener) {
        Log.i(TAG, "executeMenu: ");
        // The adapter argument is unused here, and the created ViewModeAction is not stored.
        new ViewModeAction(getContext(), listener, this);
        FMUtils.ldbLoginDetails("filemanager_viewby", "VIEW_AS_LIST_OR_GRID", getContext());
    }
}
