/*
 * Receives the broadcast a background file service sends when it finishes, and turns it into a
 * MESSAGE_FILEOPTHREAD_DONE message on the stored handler so MultiFileOperator can retire the
 * tracked entry with the same ID. MultiFileOperator.generateServiceIntent also builds instances
 * with an explicit handler, ID and service type and uses them as keys in its operation map. The
 * no-argument constructor instead takes the currently running handler from FMSystem. After
 * forwarding, it refreshes the tablet tree view and shows a result toast for move and copy.
 */
package com.lge.filemanager.multiwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMSystem;

/**
 * This class receives broadcasts coming from the service started by
 * MultiFileOperator class
 */
public class FileOperatorService extends BroadcastReceiver implements
		FileOperatorTrackable {

	private static final String TAG = FileOperatorService.class.getSimpleName();

	/**
	 * Operator ID that MultiFileOperator matches against msg.arg1; onReceive overwrites it with
	 * the ID carried by the broadcast.
	 */
	private int mID;
	/**
	 * Service type code (301 copy, 302 compress, 303 extract, 304 move) that
	 * howManyServiceOfthisTypeRunning counts to choose a free service slot.
	 */
	private int mType;

	private Handler mHandler = null;

	public FileOperatorService() {
		mHandler = FMSystem.getRunningHandler();
	}

	public FileOperatorService(Handler handler, int ID, int type) {
		mHandler = handler;
		mID = ID;
		mType = type;
	}

	@Override
	public int getFileOperatorID() {
		return mID;
	}

	@Override
	public int getFileOperatorType() {
		return mType;
	}

	/**
	 * Status pushes are ignored; this receiver reports completion only through onReceive.
	 */
	@Override
	public void setStatus(int status) {
	}

	@Override
	public void onReceive(Context context, Intent myIntent) {

		Bundle extras = myIntent.getExtras();
		Log.w(TAG, "broadcast recieved in MultiFileOperator");
		// A broadcast without the ID extra is dropped entirely, so it sends no handler message and
		// shows no toast.
		if (extras != null
				&& myIntent.hasExtra(MultiFileOperator.SERVICE_INTENT_EXTRA_ID)) {
			int serviceID = extras
					.getInt(MultiFileOperator.SERVICE_INTENT_EXTRA_ID);
			Log.w(TAG, "broadcast service id: " + serviceID);
			// An ID of -2 is skipped: mID stays unchanged and nothing reaches the handler.
			if (serviceID != -2) {
				mID = serviceID;

				if (mHandler != null) {
					Message msg = mHandler
							.obtainMessage(MultiFileOperator.MESSAGE_FILEOPTHREAD_DONE);
					// arg1 lets handleMessageForThread find the map entry by ID; arg2 is not set
					// here, so the DONE handler reads no status from this broadcast.
					msg.arg1 = mID;
					msg.sendToTarget();

					// The folder paths come from the broadcast extras and are null when the
					// service did not include them.
					if (ConfigUtil.IS_TABLET) {
						String sSrcFolderPath = extras
								.getString("src_folder_path");
						String sDstFolderPath = extras
								.getString("dst_folder_path");
						MsgProvider
								.getMsgProvider()
								.sendUpdateTreeViewAfterActionFinished(
										sSrcFolderPath, sDstFolderPath);
					}

					// getInt yields 0 for a missing extra, which matches no case, so no toast is
					// shown.
					int operation = extras.getInt("operation");
					int resultStatus = extras
							.getInt("status");
					switch (operation) {
					case 304: // move
						CreateMoveToastforOperation(resultStatus);
						break;
					case 301: // copy
						CreateCopyToastforOperation(resultStatus);
						break;
					default:
						break;
					}

				}
			}
		}
	}

	/**
	 * Maps copy result codes to toasts; any other code shows nothing. The running activity is used
	 * only to resolve the text for the log line.
	 */
	private void CreateCopyToastforOperation(int result) {
		Context appContext = FMSystem.getRunningActivity();
		switch (result) {
		case 10: // success
			Log.i(TAG,
					"CreateCopyToastforOperation : "
							+ appContext
									.getString(R.string.sp_Copied_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Copied_NORMAL, Toast.LENGTH_SHORT);
			break;
		case 12: // canceled
			Log.i(TAG,
					"CreateCopyToastforOperation : "
							+ appContext
									.getString(R.string.sp_Canceled_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Canceled_NORMAL, Toast.LENGTH_SHORT);
			break;
		case 14: // storage full
			Log.i(TAG,
					"CreateCopyToastforOperation : "
							+ appContext
									.getString(R.string.sp_Storage_full_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Storage_full_NORMAL, Toast.LENGTH_SHORT);
			break;
		case 13: // error
			Log.i(TAG,
					"CreateCopyToastforOperation : "
							+ appContext
									.getString(R.string.sp_Copy_fail_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Copy_fail_NORMAL, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	private void CreateMoveToastforOperation(int result) {
		Context appContext = FMSystem.getRunningActivity();
		switch (result) {
		// For move, 0 is treated like success; the copy mapping has no case for 0 and stays
		// silent.
		case 0:
		case 10: // success
			Log.i(TAG,
					"CreateMoveToastforOperation : "
							+ appContext
									.getString(R.string.sp_Moved_MLINE));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Moved_MLINE, Toast.LENGTH_SHORT);
			break;
		case 12: // canceled
			Log.i(TAG,
					"CreateMoveToastforOperation : "
							+ appContext
									.getString(R.string.sp_Canceled_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Canceled_NORMAL, Toast.LENGTH_SHORT);
			break;
		case 14: // storage full
			Log.i(TAG,
					"CreateMoveToastforOperation : "
							+ appContext
									.getString(R.string.sp_Storage_full_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Storage_full_NORMAL, Toast.LENGTH_SHORT);
			break;
		case 13: // error
			Log.i(TAG,
					"CreateMoveToastforOperation : "
							+ appContext
									.getString(R.string.sp_Move_fail_NORMAL));
			MsgProvider.getMsgProvider().showToastMsg(
					R.string.sp_Move_fail_NORMAL, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
}
