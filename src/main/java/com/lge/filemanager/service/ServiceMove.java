/*
 * Moves the files listed in CommonUtilApi.sMOVE_BIG_SRC_FILES into the destination folder named in
 * the start intent, on the IntentService worker thread. It shows an ongoing foreground
 * notification and feeds the static dialog callback sDialogProgresscb while it works.
 * onHandleIntent reads the destination and the operator id, then checks whether the first source
 * and the destination share a storage root. If they do, executeAction renames entries in place; if
 * not, it copies each file in buffered chunks and then deletes the source. Cancellation and the
 * moveStatus code are shared by every callback, and onDestroy settles the final status and
 * broadcasts it to FileOperatorService. The static fields sSELECTED_FILES, sIsGoingToOverWrite and
 * sDialogProgresscb are read as the starting code left them.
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
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.MimeTypeUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.data.DataCenterUtil;
import com.lge.filemanager.dialog.CustomProgressDialog;
import com.lge.filemanager.lazylist.ImageLoader;
import com.lge.filemanager.multiwork.BrNotificationChecker;
import com.lge.filemanager.multiwork.FileOperatorService;
import com.lge.filemanager.multiwork.MultiFileOperator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Stack;

public class ServiceMove extends IntentService {
	private String TAG = ServiceMove.class.getSimpleName();
	/**
	 * Intent extra key whose value is the destination folder; onHandleIntent does nothing if the
	 * extra is absent.
	 */
	public static final String MOVE_DEST_FILE_PATH = "service__move_dest_file_path";
	/**
	 * Shared dialog callback; the service polls it for cancellation and pushes start, progress and
	 * finish updates to it.
	 */
	public static CustomProgressDialog.CustomDialogProgressCallBack sDialogProgresscb;
	/**
	 * Top-level items the user picked. The source list can also hold entries below these items,
	 * each carrying the folder path it was found under (prevFullPath).
	 */
	public static ArrayList<FileMetadata> sSELECTED_FILES = new ArrayList<FileMetadata>();
	public static boolean sIsGoingToOverWrite = false;
	/**
	 * Source paths renamed during a same-storage move, plus empty source folders removed
	 * afterwards; in overwrite mode they are deleted from MediaFileDB. It is static, so it is
	 * cleared at the end of each pass to keep runs separate.
	 */
	private static ArrayList<String> sDeleteListForDB = new ArrayList<String>();

	/**
	 * Operator id from the intent extra "multifileoperator_service_id"; it is echoed back in the
	 * close broadcast so the receiver can tell which operation ended.
	 */
	private int ID = 0;
	private String mDestFilePath;
	private int notifID = -1;
	private Notification.Builder notificationBuilder;
	private Notification notification;
	private NotificationManager notificationManager;
	public Locale mLastLocale = null;
	/**
	 * Maximum of the notification progress bar; sendStartMsg replaces it with the step count, and
	 * getPercentage divides by it.
	 */
	private int notifProgressMax = 100;
	private int progress = 0;
	private boolean isOnDestroyByItself = false; // set when the service finished
													// its work by itself
	private volatile boolean isCanceledByUser = false;
	// status values: 0 ok, 10 completed, 12 canceled, 14 storage full
	private int moveStatus = 0;
	/**
	 * Chosen once per intent from the first source path, and decides which move strategy
	 * executeAction runs for the whole batch.
	 */
	public boolean isSameFileSystem = false;
	private Context mContext = null;

	private String mSrcFileParentPath;
	/**
	 * 4096 bytes, used as the lower bound for both stream buffer sizes.
	 */
	final int DEFAULT_BUFFER_SIZE = 1024 * 4; // for copy
	/**
	 * Replaced with the source partition's block size by getIdealBufferSize; it sizes the read
	 * buffer, the input stream buffer and the progress step calculation.
	 */
	private int IN_BUFFER_SIZE = DEFAULT_BUFFER_SIZE; // for copy
	private int OUT_BUFFER_SIZE = DEFAULT_BUFFER_SIZE; // for paste

	/**
	 * Counters for one move pass. mCount counts buffer reads in the copy path and renamed files in
	 * the rename path. Every mUpdateProgressEvery ticks, the notification and the secondary dialog
	 * line are advanced. mNumFilesMoved mirrors the success count shown in the dialog.
	 */
	private class ProgressInfo {
		int mTotalCount;
		int mCount;
		int mStartNewCopyWith;
		int mUpdateProgressEvery;
		int mNumFilesMoved;
	}

	public ServiceMove() {
		// The name passed to IntentService labels its worker thread.
		super("ServiceMove");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent");

		// Returning early still ends the service; onDestroy then sees isOnDestroyByItself false
		// and reports status 12.
		if (!intent.hasExtra(MOVE_DEST_FILE_PATH)) {
			return;
		}

		mDestFilePath = (String) intent.getSerializableExtra(MOVE_DEST_FILE_PATH);
		// The operator id is kept so sendBroadCastToCloseServiceChecker can return it to
		// FileOperatorService.
		ID = (Integer) intent.getSerializableExtra("multifileoperator_service_id");

		// An empty source list or a null destination ends the run without moving anything, and
		// onDestroy reports it as canceled (12).
		if (CommonUtilApi.sMOVE_BIG_SRC_FILES.size() == 0 || mDestFilePath == null) {
			Log.i(TAG, "onHandIntent: srcFiles are empty");
			return;
		}
		// Only the first source path is compared with the destination, so a batch is treated as
		// all on one storage or all across storages.
		String srcfilePath = CommonUtilApi.sMOVE_BIG_SRC_FILES.get(0).getFullPath();
		isSameFileSystem = isSameFileSystem(mDestFilePath, srcfilePath);
		// Parent folder of the first source; it is sent back in the close broadcast on tablets.
		mSrcFileParentPath = UtilApi.getParentDir(CommonUtilApi.sMOVE_BIG_SRC_FILES.get(0).getFullPath());
		executeAction();
	}

	private boolean isSameFileSystem(String destFilePath, String srcfilePath) {
		// True when both paths contain the internal start path, or when both start with the same
		// SD card, USB or CNAS root. The internal check uses contains, while the other checks use
		// startsWith.
		return (destFilePath.contains(FMSystem.getStartPath()) && srcfilePath.contains(FMSystem.getStartPath()))
				|| isSameSDCardStorage(destFilePath, srcfilePath) || isSameUSBStorage(destFilePath, srcfilePath)
				|| isSameCNASStorage(destFilePath, srcfilePath);
	}

	private boolean isSameUSBStorage(String destFilePath, String srcfilePath) {

		if (StorageProvider.sUSB_STORAGES_PATHS != null) {
			if (StorageProvider.sUSB_STORAGES_PATHS.size() > 0) {
				// Each known USB root is tried in turn; both paths must begin with that same root,
				// so two different USB drives count as different storages.
				for (String mUsbPath : StorageProvider.sUSB_STORAGES_PATHS) {
					if (destFilePath.startsWith(mUsbPath) && srcfilePath.startsWith(mUsbPath)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isSameSDCardStorage(String destFilePath, String srcfilePath) {
		return ((StorageProvider.sEXTERNAL_SDCARD_PATH != null) && destFilePath
				.startsWith(StorageProvider.sEXTERNAL_SDCARD_PATH))
				&& srcfilePath.startsWith(StorageProvider.sEXTERNAL_SDCARD_PATH);
	}

	private boolean isSameCNASStorage(String destFilePath, String srcfilePath) {
		return ((StorageProvider.sCNAS_PATH != null) && destFilePath.startsWith(StorageProvider.sCNAS_PATH) && srcfilePath
				.startsWith(StorageProvider.sCNAS_PATH)) ? true : false;
	}

	private void executeAction() {
		Log.i(TAG, "executeAction()");
		// The shared operator's wake lock is acquired before either move strategy starts.
		MultiFileOperator.getInstance().acquireWakeLock();
		if (isSameFileSystem) {
			// Rename path: each move is a File.renameTo within one storage, so no bytes are
			// copied.
			moveFileSameFileSystem(mContext, CommonUtilApi.sMOVE_BIG_SRC_FILES, sSELECTED_FILES, mDestFilePath,
					sIsGoingToOverWrite);
		} else {
			// Copy path: files are copied stream to stream and each source is deleted after its
			// copy succeeds.
			moveFile(mContext, CommonUtilApi.sMOVE_BIG_SRC_FILES, sSELECTED_FILES, mDestFilePath);
		}
		Log.i(TAG, "exeAction() : service move after execution action");
		// Stops the service once the move returns; onDestroy then finalizes the status and the
		// notification.
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		// onCreate runs before onHandleIntent, so the notification, its id and the broadcast
		// checker all exist before any progress message is sent.
		super.onCreate();
		mLastLocale = Locale.getDefault();
		if (mContext == null) {
			mContext = getApplicationContext();
		}

		createNotificatioHelper();
		// The checker is started with the same notification id the service uses for
		// startForeground.
		BrNotificationChecker.startChecker(this, notifID);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sets the notification maximum to the step count, moves the service to the foreground, and
	 * starts the dialog unless the dialog was already canceled. It does nothing once the move is
	 * canceled.
	 */
	public void sendStartMsg(int size, String firstMovingFileName) {
		Log.i(TAG, "sendStartMsg()");

		if (!isCanceledByUser) {
			this.notifProgressMax = size;
			this.notificationBuilder.setProgress(notifProgressMax, progress, false);
			this.notification = this.notificationBuilder.build();
			startForeground(notifID, notification);

			Log.i(TAG, "sendStartMsg : service sendStartMsg");
			if (sDialogProgresscb != null) {
				// A cancel made in the dialog is folded into the service flag; no code shown here
				// resets the flag to false, so a cancel sticks for the rest of the run.
				isCanceledByUser = isCanceledByUser || sDialogProgresscb.customDialogIsCanceled();
				if (!isCanceledByUser) {
					sDialogProgresscb.startCustomDialogMsg(size, firstMovingFileName);
				}
			}
		}

	}

	public void sendProgressMsg(int progress, String movingFileName) {
		Log.d(TAG, "sendProgMsg count =" + progress);
		if (!isCanceledByUser) {
			this.progress = progress;
			// The title carries the percentage of progress against notifProgressMax, re-read from
			// resources so it follows the current locale.
			this.notificationBuilder.setContentTitle(this.getString(R.string.sp_Moving_NORMAL, getPercentage(progress)));
			this.notificationBuilder.setProgress(notifProgressMax, this.progress, false);
			this.notification = this.notificationBuilder.build();
			Log.d(TAG, "sendProgMsg : send progress notifID =" + notifID);
			startForeground(notifID, notification);
		}
	}

	/**
	 * Statuses 13 and 14 are left as they are and do not mark self-completion; otherwise the
	 * status becomes 10 unless it is already 12. Example: a storage-full stop sets 14, this call
	 * keeps it, and onDestroy then closes the dialog with a count of 0.
	 */
	public void sendFinishMsg(int successfullMoveCount) {

		Log.i(TAG, "sendFinishMsg");
		if (moveStatus != 13 && moveStatus != 14) {
			if (moveStatus != 12) {
				moveStatus = 10;
			}
			// The finish message is shown only on a dialog that is still visible and was not
			// canceled.
			if (!sDialogProgresscb.customDialogIsHide() && !sDialogProgresscb.customDialogIsCanceled()) {
				sDialogProgresscb.customDialogFinishMsg(successfullMoveCount);
			}
			// Marks that the work ended on its own, so createToastForClient does not rewrite the
			// status to canceled.
			this.setOnDestroyByItself(true);
		}
	}

	/**
	 * set the status for service that is reported when the service is
	 * destroyed
	 * 
	 * @param status
	 * @param errorMsg
	 */
	public void sendErrorMsg(int status, String errorMsg) {
		Log.d(TAG, "sendErrorMsg : Service sendErrorMsg " + " isCanceled = " + isCanceledByUser);
		// On the first error the flag is set and the status recorded, with 0 mapped to 12. Later
		// calls force 12 and close a visible dialog with 0 moved. Example: sendErrorMsg(14)
		// records 14, and a second call turns it into 12.
		if (!isCanceledByUser) {
			Log.i(TAG, "sendErrorMsg()");
			isCanceledByUser = true;
			if (status == 0) {
				moveStatus = 12;
			} else {
				moveStatus = status;
			}
		} else {
			moveStatus = 12;
			if (!sDialogProgresscb.customDialogIsHide()) {
				sDialogProgresscb.customDialogFinishMsg(0);
			}
		}
	}

	private void removeNotification() {
		Log.i(TAG, "removeNotification");
		notificationManager.cancel(notifID);
	}

	public boolean sendRequestIsCanceled() {
		// Polled by both move loops and by the chunk copy loop between units of work.
		return isCanceledByUser;
	}

	public void sendRefreshMsg() {

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");

		super.onDestroy();

		createToastForClient();
		sendBroadCastToCloseServiceChecker(moveStatus, null);
		stopForeground(true);
	}

	private int getPercentage(int progress) {
		// Example: progress 37 with a maximum of 50 gives 3700 / 50 = 74. A maximum of 0 yields
		// 100, and values above 100 are clamped, so 60 of 50 gives 100.
		long percentLong = this.notifProgressMax != 0 ? progress * 100 / this.notifProgressMax : 100;
		int percentInt = (int) percentLong;
		percentInt = percentInt > 100 ? 100 : percentInt;
		Log.d(TAG, "getPercentage() = " + percentInt);
		return percentInt;
	}

	/*
	 * when the service is destroyed, check whether it finished by itself or
	 * was stopped otherwise, mark it as canceled in the latter case, close the
	 * progress dialog if needed and remove the notification
	 */
	private void createToastForClient() {
		if (!isOnDestroyByItself) {
			if (moveStatus != 13 && moveStatus != 14) {
				isCanceledByUser = true;
				moveStatus = 12;
			}
		}
		// Status 12 (canceled) and 14 (storage full) both close a still-visible dialog with 0
		// moved; status 10 was already closed by sendFinishMsg.
		if ((moveStatus == 12 || moveStatus == 14) && !sDialogProgresscb.customDialogIsHide()) {
			sDialogProgresscb.customDialogFinishMsg(0);
		}

		removeNotification();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The notification is rebuilt only when the locale really changed, so its title string is
		// re-fetched in the new language.
		if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
			refreshNotification();
			mLastLocale = newConfig.locale;
		}
	}

	public void refreshNotification() {
		if (this.notification != null && notificationManager != null) {
			this.notificationBuilder.setContentTitle(this.getString(R.string.sp_Moving_NORMAL,
					getPercentage(progress)));
			this.notification = this.notificationBuilder.build();
			startForeground(notifID, notification);
		}
	}

	/**
	 * Create notification when this thread was execute to inform user about
	 * this service progress However, there is a trick here, every time user
	 * start a new service, we will create a new notificatio id for every
	 * service so that we can cancel any service notification by toggle the
	 * cancel button for seperated task purpose
	 * */
	private void createNotificatioHelper() {
		Log.i(TAG, "createNotificatioHelper");
		notifID = (int) System.currentTimeMillis();

		Log.d(TAG, "crtNotiHelpr : notifID:" + notifID);
		Intent serviceHandlingPopupIntent = new Intent(this, ServiceHandlingPopup.class);
		// The popup is told which service class it belongs to, together with the title and message
		// resource ids to show.
		serviceHandlingPopupIntent.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS, ServiceMove.class);
		serviceHandlingPopupIntent.putExtra(ServiceHandlingPopup.SERVICE_TAG_TITLE, R.string.sp_Move_NORMAL);
		serviceHandlingPopupIntent.putExtra(ServiceHandlingPopup.SERVICE_TAG_MSG, R.string.sp_Cancel_move_NORMAL);
		// Using notifID as the request code keeps each run's PendingIntent distinct, so tapping
		// one notification opens a cancel popup for that run only.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifID,
				serviceHandlingPopupIntent, PendingIntent.FLAG_IMMUTABLE);

		// The builder below uses the "NOTIFICATION_DEFAULT_CHANNEL" id, so the channel is made
		// sure to exist first.
		CommonUtilApi.createNotificationChannelIfNeeded(getApplicationContext());
		this.notificationBuilder = new Notification.Builder(getApplicationContext(),
				"NOTIFICATION_DEFAULT_CHANNEL")
				.setSmallIcon(R.drawable.stat_notify_folder_move);
		this.notificationBuilder.setContentTitle(this.getString(R.string.sp_Moving_NORMAL, 0));
		this.notificationBuilder.setProgress(notifProgressMax, progress, false);
		this.notificationBuilder.setContentIntent(contentIntent);
		// Ongoing keeps the notification from being swiped away during the move, and
		// only-alert-once keeps progress rebuilds from alerting again.
		this.notificationBuilder.setOngoing(true);
		this.notificationBuilder.setOnlyAlertOnce(true);
		this.notification = this.notificationBuilder.build();
		notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The service is in the foreground as soon as it is created, before the first intent is
		// handled.
		startForeground(notifID, notification);
	}

	private void sendBroadCastToCloseServiceChecker(int statusCode, String dropListMsg) {
		// The status goes to FileOperatorService as a broadcast with operation 304, the operator
		// id and the final moveStatus; on tablets the source and destination folders are added.
		Intent serviceIntent = new Intent(this, FileOperatorService.class);
		serviceIntent.setAction("com.lge.filemanager.intent.action.multiFileOperatoion.FileOperatorService");
		serviceIntent.putExtra("multifileoperator_service_id", this.ID);
		serviceIntent.putExtra("operation", 304);
		serviceIntent.putExtra("status", statusCode);
		if (ConfigUtil.IS_TABLET) {
			serviceIntent.putExtra("src_folder_path", mSrcFileParentPath);
			serviceIntent.putExtra("dst_folder_path", mDestFilePath);
		}
		sendBroadcast(serviceIntent);

		// Afterwards any open service popup is told to close, and the notification checker started
		// in onCreate is cancelled.
		sendBroadcastToCloseDialogIfOpen();
		BrNotificationChecker.cancelChecker(this);
	}

	private void sendBroadcastToCloseDialogIfOpen() {
		Log.i(TAG, "sendBroadcastToCloseDialogIfOpen");
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE");
		// setPackage limits delivery of the close-popup broadcast to this app's own receivers.
		serviceIntent.setPackage(getPackageName());
		sendBroadcast(serviceIntent);
	}

	public void setOnDestroyByItself(boolean value) {
		isOnDestroyByItself = value;
	}

	/**
	 * Dialog update that skips work without a callback. Style 0 sends byte progress for the
	 * current file to the primary line; any other style sends the moved and total counts to the
	 * secondary line.
	 */
	public void sendProgressMsg(long progress, String movingFileName, int movedCount, long total, int dialogStyle) {
		if (sDialogProgresscb == null) {
			return;
		}
		isCanceledByUser = isCanceledByUser || sDialogProgresscb.customDialogIsCanceled();
		if (!isCanceledByUser) {
			if (dialogStyle == 0) {
				sDialogProgresscb.updatePrimaryCustomDialogMsg(progress, movingFileName, total);
			} else {
				sDialogProgresscb.updateSecondaryCustomDialogMsg(progress, movedCount, (int) total);
			}
		}
	}

	/**
	 * if user remove the app from the list, we have to make sure that the
	 * notification will be removed also
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// The foreground notification is cancelled directly, because onDestroy may not run after
		// the task is removed.
		if (notificationManager != null) {
			notificationManager.cancel(notifID);
		}
	}

	public void sleep(int interval) {

	}

	public void moveFile(Context context, ArrayList<FileMetadata> files, ArrayList<FileMetadata> selectedFiles,
			String destFilePath) {

		// Copy-based move. files is assumed non-empty (files.get(0) is read), which onHandleIntent
		// ensures before executeAction runs.
		FMLog.showFileInfo(TAG, "moveFile: destPath = " + destFilePath + " STARTED");

		// Computed once for the batch; it decides per file whether the CNAS-aware path is used.
		boolean isToCNASDrive = StorageUtilApi.isCNASPath(destFilePath);

		Stack<File> stk = new Stack<File>();
		ProgressInfo progressInfo = new ProgressInfo();

		// A move of more than 100 selected items to a storage root skips the final media scan
		// entirely.
		boolean flagBulkRootMove = StorageUtilApi.isRoot(destFilePath) && (selectedFiles.size() > 100);
		long totalBytesToMove = 0L;
		for (FileMetadata file : files) {
			// The byte total of the listed entries sets how many progress steps the notification
			// gets.
			totalBytesToMove += new File(file.getFullPath()).length();
		}
		// initialize with default value first and find actual value based on
		// src and target
		IN_BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
		OUT_BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
		// Buffer sizes are reset first so a previous run's values never carry over, then fitted to
		// the source and destination partitions.
		getIdealBufferSize(files.get(0).getFullPath(), destFilePath);

		Pair<Integer, Integer> progAndUpdateProgEveryInt = UtilApi
				.getProgressUpdateStepBasedOnFilesSizeAndBuffer(totalBytesToMove, IN_BUFFER_SIZE);

		/*
		 * The 1st one is the number of progress steps, and 2nd one is the
		 * period of progress bar update.
		 */

		progressInfo.mStartNewCopyWith = 0;
		progressInfo.mUpdateProgressEvery = 0;
		progressInfo.mUpdateProgressEvery = progAndUpdateProgEveryInt.second;
		progressInfo.mNumFilesMoved = 0;
		progressInfo.mTotalCount = files.size();
		// One extra step is added to the count that becomes the notification maximum.
		sendStartMsg(progAndUpdateProgEveryInt.first + 1, files.get(0).getName());

		boolean isCanceled = false;
		int successfulMoveCount = 0;
		for (FileMetadata fm : files) {
			// The cancel flag is read at the end of the previous pass, so a cancel takes effect
			// before the next file starts.
			if (isCanceled) { // for cancel from Service
				sendErrorMsg(0, "userCancelled");
				break;
			}

			String srcFullFilePath = fm.getFullPath();

			// Space is checked per file with FMDef.MoveSpaceMargin. On a shortfall the status
			// becomes 14 (when mContext is set) and the loop stops, leaving the remaining files in
			// place.
			if (!DataCenterCoreUtil.getDataCenterUtil().checkAvailableSpace(destFilePath, fm.getSize(),
					FMDef.MoveSpaceMargin)) {
				if (mContext != null) {
					sendErrorMsg(14, mContext.getString(R.string.sp_Storage_full_NORMAL));
				}
				Log.w(TAG, "checkAvailableSpace: Local Storage Not Enough");
				break;
			}
			// The destination keeps the path below the item's prevFullPath folder. Example:
			// "/s/a/b/c.txt" under "/s/a" becomes "b/c.txt" inside destFilePath.
			String destFileFullPath = DataCenterUtil.getDataCenterUtil().makeFullDestPath(destFilePath,
					getTrailingPath(fm.getFullPath(), fm.getPrevFullPath()));

			// An entry whose target equals its own path is skipped and not counted.
			if (destFileFullPath.compareTo(srcFullFilePath) == 0) {
				continue;
			}

			boolean result = moveFileInternal(context, srcFullFilePath, destFileFullPath, stk, progressInfo,
					isToCNASDrive);
			// Any single failure ends the batch with status 12, so later files stay at the source.
			if (result == true) {
				successfulMoveCount++;
				progressInfo.mNumFilesMoved = successfulMoveCount;
				Log.d(TAG, "moveFile: srcFile Moved Succesfully");
			} else {
				if (context != null) {
					Log.w(TAG, "moveFile: Error message : cannot Move");
					sendErrorMsg(0, context.getString(R.string.sp_Cannot_Move));
				}
				break;
			}
			isCanceled = sendRequestIsCanceled();
		}
		// Source folders still on the stack are deleted now. delete succeeds only on empty
		// folders, so a folder that still holds an unmoved file survives.
		while (!stk.isEmpty()) {// delete remaining *source* directories
			File srcFileTemp = stk.pop();
			String path = srcFileTemp.getAbsolutePath();
			if (srcFileTemp.delete() == true) {
				DataCenterUtil.getDataCenterUtil().removeMediaFileItem(path, srcFileTemp.isDirectory());
				if (context != null) {
					ImageLoader.getImageLoader(context).removeBitmapCacheEntry(path);
				}
			}
		}
		if (flagBulkRootMove == false) {
			if (mContext == null) {
				Log.i(TAG, "Context is null");
				return;
			}

			// For a root destination, each selected top-level item is scanned by name if it now
			// exists; otherwise the whole destination folder is scanned once.
			if (StorageUtilApi.isRoot(destFilePath)) {
				for (FileMetadata fm : selectedFiles) {
					String srcPath = fm.getFullPath();
					// The trailing part keeps its leading slash. Example: "/s/x/photo.jpg" gives
					// "/photo.jpg", so the path becomes destFilePath + "/photo.jpg".
					String trailingPath = srcPath.substring(srcPath.lastIndexOf("/"), srcPath.length());
					String path = destFilePath + trailingPath;

					FMLog.showFileInfo(TAG, "moveFile: isRoot try scan file : desination = " + path);
					if (FMUtils.isExistFile(path)) {
						DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, path, fm.getIsDir());
					}

				}
			} else {
				FMLog.showFileInfo(TAG, "moveFile: is not Root try scan file : destPath = " + destFilePath);
				DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destFilePath, true);
			}

		}
		sendRefreshMsg();
		// Called even after a break; sendFinishMsg keeps an error status of 13 or 14 rather than
		// reporting completion.
		sendFinishMsg(successfulMoveCount);
		Log.d(TAG, "moveFile: Moving Operation Completed");

	}

	/**
	 * 
	 * to move or overwrite in same file system
	 * 
	 * @param context
	 * @param files
	 * @param selectedFiles
	 * @param destFilePath
	 * @param isOverwrite
	 */

	public void moveFileSameFileSystem(Context context, ArrayList<FileMetadata> files,
			ArrayList<FileMetadata> selectedFiles, String destFilePath, boolean isOverwrite) {

		FMLog.showFileInfo(TAG, "moveFileSameFileSystem: destPath = " + destFilePath + "STARTED");
		int successfulMoveCount = 0;

		int totalFileCount = files.size();
		int updateProgressEvery = 1;
		ProgressInfo progressInfo = new ProgressInfo();

		// One notification step per renamed file, or one per totalFileCount / 100 files above 100.
		// Example: 250 files gives an update every 2 renames.
		if (totalFileCount > 100) {
			updateProgressEvery = totalFileCount / 100;
		}
		progressInfo.mStartNewCopyWith = 0;
		progressInfo.mUpdateProgressEvery = 0;
		progressInfo.mUpdateProgressEvery = updateProgressEvery;
		progressInfo.mNumFilesMoved = 0;
		progressInfo.mTotalCount = files.size();
		// The notification maximum is the file count plus one.
		sendStartMsg(totalFileCount + 1, files.get(0).getName());

		ArrayList<String> srcDirPath = new ArrayList<String>();
		boolean isCanceled = false;
		boolean rootMove = StorageUtilApi.isRoot(destFilePath);
		String fullPath;
		boolean moveFinished;
		// Overwrite walks the full list entry by entry; a plain move renames only the top-level
		// selection, which carries folder contents along with it.
		for (FileMetadata src : (isOverwrite) ? files : selectedFiles) {
			fullPath = src.getFullPath();
			String prevFullPath = src.getPrevFullPath();
			String destPath;

			if (!isOverwrite) {
				destPath = itSelfOverWriteOrSimpleMove(fullPath, destFilePath); // for
																				// non
																				// overwrite
			} else {
				// In overwrite mode a folder is not renamed. Its destination is created if
				// missing, and the source is remembered so it can be removed once emptied.
				if (src.getIsDir()) { // for folder overwrite
					srcDirPath.add(fullPath);
					destPath = overWriteDuetoFolder(fullPath, destFilePath, prevFullPath);
					File temp = new File(destPath);
					if (!temp.exists()) {
						temp.mkdirs();
					}
					continue;
				} else {// for overwriting or normal file
					// A file is placed either under its moved parent's relative path or directly
					// in the destination; isFileMovingDueToFolderMovement decides which.
					destPath = overWritePath(selectedFiles, fullPath, destFilePath, prevFullPath);
				}
			}

			if (isCanceled) {
				Log.i(TAG, "moveFileSameFileSystem: move is cancelled by user");
				sendErrorMsg(0, "userCancelled");
				break;
			}
			// This moveFile overload deletes an existing target first and then renames.
			moveFinished = moveFile(context, fullPath, destPath);

			// Added only when the rename succeeds.
			if (moveFinished) {
				sDeleteListForDB.add(fullPath);
			}

			// A failed rename records an error status and moves on to the next entry without
			// counting it.
			if (!moveFinished) {
				FMLog.showFileInfo(TAG, "moveFileSameFileSystem: File move error: path = " + fullPath);
				if (context != null) {
					sendErrorMsg(0, context.getString(R.string.sp_Cannot_Move));
				}
				continue;
			} else {
				ImageLoader.getImageLoader(context).removeBitmapCacheEntry(fullPath);
				successfulMoveCount++;
				progressInfo.mNumFilesMoved = successfulMoveCount;
				Log.i(TAG, "moveFileSameFileSystem: File moved successfully");
				// The primary dialog line shows each renamed file as 1 of 1.
				sendProgressMsg(1, src.getName(), -1, 1, 0);
				progressInfo.mCount++;
				// Example: with an update every 2 files, the notification advances after the 2nd,
				// 4th and 6th renames.
				if (progressInfo.mCount % progressInfo.mUpdateProgressEvery == 0) {
					progressInfo.mStartNewCopyWith = progressInfo.mCount / progressInfo.mUpdateProgressEvery;

					if (!isCanceled) { // for cancel from Dialog
						sendProgressMsg(progressInfo.mNumFilesMoved, "", progressInfo.mNumFilesMoved,
								progressInfo.mTotalCount, 1);
					}
					sendProgressMsg(progressInfo.mNumFilesMoved, fullPath);
				}
			}
			isCanceled = sendRequestIsCanceled();
		}

		// for deleting dummy directories
		Collections.reverse(srcDirPath);
		File dirpath;
		for (String srcDir : srcDirPath) {
			dirpath = new File(srcDir);
			File[] children = dirpath.listFiles();
			// listFiles returns null for a path that is not a readable directory, so such entries
			// are skipped.
			if (children != null && dirpath.exists() && (children.length == 0)) {
				dirpath.delete();
				sDeleteListForDB.add(srcDir);
			}
		}

		sendRefreshMsg();
		sendFinishMsg(successfulMoveCount);

		// In overwrite mode the renamed sources are deleted from MediaFileDB, then the destination
		// is scanned: the whole folder, or each selected item by name under a root.
		if (isOverwrite) {
			// delete - update db
			if ((sDeleteListForDB).size() > 0) {
				MediaFileDB.getInstance().deleteFileList(sDeleteListForDB);
				sDeleteListForDB.clear();
			}
			// add - update db-file
			if (rootMove == false) {
				DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destFilePath, true);
			} else {
				for (FileMetadata fm : selectedFiles) {
					DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destFilePath + "/" + fm.getName(),
							fm.getIsDir());
				}
			}
		} else {
			// In a plain move, listed sources that no longer exist are removed from the DB in
			// reverse order and the destination folder is scanned. Under a root, each vanished
			// top-level item is updated through updateIfNotOverWrite instead.
			ArrayList<String> removeDataList = new ArrayList<String>();
			if (rootMove == false) { // remove moved sources from DB, then scan
										// the destination
				for (FileMetadata fm : files) {

					if (!FMUtils.isExistFile(fm.getFullPath())) {
						removeDataList.add(fm.getFullPath());
					}
				}
				Collections.reverse(removeDataList);
				MediaFileDB.getInstance().deleteFileList(removeDataList);
				DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destFilePath, true);
			} else {
				for (FileMetadata src : selectedFiles) {
					if (!FMUtils.isExistFile(src.getFullPath())) {
						updateIfNotOverWrite(context, src.getFullPath(), destFilePath + "/" + src.getName(),
								src.getIsDir());
					}
				}
			}
		}

		// Clearing here keeps the static list from leaking into the next service run.
		sDeleteListForDB.clear();
		Log.i(TAG, "moveFileSameFileSystem: Move FINISHED");

	}



	/**
	 * An existing target is dropped from the image cache, the media records and disk before
	 * renameTo. The rename result alone decides success; renameTo does not cross file systems.
	 */
	private boolean moveFile(Context context, String srcPath, String destPath) {
		FMLog.showFileInfo(TAG, "moveFile: srcPath = " + srcPath + "destPath = " + destPath);
		File originFile = new File(srcPath);
		File destFile = new File(destPath);
		try {
			if (FMUtils.isExistFile(destPath)) {
				Log.i(TAG, "moveFile: file already exists");
				if (context != null) {
					ImageLoader.getImageLoader(context).removeBitmapCacheEntry(destPath);
				}
				DataCenterUtil.getDataCenterUtil().removeMediaFileItem(destPath, false);
				destFile.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "moveFile: delete error occured while overwriting");
		}

		return originFile.renameTo(destFile);
	}

	/**
	 * moves one entry: a directory is created at the destination and queued
	 * for deletion of the source, a file is copied across mount points and the
	 * source deleted
	 * 
	 */

	private boolean moveFileInternal(Context context, String srcFilePath, String dstFilePath, Stack<File> stk,
			ProgressInfo progressInfo, boolean toCnasPath) {
		FMLog.showFileInfo(TAG, "moveFileInternal: srcFilePath  = " + srcFilePath + " dstFilePath = " + dstFilePath);

		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);

		boolean result = true;

		if (srcFile.isDirectory()) {
			Log.i(TAG, "moveFileInternal: source file is directory");
			if (!(dstFile.exists())) {
				if (!(dstFile.mkdirs())) {
					FMLog.showFileInfo(TAG, "moveFileInternal: Fail to create directory: dstFile path = "
							+ dstFile.getAbsolutePath());
					result = false;
				}
			}
			// The stack holds source folders along the current branch. When a new folder is not
			// under the top one, the finished folders are popped and deleted until one fails
			// (still not empty); that one is pushed back. Example: with stack [/s/a], folder /s/b
			// causes /s/a to be deleted if it is empty.
			if (!stk.isEmpty() && !srcFile.getAbsolutePath().contains(stk.peek().getAbsolutePath())) {
				FMLog.showFileInfo(TAG, "moveFileInternal: srcFilePath = " + srcFilePath + "dstFilePath = "
						+ dstFilePath);
				while (!stk.isEmpty()) { // to delete *source* re-constructing *folder*
					File srcFileTemp = stk.pop();
					String path = srcFileTemp.getAbsolutePath();
					if (srcFileTemp.delete() == true) {
						DataCenterUtil.getDataCenterUtil()
								.removeMediaFileItem(path, srcFileTemp.isDirectory());
						if (context != null) {
							ImageLoader.getImageLoader(context).removeBitmapCacheEntry(path);
						}
					} else {
						stk.push(srcFileTemp);
						break;
					}
				}
			}
			// The source folder is kept for deletion after its contents move; the moveFile loop
			// empties the rest of the stack at the end.
			stk.push(srcFile);
		} else {
			// When CNAS support is enabled and the target is not a CNAS drive, the CNAS-aware path
			// may substitute the original image for a CNAS link; otherwise the file is copied
			// directly.
			if (ConfigUtil.IS_EnabledCnas && toCnasPath == false) {
				result = moveFileAcrossStorages(context, srcFilePath, srcFile, dstFile, progressInfo);
			} else {
				result = callMoveFileCrossMountPoint(context, srcFilePath, srcFile, dstFile, progressInfo, srcFile);
			}
		}
		return result;
	}

	/**
	 * moves a file between two different storages; an image on the cnas
	 * drive is copied from its original image path
	 */
	private boolean moveFileAcrossStorages(Context context, String srcFilePath, File srcFile, File dstFile,
			ProgressInfo progressInfo) {

		boolean result;
		File fileToDelete;

		if (StorageUtilApi.isCNASPath(srcFilePath)) { // source is cnas drive
			String srcMimeType = MimeTypeUtil.getMimeType(srcFilePath);
			if (srcMimeType != null && srcMimeType.startsWith("image")) {// source is image
				String imgCNASOriginalPath = originalImagePathForCNASMove(srcFilePath);
				// An empty original path makes the entry fail, which stops the whole batch in
				// moveFile.
				if (imgCNASOriginalPath.equals("") == false) {
					// The link file is what gets deleted, while the bytes are read from the
					// original image.
					fileToDelete = srcFile;
					srcFile = new File(imgCNASOriginalPath);
					result = callMoveFileCrossMountPoint(context, srcFilePath, srcFile, dstFile, progressInfo,
							fileToDelete);
				} else { // for link file
					return false;
				}
			} else { // not an image file
				result = callMoveFileCrossMountPoint(context, srcFilePath, srcFile, dstFile, progressInfo, srcFile);
			}
		} else { // not a cnas path
			result = callMoveFileCrossMountPoint(context, srcFilePath, srcFile, dstFile, progressInfo, srcFile);
		}
		return result;
	}

	/**
	 * Reads each partition's block size and keeps it as the buffer size, with 4096 as the floor.
	 * Example: 512-byte blocks give 4096, and 16384-byte blocks stay 16384. An exception leaves
	 * the values reached so far.
	 */
	private void getIdealBufferSize(String srcFilePath, String destPath) {
		try {
			String partitionOfSrc = StorageUtilApi.getRootStorageForPath(srcFilePath);
			if (partitionOfSrc != null) {
				StatFs mFsFrom = new StatFs(partitionOfSrc);
				IN_BUFFER_SIZE = (int) mFsFrom.getBlockSizeLong();
			}

			String partitionOfDest = StorageUtilApi.getRootStorageForPath(destPath);
			if (partitionOfDest != null) {
				StatFs mFsDest = new StatFs(partitionOfDest);
				OUT_BUFFER_SIZE = (int) mFsDest.getBlockSizeLong();
			}
		} catch (Exception e) {
			Log.i(TAG, "findBufferSize: " + e.toString());
		}

		if (IN_BUFFER_SIZE < DEFAULT_BUFFER_SIZE) {
			IN_BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
		}

		if (OUT_BUFFER_SIZE < DEFAULT_BUFFER_SIZE) {
			OUT_BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
		}
		Log.i(TAG, "SGS findBufferSize: IN: " + IN_BUFFER_SIZE + " Out: " + OUT_BUFFER_SIZE);
	}

	// for itself and non overwrite
	private String itSelfOverWriteOrSimpleMove(String fullPath, String finalpath) {
		// Example: "/s/dir/a.txt" moved to "/d" becomes "/d/a.txt".
		return finalpath + fullPath.substring(fullPath.lastIndexOf("/"), fullPath.length());
	}

	private String overWriteDuetoFolder(String fullPath, String finalPath, String prevFullPath) {
		// Keeps the part below prevFullPath. Example: "/s/dir/sub/a.txt" with prev "/s/dir" and
		// destination "/d" becomes "/d/sub/a.txt".
		return finalPath + fullPath.substring(prevFullPath.length(), fullPath.length());
	}

	private String overWritePath(ArrayList<FileMetadata> selectedFiles, String fullPath, String destPath,
			String prevFullPath) {
		return isFileMovingDueToFolderMovement(selectedFiles, fullPath) ? overWriteDuetoFolder(fullPath, destPath,
				prevFullPath) : itSelfOverWriteOrSimpleMove(fullPath, destPath);
	}

	private boolean isFileMovingDueToFolderMovement(ArrayList<FileMetadata> selectedFiles, String fullPath) {
		// Returns false when any selected path contains fullPath, for instance when the file
		// itself was selected; otherwise the file is treated as travelling with a selected folder.
		boolean result = true;
		for (FileMetadata srcInnerItem : selectedFiles) {
			if (srcInnerItem.getFullPath().contains(fullPath)) {
				result = false;
			}
		}
		return result;
	}

	private boolean callMoveFileCrossMountPoint(Context context, String srcFilePath, File srcFile, File dstFile,
			ProgressInfo progressInfo, File fileToDelete) {
		boolean result = false;

		if (moveFileCrossMountPoint(context, srcFile, dstFile, progressInfo, fileToDelete) == true) {
			FMLog.showFileInfo(TAG, "file moved successfully: " + srcFile.getAbsolutePath());
			// The media record is removed under the listed source path, which for a CNAS link is
			// the link and not the original image.
			DataCenterUtil.getDataCenterUtil().removeMediaFileItem(srcFilePath, srcFile.isDirectory());
			result = true;
		} else {
			FMLog.showFileInfo(TAG, "file move failed!: " + srcFile.getAbsolutePath());

		}
		return result;
	}

	/**
	 * reads from selected source file write to destination file both streams
	 * are closed after file has been copied, then deletes fileToDelete
	 */
	private boolean moveFileCrossMountPoint(Context context, File srcFile, File dstFile, ProgressInfo progressInfo,
			File fileToDelete) {
		BufferedInputStream src = null;
		BufferedOutputStream dest = null;
		Log.i(TAG, "moveFileCrossMountPoint");
		byte[] buffer = new byte[IN_BUFFER_SIZE];
		long refresh_count;
		long refresh_thres;
		boolean result = false;
		long totalLenToMove;
		// A cancel seen before the copy starts returns false without touching the destination.
		boolean isStopThisMoveOperation = sendRequestIsCanceled();

		if (isStopThisMoveOperation) {
			return false;
		}
		try {
			// An existing target is dropped from the image cache and media records. It is
			// recreated only on an encrypted SD card; otherwise FileOutputStream truncates it when
			// it opens.
			if (dstFile.exists()) {
				Log.i(TAG, "moveFileCrossMountPoint: destFile exists");
				if (context != null) {
					ImageLoader.getImageLoader(context).removeBitmapCacheEntry(dstFile.getAbsolutePath());
				}
				DataCenterUtil.getDataCenterUtil()
						.removeMediaFileItem(dstFile.getAbsolutePath(), dstFile.isDirectory());
				if (DataCenterUtil.getDataCenterUtil().isSdCardEncrypted()) {
					dstFile.delete();
					dstFile.createNewFile();
				}
			} else {
				Log.i(TAG, "moveFileCrossMountPoint: destFile not exists");
				dstFile.createNewFile();
			}
			src = new BufferedInputStream(new FileInputStream(srcFile), IN_BUFFER_SIZE);
			dest = new BufferedOutputStream(new FileOutputStream(dstFile), OUT_BUFFER_SIZE);

			refresh_thres = -1;
			refresh_count = 0;
			int numOfBytesRead;
			totalLenToMove = srcFile.length();
			// Reads up to IN_BUFFER_SIZE bytes per pass. An empty source returns -1 at once, so
			// the percentage division below never runs with a zero length.
			while ((numOfBytesRead = src.read(buffer, 0, IN_BUFFER_SIZE)) > 0) {
				if (isStopThisMoveOperation) {
					break;
				}
				dest.write(buffer, 0, numOfBytesRead);
				refresh_count = refresh_count + numOfBytesRead;
				isStopThisMoveOperation = sendRequestIsCanceled();
				if (refresh_count <= totalLenToMove && !isStopThisMoveOperation) {
					// The dialog is updated only when the whole percentage changes. Example: a 10
					// MB file read in 4096-byte chunks takes about 2560 reads but sends about 100
					// updates.
					long new_thres = (refresh_count * 100) / totalLenToMove;
					if (refresh_thres != new_thres) {
						sendProgressMsg(refresh_count, dstFile.getName(), -1, totalLenToMove, 0);
						refresh_thres = new_thres;
					}
				}
				// mCount counts chunks across all files, matching the step count that was derived
				// from total bytes and the buffer size.
				progressInfo.mCount++;
				if (progressInfo.mCount % progressInfo.mUpdateProgressEvery == 0) {
					progressInfo.mStartNewCopyWith = progressInfo.mCount / progressInfo.mUpdateProgressEvery;
					if (!isStopThisMoveOperation) { // for cancel from Dialog
						sendProgressMsg(progressInfo.mStartNewCopyWith, "", progressInfo.mNumFilesMoved,
								progressInfo.mTotalCount, 1);
					}
					sendProgressMsg(progressInfo.mStartNewCopyWith, srcFile.getName());
				}

			}
			// After a cancel, the partial copy is deleted and the result stays false.
			if (isStopThisMoveOperation) { // for cancel from Service
				Log.i(TAG, "moveFileCrossMountPoint: move operation is cancelled");
				dstFile.delete();
				if (context != null) {
					ImageLoader.getImageLoader(context).removeBitmapCacheEntry(dstFile.getAbsolutePath());
				}
			} else {
				result = true;
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "moveFileCrossMountPoint: " + String.format("Move failed! From %s to %s: %s",
					srcFile.getAbsoluteFile(), dstFile.getAbsoluteFile(), e.getMessage()));
		} catch (IOException e) {
			Log.e(TAG, "moveFileCrossMountPoint: " + String.format("Move failed! From %s to %s: %s",
					srcFile.getAbsoluteFile(), dstFile.getAbsoluteFile(), e.getMessage()));
		} finally {
			try {
				if (src != null) {
					src.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "moveFileCrossMountPoint: BufferInputStream" + e.toString());
			}
			try {
				if (dest != null) {
					dest.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "moveFileCrossMountPoint: BufferOutputStream" + e.toString());
			}
		}
		// The source (or the link file for CNAS) is deleted only after both streams are closed. If
		// that delete fails, the result turns false and the copy below is removed, so the source
		// remains.
		if (result == true) {
			result = fileToDelete.delete();
			if (context != null) {
				ImageLoader.getImageLoader(context).removeBitmapCacheEntry(srcFile.getAbsolutePath());
			}
		}
		// Clean intermediate files
		if (result == false && dstFile.exists()) {
			if (context != null) {
				ImageLoader.getImageLoader(context).removeBitmapCacheEntry(dstFile.getAbsolutePath());
			}
			dstFile.delete();
		}
		return result;
	}

	/**
	 * For a file, its DB record under the old path is deleted and the new path is scanned. For a
	 * folder, the folder record and its children are updated from the old path to the new one. It
	 * always returns true.
	 */
	private boolean updateIfNotOverWrite(Context context, String fullSrcPath, String destPath, boolean isDir) {
		if (isDir == false) {
			ImageLoader.getImageLoader(context).removeBitmapCacheEntry(fullSrcPath);
		}
		FileMetadata currentfile = new FileMetadata();
		currentfile.setFullpath(destPath);
		currentfile.setPrevFullpath(fullSrcPath);
		currentfile.setIsDir(isDir);

		if (isDir == false) {
			// For a file the record is looked up by its old path, so the full path is switched
			// back to the source before the delete.
			currentfile.setFullpath(fullSrcPath);
			MediaFileDB.getInstance().deleteFile(currentfile);
			DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destPath, isDir);
		} else {
			MediaFileDB.getInstance().updateDirectoryWithChildren(currentfile);
		}
		return true;
	}

	/**
	 * gets the original image path for a cnas link file to be moved at cnas
	 * drive
	 * 
	 * @param path
	 * @return the original image path, or an empty string if it cannot be
	 *         found
	 */
	private String originalImagePathForCNASMove(String path) {
		String origpath = "";
		try {
			// Returns the path itself when it is already an original image. Otherwise it asks the
			// CNAS service for the original; the result stays empty if the service is missing or
			// the call throws.
			if (FMSystem.getCNasManagerService() != null) {
				if (FMSystem.getCNasManagerService().isCNasOrigImage(path)) {
					return path;
				}
				try {
					origpath = FMSystem.getCNasManagerService().getCNasOrigImagePath(path);
					FMLog.showFileInfo(TAG, "CNAS Move origimage path for move" + origpath);
				} catch (RemoteException e) {
					Log.d(TAG, "Remote Exception" + e.toString());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception" + e.toString());
		}
		return origpath;
	}

	private String getTrailingPath(String fullPath, String prevFullPath) {

		// Takes the part after the last occurrence of prevFullPath plus one separator. Example:
		// "/s/a/b/c.txt" with "/s/a" gives "b/c.txt".
		return fullPath.substring(fullPath.lastIndexOf(prevFullPath) + prevFullPath.length() + 1);
	}
}
