package com.lge.filemanager.contents.action;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;

import java.util.ArrayList;

/**
 * The type Move action.
 */
public class MoveAction extends CopyAction {
    private String TAG = MoveAction.class.getSimpleName();

    /**
     * Instantiates a new Move action.
     *
     * @param context         the context
     * @param allSelectedFiles the all selected files
     * @param destFolderPath     the dest folder path
     * @param handler         the handler
     */
    public MoveAction(Context context, ArrayList<FileMetadata> allSelectedFiles,
                      String destFolderPath, Handler handler) {
        super(context, allSelectedFiles, destFolderPath, handler);
    }

    /**
     * Instantiates a new Move action.
     *
     * @param context         the context
     * @param allSelectedFiles the all selected files
     * @param destFolderPath     the dest folder path
     * @param handler         the handler
     * @param menuItem        the menu item
     */
    public MoveAction(Context context, ArrayList<FileMetadata> allSelectedFiles,
                      String destFolderPath, Handler handler, MenuItem menuItem) {
        super(context, allSelectedFiles, destFolderPath, handler, menuItem);
    }

    @Override
    protected void executeAction() {
        Log.d(TAG, "executeAction");

        // The empty check uses the full list, but the folder loop below walks only the top-level
        // selection.
        if (mAllSelectedFiles == null || mAllSelectedFiles.isEmpty()) {
            UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_No_files_to_manage_NORMAL));
            return;
        }

        String destFolderPath = mDestFolderPath;
        boolean isAlreadySameName = false;

        // Each parent folder is the full path cut at its last "/", so "/sdcard/a/b.txt" gives
        // "/sdcard/a". Every full path must contain a "/".
        for (FileMetadata fileMetadata : mSelectedFiles) {
            int lastIndex = fileMetadata.getFullPath().lastIndexOf("/");
            String selectedFileFolderPath = fileMetadata.getFullPath().substring(0, lastIndex);
            if (destFolderPath.equals(selectedFileFolderPath)) {
                isAlreadySameName = true;
            }
        }

        // If any top-level item already sits directly in the destination, the whole request goes
        // down the copy path instead of prepareMove.
        if (isAlreadySameName == true) {
            super.executeAction();
            return;
        }

        mPrepareActionData.prepareMove(mContext, mAllSelectedFiles, mSelectedFiles,
                destFolderPath, mHandler, mIsGoingToOverWrite);
    }

    /**
     * Show child folder selected of curr folder warning.
     */
    @Override
    protected void showDialogChildFolderWarning() {
        Log.d(TAG, "showDialogChildFolderWarning");

        DialogFactory.getDialogFactory().setDialogFunction(108);
        // The listener is null, so the action finishes right away rather than when the warning is
        // closed.
        DialogFactory.getDialogFactory().showWarning(
                R.string.sp_Note_NORMAL, R.string.sp_Move_fail_NORMAL, null);
        actionFinish();
    }
}
