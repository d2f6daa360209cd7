/*
 * Runs a file deletion on its own thread and reports it through the handler as numbered messages,
 * each tagged in arg1 with this operator's id: 501 start, 503 progress, 502 error, 504 finish. A
 * caller picks the work with doRemove or doRemoveInCloud, then starts the thread. run dispatches
 * on the stored mode, doing local deletion itself and handing cloud deletion to CloudOperator.
 * Cancellation arrives through setStatus(505), which sets a volatile flag that the delete loop
 * polls after each path.
 */
package com.lge.filemanager.multiwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudOperator;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.lazylist.ImageLoader;
import com.lge.filemanager.messages.MsgService;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class FileOperator extends Thread implements MsgService, FileOperatorTrackable {

    private static final String TAG = FileOperator.class.getSimpleName();

    public final static int OPERATION_REMOVE = 1;
    public final static int OPERATION_REMOVE_IN_CLOUD = 2;

    /**
     * Written by setStatus on the caller's thread and read by the worker; volatile makes the
     * change visible without locks.
     */
    private volatile boolean isCanceled;
    private Activity mActivity;
    private Handler mHandler;
    private int mID;
    /**
     * Set to 0 in the constructor and returned by getFileOperatorType.
     */
    private int mType;

    /**
     * Stays 0 until doRemove or doRemoveInCloud is called; with 0, run matches no case and only
     * logs.
     */
    private int mOperationMode;

    // Cloud
    private CloudService mCloud = null;
    private int mCloudListenerID = -1;

    // remove
    private ArrayList<FileMetadata> mSrcFiles;
    private boolean isFromLibrary = false;

/******************* Constructor ********************************************************************/

    public FileOperator( Activity activity, Handler handler, int viewID ) {

        mActivity = activity;
        mHandler = handler;
        mID = viewID;
        mType = 0;
    }

/******************* Interface FileOperatorTraceable ************************************************/

    @Override
    public int getFileOperatorID() {
        return mID;
    }

    @Override
    public int getFileOperatorType() {
        return mType;
    }

    @Override
    public void sendStartMsg( int max, String description ) {
        // obtainMessage takes a Message from the shared pool, and sendToTarget delivers it to
        // mHandler's looper; arg2 carries the total step count.
        Message msg = mHandler.obtainMessage( 501 );
        msg.arg1 = mID;
        msg.arg2 = max;
        msg.obj = description;
        msg.sendToTarget();
    }

    @Override
    public void sendProgressMsg( int val, String description ) {
        Message msg = mHandler.obtainMessage( 503 );
        msg.arg1 = mID;
        msg.arg2 = val;
        msg.obj = description;
        msg.sendToTarget();
    }

    @Override
    public void sendFinishMsg( int final_val ) {
        Message msg = mHandler.obtainMessage( 504 );
        msg.arg1 = mID;
        msg.arg2 = final_val;
        msg.sendToTarget();
    }

    @Override
    public void sendErrorMsg( int id, String description ) {
        Log.e(TAG, "fileOPerator sendErrorMessage: " + description);
        Message msg = mHandler.obtainMessage( 502 );
        msg.arg1 = mID;
        msg.arg2 = id;
        msg.obj = description;
        msg.sendToTarget();
    }

    @Override
    public boolean sendRequestIsCanceled() {
        return isCanceled;
    }

    @Override
    public void setStatus( int status ) {
        switch ( status ) {
        // Only 505 has an effect, and nothing here sets the flag back to false.
        case 505: // file operation thread canceled
            Log.i( TAG, "FileOperator MESSAGE_FILEOPTHREAD_CANCELED" );
            isCanceled = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void sleep( int ms ) {
        try
        {
            // An interruption is logged and swallowed, so the interrupt status is cleared and the
            // caller continues as if the sleep had finished.
            Thread.sleep( ms );
        }
        catch ( InterruptedException e )
        {
            Log.e( TAG, "InterruptedException:" + e.toString() );
        }
    }

/******************* public API *******************************************************************/
/************************************* remove *****************************************************/
    public void doRemove( ArrayList<FileMetadata> srcFiles, boolean isFromLibrary ) {
        // Only stores the inputs; nothing runs until the thread is started.
        mOperationMode = OPERATION_REMOVE;
        mSrcFiles = srcFiles;
        this.isFromLibrary = isFromLibrary;
    }
/*********************************** remove in cloud **********************************************/
    public void doRemoveInCloud( ArrayList<FileMetadata> srcFiles, CloudService cloud, int cloudListenerID ) {
        mOperationMode = OPERATION_REMOVE_IN_CLOUD;
        mSrcFiles = srcFiles;
        mCloud = cloud;
        mCloudListenerID = cloudListenerID;
    }
/*************************************** run ******************************************************/
/***************************************************************************************************/
    @Override
    public void run() {
        switch ( mOperationMode ) {
        case OPERATION_REMOVE:
            removeFile( mActivity, mSrcFiles, this, isFromLibrary);
            break;
        case OPERATION_REMOVE_IN_CLOUD:
            CloudOperator cloudOper = new CloudOperator();
            // Cloud removal and its messages are left to CloudOperator, which receives this
            // operator as its MsgService along with the failure string.
            cloudOper.removeFile( mActivity, mSrcFiles, mCloud, this, mCloudListenerID, mActivity.getString(R.string.sp_Delete_fail_NORMAL) );
            break;
        }
        Log.i( TAG, "stop running thread" );
    }
/***************************************************************************************************/
/*********************************** Remove File ***************************************************/
/***************************************************************************************************/
    public void removeFile( Context context, ArrayList<FileMetadata> selectedList, MsgService msgService, boolean isFromLibrary ) {
        // selectedList must hold at least one item, since the first one supplies the busy path,
        // the parent directory and the frequent-item check.
        Log.i( TAG, "removeFile: STARTED" );
        ArrayList<String> srcPathList = new ArrayList<String>();
        ArrayList<String> deletedPathList = new ArrayList<String>();

        FileMetadata fileMetadata = null;

        fileMetadata = selectedList.get( 0 );
        prepareFilePaths( selectedList, srcPathList );
        FMDef.sBusyPath = selectedList.get(0).getFullPath().substring(0,
                selectedList.get(0).getFullPath().lastIndexOf("/"));
        String parentDirectory = UtilApi.getParentDir(selectedList.get(0).getFullPath());

        int count = srcPathList.size();
        // Declares count + 1 steps, matching processedCount starting at 1, so a run with no
        // failures ends at count + 1.
        msgService.sendStartMsg(count + 1, srcPathList.get(0));
        File tempFile = null;
        MediaFileDB db = MediaFileDB.getInstance();

        // Limits progress messages to about a hundred. E.g. 250 paths give an interval of 250 /
        // 100 = 2, so a message goes out on every even processedCount; 100 or fewer paths report
        // every deletion.
        int interval = 1;
        if (count > 100) { // 100% progress is 100 times.
            interval = count / 100;
        }

        boolean isCanceled = false;
        int processedCount = 1;
        int deletedCount = 0;

        // Delete in reverse order so that children go before their folders
        for (int i = count-1; i >= 0; --i) {
            // The flag is read at the end of each pass, so a cancel stops the loop before the next
            // path, not in the middle of a deletion.
            if (isCanceled) {
                break;
            }

            String filePath = srcPathList.get( i );

            String name = filePath.substring( filePath.lastIndexOf( "/" ) + 1 );
            tempFile = new File( filePath );

            // File.delete removes only files and empty folders; a failed delete sends an error
            // message and moves on without counting toward progress.
            if ( !tempFile.delete() ) {
                FMLog.showFileInfo( TAG, "file delete error: " + filePath );
                if ( context != null )
                    msgService.sendErrorMsg( 0, context.getString( R.string.sp_Cannot_Delete ) );
            } else {
                processedCount++;
                deletedCount++;
                FMLog.showFileInfo( TAG, "file deleteed successfully: " + filePath );
                if ( ( processedCount ) % interval == 0 ) {
                    msgService.sendProgressMsg( processedCount ,  name );
                }

                if ( context != null ) {
                    ImageLoader.getImageLoader( context ).removeBitmapCacheEntry(
                            filePath );
                }
                deletedPathList.add(filePath);

                // Library deletions are pushed to the media database in batches: once all paths
                // are deleted, or each time processedCount reaches a multiple of 100 (the first
                // batch comes after 99 deletions, since the count starts at 1).
                if (isFromLibrary) {
                    if ( deletedCount == count ) {
                        db.deleteFile( deletedPathList );
                        deletedPathList.clear();
                    } else {
                        if ( ( processedCount % 100 ) == 0 ) {
                            db.deleteFile( deletedPathList );
                            deletedPathList.clear();
                        }
                    }
                }
            }

            isCanceled = msgService.sendRequestIsCanceled();
        }

        if ( ConfigUtil.IS_TABLET ) {
            // On tablets the tree view is asked to refresh the parent directory, whether or not
            // anything was deleted.
            MsgProvider.getMsgProvider().sendUpdateTreeViewAfterActionFinished(null, parentDirectory);
        }

        // Paths not yet flushed go to deleteFileList once after the loop, including after a
        // cancel; when not from the library, this is every deleted path.
        if ( deletedPathList.size() > 0 ) {
            db.deleteFileList( deletedPathList );
            deletedPathList.clear();
        }

        // Reports how many paths were actually deleted, not how many were attempted.
        msgService.sendFinishMsg(deletedCount);
        // Only the first selected item is checked for frequent-item status.
        if (fileMetadata.isFrequentItem())
            MsgProvider.getMsgProvider().sendFreqItemChangeRefresh(
                    fileMetadata.getFullPath());
        FMDef.sBusyPath = "";
        Log.i( TAG, "removeFile: FINISHED" );
    }
/***************************************************************************************************/
/************************************ supporting API **********************************************/
/***************************************************************************************************/
    private void prepareFilePaths( ArrayList<FileMetadata> selectedList,
            ArrayList<String> srcFiles ) {
        // Depth-first walk with an explicit stack. Every path is added after its parent, which
        // lets removeFile delete in reverse order. E.g. selecting D, which holds a.txt and
        // S/b.txt, can yield [D, D/a.txt, D/S, D/S/b.txt], deleted as b.txt, S, a.txt, D.
        Stack<String> folderStack = new Stack<String>();

        for ( FileMetadata meta : selectedList ) {
            srcFiles.add( meta.getFullPath() );
            if ( meta.getIsDir() ) {
                folderStack.push( meta.getFullPath() );
            }
        }

        while ( !folderStack.empty() ) {
            File directory = new File( folderStack.pop() );
            File childs[] = directory.listFiles();

            // Children cannot be listed.
            if ( childs == null ) {
                // listFiles returns null for an unreadable folder or an I/O error; its children
                // are skipped, but the folder itself stays in the list for deletion.
                FMLog.showFileInfo( TAG, "prepareFilePaths : Can't access child files : "+directory.getAbsolutePath());
                continue;
            }

            for ( File file : childs ) {
                srcFiles.add( file.getAbsolutePath() );
                if ( file.isDirectory() ) {
                    folderStack.push( file.getAbsolutePath() );
                }
            }

        }

    }

}
