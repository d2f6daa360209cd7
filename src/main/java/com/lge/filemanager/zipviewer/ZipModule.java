/*
 * Drives archive extraction for the viewer. It sorts a file name into ZIP or RAR, picks a charset
 * for entry names and builds a free folder name for a full extraction. It then extracts either the
 * whole archive or a single entry into a preview folder beside the archive. openFileOnZip and
 * extractZipFile both store their request in the shared fields and then call startExtraction,
 * which reads those fields at once, so the fields hold only the latest request. setSelectedFileExt
 * must run before getCharSet, because the RAR flag it sets decides whether a locale charset is
 * looked up.
 */
package com.lge.filemanager.zipviewer;

import android.app.Activity;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs ZipCompressor extraction on new threads. Each worker uses a copy of its own request's
 * arguments, taken from the fields when the thread is created.
 */
public class ZipModule {
    private String TAG = ZipModule.class.getSimpleName();

    private static final String LOWER_ZIP = ".zip";
    private static final String UPPER_ZIP = ".ZIP";
    private static final String LOWER_RAR = ".rar";
    private static final String UPPER_RAR = ".RAR";

    private Activity mViewerActivity = null;
    private ZipCompressor mCompressor = null;
    private boolean mIsRar = false;
    private String mFileExt = null;
    private String mZipFilePath = null;
    private String mFolderPath = null;
    private String mCharSet = null;
    private ZipCompressor.ZipListener mListener = null;
    private ArrayList<FileMetadata> mSelectedFiles = null;

    public ZipModule(Activity viwerActivity) {
        mViewerActivity = viwerActivity;
        mCompressor = new ZipCompressor(viwerActivity);
    }

    public Activity getActivity() {
        return mViewerActivity;
    }

    /**
     * Matching is case-sensitive on the two listed spellings, so a name like "a.Zip", or one with
     * no known suffix, falls to the ZIP default; the stored extension is always the lowercase
     * form.
     */
    public void setSelectedFileExt(String filename) {
        if (filename.endsWith(LOWER_ZIP) || filename.endsWith(UPPER_ZIP)) {
            setFileExt(LOWER_ZIP);
            setRarFile(false);
        } else if (filename.endsWith(LOWER_RAR)
                || filename.endsWith(UPPER_RAR)) {
            setFileExt(LOWER_RAR);
            setRarFile(true);
        } else {
            setFileExt(LOWER_ZIP);
            setRarFile(false);
        }
    }

    public boolean isRarFile() {
        return mIsRar;
    }

    public void setRarFile(boolean isRar) {
        mIsRar = isRar;
    }

    public void setFileExt(String fileExt) {
        mFileExt = fileExt;
    }

    /**
     * Builds the target as the parent of dstPath plus the name UtilApi.getFileName gives for
     * fullPath, and adds "(n)" when that path exists. Example: parent "/sdcard/Download" and name
     * "docs" give "/sdcard/Download/docs"; if that exists, it tries "docs(1)", then "docs(2)" and
     * so on, returning the first path that does not exist.
     */
    public String makeUnzipFolderPath(String dstPath, String fullPath) {
        String path = null;
        String folderName;

        path = UtilApi.getParentDir(dstPath);
        folderName = UtilApi.getFileName(fullPath);

        // A root parent already ends in a slash, so no separator is added there.
        if (!path.equals("/")) {
            path = path + "/" + folderName;
        } else {
            path = path + folderName;
        }

        if (!FMUtils.isExistFile(path)) {
            return path;
        } else {
            int count = 1;
            while (true) {
                String tPath;
                // Both branches give the same suffix, because path already carries its separator.
                if (!dstPath.equals("/")) {
                    tPath = path + "(" + count + ")";
                }else {
                    tPath = path + "(" + count + ")";
                }

                if (!FMUtils.isExistFile(tPath)) {
                    path = tPath;
                    break;
                }
                count++;
            }
        }

        return path;
    }

    /**
     * Returns the path the entry is expected to have under the preview folder, or null when that
     * folder cannot be created. The path is returned as soon as the worker thread starts, so the
     * file may not exist yet when this returns.
     */
    public String openFileOnZip(String zipFileName, FileMetadata selectedFile,
            String charSet, ZipCompressor.ZipListener listener) {
        String pPath = UtilApi.getParentDir(zipFileName);
        File folder;
        String filePath = null;
        String folderPath;

        // The preview folder is "<parent>/preview", or "/preview" when the archive sits at the
        // root.
        if (pPath.equals("/")) {
            folderPath = pPath + "preview";
        } else {
            folderPath = pPath + "/" + "preview";
        }

        folder = new File(folderPath);

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                FMLog.showFileInfo(TAG, "Cannot create folder : " + folder);

                UtilApi.toastMsg(getActivity(), getActivity().getString(R.string.sp_Extract_fail_NORMAL));

                return filePath;
            }
        }

        // The compressor receives a one-element selection holding just this entry, unlike the null
        // that extractZipFile passes.
        mSelectedFiles = new ArrayList<FileMetadata>();
        mSelectedFiles.clear();
        mSelectedFiles.add(selectedFile);

        mZipFilePath = zipFileName;
        mFolderPath = folderPath;
        mCharSet = charSet;
        mListener = listener;

        // Example: folder "/sdcard/Download/preview", entry full path "/docs" and name "a.txt"
        // give "/sdcard/Download/preview/docs/a.txt".
        filePath = folderPath + selectedFile.getFullPath() + "/"
                + selectedFile.getName();

        startExtraction();

        return filePath;
    }

    public void extractZipFile(String zipFileName, String folderPath,
            String charSet, ZipCompressor.ZipListener listener) {
        // The selection is set to null so that an entry left over from an earlier openFileOnZip
        // call is not passed on.
        mSelectedFiles = null;

        mZipFilePath = zipFileName;
        mFolderPath = folderPath;
        mCharSet = charSet;
        mListener = listener;

        startExtraction();
    }

    /** Starts a thread on a copy of the request's arguments, taken from the fields now. */
    private void startExtraction() {
        final String tZipFilePath = mZipFilePath;
        final String tFolderPath = mFolderPath;
        final String tCharSet = mCharSet;
        final ArrayList<FileMetadata> tSelectedFiles = mSelectedFiles;
        final ZipCompressor.ZipListener tListener = mListener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every worker calls the one mCompressor built in the constructor, so overlapping
                // requests share it.
                mCompressor.extractZipFile(tZipFilePath, tFolderPath,
                        tCharSet, tSelectedFiles, tListener);
            }
        });
        // The thread is neither kept nor joined; the method returns at once.
        thread.start();
    }

    /**
     * The locale-based lookup is used only for non-RAR archives, which relies on
     * setSelectedFileExt having set the flag. RAR files and a null lookup result both give
     * "UTF-8".
     */
    public String getCharSet(String filePath) {
        String charSet = null;

        if (!isRarFile()) {
            int localIdx = UtilApi.getLocaleType(mViewerActivity
                    .getResources().getConfiguration().locale);
            charSet = CommonUtilApi.getANSICharSet(localIdx, filePath);
        }

        if (charSet == null) {
            charSet = "UTF-8";
        }

        return charSet;
    }
}
