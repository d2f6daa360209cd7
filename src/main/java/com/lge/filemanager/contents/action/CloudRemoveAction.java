/*
 * Deletes the selected cloud files after the user confirms. The constructor reads the item's
 * fragment, its cloud service, the activity dialog handler and the item's source files, then
 * checks service, network and cloud activity before showing a remove warning with this object as
 * listener. On OK it registers the fragment's result listener with the service and hands the files
 * to a file operator from MultiFileOperator, which carries out the removal.
 */
package com.lge.filemanager.contents.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.multiwork.FileOperator;
import com.lge.filemanager.multiwork.MultiFileOperator;

import java.util.ArrayList;

public class CloudRemoveAction implements DialogInterface.OnClickListener {

    private String TAG = CloudRemoveAction.class.getSimpleName();
    /**
     * Taken from item.getSourceFiles(), so the source files must be set on the item before
     * construction.
     */
    private ArrayList<FileMetadata> mSelectedFiles;
    private Context mContext;
    private CloudService mCloudService;
    private AbsContentFragment mCloudFragment;
    private Handler mHandler;

    public CloudRemoveAction(Context context, MenuItem item) {
        Log.d(TAG, "CloudRemoveAction");
        mContext = context;
        mCloudFragment = item.getFragment();
        mCloudService = mCloudFragment.getCloudService();
        // Passed on to the file operator created when the user confirms.
        mHandler = mCloudFragment.getActivityDialogHandler();
        mSelectedFiles = item.getSourceFiles();
        executeCloudRemoveAction();
    }

    private void executeCloudRemoveAction() {
        if (mCloudService == null) {
            Log.i(TAG, "executeCloudRemoveAction: no cloud service");
            return;
        }
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            Log.i(TAG, "executeCloudRemoveAction: no internet connection");
            UtilApi.toastMsg(mContext, mContext.getString(
                    R.string.sp_Network_unavailable_NORMAL));
            return;
        }
        // While the cloud is working, removal is refused with a loading toast and no dialog.
        if (mCloudFragment.getIsCloudWorking()) {
            Log.i(TAG, "executeCloudRemoveAction: cloud is working");
            UtilApi.toastMsg(mContext,
                    mContext.getString(R.string.sp_Loading_NORMAL));
            return;
        }
        // The warning message id is chosen from the selection, and the function code is set on the
        // shared factory before the warning is shown.
        int delMessage = CommonUtilApi.getDeleteMessage(mSelectedFiles);
        DialogFactory
                .getDialogFactory()
                .setDialogFunction(107);
        DialogFactory.getDialogFactory().showRemoveWarning(delMessage, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            // Cancel does nothing here; this listener does not dismiss the dialog itself.
            break;
        case DialogInterface.BUTTON_POSITIVE:
            Log.d(TAG, "onClick OK remove");
            // The fragment skips its next content change, and the listener id goes to the operator
            // so results reach the fragment.
            mCloudFragment.setSkipContentOnChange(true);
            int listenerId = mCloudService.setListener(mCloudFragment.getCloudResultListener());
            removeInCloud(mContext, mSelectedFiles, mCloudService, mHandler, listenerId);
            break;
        default:
            break;
        }
    }

    private void removeInCloud(Context context,
            ArrayList<FileMetadata> fileList, CloudService cloudService, Handler handler, int listenerId) {
        Log.i(TAG, "removeInCloud: ");
        FileOperator operator = null;
        MultiFileOperator multiOperator = MultiFileOperator.getInstance();
        // context must be an Activity for this cast; a null operator ends the removal with no
        // message.
        operator = (FileOperator) multiOperator.generateFileOperator(
                40,
                2, (Activity) context, handler);
        if (operator == null) {
            return;
        }
        // Files, service and listener id are set before start is called, so the operator has its
        // work before it runs.
        operator.doRemoveInCloud(fileList, cloudService,listenerId);
        operator.start();
    }

}
