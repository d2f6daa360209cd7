/*
 * Defines the Rename menu entry: menu ID 7, no icon and a null description. The overload that
 * takes an adapter builds a RenameAction for the first selected source file and the current
 * destination. The no-argument overload builds a CloudRenameAction, but only when the fragment is
 * a cloud fragment. Both overloads then pass appName and appExtras to FMUtils.ldbLoginDetails.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.CloudRenameAction;
import com.lge.filemanager.contents.action.RenameAction;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class MenuItemRename extends MenuItem {

    private String TAG = MenuItemRename.class.getSimpleName();
    private String appName = "filemanager_rename";
    private String appExtras = "RENAME_FILES";

    public MenuItemRename(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.sp_Rename_NORMAL);
        setMenuID(7);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    public void executeMenu(AbsContentRecyclerAdapter adapter, FileAction.IFileActionListener listener) {
        Log.i(TAG, "executeMenu: parameter");
        // Only the first entry of getSourceFiles() is renamed, so the list must hold at least one
        // file or get(0) throws IndexOutOfBoundsException. The new action is not stored here.
        new RenameAction(getContext(), listener, adapter, getSourceFiles().get(0), getDestination());
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }

    @Override
    public void executeMenu() {
        Log.i(TAG, "executeMenu: ");
        // For a non-cloud fragment no action starts, yet FMUtils.ldbLoginDetails below still runs.
        if(getFragment().getIsCloudFragment()) {
            new CloudRenameAction(getContext(), this);
        }
        FMUtils.ldbLoginDetails(appName, appExtras, getContext());
    }
}
