/*
 * Copies the selected files and folders into a destination folder, doing the slow checks on a
 * background thread and switching back to the constructing thread through mUIUpdateHandler to show
 * dialogs or start the copy. The constructor shows a loading dialog and starts the thread. The
 * thread flattens folders into a list, checks sizes against the destination storage, classifies
 * the copy, and, when names clash, walks the list and stops for an overwrite/skip answer. A click
 * in that dialog starts a new thread, which resumes the walk from the saved position, because
 * mIsGoingToOverWrite is now set. Most paths end in a message that dismisses the loading dialog
 * and then either hands the list to PrepareActionData or calls actionFinish.
 */
package com.lge.filemanager.contents.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.data.DataCenterCoreUtil;

import java.io.File;
import java.util.ArrayList;

public class CopyAction implements DialogInterface.OnClickListener{

    private String TAG = CopyAction.class.getSimpleName();
    private BackGroundThread mBackGroundThread;

    /**
     * Written by the background thread and read by onClick to decide whether a button press
     * counts; its ordinal also becomes mCopyOperation.
     */
    private CopyExceptionState enumExepState = CopyExceptionState.COPY_NORMAL;

    protected Handler mHandler;
    protected MenuItem mMenuItem;
    protected Context mContext;

    /** selected files that had selected from UI. */
    protected ArrayList<FileMetadata> mSelectedFiles;
    /** All selected files with plus its children. */
    protected ArrayList<FileMetadata> mAllSelectedFiles;

    /** Destination folder path for CopyAction. */
    protected String mDestFolderPath;

    /**
     * The apply-to-all box of the overwrite dialog; the resumed background thread reads its
     * checked state.
     */
    private CheckBox mCheckBoxApplyToAll;
    /**
     * Only its emptiness is used, to choose between the duplicate and non-duplicate states.
     */
    private ArrayList<FileMetadata> mDuplicatedList;
    /**
     * Index in mAllSelectedFiles where the walk stopped to ask the user; it is 0 on the first run,
     * and the resumed thread restarts from it.
     */
    private int mCurrentPositionForDuplicate = 0;
    /**
     * Stays -1 until the background thread stores the ordinal of the detected CopyExceptionState
     * here for prepareCopy.
     */
    private int mCopyOperation = -1;

    /**
     * True when the user pressed Overwrite, false for Skip.
     */
    private boolean mIsClickFeedback = false;
    boolean isHavingLargeFile = false;
    /**
     * Set once the overwrite dialog has been shown, so later thread runs skip profiling and only
     * resume the duplicate walk.
     */
    protected boolean mIsGoingToOverWrite = false;
    /**
     * Set by BackGroundThread.interrupt; the loops check it and stop early, because none of them
     * checks the thread's interrupt flag.
     */
    private boolean isCanceled = false;
    protected IProgressDialogDismiss mProgressDialogDismiss = null;

    /**
     * Message codes for mUIUpdateHandler; handling any of them first dismisses the loading dialog.
     */
    private final int MSG_EXECUTE_ACTION = 0;
    private final int MSG_DISPLAY_WARNING_DIALOG = 1;
    private final int MSG_DISPLAY_LARGE_FILE_TOAST = 2;
    private final int MSG_DISPLAY_OVERRITE_DIALOG = 3;
    private final int MSG_ACTION_INTERRUPTED = 4;

    protected PrepareActionData mPrepareActionData = null;
    private ProgressDialog mLoadingDialog = null;

