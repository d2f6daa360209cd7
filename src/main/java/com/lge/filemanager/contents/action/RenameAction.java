/*
 * Renames one file or folder through a dialog flow. The constructor records the old name and
 * parent folder, then opens the name input dialog. An unscanned, non-hidden item on USB storage is
 * refused instead: the constructor starts a media scan if none is running and shows a toast.
 * onClick branches on mMode: in input mode the typed name goes through empty, existing and
 * extension checks. A changed extension switches to a confirmation dialog whose positive button
 * renames and whose negative button reopens input. A successful rename resets the adapter to the
 * current folder, notifies the listener and, for frequent items, sends a refresh message.
 */
package com.lge.filemanager.contents.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.data.DataCenterCoreUtil;

public class RenameAction implements DialogInterface.OnClickListener {
	private static final int MODE_INPUT_NAME = 0;
	private static final int MODE_CHANGED_FILEEXTENSION = 3;
	private String TAG = RenameAction.class.getSimpleName();

	private int mMode;
	private boolean mIsDir;
	private String mOldFileName;
	private String mNewFileName;
	AlertDialog dialog = null;
	LinearLayout layout = null;
	private Context mContext = null;
	private String folderPath;
	private FileAction.IFileActionListener mIFolderRenamed = null;

	private String mCurrentFolderPath;
	private AbsContentRecyclerAdapter mAdapter = null;
	private FileMetadata mFileMetadata = null;
	public RenameAction(Context context, FileAction.IFileActionListener action,
						AbsContentRecyclerAdapter contentAdapter, FileMetadata metadata, String currentFolderPath) {
		this.mAdapter = contentAdapter;
		this.mContext = context;
		this.mFileMetadata = metadata;
		this.mCurrentFolderPath = currentFolderPath;
		mIsDir = metadata.getIsDir();
		Log.i(TAG, "RenameAction Dir:" + mIsDir);
		mOldFileName = metadata.getName();
		mNewFileName="";
		this.mIFolderRenamed = action;
		// Old and new paths are both built as folderPath + "/" + name, so a rename keeps the item
		// in the same folder.
		folderPath = UtilApi.getParentDir(metadata.getFullPath());

		if ((!UtilApi.isHiddenFile(mFileMetadata.getFullPath()))
				&& StorageUtilApi.isUSBStoragePath(mFileMetadata.getFullPath())
				&& (!CommonUtilApi.isScanDone(mFileMetadata))) {
			Log.i(TAG, "RenameAction: File not scanned");
			// Trigger scanning for the file
			if(!FMSystem.sIsMediaScanRunning) {
				Log.i(TAG, "RenameAction: Requesting for File scanning");
				DataCenterCoreUtil.getDataCenterUtil().scanData(
						mContext,
						mFileMetadata.getFullPath(), false);
			}
			UtilApi.toastMsg(mContext, mContext.getString(
					R.string.sp_Scanning_media_files_NORMAL));
			// No dialog is shown in this case; the user has to start the rename again once
			// scanning is done.
			return;
		}

		getUserInputForName();
	}

