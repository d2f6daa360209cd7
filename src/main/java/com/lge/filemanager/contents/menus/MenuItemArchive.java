/*
 * Menu entry with ID 10 that compresses the selected files. executeMenu(Handler) creates a
 * ZipAction over every source file, passing along the caller's handler, and then logs the event.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.ZipAction;

/**
 * Class for creating Zip File
 *
 */
public class MenuItemArchive extends MenuItem {

    private String TAG = MenuItemArchive.class.getSimpleName();

    public MenuItemArchive(Context Context, TYPE type) {
        super(Context, type);
        setNameResId(R.string.fm_Compress_NORMAL);
        setMenuID(10);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.fm_Compress_NORMAL);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void executeMenu(Handler handler) {
        Log.i(TAG, "executeMenu: ");
        // No reference to the ZipAction is kept, so unlike MenuItemCopy this item has no way to
        // interrupt the compression later.
        new ZipAction(getContext(), getSourceFiles(), handler);
        FMUtils.ldbLoginDetails("filemanager_compress", "COMPRESS_FILES",getContext());
    }

    public static int getMenuID() {
        return 10;
    }
}
