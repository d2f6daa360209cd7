/*
 * Shows copy or move progress in a dialog with two bars: a primary bar for the current file and a
 * secondary bar for the whole operation. The context constructor picks the shared source list for
 * the operation and puts paths, total size, count and first name into the fragment arguments. A
 * worker drives the dialog through the callback from customProgressListener: start once, then
 * repeated primary and secondary updates, then finish to dismiss. Updates are stored in two reused
 * Runnables and posted to a shared Handler, which drops a pending run before reposting. The cancel
 * and hide flags keep queued runs from touching the views.
 */
package com.lge.filemanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomProgressDialog extends CustomProgressDialogFragment {

    private final String TAG = CustomProgressDialog.class.getSimpleName();

    private UpdatePrimaryProgressBarRunnable mUpdatePrimaryProgressBarRunnable;
    private UpdateSecondaryProgressBarRunnable mUpdateSecondaryProgressBarRunnable;

    /**
     * Creates only the update Runnables; no fragment arguments are set.
     */
    public CustomProgressDialog() {
        mUpdatePrimaryProgressBarRunnable = new UpdatePrimaryProgressBarRunnable();
        mUpdateSecondaryProgressBarRunnable = new UpdateSecondaryProgressBarRunnable();
    }

    public CustomProgressDialog(Context context, int fileOperation, int pathType, String targetPath) {
        mUpdatePrimaryProgressBarRunnable = new UpdatePrimaryProgressBarRunnable();
        mUpdateSecondaryProgressBarRunnable = new UpdateSecondaryProgressBarRunnable();
        Bundle args = new Bundle();
        try {
            // Only copy (301) or move (304) with pathType 0 yields a list; any other combination
            // gives null and leaves the arguments empty.
            ArrayList<FileMetadata> operationSrcList = getOperationSrcList(fileOperation, pathType);
            if(operationSrcList != null) {
                setSrcList(operationSrcList);
                args.putInt("file_operation", fileOperation);
                // source_file is the parent directory of the first source, e.g. /sdcard/DCIM/a.jpg
                // gives /sdcard/DCIM, passed through StorageUtilApi.mapPathToStorage.
                String sourcePath = getSrcList().get(0).getFullPath();
                args.putString("source_file", StorageUtilApi.mapPathToStorage(sourcePath.substring(0, sourcePath.lastIndexOf("/")), context));
                args.putString("destination_path", StorageUtilApi.mapPathToStorage(targetPath, context));
                args.putString("file_size", getTotalFileSize(getSrcList(), context));
                args.putInt("file_count", getSrcList().size());
                args.putString("initial_file", getSrcList().get(0).getName());
            }
        } catch(Exception e) {
            // An exception, for example from an empty source list, is logged, and the arguments
            // put so far are still set.
            Log.e(TAG, e.toString());
        }
        setArguments(args);
    }

    /**
     * Returns the static list held in CommonUtilApi itself, so later changes to it show in this
     * dialog.
     */
    private static ArrayList<FileMetadata> getOperationSrcList(int fileOperation, int pathType) {
        ArrayList<FileMetadata> srcList = null;
        switch(fileOperation) {
            case 301 : // copy
                if(pathType == 0) {
                    srcList = CommonUtilApi.sCOPY_BIG_SRC_FILES;
                }
                break;
            case 304 : // move
                if(pathType == 0) {
                    srcList = CommonUtilApi.sMOVE_BIG_SRC_FILES;
                }
                break;
        }
        return srcList;
    }

    /**
     * Sums File.length over all sources and formats the total; a path that does not exist adds 0.
     */
    private String getTotalFileSize(ArrayList<FileMetadata> srcList, Context context) {

        long totalFileSize = 0;
        Iterator<FileMetadata> iter = srcList.iterator();
        while(iter.hasNext()) {
            FileMetadata fileClass = iter.next();
            File file = new File(fileClass.getFullPath());
            totalFileSize += file.length();
        }
        return UtilApi.getFileSizeFormat(totalFileSize, context);
    }

    /**
     * Overall percent using integer division, capped at 100. For example, count 45 of
     * mTotalProgress 60 gives 75, and count 70 gives 116, which is capped to 100.
     */
    private long getPercentageTotalValue(long count) {
        long n = 100 * count / mTotalProgress;
        return (n <= 100) ? n : 100;
    }

    /**
     * Same calculation against mTotalFileProgress, the current file's total set by
     * updatePrimaryProgressBar.
     */
    private long getPercentageValue(long count) {
        long n = 100 * count / mTotalFileProgress;
        return (n <= 100) ? n : 100;
    }

    protected void startPrimaryProgressBar() {
        smActivity.runOnUiThread(new Runnable() {
            @Override
            public void run () {
                if (mPrimaryProgress != null && !isCustomDialogCancelled && !isCustomDialogHide) {
                    // With several files, the primary bar shows a per-file percentage, so its
                    // maximum is 100; a single-file bar gets its maximum in
                    // startSecondaryProgressBar instead.
                    if(getFileCount() != 1) {
                        mPrimaryProgress.setMax(100);
                    }
                    mFileName.setText(getSrcList().get(0).getName());
                }
            }
        });
    }

    protected void startSecondaryProgressBar(int maxSize) {
        // Set before posting because the percentage methods read mTotalProgress on every later
        // update.
        mTotalProgress = maxSize;
        smActivity.runOnUiThread(new Runnable() {
            @Override
            public void run () {
                if (mSecondaryProgress != null && !isCustomDialogCancelled && !isCustomDialogHide) {
                    // For a single file, the primary bar tracks the same overall count as the
                    // secondary bar, so both share this maximum.
                    if(getFileCount() == 1) {
                        if(mPrimaryProgress != null) {
                            mPrimaryProgress.setMax(mTotalProgress);
                        }
                    }
                    mSecondaryProgress.setMax(mTotalProgress);

                    String totalFileProgress =  smActivity.getString(R.string.sp_file_count, 0) + "/" +
                            smActivity.getString(R.string.sp_file_count, getFileCount());

                    mTotalCount.setText(totalFileProgress);
                }
            }
        });
    }

    /**
     * Returns a new callback on each call; all of them share this dialog's Runnables and flags.
     */
    public CustomDialogProgressCallBack customProgressListener() {
        return new CustomDialogProgressCallBack() {
            @Override
            public void startCustomDialogMsg(int maxSize, String uriString) {
                startPrimaryProgressBar();
                startSecondaryProgressBar(maxSize);
            }

            @Override
            public void updatePrimaryCustomDialogMsg(long count, String value, long totalCount) {
                if(mUpdatePrimaryProgressBarRunnable == null) {
                    mUpdatePrimaryProgressBarRunnable = new UpdatePrimaryProgressBarRunnable();
                }
                mUpdatePrimaryProgressBarRunnable.updatePrimaryProgressBar(count, value, totalCount);
            }

            @Override
            public void updateSecondaryCustomDialogMsg(long count, int totalCount, int fileCount) {
                if(mUpdateSecondaryProgressBarRunnable == null) {
                    mUpdateSecondaryProgressBarRunnable = new UpdateSecondaryProgressBarRunnable();
                }
                mUpdateSecondaryProgressBarRunnable.updateSecondaryProgressBar(count, totalCount, fileCount);
            }

            @Override
            public boolean customDialogIsCanceled() {
                return isCustomDialogCancelled;
            }

            @Override
            public boolean customDialogIsHide() {
                return isCustomDialogHide;
            }

            @Override
            public void customDialogFinishMsg(int fileOperation) {
                // Setting the cancel flag first makes any update still queued on the Handler do
                // nothing when it runs.
                isCustomDialogCancelled = true;
                // Dismisses even when the activity state has already been saved.
                dismissAllowingStateLoss();
            }
        };
    }

    /**
     * Holds the latest per-file values; one instance is reused and reposted for every update.
     */
    private class UpdatePrimaryProgressBarRunnable implements Runnable{
        long count;
        long updateCount;
        String fileName;

        public void setValue(long count, String fileName, long updateCount){
            this.count = count;
            this.fileName = fileName;
            this.updateCount = updateCount;
        }

        @Override
        public void run() {
            if (!isCustomDialogCancelled && !isCustomDialogHide) {
                mFileName.setText(fileName);
                // The bar and file percent change here only for multi-file operations; single-file
                // progress comes from the secondary Runnable.
                if(getFileCount() != 1 && mPrimaryProgress != null) {
                    mPrimaryProgress.setProgress((int) updateCount);
                    if(UtilApi.isArabicLanguage()) {
                        // Arabic puts the percent sign before the number, e.g. %42, instead of
                        // using the format string.
                        mFilePercent.setText("%" + String.format("%d",getPercentageValue(count)));
                    } else {
                        mFilePercent.setText(smActivity.getString(R.string.sp_copy_move_file_percentage, getPercentageValue(count)));
                    }

                }
            }
        }

        protected void updatePrimaryProgressBar(long count, String value, long totalCount) {
            // A zero total is ignored, which avoids dividing by zero here and in
            // getPercentageValue.
            if(totalCount == 0) {
                return;
            }

            mTotalFileProgress = totalCount;
            // Percent of the current file, e.g. count 512 of totalCount 2048 gives 25.
            long updateCount = 100 * count / totalCount;

            // Created on first use with the calling thread's Looper and shared with the secondary
            // Runnable.
            if(h == null) h = new Handler();
            // Removing the pending post before reposting keeps at most one queued run, and that
            // run shows the newest values.
            h.removeCallbacks(mUpdatePrimaryProgressBarRunnable);
            mUpdatePrimaryProgressBarRunnable.setValue(count, value, updateCount);
            h.post(mUpdatePrimaryProgressBarRunnable);
        }
    }

    /**
     * Holds the latest overall values; its run checks only the cancel flag, so it still updates
     * while the dialog is hidden.
     */
    private class UpdateSecondaryProgressBarRunnable implements Runnable{
        long count;
        int totalCount;
        int fileCount;

        @Override
        public void run() {
            if (!isCustomDialogCancelled) {
                mSecondaryProgress.setProgress((int) count);
                // Arabic and Farsi show fileCount first; other languages show totalCount first.
                String totalFileProgress = UtilApi.isArabFarsiLanguage() ? smActivity.getString(R.string.sp_file_count, fileCount) + "/" +
                        smActivity.getString(R.string.sp_file_count, totalCount)
                        : smActivity.getString(R.string.sp_file_count, totalCount) + "/" +
                        smActivity.getString(R.string.sp_file_count, fileCount);
                mTotalCount.setText(totalFileProgress);

                // A single-file operation also drives the primary bar and file percent from the
                // overall count.
                if(getFileCount() == 1) {
                    mPrimaryProgress.setProgress((int) count);
                    if(UtilApi.isArabicLanguage()) {
                        mFilePercent.setText("%" + String.format("%d",getPercentageTotalValue(count)));
                    } else {
                        mFilePercent.setText(smActivity.getString(R.string.sp_copy_move_file_percentage, getPercentageTotalValue(count)));
                    }
                }
                if(UtilApi.isArabicLanguage()) {
                    mTotalPercent.setText("%" + String.format("%d",getPercentageTotalValue(count)));
                } else {
                    mTotalPercent.setText(smActivity.getString(R.string.sp_copy_move_file_percentage, getPercentageTotalValue(count)));
                }
            }
        }

        protected void updateSecondaryProgressBar(long count, int totalCount, int fileCount) {
            this.count = count;
            this.totalCount = totalCount;
            this.fileCount = fileCount;

            if(h == null) h = new Handler();
            h.removeCallbacks(mUpdateSecondaryProgressBarRunnable);
            h.post(mUpdateSecondaryProgressBarRunnable);
        }
    }

    /**
     * Contract a file worker uses to report progress and to poll for cancel or hide;
     * customProgressListener supplies the implementation that forwards to this dialog.
     */
    public interface CustomDialogProgressCallBack {
        void startCustomDialogMsg(int maxSize, String uriString);
        void updatePrimaryCustomDialogMsg(long count, String value, long totalCount);
        void updateSecondaryCustomDialogMsg(long count, int totalCount, int fileCount);
        boolean customDialogIsCanceled();
        boolean customDialogIsHide();
        void customDialogFinishMsg(int fileOperation);
    }
}
