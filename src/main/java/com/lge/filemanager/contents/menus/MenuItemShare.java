/*
 * Share menu entry with menu ID 9. executeMenu starts a ShareAction over the selected source files
 * and keeps it in mShareAction. It passes this item as the callback and includes the fragment's
 * hidden mode. onActionFinished drops the reference, while onActionInterupt first calls
 * interuptThread on a pending action and then drops it.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.ShareAction;

public class MenuItemShare extends MenuItem {
    /**
     * Null when no share is pending; set by executeMenu and cleared by both callbacks.
     */
    private ShareAction mShareAction;

    public MenuItemShare(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Share_NORMAL);
        setMenuID(9);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.sp_Share_NORMAL);
    }

    @Override
    public void executeMenu() {
        mShareAction = new ShareAction(getContext(), getSourceFiles(),
                this,
                getFragment().getHiddenMode());
        FMUtils.ldbLoginDetails("filemanager_share",
                "SHARE_FILES", getContext());
    }

    @Override
    public void onActionFinished() {
        // The null check lets a second or late callback do nothing.
        if (mShareAction != null) {
            mShareAction = null;
        }
    }

    @Override
    public void onActionInterupt() {
        // Interrupting only when an action is held means an interrupt after onActionFinished is
        // ignored.
        if (mShareAction != null) {
            mShareAction.interuptThread();
            mShareAction = null;
        }
    }

    public static int getMenuID() {
        return 9;
    }

}
