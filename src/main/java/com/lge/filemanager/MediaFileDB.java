/*
 * Keeps the device media index (MediaStore) in step with file operations done by the file manager.
 * New files and directories reach the index through a media scanner connection or a direct insert,
 * and removals go in as single or batched deletes keyed by path or by name, relative path and
 * volume. Renames and moves rewrite the stored path, or the name and relative path, of matching
 * rows. A lazily created singleton owns one scanner client and reaches the platform through
 * whichever activity FMSystem reports as running, so it needs a running activity.
 */
package com.lge.filemanager;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.util.ArrayList;

public class MediaFileDB {

    private static final String TAG = MediaFileDB.class.getSimpleName();

    /**
     * Read by none of the methods here; SQL statements are built and run the same way whatever it
     * holds.
     */
    final boolean CHECK_VALIDATE_SQL = false;
    /**
     * Owns the scanner connection and the queue of files waiting for scan results; created once
     * per instance and rebuilt when the context changes.
     */
    private ScannerClient mScannerClient = null;
    private static MediaFileDB mMediaFileDB = null;
    private ContentResolver mContentResolver = null;

    /**
     * Builds the scanner client from the running activity and links it back to this instance, so
     * scan results for directories can call deleteFile here.
     */
    private MediaFileDB() {
        mScannerClient = new ScannerClient(getContext());
        mScannerClient.setMediaFileDB(this);
        mContentResolver = getContext().getContentResolver();
    }

    /**
     * Lazy singleton with no locking, so the first call must happen while a running activity
     * exists for the constructor to use.
     */
    public static MediaFileDB getInstance() {
        if (mMediaFileDB == null) {
            mMediaFileDB = new MediaFileDB();
        }
        return mMediaFileDB;
    }

    /**
     * Only asks the scanner client to connect when it is not connected yet, and reports true
     * whether or not the connection comes up.
     */
    public boolean connect() {
        if(mScannerClient != null){
            mScannerClient.connect();
        }

        return true;
    }

    /**
     * Inserts a bare row for a directory: only the path and a size of zero, with no scan. Returns
     * false only when the full path is null; a failed insert still returns true.
     */
    public boolean addDirectory(FileMetadata fm) {

        if (fm.getFullPath() != null) {
            FMLog.showFileInfo(TAG, "Directory name fm.getName()"
                    + fm.getName());

            FMLog.showFileInfo(TAG, "Directory name getfull path"
                    + fm.getFullPath());
            // For media provider DB
            ContentValues dir_values = new ContentValues();
            dir_values.put("_data", fm.getFullPath());
            dir_values.put("_size", Integer.valueOf(0));
            // The index volume comes from FMUtils.getDBNamefromPath for this path, and the insert
            // goes through the running activity's resolver, not the cached one.
            FMSystem.getRunningActivity().getContentResolver()
            .insert(MediaStore.Files.getContentUri(FMUtils.getDBNamefromPath(fm.getFullPath())),
                        dir_values);

        } else {
            return false;
        }

        return true;
    }


    public boolean addFile(FileMetadata fm) {
        return addFile(fm, getContext());
    }

    /**
     * Hands the file to the scanner; when the caller's context differs from the one the scanner
     * was built on, the connection is rebuilt first. Returns true as soon as the file is queued or
     * sent, before any scan result.
     */
    public boolean addFile(FileMetadata fm, Context context) {
        checkContextChanged(context);
        mScannerClient.scanFile(fm);

        return true;
    }

    public void checkContextChanged(Context context) {
        // Compares by identity, so any new Context object, even one for the same activity,
        // rebuilds the connection.
        if (mScannerClient.getContext() != context) {
            Log.d(TAG, "ScanClient -> Context Changed.");
            mScannerClient.onContextChanged(context);
        }
    }

    /**
     * Deletes rows whose stored path equals the full path on the external volume. For directories
     * a second try adds a trailing slash. An SQLiteException is logged and counts as nothing
     * deleted.
     */
    public boolean deleteFile(FileMetadata fm) {
        String filePath = fm.getFullPath();
        int rows = 0;

        try {
            rows = getContext().getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{filePath});
            // directories may be stored with a trailing slash
            if (rows == 0 && fm.getIsDir()) {
                filePath = filePath + "/";
                rows = getContext().getContentResolver().delete(
                        MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + " = ?", new String[]{filePath});
            }
        } catch (SQLiteException se) {
            Log.e(TAG,se.toString());
        }

