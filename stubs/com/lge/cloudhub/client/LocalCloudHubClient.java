// Part of the CloudHub replacement (written for this project from the app's callers;
// not the vendor's code): the ICloudHubClient that CloudHubClientFactory hands out. The cloud of
// the account is its folder under the "cloudhub.root" setting (see com.lge.cloudhub.stub.LocalCloud).
// Each request does its disk work at once on the caller's thread, then answers through the
// listener that was set when the request was made, posted to the main Looper.
package com.lge.cloudhub.client;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.cloudhub.stub.LocalCloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries out each CloudHub client call on the account's folder through LocalCloud, which turns a
 * content uri into a file or folder, checks names and records renames and changes. Each method
 * reads its listener once, at the start of the call, and builds the whole answer before posting
 * it; with no listener set, the disk work still happens. Batch deletes and downloads go on past a
 * failing uri and report the last failure seen, while share links stop at the first uri that is
 * not of the asked type. A refresh rereads the account through LocalCloud and posts start, one
 * full progress step and completion together.
 */
final class LocalCloudHubClient implements ICloudHubClient {
    private static final String TAG = "LocalCloudHubClient";

    final Context context;
    private final long accountId;
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile OnThumbnailListener thumbnailListener;
    private volatile OnFolderListener folderListener;
    private volatile OnFileListener fileListener;
    private volatile OnDownloadRequestedListener downloadListener;
    private volatile OnSyncedListener syncedListener;

