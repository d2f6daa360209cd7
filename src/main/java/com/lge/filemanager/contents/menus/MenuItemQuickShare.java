/*
 * Menu entry with ID 17 that shares the selected files. executeMenu builds a QuickShareAction with
 * this item as callback, starts it by calling executeQuickShareAction and logs the event. The
 * action is held until onActionFinished clears it.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.QuickShareAction;

public class MenuItemQuickShare extends MenuItem {

    private QuickShareAction mCloudQShare;

    public MenuItemQuickShare(Context Context, TYPE type) {
        super(Context, type);
        setNameResId(R.string.easy_share);
        setMenuID(17);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.easy_share);
    }

    @Override
    public void executeMenu() {
        mCloudQShare = new QuickShareAction(getContext(), getSourceFiles(), this);
        mCloudQShare.executeQuickShareAction();
        FMUtils.ldbLoginDetails("filemanager_cloud_quick_share", "CLOUD_QUICK_SHARE",getContext());
        return;
    }

    @Override
    public void onActionFinished() {
        if (mCloudQShare != null) {
            // There is no interrupt override, so this reference is dropped only when the action
            // reports that it has finished.
            mCloudQShare = null;
        }
    }

}
