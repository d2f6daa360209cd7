/*
 * Downloads the selected cloud files, starting from the constructor: it takes the cloud service
 * from the menu item's fragment, stops with a log if there is none or with a toast if there is no
 * internet, then branches on the active connection type. Wi-Fi downloads at once; mobile data
 * downloads only if the stored mobile-network setting allows it, otherwise asks first and saves
 * the consent; any other type does nothing.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.lge.cloudhub.helper.Framework;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;

import java.util.ArrayList;

public class CloudDownloadAction {

    private String TAG = CloudDownloadAction.class.getSimpleName();
    private ArrayList<FileMetadata> mSelectedFiles;
    private Context mContext = null;
    CloudService mCloudService;


    /**
     * item.getFragment() must be non-null; the whole flow, including any prompt, starts before the
     * constructor returns.
     */
    public CloudDownloadAction(Context context, ArrayList<FileMetadata> files, MenuItem item) {
        mContext = context;
        mSelectedFiles = files;
        mCloudService = item.getFragment().getCloudService();
        executeDownloadAction();
    }

    private void executeDownloadAction() {
        if (mCloudService == null) {
            Log.i(TAG, "executeDownloadAction: no cloud service");
            return;
        }
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(mContext, mContext.getString(
                    R.string.sp_Network_unavailable_NORMAL));
            return;
        } else {
            chooseNetworkAndDownload();
        }
    }

    private void chooseNetworkAndDownload() {
        Log.i(TAG, "chooseNetworkAndUpload: ");
        int network = NetworkHelper.getActiveConnectionType(mContext);
        // Only mobile and Wi-Fi lead to a download; the default case drops the request with no
        // message.
        switch (network) {
        case ConnectivityManager.TYPE_MOBILE:
            boolean mobileNetwork = Framework.getUseMobileNetwork(mContext);
            if (mobileNetwork) {
                downloadFilesFromCloud();
            } else {
                DialogFactory.getDialogFactory().setDialogFunction(117);
                DialogFactory
                        .getDialogFactory()
                        .showUseMobileData(
                                R.string.sp_mobile_network_allow_message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Only the positive button acts: it saves consent for
                                        // mobile data, so later downloads on mobile skip this
                                        // prompt, then downloads; any other button leaves the
                                        // files alone.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Framework.setUseMobileNetwork(
                                                    mContext, true);
                                            downloadFilesFromCloud();
                                        }
                                    }
                                });
            }
            break;
        case ConnectivityManager.TYPE_WIFI:
            downloadFilesFromCloud();
            break;
        default:
            break;
        }
    }

    private void downloadFilesFromCloud() {
        Log.i(TAG, "downloadFilesFromCloud: CloudHub");
        // All selected files go in one call, with an empty destination string and an empty Bundle
        // as extras.
        mCloudService.downloadMultiFiles(mSelectedFiles,"", new Bundle());
    }

}