    LocalCloudHubClient(Context context, long accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    public void setOnThumbnailListener(OnThumbnailListener listener) {
        thumbnailListener = listener;
    }

    @Override
    public void setOnFolderListener(OnFolderListener listener) {
        folderListener = listener;
    }

    @Override
    public void setOnFileListener(OnFileListener listener) {
        fileListener = listener;
    }

    @Override
    public void setOnDownloadRequestedListener(OnDownloadRequestedListener listener) {
        downloadListener = listener;
    }

    @Override
    public void setOnSyncedListener(OnSyncedListener listener) {
        syncedListener = listener;
    }

    @Override
    public void requestedThumbnail(List<Uri> fileUris, int thumbnailSize, int requestId) {
        final OnThumbnailListener l = thumbnailListener;
        final List<Uri> uris = fileUris == null ? new ArrayList<>() : new ArrayList<>(fileUris);
        final List<String> paths = new ArrayList<>();
        final List<CloudHubError> errors = new ArrayList<>();
        for (Uri uri : uris) {
            LocalCloud.Item item = LocalCloud.resolve(uri, accountId);
            if (item == null || item.type != LocalCloud.FILE) {
                paths.add(null);
                errors.add(CloudHubError.NOT_FOUND);
            } else if (LocalCloud.mediaType(item.file.getName()) != LocalCloud.MEDIA_IMAGE) {
                paths.add(null);
                errors.add(CloudHubError.NOT_SUPPORTED);
            } else {
                // An image is its own thumbnail, as in the provider's thumbnail_path column.
                paths.add(item.file.getAbsolutePath());
                errors.add(CloudHubError.SUCCESS);
            }
        }
        if (l == null) {
            return;
        }
        post(() -> {
            l.onThumbnailRequested(accountId, CloudHubError.SUCCESS, uris, requestId);
            for (int i = 0; i < uris.size(); i++) {
                l.onThumbnailReceived(accountId, errors.get(i), uris.get(i), paths.get(i), requestId);
            }
        });
    }

    @Override
    public void createFolder(Uri parentFolderUri, String name, int requestId) {
        final OnFolderListener l = folderListener;
        LocalCloud.Item parent = LocalCloud.resolve(parentFolderUri, accountId);
        CloudHubError error;
        Uri created = null;
        if (parent == null || parent.type != LocalCloud.FOLDER) {
            error = CloudHubError.NOT_FOUND;
        } else if (!LocalCloud.validName(name)) {
            error = CloudHubError.INVALID_ARGUMENT;
        } else {
            File dir = new File(parent.file, name);
            if (dir.exists()) {
                error = CloudHubError.ALREADY_EXISTS;
            } else if (!dir.mkdir()) {
                error = CloudHubError.IO_ERROR;
            } else {
                String rel = parent.rel.isEmpty() ? name : parent.rel + "/" + name;
                created = CloudHubMediaStore.Content.getContentUri(LocalCloud.FOLDER, accountId,
                        LocalCloud.idOf(parent.account, rel));
                LocalCloud.changed(context, parent.account);
                error = CloudHubError.SUCCESS;
            }
        }
        final CloudHubError e = error;
        final Uri folder = created;
        if (l != null) {
            post(() -> l.onFolderCreated(accountId, e, folder, requestId));
        }
    }

    @Override
    public void renameFolder(Uri folderUri, String newName, int requestId) {
        final OnFolderListener l = folderListener;
        final CloudHubError e = rename(folderUri, LocalCloud.FOLDER, newName);
        if (l != null) {
            post(() -> l.onFolderRenamed(accountId, e, folderUri, requestId));
        }
    }

    @Override
    public void renameFile(Uri fileUri, String newName, int requestId) {
        final OnFileListener l = fileListener;
        final CloudHubError e = rename(fileUri, LocalCloud.FILE, newName);
        if (l != null) {
            post(() -> l.onFileRenamed(accountId, e, fileUri, requestId));
        }
    }

    /** Renames in place; the item keeps its id (and so its uri). */
    private CloudHubError rename(Uri uri, int type, String newName) {
        LocalCloud.Item item = LocalCloud.resolve(uri, accountId);
        if (item == null || item.type != type || item.rel.isEmpty()) {
            return CloudHubError.NOT_FOUND;
        }
        if (!LocalCloud.validName(newName)) {
            return CloudHubError.INVALID_ARGUMENT;
        }
        if (newName.equals(item.file.getName())) {
            return CloudHubError.SUCCESS;
        }
        File target = new File(item.file.getParentFile(), newName);
        // A case-only change on a case-insensitive disk names the same file: that is allowed.
        if (target.exists() && !newName.equalsIgnoreCase(item.file.getName())) {
            return CloudHubError.ALREADY_EXISTS;
        }
        try {
            Files.move(item.file.toPath(), target.toPath());
        } catch (IOException ex) {
            Log.w(TAG, "rename " + item.file + ": " + ex);
            return CloudHubError.IO_ERROR;
        }
        int slash = item.rel.lastIndexOf('/');
        String toRel = slash < 0 ? newName : item.rel.substring(0, slash + 1) + newName;
        LocalCloud.renamed(item.account, item.rel, toRel);
        LocalCloud.changed(context, item.account);
        return CloudHubError.SUCCESS;
    }

    @Override
    public void deleteFolder(Uri folderUri, int requestId) {
        final OnFolderListener l = folderListener;
        LocalCloud.Item item = LocalCloud.resolve(folderUri, accountId);
        CloudHubError error;
        if (item == null || item.type != LocalCloud.FOLDER) {
            error = CloudHubError.NOT_FOUND;
        } else if (item.rel.isEmpty()) {
            error = CloudHubError.INVALID_ARGUMENT; // the account's top folder stays
        } else {
            error = deleteTree(item.file.toPath()) ? CloudHubError.SUCCESS : CloudHubError.IO_ERROR;
            LocalCloud.changed(context, item.account);
        }
        final CloudHubError e = error;
        if (l != null) {
            post(() -> l.onFolderDeleted(accountId, e, folderUri, requestId));
        }
    }

    @Override
    public void deleteFile(List<Uri> fileUris, int requestId) {
        final OnFileListener l = fileListener;
        final List<Uri> uris = fileUris == null ? new ArrayList<>() : new ArrayList<>(fileUris);
        CloudHubError error = CloudHubError.SUCCESS;
        LocalCloud.Account touched = null;
        for (Uri uri : uris) {
            LocalCloud.Item item = LocalCloud.resolve(uri, accountId);
            if (item == null || item.type != LocalCloud.FILE) {
                error = CloudHubError.NOT_FOUND;
            } else if (!item.file.delete()) {
                error = CloudHubError.IO_ERROR;
            } else {
                touched = item.account;
            }
        }
        if (touched != null) {
            LocalCloud.changed(context, touched);
        }
        final CloudHubError e = error;
        if (l != null) {
            post(() -> l.onFileDeleted(accountId, e, uris, requestId));
        }
    }

    @Override
    public void requestDownload(List<Uri> fileUris, int requestId) {
        final OnDownloadRequestedListener l = downloadListener;
        final List<Uri> uris = fileUris == null ? new ArrayList<>() : new ArrayList<>(fileUris);
        CloudHubError error = CloudHubError.SUCCESS;
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        List<String> copied = new ArrayList<>();
        for (Uri uri : uris) {
            LocalCloud.Item item = LocalCloud.resolve(uri, accountId);
            if (item == null || item.type != LocalCloud.FILE) {
                error = CloudHubError.NOT_FOUND;
                continue;
            }
            try {
                if (!downloads.isDirectory() && !downloads.mkdirs()) {
                    throw new IOException("cannot create " + downloads);
                }
                File target = freeName(downloads, item.file.getName());
                Files.copy(item.file.toPath(), target.toPath());
                copied.add(target.getAbsolutePath());
            } catch (IOException ex) {
                Log.w(TAG, "download " + item.file + ": " + ex);
                error = CloudHubError.IO_ERROR;
            }
        }
        if (!copied.isEmpty()) {
            MediaScannerConnection.scanFile(context, copied.toArray(new String[0]), null, null);
        }
        final CloudHubError e = error;
        if (l != null) {
            post(() -> l.onDownloadRequested(accountId, e, uris, requestId));
        }
    }

    @Override
    public void shareFile(List<Uri> fileUris, int requestId) {
        final OnFileListener l = fileListener;
        final List<Uri> links = new ArrayList<>();
        final CloudHubError e = links(fileUris, LocalCloud.FILE, links);
        if (l != null) {
            post(() -> l.onFileShared(accountId, e, links, requestId));
        }
    }

    @Override
    public void shareFolder(List<Uri> folderUris, int requestId) {
        final OnFolderListener l = folderListener;
        final List<Uri> links = new ArrayList<>();
        final CloudHubError e = links(folderUris, LocalCloud.FOLDER, links);
        if (l != null) {
            post(() -> l.onFolderShared(accountId, e, links, requestId));
        }
    }

    /** The link of an item is the file: uri of its path on disk. */
    private CloudHubError links(List<Uri> uris, int type, List<Uri> out) {
        if (uris == null || uris.isEmpty()) {
            return CloudHubError.INVALID_ARGUMENT;
        }
        for (Uri uri : uris) {
            LocalCloud.Item item = LocalCloud.resolve(uri, accountId);
            if (item == null || item.type != type) {
                return CloudHubError.NOT_FOUND;
            }
            out.add(Uri.fromFile(item.file.getAbsoluteFile()));
        }
        return CloudHubError.SUCCESS;
    }

    @Override
    public void requestRefresh(int flags, int requestId) {
        final OnSyncedListener l = syncedListener;
        LocalCloud.Account account = LocalCloud.account(accountId);
        LocalCloud.Snapshot s = account == null ? null : LocalCloud.reread(context, account);
        final CloudHubError e = s == null ? CloudHubError.NOT_FOUND : CloudHubError.SUCCESS;
        final int total = s == null ? 0 : s.files().size() + s.folders().size();
        if (l != null) {
            post(() -> {
                l.onSyncStarted(accountId);
                l.onSyncUpdated(accountId, total, total, 0);
                l.onSyncCompleted(accountId, e);
            });
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private static File freeName(File dir, String name) {
        File f = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + " (" + n + ")" + ext);
        }
        return f;
    }

    private static boolean deleteTree(Path top) {
        try {
            Files.walkFileTree(top, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    if (exc != null) {
                        throw exc;
                    }
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
            return true;
        } catch (IOException e) {
            Log.w(TAG, "delete " + top + ": " + e);
            return false;
        }
    }
}
