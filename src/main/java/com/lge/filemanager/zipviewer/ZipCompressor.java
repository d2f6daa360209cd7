/*
 * Extracts a zip archive into an output directory through a ZipListener, either every entry or
 * only the entries that match a list of selected files. Entries are streamed one at a time through
 * Commons Compress. An entry is skipped if its name is unusable, it is not selected, it is too
 * large for the target storage, or it resolves outside the output directory. Bytes pass through a
 * small read buffer into a larger write buffer, and progress is counted in 64 KiB steps across the
 * whole run. The listener gets onStart first, then progress updates, and ends with onError plus
 * onFinish(null, false) or with onFinish(null, true).
 */
package com.lge.filemanager.zipviewer;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.data.DataCenterCoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class ZipCompressor {

    /**
     * Log tag for every message written by this class.
     */
    private String mTAG = ZipCompressor.class.getSimpleName();
    /**
     * Used for error strings, storage queries, the media database and the media scan; some steps
     * check it for null and others do not.
     */
    private Context mContext = null;

    public ZipCompressor(Context context) {
        mContext = context;
    }

    /**
     * Every return path gives null, so callers learn the outcome only from the listener's onError
     * and onFinish calls.
     */
    public Map<String, List<FileMetadata>> extractZipFile(String inputFilePath,
            String outputFilePath, String charsetName, ArrayList<FileMetadata> filesList,
            ZipListener zipListener) {
        Log.i(mTAG, "extractZipFile");
        zipListener.onStart();
        // The literal charset name "invalid" ends the run before any file is touched, with an
        // empty error text.
        if ("invalid".equals(charsetName)) {
            Log.i(mTAG, "extractZipFile: invalid charSet");
            zipListener.onError("");
            zipListener.onFinish(null, false);
            return null;
        }
        String errorMessage = null;
        boolean isFilesExtracted = false;
        File outDir = null;
        File outFile = null;
        FileInputStream fis = null;
        boolean canceled = false;

        int digit = 0;
        int updatebyPercentage = 0;
        int tobeUpdated = 0;
        long totalsize  = -1;

        // The media database is connected only for a single selected file, which is the one case
        // that calls addFile after the loop.
        if (filesList != null && filesList.size() == 1) {
            InitializeMediaDB();
        }
        boolean largeFileAvail = false;
        boolean isOutDirCreated = false;
        try {
            File in = new File(inputFilePath);
            outDir = new File(outputFilePath);
            if (!outDir.exists()) {
                isOutDirCreated = outDir.mkdirs();
            }
            long availableSpace = DataCenterCoreUtil.getDataCenterUtil()
                    .getStorageMaxSize(mContext, outputFilePath);
            String maxfile = String.valueOf(availableSpace);
            // Takes the leading decimal digit of the available size, for example 8 from
            // 8589934592, and formats it into the large-file error message.
            digit = Integer.parseInt(maxfile.substring(0, 1));
            // The archive's total size feeds only the progress step calculation below.
            totalsize = DataCenter.getDataCenter().getTotalSpaceOnDisk(in,
                    inputFilePath,
                    charsetName,
                    filesList);
            fis = new FileInputStream(inputFilePath);
            // The third argument asks Commons Compress to use the Unicode extra fields for entry
            // names when they are present.
            ZipArchiveInputStream zipIn = new ZipArchiveInputStream(fis, charsetName, true);
            ZipArchiveEntry entry = null;
            FileOutputStream fos = null;

            final int BUFFER_SIZE_TO_COPY = 65536;
            Pair<Integer, Integer> updateStep = UtilApi
                    .getProgressUpdateStepBasedOnFilesSizeAndBuffer(
                    totalsize, BUFFER_SIZE_TO_COPY);
            updatebyPercentage = updateStep.first;
            tobeUpdated = updateStep.second;

            // The percentage step is kept at least 1, so the final progress call reports a
            // non-zero position.
            if (updatebyPercentage == 0) {
                updatebyPercentage = 1;
            }

            // The output buffer is flushed once it holds more than BUFFER_SIZE_TO_COPY bytes.
            final int BUFFER_SIZE_TO_WRITE = BUFFER_SIZE_TO_COPY * 2;
            // Each read fills at most 1024 bytes. The write buffer is flushed as soon as it
            // exceeds 65536 bytes, so it never holds more than 66560 of its 131072 bytes.
            byte[] dataBuffer = new byte[1024];
            byte[] outputBuffer = new byte[BUFFER_SIZE_TO_WRITE];
            int dataSizeWriteBuffer = 0;
            // currStoreIndex counts whole 64 KiB steps reported so far over all entries, and
            // starts at -1 so the first step is reported.
            int currStoreIndex = -1, newStoreIndex = 0;
            // Bytes read over all extracted entries, used for the overall progress
            long byteTotalRead = 0;

            // Cancellation is checked only after the next entry has been fetched, so a cancel
            // stops the loop before that entry is written.
            while ((entry = zipIn.getNextZipEntry()) != null && !canceled) {
                String name = entry.getName();
                String validatedName = validateZipEntryName(name);
                if (validatedName == null) {
                    continue;
                }
                boolean isDesiredName = false;
                if (filesList != null) {
                    // Selected files carry an absolute directory and a name. The matching path
                    // drops the directory's leading character, so "/docs" and "a.txt" give
                    // "docs/a.txt", and a root file gives just "a.txt".
                    for (FileMetadata file : filesList) {
                        // Converting Absolute path to Relative path
                        String rPath = null;
                        if (file.getFullPath().equals("/")) {
                            rPath = file.getName();
                        } else {
                            rPath = file.getFullPath().substring(1)
                                    + "/" + file.getName();
                        }
                        // Names are compared ignoring case. A match whose size does not fit the
                        // available space only sets largeFileAvail, and that entry is skipped.
                        if (validatedName.equalsIgnoreCase(rPath) && (FMUtils.isFileSizeAvailable(
                                availableSpace, entry.getSize()))) {
                            isDesiredName = true;
                        } else if (validatedName.equalsIgnoreCase(rPath)) {
                            Log.i(mTAG, "extractZipFile: Selected files Having a large file");
                            largeFileAvail = true;
                        }
                    }
                    if (!isDesiredName) {
                        continue;
                    }
                } else {
                    if (FMUtils.isFileSizeAvailable(availableSpace, entry.getSize())) {
                        isDesiredName = true;
                    } else {
                        Log.i(mTAG, "extractZipFile: Having a large file");
                        largeFileAvail = true;
                        continue;
                    }
                }
                // The canonical-path check stops names that climb out with ".." from being written
                // outside outDir. Its IOException falls through to the outer catch.
                File entryFile = new File(outDir, validatedName);
                if (!isInsideDirectory(outDir, entryFile)) {
                    Log.i(mTAG, "extractZipFile: entry outside of output directory skipped");
                    continue;
                }
                outFile = entryFile;
                // Skip empty entries that already exist
                if (outFile.exists() && entry.getSize() == 0) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                // When file is in zipfile path of name doesn't contains '/'(Forwardslash).
                // Parent File will be null
                if ((outFile.getParentFile() != null)
                        && (!outFile.getParentFile().exists())) {
                    outFile.getParentFile().mkdirs();
                }
                // An existing directory with the same name as a file entry is kept, and the file
                // entry is skipped.
                if (outFile.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                long availfreeSize = 0;
                long blocksize = 0;
                try {
                    // Free space is measured in blocks on the output path before each file entry,
                    // so later entries see the space used by earlier ones.
                    StatFs stats = new StatFs(outputFilePath);
                    availfreeSize = stats.getAvailableBlocksLong();
                    blocksize = stats.getBlockSizeLong();
                } catch (IllegalArgumentException ie) {
                    Log.e(mTAG, "IllegalArgumentException:" + ie.toString());
                    if (mContext != null) {
                        zipListener.onError(mContext
                                .getString(R.string.sp_Extract_fail_NORMAL));
                        zipListener.onFinish(null, false);
                    }
                    return null;
                }
                long zipLength = entry.getSize();
                // Require the entry size plus a margin (half of it, at most 2.5 MB) in free blocks
                if (availfreeSize < (zipLength
                        + (zipLength > 5L * 1024 * 1024
                        ? 5L * 1024 * 1024 / 2
                        : (zipLength / 2))) / blocksize) {
                    zipIn.close();
                    if (mContext != null) {
                        errorMessage = mContext
                                .getString(R.string.sp_Extract_fail_NORMAL);
                        zipListener.onError(errorMessage);
                        zipListener.onFinish(null, false);
                    }
                    return null;
                }

                try {
                    fos = new FileOutputStream(outFile);
                    int bytesRead = 0;
                    int prvPosition = 0;
                    // The write buffer and byte count carry across entries, and any remainder is
                    // flushed after each entry, so one buffer serves the whole archive.
                    while ((bytesRead = zipIn.read(dataBuffer)) != -1 && !canceled) {
                        for (int currRead = 0; currRead < bytesRead; currRead++) {
                            outputBuffer[dataSizeWriteBuffer] = dataBuffer[currRead];
                            dataSizeWriteBuffer++;
                        }

                        byteTotalRead = byteTotalRead + bytesRead;
                        if (dataSizeWriteBuffer
                                > BUFFER_SIZE_TO_COPY) {
                            fos.write(outputBuffer, 0, dataSizeWriteBuffer);
                            dataSizeWriteBuffer = 0;
                        }
                        // Progress is reported when the step count reaches a multiple of
                        // tobeUpdated. With tobeUpdated 4, reaching 262144 bytes gives step 4 and
                        // position 1.
                        newStoreIndex = (int) (byteTotalRead / BUFFER_SIZE_TO_COPY);

                        if (newStoreIndex > currStoreIndex) {
                            currStoreIndex = newStoreIndex;

                            if (currStoreIndex % tobeUpdated == 0) {
                                prvPosition = currStoreIndex / tobeUpdated;
                                String fileName = outFile.getName();
                                zipListener.setProgress(updatebyPercentage,
                                        prvPosition, fileName);
                                // The listener is asked about cancellation only at these progress
                                // points.
                                canceled = zipListener.isCancelled();
                            }
                        }
                    }

                    // Writes the last partial buffer of this entry and repeats the progress check,
                    // so a final step is not missed.
                    if (dataSizeWriteBuffer != 0) {
                        fos.write(outputBuffer, 0, dataSizeWriteBuffer);
                        dataSizeWriteBuffer = 0;
                        newStoreIndex = (int) (byteTotalRead / BUFFER_SIZE_TO_COPY);

                        if (newStoreIndex > currStoreIndex) {
                            currStoreIndex = newStoreIndex;

                            if (currStoreIndex % tobeUpdated == 0) {
                                prvPosition = currStoreIndex / tobeUpdated;
                                zipListener.setProgress(updatebyPercentage,
                                        prvPosition, outFile.getName());
                                canceled = zipListener.isCancelled();
                            }
                        }
                    }
                } catch (UnsupportedZipFeatureException u) {
                    Log.e(mTAG, "extractZipFile zip : UnsupportedZipFeatureException" + u.toString());
                    errorMessage = mContext
                            .getString(R.string.fm_cannot_extract_encrypted_file);
                    break;
                } catch (Exception e) {
                    Log.e(mTAG, "extractZipFile zip : " + e.toString());
                    // Any other failure is wrapped so that the outer IOException handler reports
                    // it and deletes the current file.
                    throw new IOException(e);
                } finally {
                    if (null != fos) {
                        fos.close();
                        // A cancelled entry's partial file is dropped from the data center and
                        // deleted once its stream is closed.
                        if (canceled) {
                            DataCenter.getDataCenter().removeFile(outFile.getPath());
                            outFile.delete();
                        }
                    }
                }
            }
            zipIn.close();
            // Counts as a single extraction only when exactly one file was selected and at least
            // one entry reached the output step.
            if (filesList != null && outFile != null) {
                isFilesExtracted = filesList.size() == 1;
            }
            if (isFilesExtracted) {
                FileMetadata singleExtractedFile = new FileMetadata(
                        outFile.getName(), outFile.length(), outFile.lastModified(),
                        outFile.isDirectory(), outFile.getAbsolutePath());
                MediaFileDB.getInstance().addFile(singleExtractedFile);
            }
            // Reports the final position equal to the step count before the outcome is decided.
            zipListener.setProgress(updatebyPercentage, updatebyPercentage,
                    outFile != null ? outFile.getName() : "");
            // Skipped oversize entries turn an otherwise finished run into a failure, unless the
            // user cancelled.
            if (!canceled && largeFileAvail) {
                Log.i(mTAG, "extractZipFile LargeFile Error");
                final String errorMsg_4GbFat = String.format(mContext.
                        getString(R.string.FileSystem_Error_4GB),digit);
                zipListener.onError(errorMsg_4GbFat);
                zipListener.onFinish(null, false);
                return null;
            } else if (errorMessage == null) {
                zipListener.onFinish(null, true);
            }
        } catch (IOException e) {
            Log.e(mTAG, "IOException:" + e.toString());
            // If the encrypted-entry message is already set, onError and onFinish are left to the
            // handling after the try.
            if (errorMessage == null) {
                if (mContext != null) {
                    zipListener.onError(mContext
                            .getString(R.string.sp_Extract_fail_NORMAL));
                }
                zipListener.onFinish(null, false);
            }
            if (outFile != null) {
                outFile.delete();

            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    Log.e(mTAG, "extractZipFile" + ex.toString());
                }
            }
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.e(mTAG, "extractZipFile" + e.toString());
                }
            }
        }
        // An encrypted entry removes the whole output directory path, including files extracted
        // before it, if this run created it; else only the entry's file.
        if (null != errorMessage
                && mContext.getString(R.string.fm_cannot_extract_encrypted_file)
                        .equalsIgnoreCase(errorMessage)) {
            Log.d(mTAG, "deleting the target : errorMsg = " + errorMessage);
            if (isOutDirCreated) {
                DataCenter.getDataCenter().removeFile(outDir.getPath());
            } else if (outFile != null) {
                outFile.delete();
            }
            zipListener.onError(errorMessage);
            zipListener.onFinish(null, false);
        } else {
            // After any other outcome, the output path is rescanned unless the single extracted
            // file was already added to the media database directly.
            if (!isFilesExtracted) {
                DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, outputFilePath, true);
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty name. Otherwise it replaces each of : * ? < > | " with '-',
     * so "a:b?.txt" becomes "a-b-.txt", and leaves slashes untouched.
     */
    private String validateZipEntryName(String name) {
        if (name == null) {
            return null;
        }

        if (name.length() > 0) {
            name = name.replace(':', '-');
            name = name.replace('*', '-');
            name = name.replace('?', '-');
            name = name.replace('<', '-');
            name = name.replace('>', '-');
            name = name.replace('|', '-');
            name = name.replace('"', '-');
        } else {
            return null;
        }
        return name;
    }

    /**
     * Compares canonical paths and adds a trailing separator, so "/out2/x" is not taken as inside
     * "/out". The directory itself also counts as inside.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Rebinds the shared media database to this context before connecting, ahead of the addFile
     * call after extraction.
     */
    private void InitializeMediaDB() {
        MediaFileDB.getInstance().checkContextChanged(mContext);
        MediaFileDB.getInstance().connect();
    }

    /**
     * Callbacks from extractZipFile, all run on the calling thread. The result map passed to
     * onFinish is null in every call made here.
     */
    public interface ZipListener {
        void onStart();

        /**
         * fileCount receives the percentage step and position the number of steps reached. The two
         * are equal in the final call.
         */
        void setProgress(int fileCount, int position, String fileName);

        void onError(String objectName);

        void onFinish(Map<String, List<FileMetadata>> result, boolean status);

        boolean isCancelled();
    }

}
