package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.data.DataCenterCoreUtil;

import java.util.ArrayList;

/**
 * Builds a share intent for the selected files on a background thread and opens the system chooser
 * on the UI thread. The work starts as soon as the object is constructed.
 */
public class ShareAction {

	private String TAG = ShareAction.class.getSimpleName();
	/** Context */
	private Context mContext;
	/** selected file list */
	private ArrayList<FileMetadata> mSelectedFiles;
	/** share intent */
	private Intent shareIntent;
	/** files to be shared, with folders expanded */
	private ArrayList<FileMetadata> mShareFileList;
	private int mHiddenMode = 0;


	private final int SHARE_FILE = 0;
	private final int SCAN_TOAST = 1;
	private final int PROTECTED_TOAST = 2;
	private final int EMPTY_TOAST = 3;
	MenuItem mMenuItem;
	private boolean isCanceled = false;
	private final int SHOW_LOADING = 4;

	private BackGroundThread mBackGroundThread;

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so this object
	 * must be created on the UI thread for the dialogs, toasts and startActivity to run there.
	 */
	private Handler mUIUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message cancels a pending SHOW_LOADING, so a result that arrives within 200 ms
			// means the loading dialog never appears.
			removeMessages(SHOW_LOADING);
			MsgProvider.getMsgProvider().hideCircleDialogMsg();
			switch (msg.what) {
			case SHARE_FILE:
				createChooserActivity(shareIntent);
				break;
			case SCAN_TOAST:
				UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Scanning_media_files_NORMAL));
				break;
			case PROTECTED_TOAST:
				UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Protected_file_distribution_not_allwod_NORMAL));
				break;
			case EMPTY_TOAST:
				UtilApi.toastMsg(mContext, mContext.getString(R.string.fm_empty_folder));
				break;
			case SHOW_LOADING:
				MsgProvider.getMsgProvider().showLoadingDialogMsg(mContext.getString(R.string.sp_Loading_NORMAL), false);
				break;
			default:
				break;
			}
			// SHOW_LOADING is only a progress notice; every other message ends the action and
			// notifies the menu item.
			if(msg.what!=SHOW_LOADING) mMenuItem.onActionFinished();

		}
	};



	public ShareAction(Context context, ArrayList<FileMetadata> selectedFiles,MenuItem menuItem,int hideMode) {
		this.mContext = context;
		this.mSelectedFiles = selectedFiles;
		this.mMenuItem=menuItem;
		this.mHiddenMode = hideMode;
		mShareFileList = new ArrayList<FileMetadata>();
		startThread();
	}

	private void startThread() {
		if (mSelectedFiles == null) {
			Log.w(TAG, "Selected file list is null. Don't share.");
			return;
		}
		shareIntent = new Intent();
		mBackGroundThread = new BackGroundThread();
		mBackGroundThread.start();
	}


	private class BackGroundThread extends Thread {
		@Override
		public void interrupt() {
			Log.i(TAG,"interrupt");
			super.interrupt();
			// Loops poll isCanceled rather than the thread's interrupted status, so the flag is
			// what stops the work.
			isCanceled = true;

		}

		@Override
		public void run() {
			Log.i(TAG, "Start BackGroundThread ");
			// The loading dialog is delayed 200 ms so that quick preparations do not flash it.
			mUIUpdateHandler.sendMessageDelayed(mUIUpdateHandler.obtainMessage(SHOW_LOADING), 200);
			// Cancellation is checked again here so an interrupt after preparation still keeps the
			// chooser from opening.
			if(shareFiles() && !isCanceled) mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(SHARE_FILE));
		}

	}

	/**
	 * Prepares the share intent for the selected files.
	 *
	 */
	public boolean shareFiles() {
		Log.i(TAG, "shareFiles");
		if (mSelectedFiles == null) {
			Log.w(TAG, "Selected file list is null. Don't share.");
			return false;
		}

		prepareShareFileList();

		// Branches on the expanded list, not on the selection. A folder holding one file takes the
		// single-file path, and a selection of empty folders reaches EMPTY_TOAST.
		if (mShareFileList.size() > 1) {
			return prepareMultiFilesShareURI();
		} else if (mShareFileList.size() == 1) {
			return prepareSingleFileShareURI();
		} else {
			Log.w(TAG, "Can't share items. Selected file size : " + mShareFileList.size());
			mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(EMPTY_TOAST));
			return false;
		}

	}

	private void prepareShareFileList() {
		Log.i(TAG, "prepareShareFileList: ");
		for (FileMetadata file : mSelectedFiles) {
			if(isCanceled){
				Log.i(TAG,"prepareShareFileList & thread stopped");
				break;
			}

			if (file.getIsParentDir()) {
				// Skip the ".." entry
				continue;
			}
			if (!file.getIsDir()) {
				mShareFileList.add(file);
			} else {
				ArrayList<FileMetadata> childFiles = getChildFileList(file, 1, -1);
				mShareFileList.addAll(childFiles);
			}
		}
	}

	/**
	 * Recursively flattens a folder into its files only, with no depth bound and no cancel check
	 * inside.
	 */
	public ArrayList<FileMetadata> getChildFileList(FileMetadata file, int start, int limit) {
		Log.i(TAG, "getChildFileList: ");
		ArrayList<FileMetadata> tempList = new ArrayList<FileMetadata>();
		ArrayList<FileMetadata> childFile = new ArrayList<FileMetadata>();
		DataCenter.getDataCenter().getFolderFiles(mContext, tempList, file.getFullPath(), start, limit, false, this.mHiddenMode, false);
		for (FileMetadata tempChild : tempList) {
			if (tempChild.getIsDir()) {
				childFile.addAll(getChildFileList(tempChild, start, limit));
			} else {
				childFile.add(tempChild);
			}
		}
		return childFile;
	}

	private boolean prepareMultiFilesShareURI() {
		Log.i(TAG, "prepareMultiFilesShareURI: ");
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		boolean hasDrmProtectFile = false;

		for (FileMetadata file : mShareFileList) {
			if(isCanceled){
				Log.i(TAG,"prepareMultiFilesShareURI & thread stopped");
				return false;
			}

			// A single unscanned, non-hidden file aborts the whole share after starting a scan of
			// its parent folder.
			if (!UtilApi.isHiddenFile(file.getFullPath()) && !CommonUtilApi.isScanDone(file)) {
				Log.i(TAG, "prepareMultiFilesShareURI: File not scanned");
				// Call Media Scanner only if it is not already running and Selected File is not in USB
				if (!FMSystem.sIsMediaScanRunning && !StorageUtilApi.isUSBStoragePath(file.getFullPath())) {
					DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, UtilApi.getParentDir(file.getFullPath()), true);
				}
				mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(SCAN_TOAST));
				return false;
			} else if (CommonUtilApi.isProtectedFile(mContext, file.isDRMFile(), file.getFullPath(), file.getName())) {
				hasDrmProtectFile = true;
			} else {
				uriList.add(file.getUri());
			}
		}

		// Protected files are dropped from a multi-share, and the share is refused only when every
		// file was protected.
		if (uriList.size() == 0) {
			if (hasDrmProtectFile) {
				mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(PROTECTED_TOAST));
				return false;
			}
		}
		Log.i(TAG, "prepareMultiFilesShareURI: Total Files " + mShareFileList.size() + " Share Files " + uriList.size());
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType(getShareMimeType());
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		// Enable Smart Share
		shareIntent.putExtra("EnableSmartShare", true);
		return true;

	}

	private boolean prepareSingleFileShareURI() {
		Log.i(TAG, "prepareSingleFileShareURI: ");
		FileMetadata selectedFile = mShareFileList.get(0);
		if (selectedFile == null) {
			Log.w(TAG, "Can't share. There is not selected file.");
			return false;
		}

		if (!UtilApi.isHiddenFile(selectedFile.getFullPath()) && !CommonUtilApi.isScanDone(selectedFile)) {
			Log.i(TAG, "prepareSingleFileShareURI: File not scanned");
			// Call Media Scanner only if it is not already running and Selected File is not in USB
			if (!FMSystem.sIsMediaScanRunning && !StorageUtilApi.isUSBStoragePath(selectedFile.getFullPath())) {
				DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, selectedFile.getFullPath(), false);
			}
			mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(SCAN_TOAST));
			return false;
		} else if (CommonUtilApi.isProtectedFile(mContext, selectedFile.isDRMFile(), selectedFile.getFullPath(), selectedFile.getName())) {
			mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(PROTECTED_TOAST));
			return false;
		}

		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A single-file share grants write as well as read permission; a multi-file share grants
		// read only.
		shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.setType(getShareMimeType());
		shareIntent.putExtra(Intent.EXTRA_STREAM, selectedFile.getUri());
		// Enable Smart Share
		shareIntent.putExtra("EnableSmartShare", true);
		FMLog.showFileInfo(TAG, "Share single file : " + selectedFile.getUri() + " :: "
				+ shareIntent.getType());
		return true;
	}

	private void createChooserActivity(Intent shareIntent) {
		try {
			mContext.startActivity(
					Intent.createChooser(shareIntent,mContext.getString(R.string.sp_Share_via_NORMAL)));
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
			DialogFactory.getDialogFactory().setDialogFunction(109);
			DialogFactory.getDialogFactory().showNotifyNoTilte(R.string.no_app_to_perform);
		}
	}

	/**
	 * Returns the common MIME type, or "application/null" when the types differ or the list is
	 * empty. For example, two "image/jpeg" files give "image/jpeg", while "image/jpeg" with
	 * "video/mp4" gives "application/null". A null type is replaced by the next file's type.
	 */
	private String getShareMimeType() {
		String rtnMimeType = "application/null";
		int size = mShareFileList.size();

		if (size == 0) {
			Log.w(TAG, "Selected file size is 0. Use MimeType : " + rtnMimeType);
			return rtnMimeType;

		} else {
			rtnMimeType = null;
			for (FileMetadata file : mShareFileList) {
				if (rtnMimeType == null) {
					rtnMimeType = file.getMimeType();
				}
				else {
					if (rtnMimeType == null || !(rtnMimeType.equalsIgnoreCase(file.getMimeType()))) {
						rtnMimeType = "application/null";
					}
				}
			}
		}

		// "null/null" is mapped to the same generic type.
		if (null != rtnMimeType && rtnMimeType.equals("null/null")) {
			rtnMimeType = "application/null";
		}

		Log.i(TAG, "Share multi-files - mimeType::" + rtnMimeType);

		return rtnMimeType;
	}

	public void interuptThread() {
		// Only a running thread is interrupted; calling this before the thread starts or after it
		// ends does nothing.
		if(mBackGroundThread!=null && mBackGroundThread.isAlive()){
			Log.i(TAG,"interuptThread");
			mBackGroundThread.interrupt();
		}

	}
}
