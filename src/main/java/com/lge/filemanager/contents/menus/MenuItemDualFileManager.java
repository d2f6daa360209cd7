/*
 * Menu entry with ID 22 that opens a second file-manager window, or shows a guide dialog when the
 * app is not in multi-window mode; executeMenu picks the branch and logs the event either way.
 * launchDualWindow starts LaunchActivity in a new task placed next to the current one, and adds
 * freeform launch options when the current activity is in freeform mode. The guide dialog is kept
 * in a field so configuration changes can be forwarded to it. The dialog is dismissed when the
 * window becomes freeform or moves to the cover display, and onActionFinished drops it.
 */
package com.lge.filemanager.contents.menus;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.DualWindowGuideDialog;
import com.lge.filemanager.view.LaunchActivity;

/**
 * Dual window file manager menu item.
 *
 */
public class MenuItemDualFileManager extends MenuItem {
    private String TAG = MenuItemDualFileManager.class.getSimpleName();

    /**
     * Null until the guide is first shown, and again after onActionFinished; the callbacks below
     * check for null before touching it.
     */
    DualWindowGuideDialog mDualWindowGuideDialog;

    public MenuItemDualFileManager(Context context, TYPE type) {
        super(context, type);
        setNameResId(R.string.fm_dualWindow_guide_title);
        setMenuID(22);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_dualwindow_tint;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.fm_dualWindow_guide_title);
    }

    @Override
    public void executeMenu() {
        Log.i(TAG, "executeMenu: ");
        if (FMSystem.isInMultiWindow()) {
            launchDualWindow();
        } else {
            showDualWindowHelpGuide();
        }
        FMUtils.ldbLoginDetails("filemanager_dual_window", "DUAL_WINDOW",getContext());

    }

    private void launchDualWindow() {
        Log.i(TAG, "launchDualWindow: ");
        if (getContext() == null) {
            return;
        }
        // FLAG_ACTIVITY_LAUNCH_ADJACENT asks the system to open the activity next to the current
        // one in split-screen, and it must be combined with FLAG_ACTIVITY_NEW_TASK, which is set
        // here too.
        Intent intent = new Intent(getContext(), LaunchActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        // The context is cast to Activity, so getContext must return an Activity here.
        boolean isFreeformMode = DualWindowUtilApi.isFreeformMode((Activity) getContext());
        ActivityOptions mLaunchOption = null;
        if (isFreeformMode) {
            Log.i(TAG, "launchDualWindow:isFreeFormMode::" + isFreeformMode);
            mLaunchOption = ActivityOptions.makeBasic();
            // Only in freeform mode do the launch options request a freeform window; otherwise
            // mLaunchOption stays null and the plain startActivity call below is used.
            mLaunchOption.setLaunchWindowingMode(WindowConfiguration.WINDOWING_MODE_FREEFORM);
        }
        if (intent != null) {
            if (isFreeformMode && mLaunchOption != null) {
                getContext().startActivity(intent, mLaunchOption.toBundle());
            } else {
                getContext().startActivity(intent);
            }
        }
    }

    private void showDualWindowHelpGuide() {
        Log.i(TAG, "showDualWindowHelpGuide: ");
        mDualWindowGuideDialog = new DualWindowGuideDialog(getContext(), this);
        if (mDualWindowGuideDialog != null) {
            mDualWindowGuideDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged() {
        // A showing dialog is told about the change first, before the freeform check below, which
        // may then dismiss it.
        if (mDualWindowGuideDialog != null && mDualWindowGuideDialog.isShowing()) {
            mDualWindowGuideDialog.onConfigurationChanged();
        }
        // Entering freeform is handled like moving to the cover display: a showing guide dialog is
        // dismissed.
        if (mContext != null) {
            WindowConfiguration wConfig = mContext.getResources().getConfiguration().windowConfiguration;
            if (wConfig != null && wConfig.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                onDisplayChangeToCover();
            }
        }
    }

    @Override
    public void onDisplayChangeToCover() {
        if (mDualWindowGuideDialog != null && mDualWindowGuideDialog.isShowing()) {
            mDualWindowGuideDialog.dismiss();
        }
    }

    @Override
    public void onActionFinished() {
        if (mDualWindowGuideDialog != null) {
            mDualWindowGuideDialog = null;
        }
    }

    public static int getMenuID() {
        return 22;
    }
}
