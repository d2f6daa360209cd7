/*
 * Deletes the selected cloud files one by one and blocks the calling thread until each result
 * arrives. For each file it resets two volatile flags, issues the delete through the service, and
 * polls every 200 ms until onCloudResult marks the work finished. The first error shows a toast,
 * reports status 12 and stops the loop. Otherwise status 13 and the success count are sent.
 * removeFile must run on a different thread from the one that delivers onCloudResult, or the wait
 * never ends.
 */
package com.lge.filemanager.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.messages.MsgService;

import java.util.ArrayList;

public class CloudOperator implements CloudResultListener {
    private final String TAG = CloudOperator.class.getSimpleName();
    
    private volatile boolean mIsWorkFinished;
    private Context mContext = null;
    private volatile boolean mIsWorkErrored;

    public void removeFile(Context context, ArrayList<FileMetadata> selectedList, CloudService cloudService, final MsgService msgService, int listenerId, final String title) {
        this.mContext = context;
        int count = selectedList.size();
        boolean isOperatingSuccess = true;
        int successCount = 0;

        this.mIsWorkFinished = true;

        // Assumes a non-empty list, because get(0) on an empty list throws.
        msgService.sendStartMsg(count, selectedList.get(0).getName());

        for (int i = 0; i < count; ++i) {
            // The flags are reset before each request so that a result left from the previous file
            // cannot end this file's wait.
            this.mIsWorkFinished = false;
            this.mIsWorkErrored = false;
            msgService.sendProgressMsg(i + 1, selectedList.get(i).getName());
            remove(selectedList.get(i), cloudService);
            // wait until onCloudResult reports the outcome of this deletion
            while (this.mIsWorkFinished == false) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e1) {
                    Log.e(this.TAG, "InterruptedException" + e1.toString());
                }
            }

            if (this.mIsWorkErrored == true) {
                // The context is cast to Activity in order to post the toast on the UI thread, so
                // callers must pass an Activity.
                if (this.mContext != null)
                    ((Activity) this.mContext).runOnUiThread(new Runnable() {

                        public void run() {
                            UtilApi.toastMsg(CloudOperator.this.mContext, title);
                        }
                    });
                Log.i(this.TAG, "removeFile:cloud FAILURE");
                sendDeleteStatusToCloudListFragment(cloudService, 12, listenerId);
                isOperatingSuccess = false;
                // Files after the failing one are not attempted, and the finish message then
                // carries -1.
                break;
            } else {
                successCount++;
            }

            // Cancellation is checked after each file and still counts as success. For example,
            // cancelling during the 2nd of 5 files sends status 13 and a finish count of 2.
            if (msgService.sendRequestIsCanceled())
                break;
        }

        Log.i(this.TAG, "removeFile:cloud SUCCESS");

        if (isOperatingSuccess) {
            sendDeleteStatusToCloudListFragment(cloudService, 13, listenerId);
            msgService.sendFinishMsg(successCount);
        } else {
            msgService.sendFinishMsg(-1);
        }
    }

    private void sendDeleteStatusToCloudListFragment(CloudService cloudService, int delStatus, int listenerId) {
        Log.i(this.TAG, "sendStatusToCloudListFragment: ");
        Bundle bundle = new Bundle();
        bundle.putInt("Result", delStatus);
        bundle.putInt("ListenerId", listenerId);
        cloudService.sendDeleteStatusToCloudListFragement(bundle);
    }

    private void remove(FileMetadata file, CloudService cloudService) {
        Bundle bundle = new Bundle();
        bundle.putString("CloudFileId", file.getCloudFileId());
        bundle.putBoolean("IsDir", file.getIsDir());
        // The listener id registers this operator with the service. The same id comes back in the
        // result bundle and selects this instance in CloudMessage.msgHandler.
        bundle.putInt("ListenerId", cloudService.setListener(this));
        bundle.putInt("FileId", file.getId());
        bundle.putLong("DeleteFileId", file.getcId());
        cloudService.deleteFile(file.getFullPath(), bundle);
    }

    @Override
    public void onCloudResult(int cloudAction, Bundle result) {
        // Only these three action codes release the wait loop; any other action leaves it polling.
        switch (cloudAction) {
            case 1104:
            case 1106:
            case 1107:

                this.mIsWorkErrored = false;

                // A result bundle without "Result" is treated as 12, which counts as an error.
                int resultState = result.getInt("Result", 12);

                if (resultState == 12) {
                    this.mIsWorkErrored = true;
                }
                // The finished flag is written after the error flag, so when the polling loop sees
                // that the work is finished, it also sees the error state for that file.
                this.mIsWorkFinished = true;
                break;
        }
    }
}
