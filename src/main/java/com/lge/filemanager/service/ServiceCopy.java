/*
 * Runs one large copy or paste job on the IntentService worker thread and shows its progress in a
 * foreground notification and through a shared static dialog callback. onHandleIntent reads the
 * destination and mode from the intent, takes its sources from the static
 * CommonUtilApi.sCOPY_BIG_SRC_FILES list, and calls executeAction. executeAction runs copyFile
 * under a wake lock and then stops the service. copyFile first builds matching lists of source and
 * destination paths, then copies bytes in 1 MiB chunks, polling the cancel flag after each chunk.
 * The result is kept in copyStatus; a cancel or error recorded by sendErrorMsg wins over a later
 * success, and onDestroy broadcasts the final status.
 */
package com.lge.filemanager.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.util.Pair;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.data.DataCenterUtil;
import com.lge.filemanager.dialog.CustomProgressDialog;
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
import java.util.Locale;

public class ServiceCopy extends IntentService {
	private String TAG = ServiceCopy.class.getSimpleName();
	/**
	 * Taken from the "multifileoperator_service_id" extra and echoed back in the closing broadcast
	 * so the receiver can match this job.
	 */
	private int operationId = 0;

	public static final String COPY_OPERATION = "service_copy_operation";
	public static final String COPY_DEST_FILE_PATH = "service__copy_dest_file_path";

	private String mSrcFileParentPath;
	private String mDestFilePath;
	/**
	 * 1 means copy into the same folder with renaming of duplicates; any other value, including
	 * the -1 default, takes the paste path.
	 */
	private int mCopyOperation;

	/**
	 * Static list of the items the user picked. It drives the per-item scan decisions after
	 * copying and is only read here.
	 */
	public static ArrayList<FileMetadata> sBIG_SELECTED_FILES = new ArrayList<FileMetadata>();

	// notification variable
	private int notifID = -1;
	/**
	 * Baseline locale; onConfigurationChanged compares against it to decide whether the localized
	 * notification title must be rebuilt.
	 */
	public Locale mLastLocale = null;
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;
	private Notification notification;
	/**
	 * Replaced by sendStartMsg with the step count from copyFile, so progress and max are in
	 * steps, not bytes.
	 */
	private int notifProgressMax = 100;
	private int progress = 0;
	/**
	 * Set only by sendFinishMsg; if it is still false at onDestroy, createToastForClient treats
	 * the stop as a user cancel unless an error status is already stored.
	 */
	private boolean isOnDestroyByItself = false;

	/**
	 * Shared progress dialog callback; its cancel state is copied into isCanceledByUser by
	 * sendStartMsg and the five-argument sendProgressMsg.
	 */
	public static CustomProgressDialog.CustomDialogProgressCallBack sDialogProgresscb;
	/**
	 * Volatile because the copy loop on the worker thread polls it while the flag can be latched
	 * from the dialog's cancel state.
	 */
	private volatile boolean isCanceledByUser = false;
	// status codes: 0 none, 10 success, 12 cancelled by user, 13 error, 14 lack of storage
	private int copyStatus = 0;

	/**
	 * Application context set in onCreate, so it outlives any activity; copyFile still guards its
	 * uses against null.
	 */
	private Context mContext = null;

	public ServiceCopy() {
		super("ServiceCopy");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Both extras are required; missing either ends the intent without copying.
		Log.i(TAG, "onHandleIntent");
		if (!intent.hasExtra(COPY_DEST_FILE_PATH)) {
			return;
		}
		if (!intent.hasExtra(COPY_OPERATION)) {
			return;
		}
		mDestFilePath = (String) intent.getSerializableExtra(COPY_DEST_FILE_PATH);
		mCopyOperation = intent.getIntExtra(COPY_OPERATION, -1);

		// The id extra is unboxed directly, so it must be present as an Integer.
		operationId = (Integer) intent.getSerializableExtra("multifileoperator_service_id");

		// An empty source list or null destination returns without setting isOnDestroyByItself, so
		// onDestroy later reports status 12.
		if (CommonUtilApi.sCOPY_BIG_SRC_FILES.size() == 0 || mDestFilePath == null) {
			Log.i(TAG, "OnHandIntent srcFiles are empty");
			return;
		}

		// Parent folder of the first source; only sent in the tablet branch of the closing
		// broadcast.
		mSrcFileParentPath = UtilApi.getParentDir(CommonUtilApi.sCOPY_BIG_SRC_FILES.get(0).getFullPath());

		executeAction();
	}