        // True when either attempt removed at least one row.
        return rows == 0 ? false : true;
    }

    /**
     * Deletes one row per path, matching on display name, relative path and media volume name
     * rather than the full path, so each path costs its own delete call. Always returns true; an
     * SQLiteException on one path is logged and the loop goes on.
     */
    public boolean deleteFileList(ArrayList<String> fileList) {
        Uri queryUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " + MediaStore.Files.FileColumns.RELATIVE_PATH + "=? AND " + MediaStore.Files.FileColumns.VOLUME_NAME + "=?";

        for (String path : fileList) {
            try {
                StorageManager storageManager = getContext().getSystemService(StorageManager.class);
                StorageVolume sv = storageManager.getStorageVolume(new File(path));
                // The volume is looked up from the storage volume holding the path, which lets
                // paths on different volumes share one query URI.
                String volumeName = sv.getMediaStoreVolumeName();

                String[] selectionArgs = new String[]{
                        new File(path).getName(),
                        FMUtils.relativePath(path),
                        volumeName
                };
                int rows = mContentResolver.delete(queryUri, selection, selectionArgs);
                // No match means the row may be stored with a trailing slash. For example "/x/Dir"
                // becomes "/x/Dir/", and the name and relative path are recomputed from that
                // before a second delete.
                if (rows == 0) {
                    path = path + "/";
                    selectionArgs = new String[] {
                            new File(path).getName(),
                            FMUtils.relativePath(path),
                            volumeName
                    };
                    mContentResolver.delete(queryUri, selection, selectionArgs);
                }
            } catch (SQLiteException se) {
                Log.e(TAG, se.toString());
            }
        }

        return true;
    }

    /**
     * Deletes up to 100 paths in one batch. Larger lists are split into chunks of 100 that each go
     * through this method again, and the call then returns false whatever the chunks achieve.
     */
    public boolean deleteFile(ArrayList<String> fileList) {
        Log.i(TAG, "files to be deleted from db = " + fileList.size());
        if (fileList.size() > 100) {
            splitFileList(fileList, 100);
            return false;
        } else {
            boolean isSuccess = false;
            ContentResolver resolver = getContext().getContentResolver();
            Uri tableUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for (String path : fileList) {
                StorageManager sm = getContext().getSystemService(StorageManager.class);
                StorageVolume sv = sm.getStorageVolume(new File(path));
                String volumeUri = sv.getMediaStoreVolumeName();
                // Same name, relative path and volume selection as deleteFileList, but with no
                // trailing-slash retry.
                String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " + MediaStore.Files.FileColumns.RELATIVE_PATH + "=? AND " + MediaStore.Files.FileColumns.VOLUME_NAME + "=?";
                String[] selectionArgs = new String[]{
                        new File(path).getName(),
                        FMUtils.relativePath(path),
                        volumeUri
                };
                operations.add(ContentProviderOperation.newDelete(tableUri)
                        .withSelection(selection, selectionArgs)
                        .build());
            }

            try {
                ContentProviderResult[] result = resolver.applyBatch(tableUri.getAuthority(), operations);
                // Success only means the provider returned one result per operation; a result for
                // a delete that matched no rows still counts.
                if (result != null && result.length == fileList.size()) {
                    isSuccess = true;
                }
            } catch (SQLiteException se) {
                Log.e(TAG, "SQLiteException in deleting from DB " + se.toString());
            } catch (TransactionTooLargeException e) {
                Log.e(TAG, "TransactionTooLargeException in deleting from DB " + e.toString());
                // A transaction that is too large retries in chunks of 50, but isSuccess stays
                // false for this call.
                splitFileList(fileList, 50);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in deleting from DB " + e.toString());
            } catch (OperationApplicationException e) {
                Log.e(TAG, "OperationApplicationException in deleting from DB " + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "Exception in deleting from DB " + e.toString());
            }

            return isSuccess;
        }
    }

    /**
     * Feeds the list to deleteFile in chunks of numFile, consuming it from the front. With 250
     * paths and 100 per chunk: 250 % 100 is not 0, so numLoop is 3, and the chunks are 100, 100
     * and then 50 once listSize drops below numFile. The caller's list is emptied as a side
     * effect.
     */
    private void splitFileList(ArrayList<String> fileList, int numFile) {
        int numLoop;
        int listSize = fileList.size();

        if (listSize % numFile == 0)
            numLoop = listSize / numFile;
        else
            numLoop = (listSize / numFile) + 1;

        for (int j = 0; j < numLoop; j++) {

            // Shrinks the last chunk so subList does not run past the end of the list.
            if(listSize<numFile)
                numFile = listSize;

            ArrayList<String> cutlist = new ArrayList<String>(fileList.subList(0, numFile));
            deleteFile(cutlist);
            // removeAll drops every entry equal to one in the chunk, so the next chunk starts at
            // index 0 again.
            fileList.removeAll(cutlist);
            listSize = fileList.size();
        }

    }


    /**
     * Rewrites the stored path of one file row from its previous path to its current path. It
     * refuses directories and entries with no previous path. Returns false when no row had the old
     * path.
     */
    public boolean updateFile(FileMetadata fm) {
        if (fm.getPrevFullPath().length() == 0) {
            return false;
        }

        if (fm.getIsDir()) {
            return false;
        }

        String sourceFile = fm.getFullPath();
        String targetFile = fm.getPrevFullPath();
        ContentValues args = new ContentValues();

        // The column is set to the current path, and the WHERE clause matches the previous path,
        // which the code names targetFile.
        args.put(MediaStore.Files.FileColumns.DATA, sourceFile);
        // The volume URI is taken from the previous path, because that is where the row being
        // updated still lives.
        int rt = getContext().getContentResolver().update(
                MediaStore.Files.getContentUri(FMUtils.getDBNamefromPath(fm.getPrevFullPath())), args,
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { targetFile });

        if (rt == 0) {
            return false;
        }

        FMLog.showFileInfo(TAG, "Success update file : " + targetFile + " -> " + sourceFile);

        return true;
    }

    /**
     * Renames or moves one directory row. It finds the row by its old name and old relative path,
     * then sets the title, display name and relative path from the new path. Any query or update
     * exception, or no matching row, gives false.
     */
    public boolean updateDirectory(FileMetadata fm) {
        if (fm.getPrevFullPath().length() == 0) {
            return false;
        }

        if (!fm.getIsDir()) {
            return false;
        }

        String targetPath = fm.getFullPath();
        String sourcePath = fm.getPrevFullPath();

        File sourceFolder = new File(sourcePath);

        File targetFolder = new File(targetPath);

        String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " + MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = new String[]{
                sourceFolder.getName(),
                FMUtils.relativePath(sourcePath)
        };

        StorageManager sm = getContext().getSystemService(StorageManager.class);
        // The volume used for the query comes from the new location, while the selection uses the
        // old name and relative path.
        StorageVolume sv =  sm.getStorageVolume(targetFolder);
        String volumeUri = sv.getMediaStoreVolumeName();
        Uri filesURL = MediaStore.Files.getContentUri(volumeUri);
        String projection[] = {MediaStore.MediaColumns._ID};
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(filesURL, projection, selection, selectionArgs, null);
        } catch (SQLiteFullException se) {
            Log.e(TAG, "couldn't update DB because of SQLiteFullException");
            return false;
        } catch (Exception e) {
            return false;
        }

        int rt = 0;
        try {
            // Only the first matching row is updated when several share the old name and relative
            // path.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long dbId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri updateUri = ContentUris.withAppendedId(filesURL, dbId);
                ContentValues args = new ContentValues();
                String fileName = UtilApi.getFullFileName(targetPath);
                args.put(MediaStore.MediaColumns.TITLE, fileName);
                args.put(MediaStore.MediaColumns.RELATIVE_PATH, FMUtils.relativePath(targetFolder.getPath()));
                args.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // Updated by its _ID URI, so the selection and arguments are null here.
                rt = resolver.update(updateUri, args, null, null);
            }
        } catch (SQLiteFullException se) {
            Log.e(TAG, "couldn't update DB because of SQLiteFullException");
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (rt == 0) {
            return false;
        }
        FMLog.showFileInfo(TAG, "Success update directory : " + sourcePath + " -> " + targetPath);
        return true;
    }


    /**
     * Moves the index for a whole tree whose files already sit at the new location on disk. It
     * lists that tree, gives every entry its old path, then updates each directory or file row.
     * The return is true once the previous-path and directory checks pass, whatever each update
     * returns.
     */
    public boolean updateDirectoryWithChildren(FileMetadata fm) {
        if (fm.getPrevFullPath().length() == 0) {
            return false;
        }

        if (!fm.getIsDir()) {
            return false;
        }

        String target = fm.getFullPath();
        String source = fm.getPrevFullPath();

        ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();
        // Walks the new location, so it must run after the move on disk; the directory itself is
        // the first entry in the list.
        getProfileFolder(fileList, fm.getFullPath());

        // Old paths come from swapping the new root for the old one. With target "/s/B" and source
        // "/s/A", "/s/B/x.jpg" gets the previous path "/s/A/x.jpg".
        setPrevFullPath(fileList, target, source);
        for (FileMetadata child : fileList) {
            if (child.getIsDir()) {
                updateDirectory(child);
            } else {
                updateFile(child);
            }
        }

        fileList.clear();

        return true;
    }

    /**
     * Adds the folder, then its contents depth-first, each subfolder before its own children. A
     * plain file as input adds just that one entry. The return value is always 0.
     */
    private int getProfileFolder(ArrayList<FileMetadata> fileList,
            String folder) {
        File dir = new File(folder);

        FileMetadata target = new FileMetadata();
        target.setFullpath(dir.getAbsolutePath());
        target.setIsDir(dir.isDirectory());

        fileList.add(target);
        if (!dir.isDirectory()) {
            return 0;
        }

        File[] listFiles = dir.listFiles();
        // listFiles gives null when the folder can't be read, so the walk keeps the folder itself
        // and skips its children.
        if (listFiles == null) {
            FMLog.showFileInfo(TAG, "getProfileFolder : Can't access child files : " + folder);
            return 0;
        }

        for (File child : listFiles) {
            if (child.isDirectory()) {
                getProfileFolder(fileList, child.getAbsolutePath());
            } else {
                FileMetadata data = new FileMetadata();
                data.setFullpath(child.getAbsolutePath());
                data.setIsDir(false);
                fileList.add(data);
            }
        }
        return 0;
    }

    private boolean setPrevFullPath(ArrayList<FileMetadata> fileList,
            String fullPath, String prevFullPath) {
        for (FileMetadata data : fileList) {
            // String.replace swaps every occurrence of the new root, not just the leading one.
            String prevPath = data.getFullPath().replace(fullPath,
                    prevFullPath);
            data.setPrevFullpath(prevPath);
            FMLog.showFileInfo(TAG, "Try update path : " + data.getPrevFullPath() + " -> " + data.getFullPath());
        }
        return true;
    }

    /**
     * Bridges scan requests and the asynchronous scanner callbacks. Files are kept in
     * mScanFileList until their scan completes, and all access to that list is guarded by mLock.
     * The connection is dropped once the list empties.
     */
    private final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection mScannerConnection = null;
        /**
         * Holds both files already sent for scanning (isScanned true) and files waiting for a
         * connection (isScanned false).
         */
        ArrayList<FileMetadata> mScanFileList = new ArrayList<FileMetadata>();
        boolean mConnected = false;
        Object mLock = new Object();
        /**
         * Set after construction by setMediaFileDB; onScanCompleted calls deleteFile on it for
         * directories.
         */
        MediaFileDB mMediaFileDB = null;

        private Context mContext = null;

        public ScannerClient(Context context) {
            mContext = context;
            mScannerConnection = new MediaScannerConnection(context, this);
            mConnected = false;
            mMediaFileDB = null;
        }

        public void setMediaFileDB(MediaFileDB db) {
            mMediaFileDB = db;
        }

        public Context getContext() {
            return mContext;
        }

        /**
         * Drops the old connection and makes a new one bound to the new context without connecting
         * it; the next scanFile connects.
         */
        public void onContextChanged(Context context) {
            if (mScannerConnection != null) {
                mScannerConnection.disconnect();
                mScannerConnection = null;
                mConnected = false;
            }
            mContext = context;
            mScannerConnection = new MediaScannerConnection(context, this);
        }

        @Override
        public void onMediaScannerConnected() {
            synchronized (mLock) {
                mConnected = true;
                if (!mScanFileList.isEmpty()) {
                    for (FileMetadata fm : mScanFileList) {
                        if (!fm.getIsScanned()) {
                            fm.setIsScanned(true);
                            _scanFile(fm);
                        }
                    }
                }
            }
        }

        public void connect() {
            if(!mScannerConnection.isConnected())
                mScannerConnection.connect();
        }

        /**
         * When connected, the file is scanned at once and still kept in the list so
         * onScanCompleted can find it. Otherwise it is queued unscanned and a connection is
         * started, and onMediaScannerConnected then sends it.
         */
        public void scanFile(FileMetadata fm) {
            synchronized (mLock) {
                if (mConnected) {
                    fm.setIsScanned(true);
                    _scanFile(fm);
                    mScanFileList.add(fm);
                } else {
                    // queued until onMediaScannerConnected
                    fm.setIsScanned(false);
                    mScanFileList.add(fm);
                    mScannerConnection.connect();
                }
            }
        }

        /**
         * Removes the first scanned entry whose full path equals the reported path. For
         * directories that path already carries the trailing slash added by _scanFile. Directory
         * entries also have their index row deleted by path once scanned.
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {

            synchronized (mLock) {
                for(FileMetadata fm:mScanFileList) {
                    if (fm.getIsScanned() == true) {
                        if (fm.getFullPath().compareTo(path) == 0) {
                            FMLog.showFileInfo(TAG, "onScanCompleted : " + path);
                            if(fm.getIsDir()){
                                mMediaFileDB.deleteFile(fm);
                            }
                            mScanFileList.remove(fm);
                            break;
                        }
                    }

                }
            }

            // When the last pending file completes, the connection is closed, and the next
            // scanFile reconnects.
            if(mScanFileList.size() == 0){
                Log.i(TAG,"All files are ScanCompleted");
                mScannerConnection.disconnect();
                mConnected = false;
            }
        }

        /**
         * Directories are scanned with a trailing slash, and the metadata's full path is changed
         * for good, which is what onScanCompleted and deleteFile later match against.
         */
        private void _scanFile(FileMetadata fm) {
            String filePath = fm.getFullPath();
            if(fm.getIsDir()){
                fm.setFullpath(filePath + "/");
            }
            try {
                mScannerConnection.scanFile(fm.getFullPath(), null);
            }catch (Exception e){
                Log.i(TAG,"FileManager : " + e.toString() + " exception in _scanFile");
                // A failed scan marks the client disconnected, so the next scanFile queues and
                // reconnects, while this entry stays in the list as scanned.
                mConnected = false;
                return;
            }
        }
    }

    /**
     * Every platform call in this class goes through the activity FMSystem reports as running, so
     * the context can change between calls.
     */
    private Context getContext() {
        return FMSystem.getRunningActivity();
    }


    /**
     * Updates the index row found by newPath's name and relative path. It sets the display name to
     * newName and the relative path to oldPath's relative path, on the volume holding oldPath.
     * True only when a row was updated; any exception, including an SQLiteFullException, gives
     * false.
     */
    public static boolean updateMediaProvider(Context context, File oldPath, File newPath, String newName) {
        String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " + MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = new String[]{
                newPath.getName(),
                FMUtils.relativePath(newPath.getPath()),
        };
        String projection[] = {MediaStore.MediaColumns._ID};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            StorageManager sm = context.getSystemService(StorageManager.class);
            StorageVolume sv =  sm.getStorageVolume(oldPath);
            String volumeUri = sv.getMediaStoreVolumeName();
            Uri filesURL = MediaStore.Files.getContentUri(volumeUri);
            cursor = resolver.query(filesURL, projection, selection, selectionArgs, null);
            int rt = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long dbId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri updateUri = ContentUris.withAppendedId(filesURL, dbId);
                ContentValues args = new ContentValues();
                // The title drops the extension, so "photo.jpg" becomes "photo".
                args.put(MediaStore.MediaColumns.TITLE, UtilApi.getFileName(newName));
                args.put(MediaStore.MediaColumns.RELATIVE_PATH, FMUtils.relativePath(oldPath.getPath()));
                args.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
                rt = resolver.update(updateUri, args, null, null);
            }
            return rt > 0;
        } catch (SQLiteFullException se) {
            Log.e(TAG, "couldn't update DB because of SQLiteFullException");
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
