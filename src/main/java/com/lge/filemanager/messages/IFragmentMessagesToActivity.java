/*
 * Declares callbacks for refreshing and switching tree and content fragments, changing view and
 * sort modes, and passing selected paths and hidden-file settings. It also covers opening and
 * locking the drawer, reporting multi-window state, handing out a dialog handler, and switching to
 * a cloud fragment with arguments; no behavior is defined here.
 */
package com.lge.filemanager.messages;

import android.os.Bundle;
import android.os.Handler;

public interface IFragmentMessagesToActivity {
    public void resetToInternalStorage();

    public void toRefreshTreeFragment(String path);

    public void toSwitchORUpdateFragment(boolean loadBack);

    public void setContentFragmentType(int type);

    public void onViewAsChange(int view);

    public void onSortChange(int sort);

    public void sendSelectedPathToContentFragment(String selectPath);

    public void sendHiddenModeToContentFragment(int mIsHiddenMode);

    /**
     * The hidden-file setting is passed as a boolean array, so an implementation can read or write
     * its elements in place.
     */
    public void setZipRelatedSettings(boolean isDismissProgress,
            String selectedPath, boolean[] mIsShowHiddenFile);

    public void onViewByFolderEnable(boolean isDismissProgress,
            String selectedPath, boolean[] mIsShowHiddenFile);

    public void setViewModeNormalAfterDrag(boolean loadBack, String selectPath);

    public void setViewModeAndActionInTreeFragment(int actionMode,
            int viewMode);

    public void updateTreeViewFragment(String currentPath, String selectPath);

    public void processMediaEvents();

    public Handler getActivityDialogHandler();

    public void drawerOpen();

    public void drawerLocked();

    public void drawerUNLocked();

    public boolean getMultiWindowMode();

    public boolean switchToCloudFragment(Bundle args);

}
