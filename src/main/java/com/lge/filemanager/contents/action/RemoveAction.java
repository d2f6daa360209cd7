/*
 * Asks the user to confirm deleting the selected files and, on confirmation, passes them to
 * DataCenter for removal together with the caller's Handler. The warning dialog is shown from the
 * constructor, so creating the object starts the flow, and the object itself is the dialog's click
 * listener.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;

import java.util.ArrayList;

public class RemoveAction implements DialogInterface.OnClickListener {
	private String TAG = RemoveAction.class.getSimpleName();
	private Context mContext = null;
	private ArrayList<FileMetadata> mSelectedFiles=null;
	private Handler mHandler;

	public RemoveAction(Context context,
			ArrayList<FileMetadata> selectedFiles, Handler mHandler) {
		Log.d(TAG, "RemoveAction");
		mSelectedFiles = selectedFiles;
		mContext = context;
		this.mHandler = mHandler;
		// The dialog message is an id chosen by CommonUtilApi from the selection.
		int message = CommonUtilApi.getDeleteMessage(selectedFiles);
		DialogFactory.getDialogFactory().setDialogFunction(107);
		DialogFactory.getDialogFactory().showRemoveWarning(context,message,this);
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive does nothing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// A null or empty selection only shows a toast and removes nothing.
			if (mSelectedFiles == null || mSelectedFiles.size() == 0) {
				UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_No_files_to_manage_NORMAL));
				return;
			}
			Log.d(TAG, "onClick & Call Data center remove funcation ");
			DataCenter.getDataCenter().remove(mContext,mSelectedFiles,mHandler);

		}
	}
}