	private void executeAction() {
		Log.i(TAG, "executeAction()");
		MultiFileOperator.getInstance().acquireWakeLock();
		copyFile(mContext, CommonUtilApi.sCOPY_BIG_SRC_FILES, sBIG_SELECTED_FILES, mDestFilePath, mCopyOperation);
		Log.i(TAG, "exeAction() in service copy after execution action");
		// Called only after copyFile returns, so onDestroy sees the final copyStatus.
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLastLocale = Locale.getDefault();
		if (mContext == null) {
			mContext = this.getApplicationContext();
		}
		// Must run before startChecker because notifID is only assigned inside
		// createNotificatioHelper; otherwise the checker would receive -1.
		createNotificatioHelper();
		BrNotificationChecker.startChecker(ServiceCopy.this, notifID);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private void createNotificatioHelper() {
		Log.i(TAG, "createNotificatioHelper");
		// The truncated clock value also serves as the PendingIntent request code, giving each run
		// its own content intent.
		notifID = (int) System.currentTimeMillis(); // temp notification id

		Log.d(TAG, "createNotificatioHelper notifID:" + notifID);
		String title = getString(R.string.sp_Copying_NORMAL, 0);

		// Tapping the notification opens ServiceHandlingPopup, which is passed this service class
		// and the title and message resource ids.
		Intent intent = new Intent(this, ServiceHandlingPopup.class);
		intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_CLASS,
				com.lge.filemanager.service.ServiceCopy.class);
		intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_TITLE, R.string.sp_Copy_NORMAL);
		intent.putExtra(ServiceHandlingPopup.SERVICE_TAG_MSG, R.string.sp_Copying_file_cancel_NORMAL);
		final PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifID,
				intent, PendingIntent.FLAG_IMMUTABLE);
		// The channel must exist before a builder targets "NOTIFICATION_DEFAULT_CHANNEL", or the
		// notification is not shown on newer Android releases.
		CommonUtilApi.createNotificationChannelIfNeeded(mContext);
		notificationBuilder = new Notification.Builder(mContext, "NOTIFICATION_DEFAULT_CHANNEL");

		notificationBuilder.setSmallIcon(R.drawable.stat_notify_copy);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setProgress(notifProgressMax, progress, false);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setOngoing(true);
		//to prevent alert sound when updating progress
		notificationBuilder.setOnlyAlertOnce(true);
		notification = notificationBuilder.build();
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Entering the foreground at creation keeps the service running for the whole copy; later
		// updates reuse the same notifID.
		startForeground(notifID, notification);

	}

	/**
	 * A cancel already requested, either by the flag or by the dialog, skips the dialog start and
	 * latches isCanceledByUser so the copy loop stops at its next check.
	 */
	public void sendStartMsg(int max, String name) {
		Log.i(TAG, "sendStartMsg()");

		if (isCanceledByUser) {
			return;
		}

		notifProgressMax = max;
		notificationBuilder.setProgress(notifProgressMax, progress, false);
		notification = notificationBuilder.build();
		startForeground(notifID, notification);

		Log.i(TAG, "Service sendStartMsg");

		if (sDialogProgresscb != null) {
			if (isCanceledByUser || sDialogProgresscb.customDialogIsCanceled()) {
				isCanceledByUser = true;
			}
			if (!isCanceledByUser) {
				sDialogProgresscb.startCustomDialogMsg(max, name);
			}
		}
	}

	/**
	 * count is a step number; with notifProgressMax 50 and count 25 the title shows 50 percent.
	 */
	public void sendProgressMsg(int count) {
		Log.d(TAG, "SendProgMsg count =" + count);
		if (isCanceledByUser) {
			return;
		}

		progress = count;

		// Update state bar progress bar
		notificationBuilder.setContentTitle(getString(R.string.sp_Copying_NORMAL,
				getPercentage(progress)));
		notificationBuilder.setProgress(notifProgressMax, progress, false);
		notification = notificationBuilder.build();

		Log.d(TAG, "SendProgMsg and send progress notifID =" + notifID);
		startForeground(notifID, notification);
	}

	/**
	 * Integer percent of progress over notifProgressMax: progress 3 with max 8 gives 300 / 8 = 37.
	 * A zero max reports 100 and values above 100 are clamped.
	 */
	private int getPercentage(int progress) {
		int cur_progress = (notifProgressMax != 0) ? (int) (((long) (progress * 100)) / notifProgressMax)
				: 100;
		cur_progress = (cur_progress > 100) ? 100 : cur_progress;
		Log.d(TAG, "GetPercentage() = " + cur_progress);
		return cur_progress;
	}

	/**
	 * Stored errors 13 and 14 return before the self-destroy flag is set; a stored cancel (12) is
	 * kept rather than replaced by success (10).
	 */
	public void sendFinishMsg(int count) {
		if (copyStatus == 13 || copyStatus == 14) {
			return;
		}

		if (copyStatus != 12) { // cancel dominance rule
			copyStatus = 10;
		}
		// The dialog gets its finish message only while it is visible and was not cancelled.
		if (!sDialogProgresscb.customDialogIsHide() && !sDialogProgresscb.customDialogIsCanceled()) {
			sDialogProgresscb.customDialogFinishMsg(count);
		}
		setOnDestroyByItself(true); // it is very importent - this flag should
									// be set
	}

	/**
	 * A second report while already cancelled just records 12 and closes the dialog with count 0.
	 * A first report latches the cancel flag so the copy loop stops; type 0 becomes 12, so
	 * copyFile's not-found and I/O failures are stored as 12, and other types such as 14 are kept.
	 */
	public void sendErrorMsg(int statusType, String msg) {
		Log.d(TAG, "Service sendErrorMsg  isCanceled = " + isCanceledByUser);

		if (isCanceledByUser) {
			copyStatus = 12;
			if (!sDialogProgresscb.customDialogIsHide()) {
				sDialogProgresscb.customDialogFinishMsg(0);
			}
			return;
		}

		Log.i(TAG, "SendErrorMsg()");
		isCanceledByUser = true;
		if (statusType == 0) {
			copyStatus = 12;
		} else {
			copyStatus = statusType;
		}

	}

	private void removeNotification() {
		Log.i(TAG, "removeNotification and executeToastStatus");
		notificationManager.cancel(notifID);
	}

	/**
	 * Polled by copyFile and prepareFileCopyMap between chunks and items.
	 */
	public boolean sendRequestIsCanceled() {
		return isCanceledByUser;
	}

	public void sleep(int duration) {

	}

	/**
	 * Order matters: createToastForClient settles copyStatus and closes the dialog before that
	 * status is broadcast, and the foreground notification is dropped last.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		createToastForClient();
		sendBroadCastToCloseServiceChecker(isOnDestroyByItself(), copyStatus, null);
		stopForeground(true);
	}

	private void createToastForClient() {
		// if statusType is not already declared then the service should be
		// forced stop by cancel button on ProgressDialog
		if (!isOnDestroyByItself) {
			// Stored errors 13 and 14 are left as they are; anything else becomes a user cancel.
			if (copyStatus != 13 && copyStatus != 14) {
				isCanceledByUser = true;
				copyStatus = 12;
			}
		}
		// Error type copyStatus should show failed message to user
		if ((copyStatus == 12 || copyStatus == 14)) {
			// Cancel and lack-of-storage results close a visible dialog with a zero count.
			if (!sDialogProgresscb.customDialogIsHide()) {
				sDialogProgresscb.customDialogFinishMsg(0);
			}
		}

		removeNotification();
	}

	public void sendRefreshMsg() {
	}

	private void sendBroadCastToCloseServiceChecker(boolean isServiceDone, int copyStatus,
			String operation) {
		// Tells FileOperatorService that operation 301 ended, with this job's id and status;
		// tablets also receive the source parent folder and the destination folder.
		Intent fileOperatorServiceIntent = new Intent(this, FileOperatorService.class);
		fileOperatorServiceIntent.setAction("com.lge.filemanager.intent.action.multiFileOperatoion.FileOperatorService");
		fileOperatorServiceIntent.putExtra("multifileoperator_service_id", operationId);
		fileOperatorServiceIntent.putExtra("operation", 301);
		fileOperatorServiceIntent.putExtra("status", copyStatus);
		if (ConfigUtil.IS_TABLET) {
			fileOperatorServiceIntent.putExtra("src_folder_path", mSrcFileParentPath);
			fileOperatorServiceIntent.putExtra("dst_folder_path", mDestFilePath);
		}
		sendBroadcast(fileOperatorServiceIntent);
		// Closes the handling popup and stops the notification checker that onCreate started.
		sendBroadcastToCloseDialogIfOpen();
		BrNotificationChecker.cancelChecker(ServiceCopy.this);
	}

	private void sendBroadcastToCloseDialogIfOpen() {
		Log.i(TAG, "sendBroadcastToCloseDialogIfOpen");
		Intent closeServiceCheckerDialog = new Intent();
		closeServiceCheckerDialog.setAction("SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE");
		// Restricting the package keeps the close-popup broadcast inside this app.
		closeServiceCheckerDialog.setPackage(getPackageName());
		sendBroadcast(closeServiceCheckerDialog);
	}

	public boolean isOnDestroyByItself() {
		return isOnDestroyByItself;
	}

	public void setOnDestroyByItself(boolean isServiceDone) {
		this.isOnDestroyByItself = isServiceDone;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a locale change matters because the title is a localized format string; the stored
		// locale is updated after the refresh.
		if (mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
			refreshNotification();
			mLastLocale = newConfig.locale;
		}
	}

	/**
	 * Refresh notification when locale changed
	 */
	public void refreshNotification() {
		// Does nothing until createNotificatioHelper has built the notification and fetched the
		// manager.
		if ((notification != null) && (notificationManager != null)) {
			notificationBuilder.setContentTitle(getString(R.string.sp_Copying_NORMAL,
					getPercentage(progress)));
			notification = notificationBuilder.build();
			startForeground(notifID, notification);
		}
	}

	/**
	 * dialogProgress 0 updates the primary bar with bytes of the current file out of its size; any
	 * other value updates the secondary bar with the overall step and file index.
	 */
	public void sendProgressMsg(long count, String filename,
			int index, long dialogMaxCount, int dialogProgress) {

		if (sDialogProgresscb == null) {
			return;
		}

		// Latches a dialog-side cancel so the copy loop sees it on its next poll.
		isCanceledByUser = isCanceledByUser || sDialogProgresscb.customDialogIsCanceled();

		if (!isCanceledByUser) {
			if (dialogProgress == 0) { // primary progress
				sDialogProgresscb.updatePrimaryCustomDialogMsg(count, filename,
						dialogMaxCount);
			} else {
				sDialogProgresscb.updateSecondaryCustomDialogMsg(count,
						index, (int) dialogMaxCount);
			}
		}
	}

	/**
	 * This method will be called when we remove the application from RECENT list while it is running
	 * It will cancel the notification
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		//service is ruuning with foreground
		//if the app is killed, we have to cancel the notification
		//to remove it's icon in status bar
		if (notificationManager != null) {
			notificationManager.cancel(notifID);
		}
	}

	private void copyFile(Context mContext, ArrayList<FileMetadata> srcFiles,
			ArrayList<FileMetadata> selectedFiles, String destPath, int operationMode) {
		FMLog.showFileInfo(TAG, "copyFile: destPath = " + destPath + " STARTED");
		// copyfileSrcPath and listOfFiles are matched by index: entry i of one is copied to entry
		// i of the other.
		ArrayList<String> copyfileSrcPath = new ArrayList<String>();
		ArrayList<String> totalSelectedFileListPath = new ArrayList<String>();
		ArrayList<String> selectedFileDestListPath = new ArrayList<String>();
		ArrayList<String> listOfFiles = new ArrayList<String>(); // new name of the duplicated file
		for (FileMetadata fileData : selectedFiles) {
			totalSelectedFileListPath.add(fileData.getFullPath());
		}
		if (operationMode == 1) { // copy operationMode

			prepareFileCopyMapInSameFolder(destPath, srcFiles, totalSelectedFileListPath,
					copyfileSrcPath, listOfFiles, selectedFileDestListPath);
		} else {// paste operationMode

			prepareFileCopyMap(destPath, srcFiles, copyfileSrcPath, listOfFiles);
		}

		// A cancel while the path lists were built records 12 and finishes through
		// refreshCopyOperation, which keeps the cancel status.
		if (sendRequestIsCanceled()) {
			Log.d(TAG, "copyFile: User clicked cancel so returning after refresh");
			sendErrorMsg(0, "userCancelled");
			refreshCopyOperation(0, destPath);
			return;
		}
		final int READ_WRITE_BUFFER_SIZE = 1024 * 1024;

		// With a root destination and more than 100 selected items, each copied item is added to
		// MediaFileDB inside the loop and the scans after the loop are skipped.
		boolean isRootScan = StorageUtilApi.isRoot(destPath);
		if (isRootScan) {
			if (selectedFiles.size() <= 100) {
				isRootScan = false;
			}
		}

		// On an encrypted card an existing destination file is deleted and recreated before it is
		// written.
		boolean isEncrypted = DataCenterUtil.getDataCenterUtil().isSdCardEncrypted();
		long totalcountofbytes = 0;
		for (int i = 0; i < copyfileSrcPath.size(); i++) {
			File srcFile = new File(copyfileSrcPath.get(i));
			totalcountofbytes += srcFile.length();
		}

		// first becomes the notification maximum; second is how many 1 MiB chunks make one overall
		// step.
		Pair<Integer, Integer> result = UtilApi.getProgressUpdateStepBasedOnFilesSizeAndBuffer(totalcountofbytes,
				READ_WRITE_BUFFER_SIZE);
		int byteCountToPublishProgress = result.first;
		int sendProgressAt = result.second;

		// The first source path is sent as the name, so the source list must not be empty here.
		sendStartMsg(byteCountToPublishProgress,
				copyfileSrcPath.get(0)/* file src path */);

		byte[] buf = new byte[READ_WRITE_BUFFER_SIZE];
		// Starting at -1 lets the first chunk publish step 0. With sendProgressAt 4, steps are
		// sent at chunk counts 0, 4 and 8, after under 1 MiB, 4 MiB and 8 MiB in total.
		int countChange = -1; // last update count
		int fileCount = 0;
		long byteCount = 0;
		int progressCount = 0;
		boolean isCancelled = false;
		for (int i = 0; i < copyfileSrcPath.size(); i++) {
			// Set by the inner loop or a catch block; it stops the job before the next item.
			if (isCancelled) {
				// cancel button pressed
				break;
			}
			fileCount++;

			long bytesCopiedfromSrc = 0;

			File srcFile = new File(copyfileSrcPath.get(i));
			final File destFile = new File(listOfFiles.get(i));
			// Directories are only created; their contents come as separate entries in the lists.
			if (srcFile.isDirectory()) {
				destFile.mkdirs();
			} else {
				FileInputStream fileInputStream = null;
				FileOutputStream fileOutputStream = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					// Space is checked per file against its size plus a margin. On failure 14 is
					// recorded and the break leaves the outer loop after the finally block, so
					// later files are not copied.
					if (!DataCenterCoreUtil.getDataCenterUtil().checkAvailableSpace(destPath,
							srcFile.length(), FMDef.CopySpaceMargin)) {
						//low local storage
						if (mContext != null) {
							sendErrorMsg(14,
									mContext.getString(R.string.sp_Storage_full_NORMAL));
						}
						Log.w(TAG, "checkAvailableSpace: Local Storage Not Enough");
						break;
					} else {
						if (!destFile.exists()) {
							destFile.createNewFile();
						} else if (isEncrypted) {
							if (destFile.exists()) {
								destFile.delete();
								destFile.createNewFile();
							}
						}

						fileInputStream = new FileInputStream(srcFile);
						bis = new BufferedInputStream(fileInputStream, READ_WRITE_BUFFER_SIZE);
						fileOutputStream = new FileOutputStream(destFile);
						bos = new BufferedOutputStream(fileOutputStream, READ_WRITE_BUFFER_SIZE);
						int readLength = 0;
						while ((readLength = bis.read(buf, 0, READ_WRITE_BUFFER_SIZE)) > 0) {

							if (isCancelled) {
								break; // cancel button pressed
							}
							byteCount += readLength;
							bytesCopiedfromSrc += readLength;
							bos.write(buf, 0, readLength);
							// Cancel is checked after each chunk is written, so at most one more
							// chunk is copied before stopping.
							isCancelled = sendRequestIsCanceled();
							if (bytesCopiedfromSrc <= srcFile.length() && !isCancelled) {
								sendProgressMsg(bytesCopiedfromSrc,
										destFile.getName(),
										-1, srcFile.length(),
										0);
							}

							// Whole chunks copied across all files so far; overall progress is
							// sent only when this count reaches a new multiple of sendProgressAt.
							progressCount = (int) (byteCount / READ_WRITE_BUFFER_SIZE);
							if (progressCount > countChange) {
								countChange = progressCount;
								if (countChange % sendProgressAt == 0) {
									int stepCount = countChange / sendProgressAt;
									if (!isCancelled) {
										// secondary progress: overall step count
										sendProgressMsg(
												stepCount,
												"", fileCount,
												copyfileSrcPath.size(),
												1);
									}

									sendProgressMsg(stepCount);
								}
							}

						}
						if (isCancelled) {
							Log.i(TAG, "copyFile: user Cancelled copy operation");
							sendErrorMsg(0, "userCancelled");

						}
					}
					// A partly written destination is removed when the copy was cancelled.
					if (isCancelled && destFile.exists()) {
						destFile.delete();
					}

				} catch (FileNotFoundException fne) {
					// A missing file or I/O failure reports through sendErrorMsg, deletes the
					// partial destination and marks the job cancelled, so the remaining files are
					// skipped.
					if (mContext != null) {
						sendErrorMsg(0,
								destFile.getName() + mContext.getString(R.string.sp_Not_found));
					}
					Log.d(TAG, "copyFile: copy file not found" + fne.getMessage());
					if (destFile.exists()) {
						destFile.delete();
					}
					isCancelled = true;

				} catch (IOException io) {
					if (mContext != null) {
						sendErrorMsg(0,
								mContext.getString(R.string.sp_Cannot_Copy));
					}
					FMLog.showFileInfo(TAG,
							"copyFile:Destination filename : " + destFile.getName());
					Log.d(TAG, "copyFile: copying. IO exeption:" + io.getMessage());
					if (destFile.exists()) {
						destFile.delete();
					}
					isCancelled = true;
				} finally {
					// Also covers a cancel flag set in a catch block.
					if (isCancelled && destFile.exists()) {
						destFile.delete();
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (Exception e) {
							Log.e(TAG, "copyFile: Buffered input stream exeption"
									+ e.toString());
						}
					}
					// Flushing before closing pushes the last buffered chunk to the destination
					// file.
					if (bos != null) {
						try {
							bos.flush();
						} catch (Exception e) {
							Log.e(TAG,
									"copyFile: Buffered output stream on flush exeption "
											+ e.toString());
						}
					}
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							Log.e(TAG,
									"copyFile: Buffered output stream on close exeption "
											+ e.toString());
						}
					}
				}
			}

			// Root bulk-scan mode records every copied item, directories included, in MediaFileDB.
			if (isRootScan) {
				FMLog.showFileInfo(TAG, "copyFile: Try scan file" + destFile.getAbsolutePath());

				if (destFile.exists()) {
					FileMetadata fileData = new FileMetadata();
					fileData.setFullpath(destFile.getAbsolutePath());
					fileData.setIsDir(destFile.isDirectory());

					MediaFileDB.getInstance().addFile(fileData);
				}

			}
			FMLog.showFileInfo(TAG,
					"copyFile: srcFile =" + srcFile.getAbsolutePath() + "copied successfully");

		}

		// Without bulk scanning, copy mode scans each recorded destination of a selected item when
		// the destination is root, and otherwise scans the whole destination folder.
		if (operationMode == 1) { // copy
			if (!isRootScan) {
				if (mContext == null) {
					Log.i(TAG, "Context is null");
					return;
				}
				if (StorageUtilApi.isRoot(destPath)) {
					for (String filePath : selectedFileDestListPath) {
						if (FMUtils.isExistFile(filePath)) {
							FMLog.showFileInfo(TAG,
									"copyFile: oldScan isRoot operationMode = 1 try scan file : path ="
											+ filePath);

							DataCenterCoreUtil.getDataCenterUtil().scanData(
									mContext, filePath,
									new File(filePath).isDirectory());
						}
					}
				} else {
					FMLog.showFileInfo(TAG,
							"copyFile: oldScan isNotRoot operationMode = 1 try scan file : destPath ="
									+ destPath);
					DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destPath, true);
				}

			}
		} else { // paste
			if (!isRootScan) {
				if (mContext == null) {
					Log.i(TAG, "Context is null");
					return;
				}
				if (StorageUtilApi.isRoot(destPath)) {
					// Paste mode rebuilds each destination as destPath plus the last path segment:
					// "/a/b/x.jpg" pasted into "/root" gives "/root/x.jpg".
					for (int i = 0; i < selectedFiles.size(); i++) {
						FileMetadata f = selectedFiles.get(i);
						String srcParent = f.getFullPath();
						srcParent = srcParent.substring(srcParent.lastIndexOf("/"),
								srcParent.length());
						srcParent = destPath + srcParent;
						FMLog.showFileInfo(TAG,
								"copyFile: oldScan isRoot operationMode > 1 try scan file : desination ="
										+ srcParent);
						if (FMUtils.isExistFile(srcParent)) {
							DataCenterCoreUtil.getDataCenterUtil().scanData(mContext,
									srcParent, f.getIsDir());
						}
					}
				} else {
					FMLog.showFileInfo(TAG,
							"copyFile: oldScan isNotRoot perationMode > 1 try scan file : destPath ="
									+ destPath);
					DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, destPath, true);
				}
			}
		}
		// fileCount counts every item the loop entered, including one whose copy failed.
		refreshCopyOperation(fileCount, destPath);
		Log.i(TAG, "copyFile: COPY FINISHED");

	}

	/**
	 * sendFinishMsg still applies the status rules, so a stored error or cancel is not turned into
	 * success.
	 */
	private void refreshCopyOperation(int count, String destPath) {
		sendFinishMsg(count);
		sendRefreshMsg();
	}

	/**
	 * Maps each source into destPath and gives colliding names a unique path. A directory's final
	 * destination is remembered, and later entries whose path starts with that directory plus "/"
	 * reuse that prefix, so children follow a renamed parent. The directory must come before its
	 * children in srcFiles.
	 */
	private void prepareFileCopyMapInSameFolder(String destPath, ArrayList<FileMetadata> srcFiles,
			ArrayList<String> totalSelectedFileListPath, ArrayList<String> copyfileSrcPath,
			ArrayList<String> listOfFiles, ArrayList<String> selectedFileDestListPath) {

		FMLog.showFileInfo(TAG, "prepareFileCopyMapInSameFolder: Destination =" + destPath);

		String lastDirFullName = "";
		boolean isDirNameRemained = false;
		String prevDirName = "";
		for (FileMetadata fileData : srcFiles) {
			copyfileSrcPath.add(fileData.getFullPath());

			String destinationUpdated = "";
			if (!isDirNameRemained) {
				destinationUpdated = fileData.getFullPath().replace(fileData.getPrevFullPath(),
						destPath);
			} else {
				// The first entry outside the remembered directory resets the mapping; if it is
				// itself a directory, the check below remembers it in turn.
				boolean isContain = fileData.getFullPath().startsWith(lastDirFullName + "/");
				if (isContain) {
					destinationUpdated = fileData.getFullPath().replace(lastDirFullName,
							prevDirName);
				} else {
					destinationUpdated = fileData.getFullPath().replace(
							fileData.getPrevFullPath(), destPath);
					isDirNameRemained = false;
				}
			}
			// Collisions are checked against the final path, so a renamed directory's children are
			// checked under the new name.
			if (FMUtils.isExistFile(destinationUpdated)) {
				destinationUpdated = DataCenterCoreUtil.getDataCenterUtil()
						.getUniqueFilePath(destinationUpdated);
			}

			if (fileData.getIsDir() && !isDirNameRemained) {
				lastDirFullName = fileData.getFullPath();
				isDirNameRemained = true;
				prevDirName = destinationUpdated;
			}
			// check for newly copied file
			if (totalSelectedFileListPath.contains(fileData.getFullPath())) {
				selectedFileDestListPath.add(destinationUpdated);
			}
			listOfFiles.add(destinationUpdated);
		}

	}

	/**
	 * Builds the paste mapping and stops early on cancel. When CNAS support is on and a CNAS
	 * source goes to a non-CNAS destination, the helper adds that item's source entry to
	 * copyfileSrcPath.
	 */
	public void prepareFileCopyMap(String destPath, ArrayList<FileMetadata> srcFiles,
			ArrayList<String> copyfileSrcPath, ArrayList<String> listOfFiles) {

		FMLog.showFileInfo(TAG, "prepareFileCopyMap: Destination =" + destPath);
		boolean cnasPathStatus = false;

		cnasPathStatus = StorageUtilApi.isCNASPath(destPath);

		for (FileMetadata fileData : srcFiles) {
			if (sendRequestIsCanceled()) {
				return;
			}
			if (ConfigUtil.IS_EnabledCnas) {
				if (!cnasPathStatus) {
					if (StorageUtilApi.isCNASPath(fileData.getFullPath())) {
						DataCenterCoreUtil.getDataCenterUtil().orginalImageForCNASCopy(
								fileData.getName(), fileData.getFullPath(), copyfileSrcPath);
					} else {
						copyfileSrcPath.add(fileData.getFullPath());
					}
				} else {
					copyfileSrcPath.add(fileData.getFullPath());
				}
			} else {
				copyfileSrcPath.add(fileData.getFullPath());
			}
			String destinationUpdated = "";
			// String.replace swaps every occurrence of the old prefix: "/a/b/c.txt" with previous
			// path "/a/b" and destination "/d" gives "/d/c.txt".
			destinationUpdated = fileData.getFullPath().replace(fileData.getPrevFullPath(),
					destPath);

			FMLog.showFileInfo(TAG, "prepareFileCopyMap: FullPath = " + fileData.getFullPath()
					+ "PrevFullPath =" + fileData.getPrevFullPath() +
					"DestPath = " + destPath
					+ "NewDestPath" + destinationUpdated);

			listOfFiles.add(destinationUpdated);

		}
	}
}
