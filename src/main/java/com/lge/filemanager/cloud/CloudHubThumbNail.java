/*
 * Asks the account's cloud-hub client for thumbnails of the given URIs, first setting the listener
 * if one is passed. It returns requestId once the request is issued, or 1 when no client matches
 * the account or uriList is null.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;

import java.util.List;

public class CloudHubThumbNail {
    public static int getThumbnail(Context context, long accountId, List<Uri> uriList, int requestId, int thumbnailSize, ICloudHubClient.OnThumbnailListener listener) {
        ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
        if (cloudHubClient == null)
            return 1;
        if (uriList != null) {
            if (listener != null)
                cloudHubClient.setOnThumbnailListener(listener);
            cloudHubClient.requestedThumbnail(uriList, thumbnailSize, requestId);
            return requestId;
        }
        return 1;
    }
}
