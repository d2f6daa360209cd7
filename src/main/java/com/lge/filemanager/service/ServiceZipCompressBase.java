/*
 * Compresses a list of files and folders into one ZIP64 archive as a foreground IntentService,
 * showing progress in an ongoing notification. onHandleIntent reads the source list and
 * destination path from the intent on the worker thread. executeAction then runs zipFile, which
 * flattens the sources with generateFileList, checks free space, streams every file into the
 * archive and reports progress through the send* methods. copyStatus and isCanceledByUser are
 * shared between that worker thread and onDestroy on the main thread, which picks the final toast
 * and broadcasts. onCreate must build the notification first, because the send* methods reuse its
 * builder.
 */
package com.lge.filemanager.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.MimeTypeUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.multiwork.BrNotificationChecker;
import com.lge.filemanager.multiwork.FileOperatorService;
import com.lge.filemanager.multiwork.MultiFileOperator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Subclasses pick which service class the cancel popup targets through mServiceCompressInstance;
 * everything else is inherited.
 */
public class ServiceZipCompressBase extends IntentService {

    // Arguments
    public static final String	ZIP_COMPR_SRC_FILES_LIST =
            "service__ArrayList<FileMetadata>_srcFiles";

    public static final String ZIP_COMPR_DEST_FILE_PATH = "service__zip_dest_file_path";

    /**
     * Static fallback source list, copied into srcFiles when the intent carries an empty list;
     * nothing here clears it.
     */
    public static ArrayList<FileMetadata> sBIG_SRC_FILES = new ArrayList<FileMetadata>();

    /**
     * Selector values for mServiceCompressInstance: 0 makes the popup name ServiceZipCompress, 1
     * makes it name SecondServiceZipCompress.
     */
    protected static final int sSERVICE_ZIP_COMPRESS = 0;

    protected static final int sSERVICE_ZIP_COMPRESS_2 = 1;

    private String TAG = ServiceZipCompressBase.class.getSimpleName();

    private ArrayList<FileMetadata>		srcFiles;

    private String			destFilePath;

    /**
     * Job id taken from the "multifileoperator_service_id" extra and sent back to
     * FileOperatorService in onDestroy.
     */
    private int				ID = 0;

    /**
     * Last reported step count, used as both the bar position and the input to getPercentage.
     */
    private int         progress = 0;

    /**
     * Seeded from the clock and cast to int, then reset in createNotificatioHelper; the same id
     * serves startForeground, the popup PendingIntent request code and cancel.
     */
    private int         notifID = (int) System.currentTimeMillis();
    /**
     * Stays at 100 until sendStartMsg replaces it with the total number of progress steps.
     */
    private int notifProgressMax = 100;

    private NotificationManager        notificationManager;
    private Notification.Builder         notificationBuilder;
    private Notification notification;

    /**
     * Volatile because onDestroy sets it on the main thread while zipFile polls it on the worker
     * thread; sendErrorMsg also sets it, so it stops further progress updates after an error as
     * well.
     */
    private volatile boolean isCanceledByUser = false;
    /**
     * Set only by executeAction after zipFile returns without error; without it, onDestroy treats
     * the stop as a user cancel.
     */
    private boolean isOnDestroyByItself = false;

    /**
     * 0 until decided; 10 finished, 12 canceled, 13 failed, 14 storage full, matching the cases of
     * the notification and toast switches.
     */
    private int   copyStatus = 0;
    /**
     * Used for the checker, the broadcasts and the media scan, so it has to hold a usable Context
     * before onCreate and onDestroy run.
     */
    protected Context mContext;

    /**
     * Baseline for onConfigurationChanged, so the title is rebuilt only when the locale really
     * changes.
     */
    public Locale mLastLocale = null;

    public ServiceZipCompressBase(String name) {
        super(name);
    }

    @Override
	public void onCreate() {
		super.onCreate();
        mLastLocale = Locale.getDefault();
		// Must come before any send* call, since those reuse notificationBuilder without a null
		// check.
		createNotificatioHelper();
        BrNotificationChecker.startChecker(mContext, notifID);
	}

