/*
 * Provides one shared access point for file data: the first getDataCenter() call builds and
 * connects an ExternalStorage for folder listing and removal, plus a TurboExternalStorage for
 * whole-tree and filtered searches. Folder calls forward to the local storage; when it is absent
 * they log and return -1, or "" for the root path. Zip archives are read directly, either to sum
 * entry sizes for a selection or to build a folder-to-children map for browsing. Removals are
 * handed to a FileOperator from MultiFileOperator, whose shared locked-folders table is also
 * checked by rename and by isSrcAndDestFoldersAreLockedOrReadOnly. rename and makeDir record their
 * results in MediaFileDB.
 */
package com.lge.filemanager.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.lazylist.ImageLoader;
import com.lge.filemanager.multiwork.FileOperator;
import com.lge.filemanager.multiwork.MultiFileOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class DataCenter {

    private static final String TAG = DataCenter.class.getSimpleName();

    //Attributes about DataCenter singleton.
    private static DataCenter mDataCenter = null;
    /**
     * Every folder-listing and folder-removal call forwards to this storage; if it were null,
     * those calls would log and return -1, and getRootPath would return an empty string.
     */
    private StorageServiceBase mLocalStorage = null;
    /**
     * Assigned as a side effect of newLocalStorage, then used without a null check by getAllFiles
     * and getFilterSearchFiles.
     */
    private TurboExternalStorage mTurbo = null;
    protected MultiFileOperator mMultiFileOperator = null;

    /**
     * Passing 0 is what creates and connects both storages; this is the only call to
     * newLocalStorage in the class.
     */
    private DataCenter() {
        mLocalStorage = newLocalStorage(0);
        mMultiFileOperator = MultiFileOperator.getInstance();
    }

    public MultiFileOperator getMultiFileOperator() {
        return mMultiFileOperator;
    }

    /* *
     *
     *  returns the singleton instance, creating it on first use
     *
     *  @return DataCenter
     *
     * */
    public static DataCenter getDataCenter() {
        // Created lazily on the first call; later calls return the same instance with its already
        // connected storages.
        if (mDataCenter == null) {
            mDataCenter = new DataCenter();
        }
        return mDataCenter;
    }

    /**
     * Any value other than 0 returns null and leaves mTurbo unset; for 0, the turbo storage is
     * connected before the local one.
     */
    private StorageServiceBase newLocalStorage(int defaultPath) {
        StorageServiceBase local = null;

        if (defaultPath == 0) {
            local = new ExternalStorage();
            mTurbo = new TurboExternalStorage();
            mTurbo.connect();
        }

        if (local == null) {
            return null;
        }

        local.connect();
        return local;
    }

    public String getRootPath() {
        StorageServiceBase storage = getStorage();
        if (storage == null) {
            Log.w(TAG, "no storage");
            return "";
        }
        return storage.getRootPath();
    }

    /* *
     *
     *  get files under current folder
     *
     *  @param Context
     *  @param filelistToBeAdded: receives the file list in the folder
     *  @param path: current folder
     *  @return result of the storage, -1 if there is no storage
     *
     * */
    public int getFolderFiles(Context context, ArrayList<FileMetadata> filelistToBeAdded, String path, int sortType, int sortOrder, boolean showHiddenFiles, int mode, boolean useMediaSearch) {
        StorageServiceBase storage = getStorage();
        if (storage == null) {
            Log.w(TAG, "no storage");
            return -1;
        }
        return storage.getFolderFiles(context, filelistToBeAdded, path, sortType, sortOrder, showHiddenFiles, mode, useMediaSearch);
    }

    /**
     * Goes to the turbo storage rather than getStorage(), so the null-storage fallback used by the
     * other calls does not apply.
     */
    public int getAllFiles(Context context, ArrayList<FileMetadata> filelistToBeAdded, String path, int mode) {
        return mTurbo.getAllFiles(context, filelistToBeAdded, path, mode);
    }

    public int getFilterSearchFiles(Context context, ArrayList<FileMetadata> matchFiles, String path, int mode, boolean[] filters) {
        return mTurbo.getFilterSearchFiles(context, matchFiles, path, mode, filters);
    }

    public StorageServiceBase getStorage() {
        return mLocalStorage;
    }

    /**
     * @param folderToBeRemoved folders to remove
     * @param src               source path
     * @return result of the storage, -1 if there is no storage
     */
    public int removeFolders(ArrayList<FileMetadata> folderToBeRemoved, String src) {
        StorageServiceBase storage = getStorage();
        if (storage == null) {
            Log.w(TAG, "no storage");
            return -1;
        }
        return storage.removeFolders(folderToBeRemoved, src);
    }

    public int getFolders(ArrayList<FileMetadata> folderlistToBeAdded, int opMode, String path, int sortType, boolean showHiddenFiles, int mode) {
        StorageServiceBase storage = getStorage();
        if (storage == null) {
            Log.w(TAG, "no storage");
            return -1;
        }
        return storage.getFolders(folderlistToBeAdded, opMode, path, sortType, showHiddenFiles, mode);
    }

    /**
     * With files null, this sums every entry size in the archive. Otherwise it counts only entries
     * whose validated name is, or lies under, a selected item's archive-relative path. For example, full
     * path "/docs" and name "a.txt" give "docs/a.txt", while full path "/" and name "a" give "a".
     */
    public long getTotalSpaceOnDisk(File selectedFile, String src, String encoding, ArrayList<FileMetadata> files) {
        FileInputStream inStream = null;
        long totalSize = 0L;

        try {
            inStream = new FileInputStream(src);
            // Reads the archive sequentially from its local headers, decoding names with the given
            // encoding and honouring Unicode extra fields; a size not recorded in a header may
            // read as -1.
            final ZipArchiveInputStream in = new ZipArchiveInputStream(inStream, encoding, true);
            ZipEntry entry;

            while ((entry = in.getNextZipEntry()) != null) {
                if (files == null) {
                    // An entry of unknown size reports -1; the scan stops there and the sum is
                    // marked negative.
                    if (entry.getSize() < 0) {
                        totalSize = -1L;
                        break;
                    }
                    totalSize += entry.getSize();
                } else {
                    String path = entry.getName();
                    String str_path;
                    // An entry whose name fails DataCenterUtil's validation is skipped and adds
                    // nothing.
                    if ((str_path = DataCenterUtil.getDataCenterUtil().validateZipEntryName(path)) != null) {
                        for (FileMetadata file : files) {
                            String filePath = file.getFullPath();
                            if (file.getFullPath().equals("/")) {
                                filePath = file.getName();
                            } else {
                                filePath = filePath.substring(1) + "/" + file.getName();
                            }

                            // The "/" suffix keeps a selected "docs" from matching "docs2/a.txt",
                            // while "docs" itself and "docs/a.txt" still match.
                            if (str_path.equals(filePath) || str_path.startsWith(filePath + "/")) {
                                // The break counts each entry once, even if several selected items
                                // match it; an unknown size turns the sum into -1.
                                totalSize = entry.getSize() < 0 ? -1L : totalSize + entry.getSize();
                                break;
                            }
                        }
                        // A -1 sum ends the scan, as in the unfiltered branch.
                        if (totalSize < 0) {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
            // unknown entry sizes make the sum negative; fall back to the archive size
            if (totalSize < 0) {
                // The fallback is the compressed length of the whole archive, even when only some
                // items were selected.
                totalSize = selectedFile.length();
            }
            in.close();
        } catch (Exception ex) {
            Log.e(TAG, "Exception" + ex.toString());
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception" + ex.toString());
            }
        }
        return totalSize;
    }

    public String getTempFileName(String baseDirectoryPath, String desiredFileName) {
        DataCenterUtil dataUtil = DataCenterUtil.getDataCenterUtil();
        return dataUtil.getTempFileName(baseDirectoryPath, desiredFileName);
    }

    /**
     * Builds a map from each folder path inside the archive, written with a leading "/" and no
     * trailing one, to the entries directly inside it; "/" is always present.
     */
    public Map<String, List<FileMetadata>> getZipPreviewFiles(String src, String charsetName) {
        Map<String, List<FileMetadata>> zipFiles = null;
        ZipFile zipFile = null;

        try {
            zipFiles = new HashMap<String, List<FileMetadata>>();
            List<FileMetadata> rootFiles = new ArrayList<FileMetadata>();
            zipFiles.put("/", rootFiles);

            // ZipFile reads the central directory and decodes entry names with charsetName.
            zipFile = new ZipFile(src, charsetName);

            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

            while (entries.hasMoreElements()) {
                ZipArchiveEntry zipEntry = entries.nextElement();

                // After UtilApi's conversion, backslashes become "/", a leading "./" loses its
                // dot, and a leading "/" is added.
                String full_path = UtilApi.convertZipFileNameToValid(zipEntry.getName());
                full_path = full_path.replace('\\', '/');
                if (full_path.length() > 2) {
                    if (full_path.substring(0, 2).equals("./")) {
                        full_path = full_path.substring(1);
                    }
                }

                if (full_path.charAt(0) != '/') {
                    full_path = "/" + full_path;
                }

                int idxTemp = full_path.lastIndexOf("/");
                if (idxTemp < 0) {
                    continue;
                }

                // Splits into parent folder and name: "/docs/a.txt" gives "/docs" and "a.txt",
                // "/a.txt" gives "/" and "a.txt", and a directory entry "/docs/" gives "/docs" and
                // an empty name.
                String fullPath = full_path.substring(0, (idxTemp == 0) ? 1 : idxTemp);
                String fileName = full_path.substring(idxTemp + 1);

                FileMetadata cachedFile = new FileMetadata();
                cachedFile.setName(fileName);
                cachedFile.setDate(zipEntry.getTime());
                cachedFile.setSize(zipEntry.getSize());
                cachedFile.setIsDir(zipEntry.isDirectory());
                cachedFile.setFullpath(fullPath);

                List<FileMetadata> directoryFiles = zipFiles.get(cachedFile.getFullPath());
                // When the parent has no list yet, each missing ancestor is added as a directory
                // entry to its own parent's list. For parent "/a/b" with only "/" present, "a"
                // goes under "/" and "b" under "/a"; "/a/b" itself still has no list, so one is
                // made below.
                if (directoryFiles == null) {
                    String pathTemp = fullPath + "/";
                    String prevPathTemp = "/";
                    // walk every parent folder, starting after the leading '/'
                    idxTemp = 1;
                    while (idxTemp > 0) {
                        idxTemp = pathTemp.indexOf("/", idxTemp + 1);
                        if (idxTemp < 0) {
                            break;
                        }

                        String fopathTemp = pathTemp.substring(0, idxTemp);

                        List<FileMetadata> opTempFiles = zipFiles.get(fopathTemp);
                        if (opTempFiles == null) {
                            opTempFiles = new ArrayList<FileMetadata>();

                            FileMetadata opTemp = new FileMetadata();
                            // Children of the root drop only the leading "/"; deeper ones also
                            // skip the parent path and its separator, so "/a/b" under "/a" is
                            // named "b".
                            if (prevPathTemp.length() == 1) { // root path
                                opTemp.setName(fopathTemp.substring(prevPathTemp.length()));
                            } else {
                                opTemp.setName(fopathTemp.substring(prevPathTemp.length() + 1));
                            }
                            opTemp.setSize(0L);
                            // A synthesized folder has size 0 and takes the date of the entry that
                            // first revealed it.
                            opTemp.setDate(cachedFile.getDate());
                            opTemp.setIsDir(true);
                            opTemp.setFullpath(prevPathTemp);

                            List<FileMetadata> fileCasheTemp = zipFiles.get(prevPathTemp);
                            if (fileCasheTemp == null) {
                                fileCasheTemp = new ArrayList<FileMetadata>();
                            }

                            fileCasheTemp.add(opTemp);
                            zipFiles.put(prevPathTemp, fileCasheTemp);
                        }

                        prevPathTemp = fopathTemp;
                    }

                    directoryFiles = zipFiles.get(cachedFile.getFullPath());
                    if (directoryFiles == null) {
                        directoryFiles = new ArrayList<FileMetadata>();
                    }
                }

                // Empty names come from directory entries. They are not listed, but the put below
                // still registers their folder's key, so an empty folder is known.
                if (cachedFile.getName().length() != 0 && !cachedFile.getName().isEmpty()) {
                    directoryFiles.add(cachedFile);
                }
                zipFiles.put(cachedFile.getFullPath(), directoryFiles);
            }

        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return zipFiles;
    }

    public void remove(Context context, ArrayList<FileMetadata> files, Handler resultHandler) {
        Log.d(TAG, "remove START");
        // Without a context or handler nothing happens; the context is later cast to Activity, so
        // it must be one.
        if (context == null || resultHandler == null) {
            return;
        }
        // With no source or destination folder, only the selected items go through
        // MultiFileOperator's lock check; if that reports a lock, a toast is shown and nothing is
        // removed.
        if (isSrcAndDestFoldersAreLockedOrReadOnly(context, (files), null, null)) {
            return;
        }

        FileOperator fo = (FileOperator) getMultiFileOperator().generateFileOperator(40, 1, (Activity) context, resultHandler);
        if (fo == null) {
            return;
        }
        // Locks are recorded under this operator's ID before doRemove and start, so a lock check
        // made while the removal runs sees the items as busy.
        MultiFileOperator.getInstance().setLockedFolders(fo.getFileOperatorID(), (files), null);
        fo.doRemove(files, false);
        fo.start();
    }

    public boolean rename(Context context, String from, String to) {

        Log.i(TAG, "rename");

        boolean ret = true;
        // A source path present as a key in the locked-folders map is refused with false before
        // any name handling.
        if (!MultiFileOperator.getInstance().getLockedFolders().isEmpty()
                && MultiFileOperator.getInstance().getLockedFolders().containsKey(from)) {
            Log.i(TAG, "renaming folder is already in use");
            return false;
        }

        // Only the last path segment is validated; if UtilApi rejects it, the converted name
        // replaces it and the directory part of to is kept.
        String file_name = to.substring(to.lastIndexOf('/') + 1);
        if (!UtilApi.isFileNameValid(file_name)) {
            Log.i(TAG, "rename FileName is invalid");

            file_name = UtilApi.convertFileNameToValid(file_name);
            to = to.substring(0, to.lastIndexOf('/') + 1) + file_name;
        }

        File from_f = new File(from);
        File to_f = new File(to);

        // Checked on the source before anything changes; a missing source also reads as not a
        // directory and takes the file branch.
        boolean isDir = from_f.isDirectory();
        if (!isDir) {
            ImageLoader.getImageLoader(context).removeBitmapCacheEntry(from);
        }

        FileMetadata srcMetadata = new FileMetadata();
        srcMetadata.setFullpath(to);
        srcMetadata.setPrevFullpath(from);
        srcMetadata.setIsDir(isDir);

        // The returned boolean comes only from MediaFileDB, via updateMediaProvider for files and
        // updateDirectory for folders; this method itself calls no File.renameTo.
        FileMetadata desFile;
        if (!isDir) {
            desFile = srcMetadata;
            desFile.setFullpath(from);
            desFile.setFullpath(to);

            ret = MediaFileDB.getInstance().updateMediaProvider(context, to_f, from_f, to_f.getName());
        } else {
            ret = MediaFileDB.getInstance().updateDirectory(srcMetadata);
        }

        if (ret) {
            Log.i(TAG, "rename is success");
        } else {
            FMLog.showFileInfo(TAG, "rename Cannot rename file : " + from + " > " + to);
        }
        return ret;
    }

    public void removeFile(String path) {
        File f = new File(path);
        // Acts only on directories, so a plain-file path is left in place. Children go first
        // because File.delete cannot remove a non-empty directory; failures are ignored, so a
        // folder with an undeletable child remains.
        if (f.isDirectory()) {
            String[] ch = f.list();
            // list() returns null on an I/O error; the children are then skipped and only the
            // folder delete is attempted.
            if (ch != null) {
                for (String ch0 : ch) {
                    File file_ch = new File(f.getAbsolutePath() + "/" + ch0);
                    if (file_ch.isDirectory()) {
                        removeFile(file_ch.getPath());
                    } else {
                        file_ch.delete();
                    }
                }
            }
            f.delete();
        }
    }

    public boolean makeDir(String path) {
        File f = new File(path);
        boolean ret = true;
        // mkdir creates a single level, so it fails when the parent is missing or the path already
        // exists; only a success is added to MediaFileDB.
        ret = f.mkdir();
        if (ret) {
            FileMetadata cachedFile = new FileMetadata();
            cachedFile.setFullpath(f.getAbsolutePath());
            cachedFile.setIsDir(f.isDirectory());
            MediaFileDB.getInstance().addDirectory(cachedFile);
        } else {
            FMLog.showFileInfo(TAG, "Cannot create folder : " + path);
        }
        return ret;
    }

    /**
     * Returns true when the operation must be abandoned, after showing a toast if a context is
     * given.
     */
    protected boolean isSrcAndDestFoldersAreLockedOrReadOnly(Context context, ArrayList<FileMetadata> currentFileList,
            String sourceFolder, String destinationFolder) {
        // The lock check runs unless both the item list and the source folder are null.
        if (((currentFileList == null) && (sourceFolder == null)) == false) {
            if (MultiFileOperator.getInstance().isTheseFoldersLocked((currentFileList), sourceFolder)) {
                if (context != null) {
                    Toast.makeText(context, R.string.sp_Used_by_other_operation_NORMAL, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        // canWrite is also false for a folder that does not exist, so a missing destination is
        // reported as read-only.
        if ((destinationFolder != null) && !(new File(destinationFolder)).canWrite()) {
            if (context != null) {
                Toast.makeText(context, R.string.read_only_folder, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }
}
