/*
 * Turns a cloud file id into a content URI, asks CloudHubThumbNail for its thumbnail with this
 * object as listener, and blocks the calling thread until a received or canceled callback clears
 * mRequested or the wait runs out. The flag and counter are single fields, so one instance serves
 * one request at a time.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.util.ArrayList;
import java.util.List;

public class CloudhubThumbnailDrawer implements ICloudHubClient.OnThumbnailListener {
    private final static String TAG = CloudhubThumbnailDrawer.class.getSimpleName();
    /**
     * volatile, so a callback that writes false from another thread is seen by the polling loop.
     */
    private volatile boolean mRequested = false;
    private short mTimeoutCounter = 0;

    public CloudhubThumbnailDrawer() {
    }

    public String getThumbnailPath(Context context, long accountId, String fileId){
        Uri fileUri = null;
        /* Waits for the thumbnail callback; gives up after about five seconds */
        if (null != fileId && !fileId.isEmpty()) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, and nothing here
            // catches it.
            fileUri = CloudHubMediaStore.Content.getContentUri(16,
                    accountId, Long.parseLong(fileId));
        }

        if (null == fileUri) {
            return "";
        }

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        uriList.add(fileUri);

        mRequested = true;
        mTimeoutCounter = 0;
        // The request id is the file id cast to int, which keeps only its low 32 bits for ids
        // above the int range.
        CloudHubThumbNail.getThumbnail(context, accountId, uriList, (int) Long.parseLong(fileId),
                1, this);

        // The counter runs from 0 to 10 inclusive, allowing up to 11 sleeps of 500 ms, 5.5
        // seconds.
        while (mRequested && mTimeoutCounter <= 10) {
            try {
                Thread.sleep(500);
                mTimeoutCounter++;
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException" + e.toString());
                // An interrupt ends the wait at once by clearing the flag and setting the counter
                // to its limit.
                mRequested = false;
                mTimeoutCounter = 10;
            }

        }
        return "";
    }

    @Override
    public void onThumbnailRequested(long accountId, CloudHubError error,
            List<Uri> urlList, int requestId) {
    }

    @Override
    public void onThumbnailReceived(long accountId, CloudHubError error, Uri url,
            String filePath, int requestId) {
        mRequested = false;
    }

    @Override
    public void onThumbnailCanceled(long accountId, CloudHubError error, int requestId) {
        mRequested = false;
    }
}
