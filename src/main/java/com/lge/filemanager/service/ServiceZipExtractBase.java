/*
 * Runs a zip extraction as a foreground IntentService. onHandleIntent reads the archive path,
 * destination folder and charset from the intent, plus a copy of the shared static selection list,
 * and executeAction passes them to unzipFileCore. That method streams entries with
 * ZipArchiveInputStream and writes either every entry or only the selected paths under the
 * destination. A foreground notification tracks progress through sendStartMsg and sendProgressMsg.
 * Errors go through sendErrorMsg, which records the first status in copyStatus and raises the
 * volatile cancel flag that the write loop polls. onDestroy turns copyStatus into a final toast
 * and reports the job ID back to FileOperatorService.
 */
package com.lge.filemanager.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.data.DataCenterUtil;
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

import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Subclasses choose which of the two service classes the cancel popup targets by setting
 * mServiceInstance, since createNotificatioHelper reads it.
 */
public class ServiceZipExtractBase extends IntentService {

    private String TAG = ServiceZipExtractBase.class.getSimpleName();

    /**
     * Intent extra keys. onHandleIntent returns without doing anything unless both the source and
     * destination keys are present; the charset key is optional.
     */
    public static final String ZIP_EXTRACT_SRC = "service__extract_src_file";
    public static final String ZIP_EXTRACT_DST_FLD = "service__extract_dst_file";
    public static final String ZIP_EXTRACT_CHAR_SET = "service__extract_char_set";
    /**
     * Shared selection list filled outside this class. onHandleIntent copies it, and an empty copy
     * means the whole archive is extracted.
     */
    public static ArrayList<FileMetadata> sZIP_FILES_TO_EXTRACT = new ArrayList<FileMetadata>();

    /**
     * Status code kept apart from the 10 to 15 codes used elsewhere, so the encrypted-archive case
     * gets its own toast.
     */
    private static final int ZIP_EXTRACT_ENCRYPT_ERROR = 1;

    //notification
    private int ID = 0;
    /**
     * Last value passed to setProgress, which is one more than the step index given to
     * sendProgressMsg.
     */
    private int progress = 0;
    /**
     * Set from the clock in createNotificatioHelper. It is used both as the foreground
     * notification ID and as the PendingIntent request code.
     */
    private int notifID = -1;
    private int notifProgressMax = 100;
    protected Context mContext;

    /**
     * Volatile because onDestroy on the main thread sets it while the worker thread's write loop
     * reads it through sendRequestIsCanceled. Once set, it also stops notification updates and
     * further error reports.
     */
    private volatile boolean isCanceledByUser = false;
    /**
     * Set only by executeAction after a run with no recorded error, so that onDestroy does not
     * treat the stop as a user cancel.
     */
    private boolean isOnDestroyByItself = false;
    /**
     * Status codes: 10 finished, 12 canceled, 13 error, 14 storage full, 15 finished with
     * oversized entries skipped, and ZIP_EXTRACT_ENCRYPT_ERROR.
     */
    private int copyStatus = 0;
    private ArrayList<FileMetadata> selectedFiles = null;
    private String srcFiles = null;
    private String dstFiles = null;
    private String chrSet = null;

    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private Notification notification;

    public Locale mLastLocale = null;
    protected int mServiceInstance = 0;

    protected static final int sSERVICE_ZIP_EXTRACT = 0;
    protected static final int sSERVICE_ZIP_EXTRACT_2 = 1;

    public ServiceZipExtractBase(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Saves the starting locale so onConfigurationChanged can tell when to retitle the
        // notification.
        mLastLocale = Locale.getDefault();
        createNotificatioHelper();

        // Runs after createNotificatioHelper because notifID is only assigned there and is -1
        // before that.
        BrNotificationChecker.startChecker(mContext, notifID);
    }

