/*
 * Menu entry with ID 8 that shows the properties of the first selected file. executeMenu keeps the
 * PropertiesAction it creates, with this item as callback. onActionFinished clears that reference,
 * and onActionInterupt interrupts the action's thread before clearing it.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.PropertiesAction;

public class MenuItemDetail extends MenuItem {
    private PropertiesAction mPropertiesAction;
    public MenuItemDetail(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Details_NORMAL);
        setMenuID(8);
    }

    @Override
    public void executeMenu() {
        // get(0) needs at least one source file; any further selected files are ignored.
        mPropertiesAction = new PropertiesAction(getContext(), getSourceFiles().get(0), this);
        FMUtils.ldbLoginDetails("filemanager_file_properties", "FILE_PROPERTIES",getContext());
    }


    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    public void onActionFinished() {
        if (mPropertiesAction != null) {
            mPropertiesAction = null;
        }
    }

    @Override
    public void onActionInterupt() {
        if (mPropertiesAction != null) {
            mPropertiesAction.interuptThread();
            mPropertiesAction = null;
        }
    }

    @Override
    protected String getDescription() {
        return null;
    }


}
