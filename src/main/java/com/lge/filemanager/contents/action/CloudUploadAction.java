/*
 * Hands the selected local files to a cloud hub activity for upload. The constructor runs the
 * checks at once: an internet connection, at least one cloud in CloudCenter, and no protected
 * files; each failure shows a toast. Then the connection type decides what happens. Wi-Fi uploads
 * at once, and mobile data first asks the user unless mobile use is already allowed. A worker
 * thread collects the file URIs, sends the upload intent and drives a loading dialog through the
 * handler.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.cloudhub.helper.Framework;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.DrmHelper;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;

import java.util.ArrayList;

public class CloudUploadAction {

    private static final String TAG = CloudUploadAction.class.getSimpleName();
    private Context mContext = null;
    private ArrayList<FileMetadata> mSelectedFiles = null;

    public CloudUploadAction(Context context, ArrayList<FileMetadata> list) {
        mContext = context;
        mSelectedFiles = list;
        executeUploadAction();
    }

    private void executeUploadAction() {
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(mContext,
                    mContext.getString(R.string.sp_Network_unavailable_NORMAL));
            return;
        }

        if (CloudCenter.getInstance(mContext).getCloudList().size() == 0) {
            UtilApi.toastMsg(mContext, mContext.getString(R.string.fm_no_cloud_msg));
            return;
        }

        if (isListContainsProtectedFiles(mSelectedFiles)) {
            UtilApi.toastMsg(mContext, mContext
                    .getString(R.string.sp_Protected_file_distribution_not_allwod_NORMAL));
        } else {
            chooseNetworkAndUpload();
        }
    }

    /**
     * Returns true at the first blocked file: a DRM file whose session does not support action 1,
     * or a DMB capture. A DRM file that supports action 1 is accepted and checked no further.
     */
    private boolean isListContainsProtectedFiles(ArrayList<FileMetadata> list) {

        for (FileMetadata file : list) {
            if (DrmHelper.isDrm(file.getFullPath())) {
                DrmHelper.DrmSession drmSession = DrmHelper.DrmSession.create(file.getFullPath(), mContext);
                if (!drmSession.isSupportedAction(1)) {
                    return true;
                } else {
                    continue;
                }

            } else if (UtilApi.isDMBCapture(file.getName())) {
                return true;
            }
        }
        return false;
    }

    private void chooseNetworkAndUpload() {

        Log.i(TAG, "chooseNetworkAndUpload: ");

        // -1 means no active connection. Connection types other than Wi-Fi or mobile start nothing
        // and show no message.
        int networkType = NetworkHelper.getActiveConnectionType(mContext);

        if (networkType != -1) {
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                new uploadFileToCloudThread().start();
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                if (!Framework.getUseMobileNetwork(mContext)) {
                    DialogFactory.getDialogFactory().setDialogFunction(117);
                    DialogFactory.getDialogFactory().showUseMobileData(
                            R.string.sp_mobile_network_allow_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button saves the mobile-network
                                    // permission, so later uploads skip this prompt, and then
                                    // starts the upload.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Framework.setUseMobileNetwork(mContext, true);
                                        new uploadFileToCloudThread().start();
                                    }
                                }
                            });
                } else {
                    new uploadFileToCloudThread().start();
                }
            }
        }
    }

    private class uploadFileToCloudThread extends Thread {
        public void run() {
            Log.i(TAG, "uploadFileToCloud: CloudHub");

            // The loading dialog appears only if the work takes over 200 ms, because the
            // HIDE_LOADING handling removes a still-pending SHOW_LOADING.
            mUIUpdateHandler.sendMessageDelayed(mUIUpdateHandler.obtainMessage(SHOW_LOADING), 200);

            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (FileMetadata file : mSelectedFiles) {
                Uri uri = file.getUri();
                // Files with an empty URI are left out; the intent is still sent even when no URIs
                // remain.
                if (uri.equals(Uri.EMPTY)) {
                    continue;
                }

                uris.add(uri);
            }

            uploadByIntent(mContext, uris);
            mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(HIDE_LOADING));
        }
    }

    /**
     * Returns 0 when the activity starts and 1 when startActivity throws, for example when no
     * activity handles the action.
     */
    public static int uploadByIntent(Context context, ArrayList<Uri> uriList) {
        Intent intent = new Intent("com.lge.cloudhub.action.UPLOAD_REQUEST");
        intent.putExtra("package.name", "com.lge.filemanager");
        intent.putParcelableArrayListExtra("content.list", uriList);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception" + e.toString());
            return 1;
        }

        return 0;
    }

    private final int SHOW_LOADING = 0;
    private final int HIDE_LOADING = 1;

    /**
     * Created without a Looper argument, this handler runs on the thread that constructs the
     * action, so the worker thread's messages are handled there. Every message first drops any
     * pending SHOW_LOADING.
     */
    private Handler mUIUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            removeMessages(SHOW_LOADING);
            if (msg.what != SHOW_LOADING) {
                MsgProvider.getMsgProvider().hideCircleDialogMsg();
            } else {
                MsgProvider.getMsgProvider().showLoadingDialogMsg(
                        mContext.getString(R.string.sp_Loading_NORMAL), false);
            }
        }
    };
}
