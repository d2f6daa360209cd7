/*
 * Shows an unlock dialog from the shared DialogFactory as soon as it is constructed, with itself
 * as the click listener. The positive button opens a DRM session for the file's full path and
 * starts the DRM browser with the app's package and the context's class name; the other buttons do
 * nothing.
 */
package com.lge.filemanager;

import android.content.Context;
import android.content.DialogInterface;

public class UnLockDrm implements DialogInterface.OnClickListener {
    private Context mContext;
    private FileMetadata mFileMetadata;

    public UnLockDrm(Context context, FileMetadata file) {
        mContext = context;
        mFileMetadata = file;
        DialogFactory.getDialogFactory().setDialogFunction(110);
        DialogFactory.getDialogFactory().showUnLock(
                R.string.sp_protected_file_unlock_NORMAL, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch (item) {
            case DialogInterface.BUTTON_POSITIVE:
                DrmHelper.DrmSession drmSession = DrmHelper.DrmSession.create(mFileMetadata.getFullPath(),
                        mContext);
                drmSession.createBrowserForDRM(mContext.getPackageName(), mContext.getClass().getName());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
        }
    }
}
