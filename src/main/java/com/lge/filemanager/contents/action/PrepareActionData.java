/*
 * Checks a requested copy, move, zip or unzip, reserves the folders involved and starts the
 * matching background service through an intent built by MultiFileOperator. The entry points share
 * one order: reject a destination equal to FMDef.sBusyPath (zip skips this), reject locked sources
 * or an unwritable target, and obtain a service intent, where null means none is available. They
 * then register the locked folders under the service id, hand over the file lists and start the
 * service. Large lists go through static fields on service classes rather than intent extras, and
 * the caller's lists are then emptied. Copy and move also open a progress dialog whose listener is
 * stored statically on the service class.
 */
package com.lge.filemanager.contents.action;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.dialog.CustomProgressDialog;
import com.lge.filemanager.multiwork.MultiFileOperator;
import com.lge.filemanager.service.SecondServiceZipCompress;
import com.lge.filemanager.service.SecondServiceZipExtract;
import com.lge.filemanager.service.ServiceCopy;
import com.lge.filemanager.service.ServiceMove;
import com.lge.filemanager.service.ServiceZipCompress;
import com.lge.filemanager.service.ServiceZipExtract;

import java.io.File;
import java.util.ArrayList;

/**
 * this class provides data that will be used for actions
 */
public class PrepareActionData {
    private String TAG = PrepareActionData.class.getSimpleName();
    /**
     * Used for toasts, for the Activity cast in createCustomDialog, and for starting services in
     * every method except prepareMove, which uses its own context argument.
     */
    private Context mContext = null;
    /**
     * Holds only the most recent progress dialog for its operation; each call replaces it.
     */
    private CustomProgressDialog mCopyCustomPrgDialog = null;
    private CustomProgressDialog mMoveCustomPrgDialog = null;

    /**
     * Instantiates a new Prepare action data.
     *
     * @param context the context
     */
    public PrepareActionData(Context context) {
        mContext = context;
    }