	protected void getUserInputForName() {
		Log.i(TAG, "getUserInputForName");
		String defaultFileName = mFileMetadata.getName();
		// Only the prefilled text is converted; mOldFileName keeps the raw name used to build the
		// old path.
		String fileNamewithoutEmojis = UtilApi.convertFileNameToValid(defaultFileName);
		DialogFactory.getDialogFactory().setDialogFunction(101);
		layout = DialogFactory.getDialogFactory().showInputTextEx(
				R.string.sp_Rename_NORMAL,
				fileNamewithoutEmojis,
				this, mFileMetadata.getIsDir());
		// dialog and layout are replaced on each show because later steps read the editor and
		// helper text from layout and dismiss dialog.
		dialog = DialogFactory.getDialogFactory().getAlertDialog();
		mMode = MODE_INPUT_NAME;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mMode == MODE_INPUT_NAME) {
			Log.i(TAG, "onClick MODE_INPUT_IS - POSITIVE (-1)/ NEGATIVE(-2)::"
					+ which);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// When CNAS is enabled and checkCNASState refuses, the click is ignored.
				if (ConfigUtil.IS_EnabledCnas && !checkCNASState())
					break;

				EditText editTextView = layout.findViewById(R.id.editText);
				editTextView.setSingleLine();
				// The name is trimmed, so "  a.txt " becomes "a.txt" and a name of only spaces
				// becomes empty and fails isEmptyName.
				mNewFileName = editTextView.getText().toString().trim();
				checkNewFileIsValid();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dissmissDialog(dialog);
				break;
			default:
				break;
			}
		} else if (mMode == MODE_CHANGED_FILEEXTENSION) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Log.i(TAG, "onClick MODE_CHANGED_FILEEXTENSION - POSITIVE");
				// Renames with the name kept from the input step, which was already checked for
				// empty and existing names.
				boolean isValid = renameFile(mNewFileName);
				if (isValid) {
					mAdapter.setPath(mCurrentFolderPath);
					mIFolderRenamed.onRenamed(mFileMetadata.getIsDir());
					if(mFileMetadata.isFrequentItem())
						MsgProvider.getMsgProvider().sendFreqItemChangeRefresh(mFileMetadata.getFullPath());
				} else {
					UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Cannot_Rename));
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Log.i(TAG, "onClick MODE_CHANGED_FILEEXTENSION - NEGATIVE");
				dissmissDialog(dialog);
				// Reopening input prefills the item's current name, not the name the user typed.
				getUserInputForName();
				break;
			default:
				break;
			}
		}
	}

	private void checkNewFileIsValid() {
		// For an empty or existing name the error goes to the helper text and the input dialog
		// stays open for correction.
		if (isEmptyName(mNewFileName)) {
			showEmptyNotification();
		} else if (isExistFile(mNewFileName)) {
			showExistingNotification();
		} else if (isChangedFileExtension(mNewFileName)) {
			// The input dialog is closed before the warning, which then replaces dialog and
			// switches mMode.
			dissmissDialog(dialog);
			showChangedFileExtensionNotification();
		} else {
			boolean isValid = renameFile(mNewFileName);
			if (isValid) {
				mAdapter.setPath(mCurrentFolderPath);
				mIFolderRenamed.onRenamed(mFileMetadata.getIsDir());
				if(mFileMetadata.isFrequentItem())
					MsgProvider.getMsgProvider().sendFreqItemChangeRefresh(mFileMetadata.getFullPath());
			} else {
				UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Cannot_Rename));
			}
			dissmissDialog(dialog);
		}
	}

	private void dissmissDialog(DialogInterface dialog) {

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	private boolean checkCNASState() {
		boolean isUserAllowed = false;
		try {
			// A non-CNAS path or a missing service lets the rename go ahead; only the status
			// checked below blocks it.
			if (StorageUtilApi.isCNASPath(mCurrentFolderPath) && FMSystem.getCNasManagerService() != null) {
				int nCurStatus = FMSystem.getCNasManagerService().getCNasOnlineState();
				Log.i(TAG, "onClick CNAS:GetOnlineState:" + nCurStatus);
				if (nCurStatus == 87) {
					Toast.makeText(mContext, R.string.sp_cnas_network_unavailable, Toast.LENGTH_LONG).show();
					return isUserAllowed;
				}
			}
			isUserAllowed = true;
		} catch (Exception e) {
			 Log.e(TAG, "onClick CNAS storage service exception" + e.toString());
		}
		return isUserAllowed;
	}

	private void showEmptyNotification() {
		Log.i(TAG, "showEmptyNotification");
		HelperTextLayout msg = (HelperTextLayout) layout.findViewById(R.id.helperText);
		msg.setError(mContext.getString(R.string.sp_Insert_folder_name_NORMAL));
	}

	private void showExistingNotification() {
		Log.i(TAG, "showExistingNotification");
		HelperTextLayout msg = (HelperTextLayout) layout.findViewById(R.id.helperText);
		msg.setError(mContext.getString(R.string.already_exists));
	}

	private boolean isEmptyName(String newFileName) {
		Log.i(TAG, "isEmptyName");
		if (mIsDir) {
			if (newFileName.length() == 0)
				return true;
		} else {
			// For files, emptiness is judged on what UtilApi.getFileName returns for the input,
			// not on the raw string.
			if (UtilApi.getFileName(newFileName).length() == 0)
				return true;
		}
		return false;
	}

	private boolean isExistFile(String newFileName) {
		Log.i(TAG, "isExistFile");
		String path = folderPath + "/" + newFileName;
		return FMUtils.isExistFile(path);
	}

	private boolean isChangedFileExtension(String newFileName) {
		Log.i(TAG, "isChangedFileExtension");
		if (mIsDir) {
			return false;
		} else {
			String oldExtension = UtilApi.getFileExtension(mOldFileName);
			String newExtension = UtilApi.getFileExtension(newFileName);
			// The comparison ignores case, so extensions that differ only in letter case, such as
			// JPG and jpg, do not bring up the warning.
			if (oldExtension.compareToIgnoreCase(newExtension) == 0)
				return false;
			else
				return true;
		}
	}

	public void showChangedFileExtensionNotification() {
		try {
			Log.i(TAG, "showChangedFileExtensionNotification");
			// Pauses the calling thread for 500 ms between closing the input dialog and building
			// the warning.
			Thread.sleep(500);
			DialogFactory.getDialogFactory().setDialogFunction(106);
			DialogFactory.getDialogFactory().showTwoMenuWarning(
					R.string.sp_File_extension_NORMAL,
					R.string.sp_Extention_modified_NORMAL,
					R.string.sp_Change_NORMAL,
					R.string.sp_cancel_button_NORMAL,
					this);
			dialog = DialogFactory.getDialogFactory().getAlertDialog();
			mMode = MODE_CHANGED_FILEEXTENSION;
		} catch (Exception e) {
			Log.d(TAG, "Exception :" + e.toString());
		}
	}

	private boolean renameFile(String newFileName) {
		String oldPath = folderPath + "/" + mOldFileName;
		String newPath = folderPath + "/" + newFileName;
		// Success is whatever DataCenter reports; callers show a toast on false.
		return DataCenter.getDataCenter().rename(mContext,oldPath, newPath);
	}
}