    /**
     * Logs and swallows an interruption, so the caller carries on with the thread's interrupt
     * status cleared.
     */
    public void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException:" + e.toString());
        }
    }

	/**
	 * Builds the ongoing notification, which starts at 0 percent, and puts the service in the
	 * foreground. Tapping it opens ServiceHandlingPopup with the target service class and the
	 * cancel title and message as extras.
	 */
	private void createNotificatioHelper() {
		Log.i(TAG, "createNotificatioHelper");
		notifID = (int) System.currentTimeMillis();

		Intent intent = new Intent(mContext, ServiceHandlingPopup.class);
		if (mServiceCompressInstance == sSERVICE_ZIP_COMPRESS) {
		    intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS,
	                ServiceZipCompress.class);
		} else {
		    intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS,
		            SecondServiceZipCompress.class);
		}
	    intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_TITLE,
	                R.string.sp_Compress_NORMAL);
	    intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_MSG,
	                R.string.sp_Compression_file_cancel_NORMAL);
	    // notifID is the request code, so each service instance gets its own PendingIntent instead
	    // of reusing another's extras.
	    PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                notifID,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        CommonUtilApi.createNotificationChannelIfNeeded(getApplicationContext());
        notificationBuilder =
                new Notification.Builder(getApplicationContext(),
                            "NOTIFICATION_DEFAULT_CHANNEL");

        notificationBuilder.setSmallIcon(R.drawable.stat_notify_zip);
        notificationBuilder.setContentTitle(
                getString(R.string.sp_Compressing_NORMAL, 0));
        notificationBuilder.setProgress(notifProgressMax, progress, false);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        notificationManager =
                (NotificationManager) getApplicationContext().
                getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        // Later builds are posted under the same id, so they replace this notification instead of
        // adding new ones.
        startForeground(notifID, notification);
	}

    /**
     * Sets a terminal title on the builder for status 10, 12 or 13. The posted Notification is
     * rebuilt from the builder only when none exists yet; its timestamp is refreshed and its tap
     * action removed before it is reposted under notifID. Builder and manager are recreated when
     * null.
     */
    private void executeNotificationStatus(int status, String errMsg) {
        Log.i(TAG, "executeNotificationStatus()");
        if (notificationBuilder == null) {
            CommonUtilApi.createNotificationChannelIfNeeded(getApplicationContext());
            notificationBuilder =
                    new Notification.Builder(getApplicationContext(),
                            "NOTIFICATION_DEFAULT_CHANNEL");
        }

        notificationBuilder.setSmallIcon(R.drawable.stat_notify_zip);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);

        switch (status) {
        case 10:
            notificationBuilder.setContentTitle(getString(R.string.sp_Compressed_NORMAL));
            break;
        case 12:
            notificationBuilder.setContentTitle(getString(R.string.sp_Canceled_NORMAL));
            break;
        case 13:
            Log.i(TAG, "ServiceZipCompress error: " + errMsg);
            notificationBuilder.setContentTitle(getString(R.string.sp_Compress_fail_NORMAL));
            break;
        default:
            break;
        }

        if (notification == null) {
            notification = notificationBuilder.build();
        }
        notification.when = System.currentTimeMillis();
        notification.contentIntent = null;

        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getApplicationContext().
                    getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        }

        startForeground(notifID,notification);
    }

    /**
     * Cancels the progress notification first, then shows one toast for status 10, 12, 13 or 14;
     * errMsg is only logged. onDestroy calls it for 10 and 12, and sendErrorMsg calls it for
     * errors.
     */
    private void executeToastStatus(int status, String errMsg) {
        Log.i(TAG, "executeToastStatus()");
        Context context = getApplicationContext();

        notificationManager.cancel(notifID);
        switch (status) {
        case 10:
            Log.i(TAG, "executeToastStatus : " + context.getString(R.string.sp_Compressed_NORMAL));
            MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Compressed_NORMAL, Toast.LENGTH_SHORT);
            break;
        case 12:
            Log.i(TAG, "executeToastStatus : " + context.getString(R.string.sp_Canceled_NORMAL));
            MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Canceled_NORMAL, Toast.LENGTH_SHORT);
            break;
        case 13:
            Log.i(TAG, "ServiceZipCompress error: " + errMsg);
            Log.i(TAG, "executeToastStatus : " + context.getString(R.string.sp_Compress_fail_NORMAL));
            MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Compress_fail_NORMAL, Toast.LENGTH_SHORT);
            break;
        case 14:
            Log.i(TAG, "ServiceZipCompress error: " + errMsg);
            Log.i(TAG, "executeToastStatus : " + context.getString(R.string.sp_Storage_full_NORMAL));
            MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Storage_full_NORMAL, Toast.LENGTH_SHORT);
            break;
        default:
            break;
        }
    }

	@Override
	protected void onHandleIntent(Intent intent) {

	    Log.i(TAG, "onHandleIntent");

	    if (intent.hasExtra(ZIP_COMPR_SRC_FILES_LIST) == false) {
            return;
        }

	    if (intent.hasExtra(ZIP_COMPR_DEST_FILE_PATH) == false) {
            return;
        }

	    srcFiles = new ArrayList<FileMetadata>();

	    srcFiles = (ArrayList<FileMetadata>)
                    intent.getSerializableExtra(ZIP_COMPR_SRC_FILES_LIST);

	    // An empty list in the intent falls back to the static sBIG_SRC_FILES.
	    if (srcFiles.size() == 0) {
            srcFiles.addAll(sBIG_SRC_FILES);
        }

	    destFilePath = (String) intent.getSerializableExtra(ZIP_COMPR_DEST_FILE_PATH);

	    ID = (Integer) intent.getSerializableExtra(
                "multifileoperator_service_id");

	    // When nothing is zipped here, copyStatus stays 0 and isOnDestroyByItself stays false, so
	    // onDestroy later reports this as canceled (12).
	    if (srcFiles.size() == 0 || destFilePath == null) {
            Log.w(TAG, "ServiceZipCompress -> onHandleIntent srsFiles are empty");
        } else {
            executeAction();
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        if (!isOnDestroyByItself && copyStatus != 13 && copyStatus != 14) {
          isCanceledByUser = true;
          copyStatus = 12;
        }
        switch (copyStatus) {
        case 10:
            Log.i(TAG, "service onDestroy SERVICE_FINISHED");
            executeToastStatus(10, null);
            break;
        case 12:
            Log.i(TAG, "service onDestroy SERVICE_CANCELED");
            executeToastStatus(12, null);
            break;
        case 13:
            Log.i(TAG, "service onDestroy SERVICE_ERROR");
            break;
        default:
            break;
        }

        // Sent on every outcome, carrying this job's ID back to FileOperatorService.
        Intent intent = new Intent(this, FileOperatorService.class);
        intent.setAction("com.lge.filemanager.intent.action.multiFileOperatoion.FileOperatorService");
        intent.putExtra("multifileoperator_service_id", ID);
        mContext.sendBroadcast(intent);

        sendBroadcastToCloseDialogIfOpen();

        BrNotificationChecker.cancelChecker(mContext);

        // true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Empty here; zipFile calls it after each finish and error path, so an override can act at
     * those points.
     */
    public void sendRefreshMsg() {
    }

    /**
     * Makes the bar count progress steps instead of percent, for example a maximum of 40 steps; it
     * is skipped once canceled.
     */
    public void sendStartMsg(int copyTotalNumberOfFiles) {
        Log.i(TAG, "sendStartMsg");

        if(!isCanceledByUser) {
            this.notifProgressMax = copyTotalNumberOfFiles;
            notificationBuilder.setProgress(notifProgressMax, progress, false);
            notification = notificationBuilder.build();
            startForeground(notifID, notification);
            Log.i(TAG, "service sendStartMsg");
        }
    }

    /**
     * The +1 shifts the bar one step ahead. With notifProgressMax 10 and countForNotifMsg 4,
     * progress becomes 5, and the title shows getPercentage(5) = 50.
     */
    public void sendProgressMsg(int countForNotifMsg) {
        if(!isCanceledByUser) {

            progress = countForNotifMsg + 1; //to show progress before start progressmsg

            notificationBuilder.setContentTitle(
                    getString(R.string.sp_Compressing_NORMAL, getPercentage(progress)));

            notificationBuilder.setProgress(notifProgressMax, progress, false);

            notification = notificationBuilder.build();

            startForeground(notifID, notification);
        }
    }

    public void sendFinishMsg() {
        Log.i(TAG, "service sendFinishMsg");
    }

    /**
     * Only the first error counts: it sets isCanceledByUser, which also stops zipFile's read loop
     * and blocks later errors. Status 0 is stored as 13, and any other value, such as 14, is
     * stored as is before the toast. onDestroy then leaves 13 and 14 unchanged.
     */
    public void sendErrorMsg(int errorStatus, String errorMsg) {
        Log.i(TAG, "service sendErrorMsg  isCanceled==" + isCanceledByUser);

        if(!isCanceledByUser) {
            isCanceledByUser = true;
            if (errorStatus == 0) {
                copyStatus = 13;
            } else {
                copyStatus = errorStatus;
            }
            executeToastStatus(copyStatus, errorMsg);
        }
    }

    /**
     * Blocks the worker thread; skipped once canceled.
     */
    public void sendWaitRequest(int sleepUntilImgLoad) {
        if (!isCanceledByUser) {
            try {
                Thread.sleep(sleepUntilImgLoad);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException:" + e.toString());
            }
        }
    }
    public boolean sendRequestIsCanceled() {
        return isCanceledByUser;
    }

    /**
     * Runs zipFile on the worker thread. It marks the run finished (10) unless sendErrorMsg stored
     * 13 or 14. stopSelf() without a start id stops the service even if more intents are queued.
     */
    private void executeAction() {
        Log.i(TAG, "executeAction");

        MultiFileOperator.getInstance().acquireWakeLock();
        zipFile(srcFiles, destFilePath);

        if (copyStatus != 13 && copyStatus != 14) {
            copyStatus = 10;
            isOnDestroyByItself = true;
        }
        stopSelf();
    }

    /**
     * Converts a step count to a percentage of notifProgressMax, clamped to 100. For example, 3 of
     * 8 steps gives 300 / 8 = 37; a maximum of 0 yields 100.
     */
    private int getPercentage(int progressCount) {

        int percentage = (int) (notifProgressMax != 0 ? (long) (progressCount * 100) / notifProgressMax : 100);

        if (percentage > 100) percentage = 100;

        Log.i(TAG, "getPercentage():::" + percentage);

        return percentage;
    }

    /**
     * setPackage limits the close-popup broadcast to receivers in this app.
     */
    private void sendBroadcastToCloseDialogIfOpen() {
        Intent intent = new Intent();
        intent.setAction("SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE");
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * createNotificatioHelper reads it during onCreate, so a subclass must set it in its
     * constructor for it to take effect.
     */
    protected int mServiceCompressInstance = sSERVICE_ZIP_COMPRESS;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the title only when the locale differs from the last one seen, then stores the
        // new locale.
        if(mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
            refreshNotification();
            mLastLocale = newConfig.locale;
        }
    }

    /**
     * Reloads the "Compressing" string in the current locale with the current percentage. The null
     * checks skip this until onCreate has built the notification.
     */
    public void refreshNotification() {
        if (notification != null && notificationManager != null) {
            notificationBuilder.setContentTitle(
                    getString(R.string.sp_Compressing_NORMAL, getPercentage(progress)));
            notification = notificationBuilder.build();
            startForeground(notifID, notification);
        }
    }

    /**
     * Removes the notification when the app's task is removed; nothing here stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (notificationManager != null) {
            notificationManager.cancel(notifID);
        }
    }

    // Zip
    public void zipFile(ArrayList<FileMetadata> stringEntityList, String zipTargetPath) {
        // Writes the archive to zipTargetPath. Entry names come from each source path minus the
        // destination folder, so every source is expected to lie under that folder.
        Log.i(TAG, "zipFile: start");

        String fileName = "";
        String fileFolderPath = "";

        ArrayList<String> stringFullPathList = new ArrayList<String>();

        File targetFile = null;
        boolean isTargetDeleted = false;
        boolean isCanceled = false;

        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fos = null;
        ZipArchiveOutputStream zos = null;

        try {
            // Splits the destination path into name and folder, keeping the folder's trailing
            // slash: "/sdcard/a/out.zip" gives "out.zip" and "/sdcard/a/". A path with no slash
            // gives the whole string as the name and "" as the folder.
            fileName = zipTargetPath.substring(zipTargetPath.lastIndexOf("/") + 1);
            fileFolderPath = zipTargetPath.substring(0,zipTargetPath.lastIndexOf("/") + 1);

            Log.i(TAG, "zipFile: generateFileList() start");
               // CNAS mode is decided from the first source only and then applied to all sources.
               boolean isCnasPath = StorageUtilApi.isCNASPath(stringEntityList.get(0).getFullPath());
               for (FileMetadata data : stringEntityList) {
                   File subFile = new File(data.getFullPath());
                   generateFileList(subFile, stringFullPathList, isCnasPath);
               }

            Log.i(TAG, "zipFile: generateFileList() end");

            long totalSpaceOnDisk = 0;

            // Total input size in bytes, used both for progress steps and for the free-space
            // check.
            for(String fileFullPathData : stringFullPathList) {
								File fileForSize = new File(fileFullPathData);
				    			totalSpaceOnDisk += fileForSize.length();
            }

            Log.i(TAG, "zipFile: totalSpaceOnDisk:::" + totalSpaceOnDisk);

            // Splits the total size into progress steps based on a 1 MiB buffer, returning the
            // step count and the number of read chunks per reported step.
            Pair<Integer,Integer> progressData =
                    UtilApi.getProgressUpdateStepBasedOnFilesSizeAndBuffer(totalSpaceOnDisk, 1048576);
            int totalCount = progressData.first;
            int updateProgressEvery = progressData.second;

            // Forces at least one step, so the notification maximum is never 0.
            if (totalCount == 0) {
                totalCount = 1;
            }

            Log.d(TAG, "zipFile: total Count" + totalCount);
            Log.d(TAG, "zipFile: updateProgressEvery" + updateProgressEvery);

            sendStartMsg(totalCount);
            sendWaitRequest(1000);

        	// Fails with status 14 before the target file is created, so nothing needs deleting on
        	// this path.
        	if(DataCenterCoreUtil.getDataCenterUtil().checkAvailableSpace(fileFolderPath, totalSpaceOnDisk, FMDef.CompressSpaceMargin) == false){
        		// No enough free space on the device
                if (mContext != null) {
                    sendErrorMsg(14,
                            getString(R.string.sp_Storage_full_NORMAL));
                }
                Log.w(TAG,"checkAvailableSpace: Local Storage Not Enough");
                sendFinishMsg();
                sendRefreshMsg();
                return;
            }
            Log.i(TAG, "zipFile: totalCount:::" + totalCount);
            Log.i(TAG, "zipFile: updateProgressEvery:::" + updateProgressEvery);
            // Rejoins folder and name, which gives back zipTargetPath.
            targetFile = new File(fileFolderPath + fileName);
            fos = new FileOutputStream(targetFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos,1048576);

            zos = new ZipArchiveOutputStream(bos);
            // Always writes ZIP64 extra fields, so entries and archives over 4 GiB can be stored.
            zos.setUseZip64(Zip64Mode.Always);

            ZipArchiveEntry ze = null;

            int len = 0;

            byte[] buffer = new byte[1048576];

            Log.i(TAG, "zipFile: putArchiveEntry:::" + "start");

            File file;
            int countProgress = 0;
            int startNewProgressWith = 0;

            for(String fileFullPathData : stringFullPathList) {
                file = new File(fileFullPathData);

                // Entry name relative to the destination folder: "/sdcard/a/pics/x.jpg" with
                // folder "/sdcard/a/" becomes "pics/x.jpg".
                final String temp = fileFullPathData.substring(fileFolderPath.length());
                String entryTitle = temp;

                if(file.isDirectory()){
                    // The trailing "/" is how ZIP marks a directory entry; directories reach this
                    // list only when empty.
                    ze = new ZipArchiveEntry(entryTitle + "/");
                }
                else {
                    // Strip the CNAS original-image suffix from the entry name
                    if (isCnasPath && entryTitle.endsWith("c!o")) {
                        entryTitle = entryTitle.replace(".c!o", "");
                        ze = new ZipArchiveEntry(entryTitle);
                    } else {
                        ze = new ZipArchiveEntry(entryTitle);
                    }
                }

                zos.putArchiveEntry(ze);
                if(file.isDirectory()){
                    zos.closeArchiveEntry();
                 }
                else {
                    FileInputStream is = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(is);
                        // Each read of up to 1 MiB is one chunk, and countProgress carries over
                        // from file to file. Cancellation is polled only when a progress step is
                        // reported. With updateProgressEvery 5, reports go out at chunks 5, 10 and
                        // so on, with values 1, 2 and so on. Once canceled, later files still get
                        // entries, but none of their data is written.
                        while( (len = bufferedInputStream.read(buffer, 0, 1048576)) > 0 && !isCanceled){
                            zos.write(buffer, 0, len);
                            countProgress ++;
                            if (countProgress % updateProgressEvery == 0) {
                                sendProgressMsg(countProgress / updateProgressEvery);
                                isCanceled = sendRequestIsCanceled();
                            }
                        Log.d(TAG, "countProgress" + countProgress);
                        }
                        // Only accumulated and logged; nothing else reads it.
                        startNewProgressWith += updateProgressEvery;
                        Log.d(TAG, "startNewProgressWith" + startNewProgressWith);
                        // The input is closed before the entry is closed, so each file handle is
                        // released before the next file opens.
                        bufferedInputStream.close();
                        zos.closeArchiveEntry();
                }
            }
        Log.i(TAG, "zipFile: putArchiveEntry:::" + "end");

                stringFullPathList.clear();
                // close the zip file
                zos.close();
                bos.close();

        if (isCanceled) {
            // File collapses the doubled separator, so this deletes targetFile; a canceled archive
            // is never kept.
            new File(fileFolderPath + "/" + fileName).delete();
            isTargetDeleted = true;
        }
        sendFinishMsg();
        sendRefreshMsg();
        } catch (IOException e) {
            Log.e(TAG, "IOException" + e.toString());
            String errorMsg = e.getMessage();
            sendErrorMsg(0,errorMsg);
            sendRefreshMsg();
            Log.e(TAG, "zipFile: zip file error = " + errorMsg);
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException closeError) {
                    Log.e(TAG, "IOException" + closeError.toString());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeError) {
                    Log.e(TAG, "IOException" + closeError.toString());
                }
            }
            if (!isCanceled) {
                new File(fileFolderPath + "/" + fileName).delete();
                isTargetDeleted = true;
            }
        } finally {
            // Closes the last input stream if an exception left it open.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception" + e.toString());
                }
            }
        }
        // Only a kept archive is scanned. The storage-full return skips this step, and an early
        // failure has already set isTargetDeleted.
        if (!isTargetDeleted && !isCanceled) {
            DataCenterCoreUtil
                    .getDataCenterUtil()
                    .scanData(mContext,
                            targetFile.getAbsolutePath(), false);
        }
    }

    /**
     * Walks the tree depth first, adding the path of every file and every empty directory. A
     * non-empty directory adds only its contents, and a path that is neither a file nor a
     * directory adds nothing. In CNAS mode, image files go through originalImageFileForCNASZip
     * instead of being added directly.
     */
    public void generateFileList(File node, ArrayList<String> listOfFiles, boolean isCnasPath){
        if (listOfFiles == null) {
            return;
        }

        if(node.isFile()){
            if (isCnasPath) {
                String mimeType = MimeTypeUtil.getMimeType(node.getName());
                if (mimeType != null && mimeType.startsWith("image")) {
                    originalImageFileForCNASZip(node, listOfFiles);
                } else {
                    listOfFiles.add(node.getPath());
                }
            } else {
                    listOfFiles.add(node.getPath());
            }
        }

        if(node.isDirectory()){
            String[] subNode = node.list();

            // list() returns null for a directory it cannot read, and that directory is then
            // skipped silently.
            if (subNode != null) {
                if(subNode.length == 0 ){
                    if(listOfFiles != null){
                        listOfFiles.add(node.getPath());
                    }
                }

                for(String filename : subNode){
                    FMLog.showFileInfo(TAG, "subfile : " + subNode);
                    generateFileList(new File(node, filename), listOfFiles, isCnasPath);
                }
            }
        }
    }

    /**
     * Adds the path of the CNAS original image for the given file
     * to the list of files to zip.
     *
     * @param imgFile The CNAS image file.
     * @param listOfFiles The File list that has been generated for Zip
     */
    private void originalImageFileForCNASZip(File imgFile,
            ArrayList<String> listOfFiles) {
        try {
            // If the original-path lookup throws RemoteException, the service is null, or anything
            // else throws, the image is not listed at all.
            String originalFilePath = " "; //Initialising path in case of null value
            if (FMSystem.getCNasManagerService() != null) {
                    if(FMSystem.getCNasManagerService().isCNasOrigImage(
                            imgFile.getPath())){
                            if (listOfFiles != null) {
                            listOfFiles.add(imgFile.getPath());
                            }
                    }else{
                        // This looked-up path is what gets listed for the image, even if it lies
                        // outside the folders the user chose.
                        try {
                            originalFilePath = FMSystem.getCNasManagerService().
                                getCNasOrigImagePath(imgFile.getPath());
                                FMLog.showFileInfo(TAG, "CNAS ZIP original image file path" + originalFilePath);
                        } catch (RemoteException e) {
                            Log.d(TAG, "Remote Exception" + e.toString());
                            return;
                        }
                        if (listOfFiles != null) {
                            listOfFiles.add(originalFilePath );
                        }
                }
            } else {
                    Log.d(TAG, "CNAS Manager Service is null");
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception" + e.toString());
        }
    }
}
