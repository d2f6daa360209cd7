/*
 * Sort-by menu entry with menu ID 2. Only the adapter-aware executeMenu is overridden: it starts a
 * SortAction with the listener and this item, then reports "filemanager_sortBy" and "SORT_BY" to
 * FMUtils.ldbLoginDetails.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.SortAction;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class MenuItemSortBy extends MenuItem {
    private String TAG = MenuItemSortBy.class.getSimpleName();

    public MenuItemSortBy(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Sort_by_NORMAL);
        setMenuID(2);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Sort_by_NORMAL);
    }

    @Override
    public void executeMenu(AbsContentRecyclerAdapter adapter, FileAction.IFileActionListener listener) {
        Log.i(TAG, "executeMenu: ");
        // The adapter argument is unused here; SortAction receives only the context, the listener
        // and this item, and the created object is not stored.
        new SortAction(getContext(), listener, this);
        FMUtils.ldbLoginDetails("filemanager_sortBy", "SORT_BY",
                getContext());
    }
}