    /**
     * Prepare copy.
     *
     * @param allSelectedFiles    the all selected files
     * @param selectedFiles the selected files which are top directory
     * @param destFolderPath        the dest file path
     * @param whichPanel    the value passed to the service as the copy operation
     * @param handler       the handler
     */
    @SuppressWarnings("unused")
    void prepareCopy(ArrayList<FileMetadata> allSelectedFiles,
                     ArrayList<FileMetadata> selectedFiles, String destFolderPath, int whichPanel, Handler handler) {

        // A null context or handler returns without any toast.
        if (mContext == null || handler == null) {
            Log.w(TAG, "copy context or handler is null");
            return;
        }
        if (FMDef.sBusyPath.equals(destFolderPath)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sp_Used_by_other_operation_NORMAL), Toast.LENGTH_SHORT).show();
            return;
        }
        // destFolderPath is passed both as the parent path to check for locks and as the path that
        // must be writable.
        if (isSrcAndDestFoldersAreLockedOrReadOnly(
                allSelectedFiles, destFolderPath, destFolderPath)) {
            Log.w(TAG, "copy src and dest folders are locked or readOnly");
            return;
        }

        // A null intent aborts with a toast; at that point nothing has been locked yet.
        Intent srvsInt = MultiFileOperator.getInstance().generateServiceIntent(
                301, (Activity) mContext, handler);

        if (srvsInt == null) {
            Toast.makeText(mContext, R.string.sp_Background_operation_overhead_NORMAL, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "move startSrvsInt = null");
            return;
        }

        // Locking happens before the lists may be cleared below, so the full source list and the
        // destination are registered under this service id; -1 is used if the extra is missing.
        int srvID = srvsInt.getIntExtra("multifileoperator_service_id", -1);
        MultiFileOperator.getInstance().setLockedFolders(srvID,
                allSelectedFiles, destFolderPath);

        // When howmany is 0, both lists are copied into static lists on CommonUtilApi and
        // ServiceCopy and the caller's lists are emptied, so callers must not rely on them
        // afterwards; for any other value the lists are left untouched.
        int whichService = srvsInt.getIntExtra("howmany", -1);
        if (whichService == 0) {
            CommonUtilApi.sCOPY_BIG_SRC_FILES.clear();
            CommonUtilApi.sCOPY_BIG_SRC_FILES.addAll(allSelectedFiles);
            ServiceCopy.sBIG_SELECTED_FILES.clear();
            ServiceCopy.sBIG_SELECTED_FILES.addAll(selectedFiles);
            allSelectedFiles.clear();
            selectedFiles.clear();
        }
        // The progress dialog is shown and its listener stored in ServiceCopy.sDialogProgresscb
        // before startService; mContext must be an Activity because of the cast in
        // createCustomDialog.
        mCopyCustomPrgDialog = createCustomDialog(301, whichService, destFolderPath);
        srvsInt.putExtra("service__copy_dest_file_path", destFolderPath);
        srvsInt.putExtra("service_copy_operation", whichPanel);
        ServiceCopy.sDialogProgresscb = mCopyCustomPrgDialog.customProgressListener();
        mContext.startService(srvsInt);
    }

    /**
     * Prepare move.
     *
     * @param context       the context
     * @param allSelectedFiles    the all selected files which includes top directory and sub-directories
     * @param selectedFiles the selected files which are top directory
     * @param destFilePath  the dest file path
     * @param handler       the handler
     * @param isGoingToOverWrite whether existing files are going to be overwritten
     */
    public void prepareMove(Context context, ArrayList<FileMetadata> allSelectedFiles,
                            ArrayList<FileMetadata> selectedFiles, String destFilePath, Handler handler,
                            boolean isGoingToOverWrite) {

        // Unlike the other entry points, this method uses the passed context for its toasts and
        // startService, while the lock check still shows its toast through mContext.
        if (context == null || handler == null) {
            Log.w(TAG, "move activity or handler is null");
            return;
        }

        if (FMDef.sBusyPath.equals(destFilePath)) {
            Toast.makeText(context, context.getResources().getString(R.string.sp_Used_by_other_operation_NORMAL), Toast.LENGTH_SHORT).show();
            return;
        }
        // With a null parent path, only the source list is checked for locks, and destFilePath
        // must be writable.
        if (isSrcAndDestFoldersAreLockedOrReadOnly(allSelectedFiles,
                null, destFilePath)) {
            Log.w(TAG, "move src and dest folders are locked or read only");
            return;
        }

        Intent srvsInt = MultiFileOperator.getInstance().generateServiceIntent(
                304, (Activity) context, handler);
        if (srvsInt == null) {
            Toast.makeText(context, R.string.sp_Background_operation_overhead_NORMAL, Toast.LENGTH_SHORT).show();
            Log.w(TAG, "move startSrvsInt = null");
            return;
        }


        // As in prepareCopy, folders are locked with the full lists before those lists may be
        // cleared.
        int srvID = srvsInt.getIntExtra("multifileoperator_service_id", -1);
        MultiFileOperator.getInstance().setLockedFolders(srvID,
                allSelectedFiles, destFilePath);

        int whichService = srvsInt.getIntExtra("howmany", -1);
        // The overwrite choice is stored, in ServiceMove.sIsGoingToOverWrite, only when howmany is
        // 0; otherwise this method puts no overwrite flag into the intent.
        if (whichService == 0) {
            CommonUtilApi.sMOVE_BIG_SRC_FILES.clear();
            CommonUtilApi.sMOVE_BIG_SRC_FILES.addAll(allSelectedFiles);
            ServiceMove.sSELECTED_FILES.clear();
            ServiceMove.sSELECTED_FILES.addAll(selectedFiles);
            ServiceMove.sIsGoingToOverWrite = isGoingToOverWrite;
            allSelectedFiles.clear();
            selectedFiles.clear();
        }

        // The listener is assigned before startService and replaces any earlier move progress
        // callback.
        mMoveCustomPrgDialog = createCustomDialog(304, whichService, destFilePath);
        ServiceMove.sDialogProgresscb = mMoveCustomPrgDialog.customProgressListener();
        srvsInt.putExtra("service__move_dest_file_path", destFilePath);
        context.startService(srvsInt);
    }

    /**
     * Returns true after showing a toast when either check fails. The lock check runs only if the
     * list or the parent path is non-null, so prepareMove, which passes a null parent, checks its
     * list alone. The write check runs only for a non-null destPath, which prepareZip and both
     * unzip methods pass as null. A lock hit is reported before a read-only hit.
     */
    private boolean isSrcAndDestFoldersAreLockedOrReadOnly(ArrayList<FileMetadata> allSelectedFiles,
                                                           String selectedFilesParentPath, String destPath) {
        if ((allSelectedFiles != null || selectedFilesParentPath != null)
                && MultiFileOperator.getInstance().isTheseFoldersLocked(allSelectedFiles, selectedFilesParentPath)) {
            if (mContext != null) {
                Toast.makeText(mContext, R.string.sp_Used_by_other_operation_NORMAL, Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        } else if (destPath != null && !(new File(destPath)).canWrite()) {
            if (mContext != null) {
                Toast.makeText(mContext, R.string.read_only_folder, Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the progress dialog for the operation code, service slot and destination, and shows
     * it through the Activity's fragment manager under the tag customDialog; a Context that is not
     * an Activity throws ClassCastException here.
     */
    private CustomProgressDialog createCustomDialog(int operation, int whichService, String destFilePath) {
        CustomProgressDialog customDialog = new CustomProgressDialog(mContext, operation, whichService, destFilePath);
        customDialog.show(((Activity) mContext).getFragmentManager(), "customDialog");
        return customDialog;
    }

    /**
     * Prepare zip.
     *
     * @param selectedAllfiles   the selected all files which includes top directory and sub-directories
     * @param destFilePath the dest file path
     * @param handler      the handler
     */
    public void prepareZip(ArrayList<FileMetadata> selectedAllfiles, String destFilePath, Handler handler) {
        Log.i(TAG, "Zip Started");
        // Here destFilePath is the parent path checked for locks, and no writability check is
        // made.
        if (isSrcAndDestFoldersAreLockedOrReadOnly(
                selectedAllfiles, destFilePath, null)) {
            return;
        }
        Intent srvsInt = MultiFileOperator.getInstance().generateServiceIntent(
                302, (Activity) mContext, handler);
        if (srvsInt == null) {
            Toast.makeText(mContext, R.string.sp_Background_operation_overhead_NORMAL, Toast.LENGTH_SHORT).show();
            return;
        }

        int srvID = srvsInt.getIntExtra("multifileoperator_service_id", -1);
        MultiFileOperator.getInstance().setLockedFolders(srvID,
                selectedAllfiles, destFilePath);

        int whichService = srvsInt.getIntExtra("howmany", -1);
        // Lists of 500 entries or fewer, for example 120 files, travel only as the intent extra
        // below. Above 500 they move to the static list of the compress service for howmany 0 or 1
        // and are cleared, so the extra then holds an empty list. Any other howmany keeps the full
        // list in the extra.
        if (selectedAllfiles.size() > 500) {
            if (whichService == 0) {
                ServiceZipCompress.sBIG_SRC_FILES.clear();
                ServiceZipCompress.sBIG_SRC_FILES.addAll(selectedAllfiles);
                selectedAllfiles.clear();
            } else if (whichService == 1) {
                SecondServiceZipCompress.sBIG_SRC_FILES.clear();
                SecondServiceZipCompress.sBIG_SRC_FILES.addAll(selectedAllfiles);
                selectedAllfiles.clear();
            }
        }

        srvsInt.putExtra("service__ArrayList<FileMetadata>_srcFiles", selectedAllfiles);
        srvsInt.putExtra("service__zip_dest_file_path", destFilePath);
        mContext.startService(srvsInt);
    }

    /**
     * Prepare un zip.
     *
     * @param srcFilePath   the src file path
     * @param destFilePath  the dest file path
     * @param selectedCharset the selected charset code
     * @param handler       the handler
     */
    public void prepareUnZip(String srcFilePath, String destFilePath, String selectedCharset, Handler handler) {
        // destFilePath must contain a slash: for /sdcard/out/a the busy check compares
        // /sdcard/out, while a path with no slash makes substring throw.
        String selectedFolderPath = destFilePath.substring(0, destFilePath.lastIndexOf("/"));
        if (FMDef.sBusyPath.equals(selectedFolderPath)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sp_Used_by_other_operation_NORMAL), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mContext == null || handler == null) {
            return;
        }
        Log.i(TAG, "UnZip Started");
        // Only the destination is checked for locks; the archive path is not passed and no
        // writability check is made.
        if (isSrcAndDestFoldersAreLockedOrReadOnly(null, destFilePath, null)) {
            return;
        }
        Intent srvsInt = MultiFileOperator.getInstance().generateServiceIntent(
                303, (Activity) mContext, handler);
        if (srvsInt == null) {
            Toast.makeText(mContext, R.string.sp_Background_operation_overhead_NORMAL, Toast.LENGTH_SHORT).show();
            return;
        }

        int srvID = srvsInt.getIntExtra("multifileoperator_service_id", -1);
        // Only the destination is registered as locked; the source archive is not.
        MultiFileOperator.getInstance().setLockedFolders(srvID, null,
                destFilePath);


        // The service class named in the intent decides which static extraction list is reset, so
        // no entries from an earlier selective extraction remain in it.
        ComponentName componentName = srvsInt.getComponent();
        String class_name = componentName.getClassName();

        if (class_name.trim().equals(
                "com.lge.filemanager.service.ServiceZipExtract")) {
            ServiceZipExtract.sZIP_FILES_TO_EXTRACT.clear();
        } else if (class_name.trim().equals(
                "com.lge.filemanager.service.SecondServiceZipExtract")) {
            SecondServiceZipExtract.sZIP_FILES_TO_EXTRACT.clear();
        }
        srvsInt.putExtra("service__extract_src_file", srcFilePath);
        srvsInt.putExtra("service__extract_dst_file", destFilePath);
        srvsInt.putExtra("service__extract_char_set", selectedCharset);
        mContext.startService(srvsInt);
    }

    /**
     * Prepare une zip selected files.
     *
     * @param srcFilePath     the src file path
     * @param destFilePath    the dest file path
     * @param selectedCharset   the selected charset code
     * @param selectedZipFiles the selected zip files
     * @param handler         the handler
     */
    public void prepareUnZipSelectedFiles(String srcFilePath,
                                          String destFilePath, String selectedCharset,
                                          ArrayList<FileMetadata> selectedZipFiles, Handler handler) {
        Log.i(TAG, "UnZip Started");
        String selectedFolderPath = destFilePath.substring(0, destFilePath.lastIndexOf("/"));
        if (FMDef.sBusyPath.equals(selectedFolderPath)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sp_Used_by_other_operation_NORMAL), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mContext == null || handler == null)
            return;

        if (isSrcAndDestFoldersAreLockedOrReadOnly(null, destFilePath, null)) {
            return;
        }

        Intent srvsInt = MultiFileOperator.getInstance().generateServiceIntent(
                303, (Activity) mContext, handler);
        if (srvsInt == null) {
            Toast.makeText(mContext, R.string.sp_Background_operation_overhead_NORMAL, Toast.LENGTH_SHORT).show();
            return;
        }

        int srvID = srvsInt.getIntExtra("multifileoperator_service_id", -1);
        // Unlike prepareUnZip, the selected entries are registered with the destination lock.
        MultiFileOperator.getInstance().setLockedFolders(srvID,
                selectedZipFiles, destFilePath);


        ComponentName componentName = srvsInt.getComponent();
        String class_name = componentName.getClassName();

        // The chosen service's static list is replaced by the selected entries; any other class
        // name leaves both lists untouched.
        if (class_name.trim().equals(
                "com.lge.filemanager.service.ServiceZipExtract")) {
            ServiceZipExtract.sZIP_FILES_TO_EXTRACT.clear();
            ServiceZipExtract.sZIP_FILES_TO_EXTRACT
                    .addAll(selectedZipFiles);
        } else if (class_name.trim().equals("com.lge.filemanager.service.SecondServiceZipExtract")) {
            SecondServiceZipExtract.sZIP_FILES_TO_EXTRACT.clear();
            SecondServiceZipExtract.sZIP_FILES_TO_EXTRACT
                    .addAll(selectedZipFiles);
        }
        srvsInt.putExtra("service__extract_src_file", srcFilePath);
        srvsInt.putExtra("service__extract_dst_file", destFilePath);
        srvsInt.putExtra("service__extract_char_set", selectedCharset);
        mContext.startService(srvsInt);
    }

}