    /**
     * Logs an interrupt and returns early instead of rethrowing it.
     */
    public void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException:" + e.toString());
        }
    }

    private void createNotificatioHelper() {
        Log.i(TAG, "createNotificatioHelper");
        // The clock value is cast to int, which truncates it. Two services created in different
        // milliseconds get distinct notification and PendingIntent IDs.
        notifID = (int) System.currentTimeMillis();

        Intent ni = new Intent(mContext, ServiceHandlingPopup.class);
        // The popup receives the concrete service class so that its cancel action reaches the
        // instance that posted this notification.
        if (mServiceInstance == sSERVICE_ZIP_EXTRACT) {
            ni.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS, ServiceZipExtract.class);
        } else {
            ni.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS, SecondServiceZipExtract.class);
        }
        ni.putExtra(ServiceHandlingPopup.SERVICE_TAG_TITLE, R.string.sp_Extract_NORMAL);
        ni.putExtra(ServiceHandlingPopup.SERVICE_TAG_MSG, R.string.sp_Extraction_file_cancel_NORMAL);

        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notifID, ni, PendingIntent.FLAG_IMMUTABLE);
        CommonUtilApi.createNotificationChannelIfNeeded(getApplicationContext());
        notificationBuilder = new Notification.Builder(getApplicationContext(), "NOTIFICATION_DEFAULT_CHANNEL");

        notificationBuilder.setSmallIcon(R.drawable.stat_notify_unzip);
        notificationBuilder.setContentTitle(getString(R.string.sp_Extracting_NORMAL, Integer.valueOf(0)));

        // Starts at 0 of 100. sendStartMsg later replaces the maximum with the archive-based step
        // count.
        notificationBuilder.setProgress(notifProgressMax, progress, false);
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);

        notification = notificationBuilder.build();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Puts the service in the foreground with the initial 0% notification before any
        // extraction work starts.
        startForeground(notifID, notification);
    }

    @SuppressWarnings("deprecation")
    private void executeNotificationStatus(int status) {
        Log.i(TAG, "executeNotificationStatus " + status);

        // Rebuilds the builder and manager when they are missing, so this method can post a status
        // even if createNotificatioHelper did not complete.
        if (notificationBuilder == null) {
            CommonUtilApi.createNotificationChannelIfNeeded(getApplicationContext());
            notificationBuilder = new Notification.Builder(getApplicationContext(), "NOTIFICATION_DEFAULT_CHANNEL");
        }
        notificationBuilder.setSmallIcon(R.drawable.stat_notify_unzip);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        // Statuses 10, 13 and 12 set a matching title on the builder; any other status leaves the
        // current title.
        switch (status) {
            case 10: { // finished
                notificationBuilder.setContentTitle(getString(R.string.sp_Extracted_NORMAL));
            }
            break;
            case 13: { // error
                notificationBuilder.setContentTitle(getString(R.string.sp_Extract_fail_NORMAL));
            }
            break;
            case 12: { // canceled
                notificationBuilder.setContentTitle(getString(R.string.sp_Canceled_NORMAL));
            }
            break;
            default:
                break;
        }

        // A Notification is built only when none exists yet; otherwise the object already posted
        // is updated and reposted.
        if (notification == null) {
            notification = notificationBuilder.build();
        }
        notification.when = System.currentTimeMillis();
        // Clearing contentIntent means tapping the status notification no longer opens the cancel
        // popup.
        notification.contentIntent = null;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        startForeground(notifID, notification);
    }

    private void executeToastStatus(int status, String msg) {
        String contentTitle;
        Context appContext = getApplicationContext();

        // The progress notification is removed before every toast, including for codes that show
        // no message.
        notificationManager.cancel(notifID);

        switch (status) {
            case 10: { // finished
                contentTitle = appContext.getString(R.string.sp_Extracted_NORMAL);
                Log.i(TAG, "executeToastStatus : " + contentTitle);
                MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Extracted_NORMAL, Toast.LENGTH_SHORT);
                break;
            }
            case 13: { // error
                contentTitle = appContext.getString(R.string.sp_Extract_fail_NORMAL);
                Log.i(TAG, "executeToastStatus : " + contentTitle);
                MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Extract_fail_NORMAL, Toast.LENGTH_SHORT);
                break;
            }
            case 12: { // canceled
                contentTitle = appContext.getString(R.string.sp_Canceled_NORMAL);
                Log.i(TAG, "executeToastStatus : " + contentTitle);
                MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Canceled_NORMAL, Toast.LENGTH_SHORT);
                break;
            }
            case 14: { // not enough disk space
                contentTitle = appContext.getString(R.string.sp_Storage_full_NORMAL);
                Log.i(TAG, "executeToastStatus : " + contentTitle);
                MsgProvider.getMsgProvider().showToastMsg(R.string.sp_Storage_full_NORMAL, Toast.LENGTH_SHORT);
                break;
            }
            // Only this case shows the caller's text, which unzipFileCore formats with a
            // storage-size digit; the other cases use fixed strings.
            case 15: { // finished, but files over the 4GB limit were skipped
                Log.i(TAG, "executeToastStatus :SERVICE_FINISHED_4GB : " + msg);
                MsgProvider.getMsgProvider().showToastMsg(msg, Toast.LENGTH_SHORT);
                break;
            }
            case ZIP_EXTRACT_ENCRYPT_ERROR: {
                Log.i(TAG, "executeToastStatus : ZIP_EXTRACT_ENCRYPT_ERROR " + msg);
                MsgProvider.getMsgProvider().showToastMsg(R.string.fm_cannot_extract_encrypted_file, Toast.LENGTH_SHORT);
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras are required; a missing one ends this intent with no status change.
        if (!intent.hasExtra(ZIP_EXTRACT_SRC)) {
            return;
        }
        if (!intent.hasExtra(ZIP_EXTRACT_DST_FLD)) {
            return;
        }
        // Takes a snapshot of the static list so later changes to it do not affect this run. A
        // null list selects full extraction in executeAction.
        selectedFiles = new ArrayList<FileMetadata>();
        selectedFiles.addAll(sZIP_FILES_TO_EXTRACT);
        if (selectedFiles.size() == 0) {
            selectedFiles = null;
        }

        srcFiles = (String) intent.getSerializableExtra(ZIP_EXTRACT_SRC);
        dstFiles = (String) intent.getSerializableExtra(ZIP_EXTRACT_DST_FLD);

        chrSet = (String) intent.getSerializableExtra(ZIP_EXTRACT_CHAR_SET);
        // The extra is cast to Integer and unboxed into the int field.
        ID = (Integer) intent.getSerializableExtra("multifileoperator_service_id");

        if (srcFiles != null) {
            executeAction();
        } else {
            Log.w(TAG, "ServiceZipExtarct -> onHandleIntent srsFiles are empty");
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

        // A teardown that executeAction did not mark as finished counts as a user cancel unless an
        // error status is already recorded. Setting the flag also makes the write loop stop at its
        // next poll.
        if (!isOnDestroyByItself) {
            if (copyStatus != 13
                && copyStatus != 15
                && copyStatus != ZIP_EXTRACT_ENCRYPT_ERROR
                && copyStatus != 14) {
                isCanceledByUser = true;
                copyStatus = 12;
            }
        }

        // Only 10 and 12 show a toast here. 13, 14, 15 and the encrypt code already showed theirs
        // in sendErrorMsg, and 13 is just logged.
        switch (copyStatus) {
            case 13: {
                Log.i(TAG, "service onDestroy SERVICE_ERROR");
            }
            break;

            case 10: {
                Log.i(TAG, "service onDestroy SERVICE_FINISHED");
                executeToastStatus(copyStatus, null);
            }
            break;

            case 12: {
                Log.i(TAG, "service onDestroy SERVICE_CANCELED");

                executeToastStatus(copyStatus, null);
            }
            break;
        }


        // Sends the job ID back so the multi-file operator can continue with its queue, whatever
        // the outcome.
        Intent intent = new Intent(this, FileOperatorService.class);
        intent.setAction("com.lge.filemanager.intent.action.multiFileOperatoion.FileOperatorService");
        intent.putExtra("multifileoperator_service_id", ID);
        mContext.sendBroadcast(intent);

        sendBroadcastToCloseDialogIfOpen();

        BrNotificationChecker.cancelChecker(mContext);
        // The true argument also removes the foreground notification.
        stopForeground(true);
    }


    /**
     * Replaces the progress maximum and keeps the current position. It does nothing once the run
     * is canceled or has failed.
     */
    public void sendStartMsg(int maxCount) {
        Log.i(TAG, "sendStartMsg");
        if (isCanceledByUser) {
            return;
        }

        notifProgressMax = maxCount;
        notificationBuilder.setProgress(maxCount, progress, false);
        notification = notificationBuilder.build();
        startForeground(notifID, notification);
    }

    public void sendProgressMsg(int progressPercentage) {
        if (isCanceledByUser) {
            return;
        }

        // Shifts by one so step 0 already shows progress. For example, step 2 with a maximum of
        // 100 sets progress to 3 and the title to 3%.
        int subStart = progressPercentage + 1;
        progress = subStart;

        notificationBuilder.setContentTitle(getString(R.string.sp_Extracting_NORMAL, Integer.valueOf(getPercentage(progress))));
        // Update the progress
        notificationBuilder.setProgress(notifProgressMax, progress, false);
        notification = notificationBuilder.build();
        startForeground(notifID, notification);
    }

    public void sendFinishMsg() {
        Log.i(TAG, "sendFinishMsg");
    }

    public void sendRefreshMsg() {
    }

    /**
     * Only the first report counts, because it raises the cancel flag that makes later calls
     * return early. An errorCode of 0 maps to the generic error 13; any other code is stored as it
     * is.
     */
    public void sendErrorMsg(int errorCode, String errorMsg) {
        Log.i(TAG, "service sendErrorMsg  isCanceled==" + isCanceledByUser);
        if (isCanceledByUser) {
            return;
        }
        isCanceledByUser = true;

        if (errorCode == 0) {
            copyStatus = 13;
        } else {
            copyStatus = errorCode;
        }
        executeToastStatus(copyStatus, errorMsg);
    }

    public void sendWaitRequest(int millis) {
        if (isCanceledByUser) {
            return;
        }

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e(TAG + "sendWaitRequest", e.toString());
        }
    }

    /**
     * Polled by the write loop only when it sends a progress update.
     */
    public boolean sendRequestIsCanceled() {
        return isCanceledByUser;
    }

    /**
     * Takes the shared wake lock so the device stays awake while the archive is being read.
     */
    private void executeAction() {
        Log.i(TAG, "executeAction");
        MultiFileOperator.getInstance().acquireWakeLock();

        if (selectedFiles == null) {
            unzipFileCore(mContext, srcFiles, dstFiles, chrSet, null, false);
        } else {
            unzipFileCore(mContext, srcFiles, dstFiles, chrSet, selectedFiles, true);
        }

        // if no error was reported, the extraction counts as finished
        if (copyStatus != 13
                && copyStatus != 14
                && copyStatus != 15
                && copyStatus != ZIP_EXTRACT_ENCRYPT_ERROR) {
            // Marking the stop as self-initiated keeps onDestroy from turning status 10 into a
            // cancel.
            copyStatus = 10;
            isOnDestroyByItself = true;
        }

        // stopSelf without an ID stops the service, and onDestroy then delivers the result.
        stopSelf();
    }

    /**
     * Computes step * 100 / notifProgressMax and caps it at 100, since progress runs one past the
     * step. For example, step 101 with a maximum of 100 gives 101, which shows as 100. A maximum
     * of 0 reports 100 rather than dividing.
     */
    private int getPercentage(int step) {
        int percent = 0;

        if (notifProgressMax == 0) {
            percent = 100;
        } else {
            percent = (int) (((long) (step * 100)) / notifProgressMax);
        }

        if (percent > 100) {
            percent = 100;
        }
        return percent;
    }

    /**
     * Restricted to this package, so only receivers in this app get the signal to close an open
     * cancel popup.
     */
    private void sendBroadcastToCloseDialogIfOpen() {
        Intent intent = new Intent();
        intent.setAction("SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Retitles only on a real locale change, so the percentage text is rebuilt from resources
        // in the new language.
        if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {

            refreshNotification();
            mLastLocale = newConfig.locale;
        }
    }

    /**
     * Does nothing until a notification and manager exist, for example when a config change
     * arrives before createNotificatioHelper finishes.
     */
    public void refreshNotification() {
        if (notification != null && notificationManager != null) {
            notificationBuilder.setContentTitle(getString(R.string.sp_Extracting_NORMAL, Integer.valueOf(getPercentage(progress))));
            notification = notificationBuilder.build();
            startForeground(notifID, notification);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (notificationManager != null) {
            // Removes the progress notification when the app's task is swiped away; the extraction
            // itself is not stopped here.
            notificationManager.cancel(notifID);
        }
    }

    //@formatter:off
    /**
     * @description :Zip file to extract.
     * @param srcFile : source file. ,
     * @param dstFile : dst folder , 
     * @param encoding : decompression character encode option
     */
    //@formatter:on
    private void unzipFileCore(Context context, String srcFile, String dstFile, String encoding, ArrayList<FileMetadata> params, boolean isList) {

        String errorMsg = null;
        File decompressedDir = null;
        File lastWrittenFileInThisLoop = null;
        FileInputStream fis = null;        boolean isLargeFile = false;
        ZipArchiveEntry zipEntry = null;
        boolean isDstCreated = false;
        // The caller marks a charset it could not use as "invalid". That fails the run before any
        // file or folder is touched.
        if ("invalid".equals(encoding)) {
            if (context != null) {
                errorMsg = context.getString(R.string.sp_Extract_fail_NORMAL);
                sendErrorMsg(0, errorMsg);
            }
            return;
        }

        Log.i(TAG, "unzipFileCore: unzipFile started");
        try {

            File source = new File(srcFile);
            decompressedDir = new File(dstFile);

            // A selective extraction fails when the destination folder already exists; a full
            // extraction reuses it.
            if (decompressedDir.exists()) {
                if (isList) {
                    sendErrorMsg(0, context.getString(R.string.sp_Extract_fail_NORMAL));
                    return;
                }
            } else {
                // isDstCreated records that this run created the folder. Only then may the
                // encrypted-archive cleanup after the try block delete it.
                isDstCreated = decompressedDir.mkdirs();
            }

            long availableSpace = DataCenterCoreUtil.getDataCenterUtil().getStorageMaxSize(context, dstFile);
            // Takes the leading decimal digit of the size returned for the destination, used only
            // in the oversized-entry message. For example, 4294967295 gives 4.
            String substring = String.valueOf(availableSpace).substring(0, 1);
            int a4GBSpaceDigit = Integer.parseInt(substring);
            long totalSpaceOnDisk = DataCenter.getDataCenter().getTotalSpaceOnDisk(source, srcFile, encoding, params);

            fis = new FileInputStream(srcFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fis, 1048576);
            // The true flag tells the stream to use Unicode extra fields for entry names when the
            // archive has them. Otherwise names are decoded with the given charset.
            ZipArchiveInputStream zipIn = new ZipArchiveInputStream(bufferedInputStream, encoding, true);

            // The pair gives the notification maximum (first) and how many 1 MiB steps make one
            // progress tick (second), both based on the total size to extract.
            final Pair<Integer, Integer> onePercentPair = UtilApi.getProgressUpdateStepBasedOnFilesSizeAndBuffer(totalSpaceOnDisk, 1048576);
            int stepOfOnePercent = onePercentPair.first;
            int bufferOfOnePercent = onePercentPair.second;
            // Keeps the notification maximum at least 1.
            int fileCount = (stepOfOnePercent == 0) ? 1 : stepOfOnePercent;
            sendStartMsg(fileCount);
            // Pauses half a second so the starting notification shows before data is read; this is
            // skipped if already canceled.
            sendWaitRequest(500);

            Log.d(TAG, "totalSpaceOnDisk = " + totalSpaceOnDisk);

            byte[] buffer = new byte[1048576];
            long progressCount = 0;
            int len = 0, lastStep = -1;
            boolean isCanceled = false;

            // Cancellation is checked after the next entry is fetched, so a canceled run still
            // reads one more header before leaving.
            while ((zipEntry = zipIn.getNextZipEntry()) != null && (isCanceled == false)) {

                String entryName = zipEntry.getName();
                entryName = DataCenterUtil.getDataCenterUtil().validateZipEntryName(entryName);
                // Entries whose names validateZipEntryName rejects are skipped without any error.
                if (entryName == null) {
                    continue;
                }
                if (isList && params != null) {
                    boolean isFounded = false;
                    for (FileMetadata param : params) {
                        // Turns the selection into an archive-relative path. A root-level item
                        // uses its name alone; otherwise the leading character of the full path is
                        // dropped. For example, full path "/docs" and name "a.txt" give
                        // "docs/a.txt".
                        String temp = (param.getFullPath().equals(File.separator)) ? param.getName() : param.getFullPath().substring(1) + File.separator + param.getName();
                        // The trailing separator on directories makes the prefix match only
                        // entries inside that folder. For example, "photos/" does not match
                        // "photos2/x". A file matches its own entry only.
                        temp = (param.getIsDir()) ? temp + File.separator : temp;
                        if (param.getIsDir() ? entryName.startsWith(temp) : entryName.equals(temp)) {
                            // A selected entry that is too large for the destination stays
                            // unmatched, so it is skipped and reported later as status 15.
                            if (FMUtils.isFileSizeAvailable(availableSpace, zipEntry.getSize())) {
                                isFounded = true;
                            } else {
                                Log.i(TAG, "Selected files Having a large file 2");
                                isLargeFile = true;
                            }
                            break;
                        }
                    }
                    if (!isFounded) {
                        continue;
                    }
                } else if (!FMUtils.isFileSizeAvailable(availableSpace, zipEntry.getSize())) {//FAT FileSystem-4GB file limit issue
                    Log.i(TAG, "Having a large file");
                    isLargeFile = true;
                    continue;
                }



                File decompressedFile = new File(decompressedDir, entryName);
                // Recorded so the outer IOException handler can delete this target. An entry is
                // written unless a file with that name already exists and the entry's size is 0.
                lastWrittenFileInThisLoop = decompressedFile;

                // check file is existed or not
                if (!decompressedFile.exists() || zipEntry.getSize() != 0) {

                    if (zipEntry.isDirectory()) {
                        decompressedFile.mkdirs();
                    } else {
                        if (decompressedFile.getParentFile() != null && !decompressedFile.getParentFile().exists()) {
                            decompressedFile.getParentFile().mkdirs();
                        }

                        // A file entry whose target path is already a directory is not opened for
                        // writing.
                        if (decompressedFile.isDirectory()) {
                            decompressedFile.mkdirs();
                        } else {

                            // make sure we have enough space on disk to perform operation.
                            if (isList) {
                                // Selective runs check free space through StatFs on the
                                // destination. If StatFs cannot read the path, the run is reported
                                // as out of space.
                                StatFs st = null;
                                try {
                                    st = new StatFs(dstFile);
                                } catch (IllegalArgumentException ie) {
                                    Log.e(TAG, "IllegalArgumentException" + ie.toString());
                                    if (context != null) {
                                        errorMsg = context.getString(R.string.sp_Not_enough_space_NORMAL);
                                        sendErrorMsg(0, errorMsg);
                                    }
                                    return;
                                }
                                long availableBlocks = st.getAvailableBlocksLong();
                                long blockSize = st.getBlockSizeLong();
                                long currententrysize = zipEntry.getSize();
                                // Entries under 5 MiB (5242880) reserve half their own size and
                                // larger ones a flat 2.5 MiB (10485760 / 4). For example, a 2 MiB
                                // entry needs 3 MiB in all, which is 768 blocks of 4096 bytes.
                                long reservedCapacity = 5242880L > currententrysize ? (currententrysize / 2) : 10485760L / 4;
                                long targetCapacity = currententrysize + reservedCapacity;
                                // Integer division drops a partial block. The 768 required blocks
                                // from the example are compared with the free block count.
                                long requiredBlocks = targetCapacity / blockSize;
                                if (availableBlocks < requiredBlocks) {
                                    zipIn.close();
                                    if (context != null) {
                                        errorMsg = context.getString(R.string.sp_Not_enough_space_NORMAL);
                                        sendErrorMsg(0, errorMsg);
                                        sendRefreshMsg();
                                    }
                                    return;
                                }
                            } else if (!DataCenterCoreUtil.getDataCenterUtil().checkAvailableSpace(decompressedFile.getParent(), zipEntry.getSize(), 10485760L)) {
                                if (mContext != null) {
                                    sendErrorMsg(14, getString(R.string.sp_Storage_full_NORMAL));
                                }
                                Log.w(TAG, "checkAvailableSpace: Local Storage Not Enough");
                                sendFinishMsg();
                                sendRefreshMsg();
                                return;
                            }

                            // write the entry to the final location
                            BufferedOutputStream dest = null;
                            try {
                                dest = new BufferedOutputStream(new FileOutputStream(decompressedFile), 1048576);

                                // Reads in 1 MiB chunks. progressCount is never reset between
                                // entries, so steps count across the whole archive.
                                while ((len = zipIn.read(buffer, 0, 1048576)) != -1 && (isCanceled == false)) {
                                    progressCount += len;
                                    dest.write(buffer, 0, len);
                                    int currentStep = (int) (progressCount / 1048576);

                                    // update progress for every 1MB read
                                    if (currentStep > lastStep) {

                                        // Sends a tick only on multiples of the per-tick step. For
                                        // example, with a step of 3, 6 MiB read sends step 2, and
                                        // the notification shows progress 3.
                                        if (currentStep % bufferOfOnePercent == 0) {
                                            sendProgressMsg(currentStep / bufferOfOnePercent);
                                            isCanceled = sendRequestIsCanceled();
                                        }
                                        lastStep = currentStep;
                                    }

                                }
                            } catch (UnsupportedZipFeatureException zfe) {
                                // Encryption is reported as its own status, and the message text
                                // later triggers removal of the destination folder if this run
                                // created it.
                                Log.e(TAG, "extractZipFile zip : UnsupportedZipFeatureException" + zfe.toString());
                                errorMsg = mContext.getString(R.string.fm_cannot_extract_encrypted_file);
                                sendErrorMsg(ZIP_EXTRACT_ENCRYPT_ERROR, errorMsg);
                            } catch (Exception ex) {
                                Log.e(TAG, "Inner Exception" + ex.toString());
                                errorMsg = mContext.getString(R.string.sp_Extract_fail_NORMAL);
                                sendErrorMsg(0, errorMsg);
                                // Stops both loops and triggers deletion of the partly written
                                // file in the finally block.
                                isCanceled = true;
                            } finally {
                                if (dest != null) {
                                    dest.close();
                                }
                                // removeFile only acts on directories, so delete() is what removes
                                // a partly written file. Entries written earlier stay on disk.
                                if (isCanceled) {
                                    FMLog.showFileInfo(TAG, "Extracting. job cancelled. delete already extracted folder: " + decompressedDir.getPath());
                                    removeFile(decompressedFile.getPath());
                                    decompressedFile.delete();
                                }
                            }

                        }
                    }
                }
            }

            // Oversized entries are reported only when the run was not canceled. The message is
            // formatted with the digit taken earlier.
            if (!isCanceled && isLargeFile) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.FileSystem_Error_4GB));
                errorMsg = String.format(sb.toString(), a4GBSpaceDigit);
                sendErrorMsg(15, errorMsg);
            }

            zipIn.close();

        } catch (IOException e) {
            // Deletes the current target after an I/O failure, since it may be partly written.
            if (lastWrittenFileInThisLoop != null) {
                lastWrittenFileInThisLoop.delete();
            }

            errorMsg = context.getString(R.string.sp_Extract_fail_NORMAL);
            sendErrorMsg(0, errorMsg);
            Log.e(TAG, "unzipFileCore: " + errorMsg);
        } catch (Exception e) {
            // Other exceptions are only logged and set no status, so executeAction treats the run
            // as finished.
            Log.e(TAG, "Outer Exception" + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception fe) {
                    Log.e(TAG, fe.toString());
                }
            }
        }// end of Try

        // The error text is compared with the encrypted-archive string. The destination is removed
        // only if this run created it.
        if (isDstCreated && mContext.getString(R.string.fm_cannot_extract_encrypted_file).equalsIgnoreCase(errorMsg)) {
            Log.d(TAG, "deleting the target : errorMsg = " + errorMsg);
            removeFile(decompressedDir.getPath());
        }

        // call mediascan
        DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, dstFile, true);

        Log.d(TAG, "unzipFile ended");

    }

    /**
     * Deletes a directory tree depth first, with each folder deleted after its children. A path
     * that is a plain file or missing is left alone.
     */
    private void removeFile(String path) {

        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();
            // list() can return null, for example on an I/O error; in that case only the folder
            // itself is tried.
            if (children != null) {
                for (String child : children) {
                    File childFile = new File(file.getAbsolutePath() + "/" + child);

                    if (childFile.isDirectory()) {
                        removeFile(childFile.getPath());
                    } else {
                        childFile.delete();
                    }
                }
            }
            file.delete();
        }
    }

}
