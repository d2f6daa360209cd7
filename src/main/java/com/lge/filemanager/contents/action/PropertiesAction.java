/*
 * Shows a details dialog for one file or folder, taking the text from a source chosen by the kind
 * of fragment the menu item belongs to. Zip entries and cloud files are described from their
 * FileMetadata on the calling thread. Local files are examined on a DetailsInThread behind a
 * loading dialog. The thread posts its text to mUIUpdateHandler, which hides the loading dialog
 * and shows the result. interuptThread sets the shared isCanceled flag so that the thread posts
 * nothing. Closing a dialog shown through showDetailsDialog, or a missing cloud service, reports
 * completion to the menu item.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.data.DataCenterUtil;

import java.io.File;

/**
 * Action for getting a selected file or folder properties
 *
 */
public class PropertiesAction implements DialogInterface.OnClickListener {
    private final String TAG = PropertiesAction.class.getSimpleName();
    /**
     * The what code of the single message the worker thread posts.
     */
    private final int MSG_DISPLAY_DETAILS = 0;

    private DetailsInThread mDetailsBGThread;
    private Context mContext;
    private FileMetadata mFileMetadata;
    private MenuItem mMenuItem;
    private CloudService mCloudService;
    private AbsContentFragment mFragment;
    /**
     * Shared between the worker thread and interuptThread; it is set by the overridden interrupt
     * and read once in run after the details are built.
     */
    private boolean isCanceled = false;
    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs this
     * object; the loading dialog is hidden for every message before the switch on what.
     */
    private Handler mUIUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            MsgProvider.getMsgProvider().hideCircleDialogMsg();
            switch (msg.what) {
                case MSG_DISPLAY_DETAILS: {
                    showDetailsDialog((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Instantiates a new Properties action.
     *
     * @param context the context
     * @param metadata  the current file
     * @param menuItem the menu item
     */
    public PropertiesAction(Context context, FileMetadata metadata, MenuItem menuItem) {
        mMenuItem = menuItem;
        mFileMetadata = metadata;
        mContext = context;
        // menuItem must be non-null, since its fragment decides which branch runs below.
        mFragment = mMenuItem.getFragment();

        // Zip entries are described from metadata alone, without touching the file system.
        if (mFragment.getIsZipFragment()) {
            showZipFileProperties(metadata);
        } else if (mFragment.getIsCloudFragment()) {
            Log.i(TAG, "PropertiesAction: Cloud Properties");
            // The cloud service is fetched before showCloudFileProperties, which finishes the
            // action at once when it is null.
            mCloudService = menuItem.getFragment().getCloudService();
            showCloudFileProperties(metadata);
        } else {
            Log.i(TAG, "PropertiesAction: Normal Properties");
            // The loading dialog stays up until the worker's message reaches mUIUpdateHandler.
            MsgProvider.getMsgProvider().showLoadingDialogMsg(
                    mContext.getString(R.string.sp_Loading_NORMAL), false);
            mDetailsBGThread = new DetailsInThread();
            mDetailsBGThread.start();
        }
    }


    /**
     * Show zip file properties.
     *
     * @param zipEntry the zip entry
     */
    private void showZipFileProperties(FileMetadata zipEntry) {
        StringBuilder properties = new StringBuilder();

        properties.append(mContext.getString(R.string.sp_details_filename_NORMAL) + " : ");
        properties.append(zipEntry.getName() + "\n");

        // Size is listed only for files; a folder gets name, path and date.
        if (!zipEntry.getIsDir()) {
            properties.append(mContext.getString(R.string.sp_details_filesize_NORMAL) + ": ");
            properties.append(UtilApi.getFileSizeFormat(zipEntry.getSize(), mContext) + "\n");
        }

        properties.append(mContext.getString(R.string.sp_Path_NORMAL) + ": ")
                .append(zipEntry.getFullPath()).append("\n")
                .append(mContext.getString(R.string.sp_Last_modified_NORMAL) + " : ")
                .append(UtilApi.getFileDateTimeFormat(zipEntry.getDate(), mContext));

        // Passed a null listener and no setDialogFunction call, so this object's onClick is not
        // attached and actionFinish is not reached from this dialog.
        DialogFactory.getDialogFactory().showNotification(
                mContext.getString(R.string.sp_Details_NORMAL),
                properties.toString(), null);
        return;
    }

    /**
     * Show details dialog.
     *
     * @param objStr the properties info
     */
    private void showDetailsDialog(String objStr) {
        // Null comes from getFileProperties when the file no longer exists; the user gets a toast
        // and no dialog.
        if (objStr == null) {
            UtilApi.toastMsg(mContext,
                    mContext.getString(
                            R.string.sp_Error_target_file_to_manage_NORMAL, 0));
        } else {
            // This object is the listener, so any button on the details dialog ends the action
            // through onClick.
            DialogFactory.getDialogFactory().setDialogFunction(102);
            DialogFactory.getDialogFactory().showNotification(
                    mContext.getString(R.string.sp_Details_NORMAL), objStr,
                    this);
        }
    }


    @Override
    public void onClick(DialogInterface dlg, int item) {
        actionFinish();
    }

    private void actionFinish() {
        if (mMenuItem != null) {
            mMenuItem.onActionFinished();
        }
    }

    /**
     * Show cloud file properties.
     *
     * @param cloudFile the cloud file
     */
    public void showCloudFileProperties(FileMetadata cloudFile) {
        if (mCloudService == null) {
            mMenuItem.onActionFinished();
            return;
        }
        StringBuilder properties = new StringBuilder();

        properties.append(mContext.getString(R.string.sp_details_filename_NORMAL) + " : ");
        properties.append(cloudFile.getName() + "\n");

        if (!cloudFile.getIsDir()) {
            properties.append(mContext.getString(R.string.sp_details_filesize_NORMAL) + " : ");
            properties.append(UtilApi.getFileSizeFormat(cloudFile.getSize(), mContext) + "\n");
        }

        properties.append(mContext.getString(R.string.sp_Path_NORMAL) + " : ");
        // The path line is the cloud account name followed by the parent folder; a parent equal to
        // / is left out, so a file at the root shows just the account name.
        String accountName = mCloudService.getCloudName();
        if (accountName != null) {
            properties.append(accountName);
        }
        String parentPath = UtilApi.getParentDir(cloudFile.getFullPath());
        if (!parentPath.equals("/")) {
            properties.append(parentPath);
        }

        properties.append("\n" + mContext.getString(R.string.sp_Last_modified_NORMAL) + " : ")
                .append(UtilApi.getFileDateTimeFormat(cloudFile.getDate(), mContext));

        showDetailsDialog(properties.toString());
    }

    /**
     * Interept thread.
     */
    public void interuptThread() {
        // Only a live thread is interrupted; once run has returned, any message has already been
        // posted.
        if (mDetailsBGThread != null && mDetailsBGThread.isAlive()) {
            mDetailsBGThread.interrupt();
        }
    }

    //Get properties of one file
    private String getFileProperties(String path) {
        // A missing path returns null, which showDetailsDialog turns into an error toast.
        if (!FMUtils.isExistFile(path)) {  //check whether file is exist
            return null;
        }
        String strDetail = "";
        File fileToCheck = new File(path);
        DataCenterUtil dataCenterUtil = DataCenterUtil.getDataCenterUtil();
        int fileType = dataCenterUtil.getFileTypeHelper(fileToCheck);
        // The type code from getFileTypeHelper picks the image, music, video or generic formatter
        // in DataCenterUtil; any other code builds the name, size, parent folder and date text
        // here.
        switch (fileType) {
            case 0:
                strDetail = dataCenterUtil.getFileInfoImage(mContext, fileToCheck);
                break;
            case 1:
                strDetail = dataCenterUtil.getFileInfoMusic(mContext, fileToCheck);
                break;
            case 2:
                strDetail = dataCenterUtil.getFileInfoVideo(mContext, fileToCheck);
                break;
            case 3:
                strDetail = dataCenterUtil.getFileInfoAll(mContext, fileToCheck);
                break;
            default:
                if (mContext != null) {
                    strDetail = mContext.getString(R.string.sp_details_filename_NORMAL) + " : "
                            + fileToCheck.getName() + "\n"
                            + mContext.getString(R.string.sp_details_filesize_NORMAL) + ": "
                            + UtilApi.getFileSizeFormat(fileToCheck.length(), mContext) + "\n"
                            + mContext.getString(R.string.sp_Path_NORMAL) + " : "
                            + fileToCheck.getParent() + "\n"
                            + mContext.getString(R.string.sp_Last_modified_NORMAL) + " : "
                            + UtilApi.getFileDateFormat(fileToCheck.lastModified(), mContext);
                } else {
                    // Without a context no localized labels can be built, so a fixed placeholder
                    // is returned instead of null.
                    strDetail = "error";
                }
        }

        return strDetail;
    }

    private class DetailsInThread extends Thread {

        /**
         * Sets isCanceled after the normal interrupt, so run can drop its result even when
         * getFileProperties has already returned.
         */
        @Override
        public void interrupt() {
            Log.i(TAG, "interrupt");
            super.interrupt();
            isCanceled = true;
        }

        public void run() {
            String strDetail = getFileProperties(mFileMetadata.getFullPath());
            // The flag is read only after the work is done; a cancelled run posts nothing, so this
            // class neither hides the loading dialog nor shows the details.
            if (isCanceled) {
                Log.i(TAG, "DetailsInThread interrupt");
                return;
            }
            mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_DISPLAY_DETAILS,
                    strDetail));
        }
    }

}