    /**
     * The ordinal is passed on as mCopyOperation, so reordering these constants changes the value
     * prepareCopy receives.
     */
    private enum CopyExceptionState {
        COPY_NORMAL,
        COPY_SAME_FOLDER,
        COPY_DIFF_FOLDER_SAME_NAME,
        COPY_IN_CHILD_FOLDER,
        COPY_MIXED,
        COPY_INTERRUPT_STATE
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so the dialog,
     * toast and copy start all run there rather than on the background thread.
     */
    private Handler mUIUpdateHandler= new Handler()
    {
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case MSG_EXECUTE_ACTION:
                {
                    executeAction();
                }
                break;
                case MSG_DISPLAY_WARNING_DIALOG:
                {
                    showDialogChildFolderWarning();
                }
                break;
                case MSG_DISPLAY_OVERRITE_DIALOG:
                {
                    // For this message, obj carries the boxed list position that the walk stopped
                    // at.
                    int position = (Integer) msg.obj;
                    showDialogOverwriteSkip(position);
                }
                break;
                case MSG_DISPLAY_LARGE_FILE_TOAST:
                {
                    displayLargeFileToast();
                }
                break;
                case MSG_ACTION_INTERRUPTED:
                {
                    actionFinish();
                }
                break;
                default:
                break;
            }
        };
    };

    /**
     * Constructor method.
     *
     * @param context Context of Activity that Copy action have executed in..
     * @param selectedFiles The selected files for Copy action.
     * @param destFolderPath Path for destination
     * @param handler Message handler for Activity
     */
    public CopyAction(Context context,
            ArrayList<FileMetadata> selectedFiles,
            String destFolderPath,
            Handler handler) {
        Log.i(TAG, "Start CopyAction ");
        this.mContext = context;
        this.mSelectedFiles = selectedFiles;
        this.mDestFolderPath = destFolderPath;
        this.mHandler = handler;
        mPrepareActionData = new PrepareActionData(mContext);
        // mLoadingDialog is always null in a fresh object, so this branch always runs and the
        // thread always starts.
        if (mLoadingDialog == null) {
            // Shown on the running activity, indeterminate and not cancelable, until the first UI
            // message dismisses it.
            mLoadingDialog = ProgressDialog.show(FMSystem.getRunningActivity(), null,
                    mContext.getString(R.string.sp_Loading_NORMAL), true, false);
            startThread();
        }
    }

    /**
     * Same as the other constructor, but it keeps the menu item, so actionFinish can report
     * completion; the four-argument form leaves mMenuItem null.
     */
    public CopyAction(Context context,
            ArrayList<FileMetadata> selectedFiles,
            String destFolderPath,
            Handler handler,
            MenuItem menuItem) {
        Log.i(TAG, "Start CopyAction menu item constructor");
        this.mContext = context;
        this.mSelectedFiles = selectedFiles;
        this.mDestFolderPath = destFolderPath;
        this.mHandler = handler;
        this.mMenuItem = menuItem;
        mPrepareActionData = new PrepareActionData(mContext);
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(FMSystem.getRunningActivity(), null,
                    mContext.getString(R.string.sp_Loading_NORMAL), true, false);
            startThread();
        }
    }

    /**
     * Each call creates a new thread; it is called once from the constructor and again for each
     * counted dialog click.
     */
    private void startThread() {
        mBackGroundThread = new BackGroundThread();
        mBackGroundThread.start();
    }

    /**
     * Get save status of dialog, CheckBox and reshows the activity when configuration changed
     * for multi items case
     */
    private void handleOverWriteCheckBoxDialogForMultiFiles () {
        Log.i(TAG, "handleOverWriteCheckBoxDialogForMultiFiles:mIsClickFeedback = " + mIsClickFeedback);
        if (mIsClickFeedback) {
            if (mCheckBoxApplyToAll.isChecked()) {
                checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true,
                        true, true);
            } else {
                checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true,
                        true, false);
            }
        } else {
            if (mCheckBoxApplyToAll.isChecked()) {
                checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true,
                        false, true);
            } else {
                checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true,
                        false, false);
            }
        }
    }

    /**
     * Get save status of dialog, CheckBox and reshows the activity when configuration changed
     * for single item case
     */
    private void handleOverWriteCheckBoxDialogForSingleFile () {
        Log.i(TAG, "handleOverWriteCheckBoxDialogForSingleFile:mIsClickFeedback = " + mIsClickFeedback);
        if (mIsClickFeedback) {
            checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true, true, false);
        } else {
            checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, true, false, false);
        }
    }

    /**
     * The number shown is the first decimal digit of the storage maximum; for example, 4294967295
     * gives "4294967295", then "4", then 4. The action then ends without copying.
     */
    void displayLargeFileToast () {
        Log.i(TAG, "displayLargeFileToast");
        long freeSpaceSize = DataCenterCoreUtil.getDataCenterUtil().getStorageMaxSize(mContext, mDestFolderPath);

        String maxSizeString = String.valueOf(freeSpaceSize);
        int maxSize = Integer.parseInt(maxSizeString.substring(0,1));

        Toast.makeText(mContext,
                String.format(mContext.getString(R.string.FileSystem_Error_4GB),maxSize),
                Toast.LENGTH_SHORT).show();
        actionFinish();
        return;
    }

    /**
     * Callback method when a button of the overwrite/skip dialog is clicked.
     * This is Extends function of Interface OnClickListener.
     *
     * @see android.content.DialogInterface.OnClickListener
     */
    public void onClick(DialogInterface dialog, int which) {
        if (enumExepState == CopyExceptionState.COPY_DIFF_FOLDER_SAME_NAME ||
                    enumExepState == CopyExceptionState.COPY_MIXED) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE://skip
                    mIsClickFeedback = false;
                    startThread();
                    break;
                case DialogInterface.BUTTON_POSITIVE://overwrite
                    mIsClickFeedback = true;
                    startThread();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * actionFinish is called before the copy is handed to PrepareActionData, so the menu item is
     * told the action ended while prepareCopy takes over.
     */
    protected void executeAction()
    {
        Log.i(TAG, "executeAction");
        actionFinish();

        // The list is empty when nothing was selected or every clashing entry was skipped, and
        // then only a toast is shown.
        if(mAllSelectedFiles != null && !mAllSelectedFiles.isEmpty()){
            mPrepareActionData.prepareCopy( mAllSelectedFiles, mSelectedFiles,
                    mDestFolderPath,
                    mCopyOperation,
                    mHandler);
        }else{
            UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_No_files_to_manage_NORMAL));
        }
    }

    /**
     * Make a new array that includes entire selected files and children as a FileMetadata object.
     *
     * @param selectedFiles - array of FileMetadata that selected file for Copy.
     * @return ArrayList<FileMetadata> - Array of file object. (include children)
     */
    private ArrayList<FileMetadata> profileSelectedFiles(final ArrayList<FileMetadata> selectedFiles){
        Log.d(TAG, "profileSelectedFiles");
        ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();

        FileMetadata fileData = null;

        for (int i = 0; i < selectedFiles.size(); i++) {
            if ( isCanceled ) {
                Log.i(TAG, "profileSelectedFiles & thread stopped");
                break;
            }
            fileData = selectedFiles.get(i);

            // Folders are expanded, with the folder itself included. A selected file is not
            // copied: its own object is updated and added.
            if(fileData.getIsDir()){
                File file = new File(fileData.getFullPath());
                getFileInFolder(file, UtilApi.getParentDir(fileData.getFullPath()), fileList);
            }else{
                fileData.setPrevFullpath(UtilApi.getParentDir(fileData.getFullPath()));
                fileList.add(fileData);
            }
        }
        return fileList;
    }

    /**
     * get children file in folder.
     *
     * @param currentFolder - Folder object : selected current folder.
     * @param parentPath - String : fullpath to target folder.
     * @param fileList - parameter for using recursive function.
     */
    private void getFileInFolder(File currentFolder, String parentPath, ArrayList<FileMetadata> fileList) {

        // A plain file passed here is ignored; callers add files through attachFileInfo.
        if(currentFolder.isFile()){
            return;
        }

        attachFileInfo(currentFolder, parentPath, fileList);

        File[] filelist = currentFolder.listFiles();

        // listFiles returns null on an I/O error or when access is denied; the folder entry is
        // already in the list, but its children are left out.
        if(filelist == null){
            FMLog.showFileInfo(TAG, "getFileInFolder : Can't access child files : "+currentFolder.getAbsolutePath());
            return;
        }

        for(File inFolder : filelist){
            if ( isCanceled ) {
                Log.i(TAG, "getFileInFolder & thread interrupted ");
                break;
            }
            if (inFolder.isFile()) {
                attachFileInfo(inFolder, parentPath, fileList);
            } else {
                // The same parentPath is passed down, so every nested entry is made relative to
                // the top-level selection's parent.
                getFileInFolder(inFolder, parentPath, fileList);
            }
        }
    }

    /**
     * get FileMetada Information and add in fileList as a Array type.
     *
     * @param childFile - Folder object : selected current folder.
     * @param parentPath - String : fullpath to target folder.
     * @param fileList - parameter for using recursive function.
     */
    private void attachFileInfo (File childFile, String parentPath, ArrayList<FileMetadata> fileList){
        FileMetadata fileData = new FileMetadata();
        fileData.setFullpath(childFile.getAbsolutePath());
        fileData.setPrevFullpath(parentPath);
        fileData.setIsDir(childFile.isDirectory());
        fileData.setName(childFile.getName());
        fileData.setSize(childFile.length());
        fileList.add(fileData);
    }

    /**
     * Check whether file exist in dest folder or not. if exist, show OvewriteSkip Dialog.
     *
     * @param position : index in mAllSelectedFiles to start checking from.
     * @param isAfterHasOverWriteDialog : true if the overwrite dialog has already been answered.
     * @param isOverWrite : true to overwrite existing files, false to skip them.
     * @param isCheckApplyToAllFiles : true if the answer applies to all remaining files.
    */
    private void checkFilesForOverWriteOrSkip (int position, boolean isAfterHasOverWriteDialog,
            boolean isOverWrite, boolean isCheckApplyToAllFiles) {
        String destDirPath = mDestFolderPath;
        // Avoids a double slash when copying into the root.
        if(destDirPath.compareTo("/") != 0) {
            destDirPath += "/";
        }
        String srcFile = null;
        String prevFullPath = null;
        FileMetadata fileMetadata = null;
        String destFile = null;

        while (position < mAllSelectedFiles.size()) {
            if ( isCanceled ) {
                Log.i(TAG, "prepareShareFileList & thread stopped");
                mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_ACTION_INTERRUPTED, Integer.valueOf(0)));
                return;
            }
            fileMetadata = mAllSelectedFiles.get(position);

            srcFile = fileMetadata.getFullPath();
            prevFullPath = fileMetadata.getPrevFullPath();

            if (prevFullPath.length() != 0) {
                if (srcFile.startsWith(prevFullPath)) {
                    // The +1 drops the separator after the prefix: /sdcard/A plus /B/x.txt gives
                    // B/x.txt.
                    destFile = destDirPath + srcFile.substring(prevFullPath.length()+1, srcFile.length());
                } else {
                    //select Folder C in /mnt/sdcard/A/B/C -> selectedFile.size is 1
                    String fileName = UtilApi.getFullFileName(srcFile);
                    destFile = destDirPath + fileName;
                }
            } else {
                // The walk ends here without posting a message.
                Log.e(TAG, "In checkFilesForOverriteOrSkip, prevFullPath is empty.");
                return;
            }
            FMLog.showFileInfo(TAG, "SrcFile : " + srcFile +  ", DstFile : " + destFile);
            //If destination file already exists, show overwrite dialog
            if (FMUtils.isExistFile(destFile)) {
               if (!isAfterHasOverWriteDialog) {
                   mCurrentPositionForDuplicate = position;
                   mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_DISPLAY_OVERRITE_DIALOG,
                           Integer.valueOf(position)));
                   return;
               } else {
                   if (!isCheckApplyToAllFiles) {
                       // Without apply-to-all, the answer covers this one clash only, so the next
                       // existing file shows the dialog again.
                       isAfterHasOverWriteDialog = false;
                   }
                   if (!isOverWrite) {
                       // skipped file is removed, so the next file is now at the same position
                       mAllSelectedFiles.remove(position);
                       continue;
                   }
               }
            }
            position++;
        }
        // The entries left in mAllSelectedFiles are the ones that will be copied.
        mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_EXECUTE_ACTION, Integer.valueOf(0)));
    }

    /**
     * Marks that the dialog has been shown, so the next thread run resumes instead of starting
     * over. The dialog names the clashing entry and uses this object as its click listener.
     */
    private void showDialogOverwriteSkip(int position) {
        if (!mIsGoingToOverWrite) {
            mIsGoingToOverWrite = true;
        }
        DialogFactory.getDialogFactory().setDialogFunction(105);
        mCheckBoxApplyToAll = (CheckBox)DialogFactory.getDialogFactory().showCheckBoxTwoMenus(R.string.sp_Overwrite_NORMAL,
                R.string.sp_Apply_to_all_files_NORMAL,
                R.string.sp_File_already_exist_NORMAL,
                mAllSelectedFiles.get(position).getName(),
                R.string.sp_Overwrite_NORMAL,
                R.string.sp_Skip_NORMAL,
                this).findViewById(R.id.dialogCheckBox);

        // For a lone plain file, apply-to-all means nothing, so the box is hidden, matching
        // handleOverWriteCheckBoxDialogForSingleFile.
        if ( mSelectedFiles.size() == 1 && !mSelectedFiles.get(0).getIsDir()) {
            mCheckBoxApplyToAll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when the destination is a selected folder or lies inside one; the copy is refused and
     * the action ends.
     */
    protected void showDialogChildFolderWarning()
    {
        DialogFactory.getDialogFactory().setDialogFunction(108);
        DialogFactory.getDialogFactory().showWarning(R.string.sp_Note_NORMAL, R.string.sp_Copy_fail_NORMAL, null);
        actionFinish();
    }

    /**
     * function that define Copy Action status.
     *
     * @param String destFolder - destination path value.
     * @param ArrayList<FileMetadata> selectedList - selected files for copy.
     */
    private CopyExceptionState defineCopyExceptionSate(String destFolder, ArrayList<FileMetadata> selectedList) {

        boolean isDestInSelFoldExist = false;
        boolean isSrcFromSelFoldExist = false;
        String selectedFileFullPath = null;

        for (FileMetadata selectFileMetadata : selectedList) {
            if ( isCanceled ) {
                Log.i(TAG, "defineCopyExceptionSate & thread interrupted");
                return CopyExceptionState.COPY_INTERRUPT_STATE;
            }
            selectedFileFullPath = selectFileMetadata.getFullPath();
            if (destFolder.equals(selectedFileFullPath.substring(0,selectedFileFullPath.lastIndexOf("/")))) {
                // copy into the folder the selection comes from
                isSrcFromSelFoldExist = true;
                break;
            } else if (destFolder.equalsIgnoreCase(selectedFileFullPath)) {
                // copy to the selected folder
                isDestInSelFoldExist = true;
                break;
            }else if(destFolder.startsWith(selectedFileFullPath+"/")){
                //copy to child of the selected folder
                isDestInSelFoldExist = true;
                break;
            }
        }

        if (isDestInSelFoldExist) {
            return CopyExceptionState.COPY_IN_CHILD_FOLDER;
        } else {
            // The duplicate check uses the top-level names only, not the flattened list.
            mDuplicatedList = getDuplicatedFilesExcludeSameFolder(mSelectedFiles, destFolder);
            boolean hasDuplicatedFiles = mDuplicatedList.isEmpty() ? false : true;

            if (isSrcFromSelFoldExist && hasDuplicatedFiles) {
                return CopyExceptionState.COPY_MIXED;
            } else if ((isSrcFromSelFoldExist) && (!hasDuplicatedFiles)) {
                return CopyExceptionState.COPY_SAME_FOLDER;
            } else if ((!isSrcFromSelFoldExist) && (hasDuplicatedFiles)) {
                return CopyExceptionState.COPY_DIFF_FOLDER_SAME_NAME;
            } else if ((!isSrcFromSelFoldExist) && (!hasDuplicatedFiles)) {
                return CopyExceptionState.COPY_NORMAL;
            }
        }
        // The four branches above cover every combination, so this return is not reached.
        return CopyExceptionState.COPY_NORMAL;
    }

    /**
     * function that return duplication of selected files.
     *
     * @param ArrayList<FileMetadata> selectedList - selected files.
     * @param String destFolder - destination path value.
     * @return ArrayList<FileMetadata> - File meta data which is duplicated.
     */
    private ArrayList<FileMetadata> getDuplicatedFilesExcludeSameFolder(ArrayList<FileMetadata> selectedList, String destFolder){

        ArrayList<FileMetadata> duplicatedFiles = new ArrayList<FileMetadata>();

        for (FileMetadata selectFileMetadata : selectedList) {
            if ( isCanceled ) {
                Log.i(TAG, "getDuplicatedFilesExcludeSameFolder & thread interrupted");
                break;
            }
            String selectedFileFullPath = selectFileMetadata.getFullPath();
            if (selectedFileFullPath.substring(0, selectedFileFullPath.lastIndexOf("/")).equals(destFolder)) {
                continue;
            }

            File checkFile = new File(destFolder + "/" + selectFileMetadata.getName());
            if (checkFile.exists()) {
                duplicatedFiles.add(selectFileMetadata);
            }
        }

        return duplicatedFiles;
    }

    /**
     * Tests each entry against the storage maximum one by one, not their total, and returns true
     * at the first one that fails; an empty list gives false.
     */
    private boolean checkIsHavingLargeFile () {
        Log.i(TAG, "checkIsHavingLargeFile: ");

        long freeSpaceSize = DataCenterCoreUtil.getDataCenterUtil().getStorageMaxSize(mContext, mDestFolderPath);

        boolean isAvailable = true;
        for (int i =0; i < mAllSelectedFiles.size(); i++) {
            isAvailable = FMUtils.isFileSizeAvailable(freeSpaceSize, mAllSelectedFiles.get(i).getSize());
            if (!isAvailable) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once per pass: the first run profiles and classifies, and each later run resumes the
     * duplicate walk after a dialog answer.
     */
    private class BackGroundThread extends Thread {

        @Override
        public void interrupt() {
            Log.i(TAG, "interrupt");
            super.interrupt();
            // isCanceled is what the profiling, classification and duplicate loops check.
            isCanceled = true;
        }

        public void run() {
            Log.i(TAG, "Start BackGroundThread " );

            Integer msgPara = 0;

            if(!mIsGoingToOverWrite){
                //First, change selected Fold and child to FileMetadata array.
                mAllSelectedFiles = profileSelectedFiles(mSelectedFiles);

                // A file that is too large stops everything here; no classification runs and only
                // the toast message is posted below.
                isHavingLargeFile = checkIsHavingLargeFile();
                if (!isHavingLargeFile) {
                    enumExepState = defineCopyExceptionSate(mDestFolderPath, mSelectedFiles);
                    Log.d(TAG, "BackGroundThread: enumExepState" + String.valueOf(enumExepState));
                    mCopyOperation = enumExepState.ordinal();
                    switch(enumExepState){
                        case COPY_NORMAL:
                        case COPY_SAME_FOLDER:
                        {
                            mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_EXECUTE_ACTION, msgPara));
                        }
                        break;
                        case COPY_IN_CHILD_FOLDER:
                        {
                          mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_DISPLAY_WARNING_DIALOG, msgPara));
                          return;
                        }
                        case COPY_DIFF_FOLDER_SAME_NAME:
                        case COPY_MIXED:
                        {
                            // On the first run mCurrentPositionForDuplicate is still 0, so the
                            // walk starts at the beginning.
                            checkFilesForOverWriteOrSkip(mCurrentPositionForDuplicate, false, false, false);
                        }
                        break;
                        // The interrupt state lands here; its message closes the dialog and ends the action.
                        default:
                        {
                            Log.d(TAG, "default");
                            mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_ACTION_INTERRUPTED, msgPara));
                        }
                        break;
                    }
                }
            } else {
                // A single plain file uses the single-file handler, whose checkbox is hidden;
                // every other selection uses the multi-file handler.
                if (mSelectedFiles.size() == 1 && !mSelectedFiles.get(0).getIsDir()) {
                    handleOverWriteCheckBoxDialogForSingleFile();
                } else {
                    handleOverWriteCheckBoxDialogForMultiFiles();
                }
            }

            if (isHavingLargeFile) {
                Log.i(TAG, "onCommandItemSelected: having large file");
                mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_DISPLAY_LARGE_FILE_TOAST, msgPara));
            }
        }
    }

    /**
     * Errors from dismissing (for example, if the window is already gone) are logged and ignored.
     * The listener is notified on every UI message, even when no dialog was showing.
     */
    private void dismissDialog() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "dismissDialog:" + e.toString());
        }
        if ( mProgressDialogDismiss != null ) {
            mProgressDialogDismiss.OnDismissListener();
        }
    }

    /**
     * Called each time the UI handler processes a message, right after the loading dialog is
     * closed.
     */
    public interface IProgressDialogDismiss {
        void OnDismissListener();
    }

    /**
     * Does nothing for an action built with the four-argument constructor.
     */
    protected void actionFinish()
    {
        if(this.mMenuItem != null){
            this.mMenuItem.onActionFinished();
        }
    }

    /**
     * Only a running thread is interrupted; while the action waits for a dialog answer there is no
     * live thread, so nothing is canceled.
     */
    public void interuptThread() {
        if ( mBackGroundThread != null ) {
            if ( mBackGroundThread.isAlive() ){
                mBackGroundThread.interrupt();
            }
        }
    }
}
