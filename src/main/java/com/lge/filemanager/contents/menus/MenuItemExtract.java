/*
 * Menu entry with ID 11 that extracts an archive. executeMenu passes the first selected file and
 * the whole selection to an UnZipAction, together with the caller's handler and this item as
 * callback, and then logs the event.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.UnZipAction;

public class MenuItemExtract extends MenuItem {

    private String TAG = MenuItemExtract.class.getSimpleName();

    public MenuItemExtract(Context Context, TYPE type) {
        super(Context, type);
        setNameResId(R.string.sp_Extract_NORMAL);
        setMenuID(11);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void executeMenu(Handler handler) {
        Log.i(TAG, "executeMenu: ");
        // get(0) needs at least one source file; no reference to the action is kept, so this item
        // cannot interrupt it.
        new UnZipAction(getContext(), getSourceFiles().get(0), getSourceFiles(), handler, this);
        FMUtils.ldbLoginDetails("filemanager_extract", "EXTRACT_FILES",getContext());
    }


}
