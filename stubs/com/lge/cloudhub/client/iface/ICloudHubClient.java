// Stand-in for the vendor CloudHub client library's interface
// com.lge.cloudhub.client.iface.ICloudHubClient, written from this app's callers
// (cloud/CloudHubBase, CloudHubThumbNail, CloudhubThumbnailDrawer), not from the vendor's code.
// The listener interfaces have exactly the methods the app implements. The one implementation is
// com.lge.cloudhub.client.LocalCloudHubClient (a folder on disk stands for the cloud).
package com.lge.cloudhub.client.iface;

import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubError;

import java.util.List;

public interface ICloudHubClient {

    void setOnThumbnailListener(OnThumbnailListener listener);

    void setOnFolderListener(OnFolderListener listener);

    void setOnFileListener(OnFileListener listener);

    void setOnDownloadRequestedListener(OnDownloadRequestedListener listener);

    void setOnSyncedListener(OnSyncedListener listener);

    /** Content uris of type 16 (files); answers through OnThumbnailListener. */
    void requestedThumbnail(List<Uri> fileUris, int thumbnailSize, int requestId);

    /** parentFolderUri is a folder uri (type 32; id 0 = the account's top folder). */
    void createFolder(Uri parentFolderUri, String name, int requestId);

    void renameFolder(Uri folderUri, String newName, int requestId);

    void renameFile(Uri fileUri, String newName, int requestId);

    void deleteFolder(Uri folderUri, int requestId);

    void deleteFile(List<Uri> fileUris, int requestId);

    /** Copies the files into the device's public Download folder. */
    void requestDownload(List<Uri> fileUris, int requestId);

    /** The links come back as the uri list of OnFileListener.onFileShared. */
    void shareFile(List<Uri> fileUris, int requestId);

    /** The links come back as the uri list of OnFolderListener.onFolderShared. */
    void shareFolder(List<Uri> folderUris, int requestId);

    void requestRefresh(int flags, int requestId);

    interface OnThumbnailListener {
        void onThumbnailRequested(long accountId, CloudHubError error, List<Uri> uris, int requestId);

        void onThumbnailReceived(long accountId, CloudHubError error, Uri uri, String filePath, int requestId);

        void onThumbnailCanceled(long accountId, CloudHubError error, int requestId);
    }

    interface OnFolderListener {
        void onFolderShared(long accountId, CloudHubError error, List<Uri> links, int requestId);

        void onFolderMoved(long accountId, CloudHubError error, Uri folder, int requestId);

        void onFolderDeleted(long accountId, CloudHubError error, Uri folder, int requestId);

        void onFolderCreated(long accountId, CloudHubError error, Uri folder, int requestId);

        void onFolderCopied(long accountId, CloudHubError error, Uri folder, int requestId);

        void onFolderRenamed(long accountId, CloudHubError error, Uri folder, int requestId);
    }

    interface OnFileListener {
        void onFileShared(long accountId, CloudHubError error, List<Uri> links, int requestId);

        void onFileMoved(long accountId, CloudHubError error, List<Uri> files, int requestId);

        void onFileDeleted(long accountId, CloudHubError error, List<Uri> files, int requestId);

        void onFileCopied(long accountId, CloudHubError error, List<Uri> files, int requestId);

        void onFileRenamed(long accountId, CloudHubError error, Uri file, int requestId);
    }

    interface OnDownloadRequestedListener {
        void onDownloadRequested(long accountId, CloudHubError error, List<Uri> files, int requestId);
    }

    interface OnSyncedListener {
        void onSyncStarted(long accountId);

        void onSyncUpdated(long accountId, int progress, int total, int failed);

        void onSyncCompleted(long accountId, CloudHubError error);
    }
}
