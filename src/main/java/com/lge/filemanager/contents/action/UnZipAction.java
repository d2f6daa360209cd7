/*
 * Extracts a zip archive into a folder beside it, first settling any name collision through a
 * rename dialog, then hands the work to PrepareActionData with the Handler. One constructor starts
 * from a menu item: either with the archive being browsed, or, for a plain file, after an
 * extract-or-cancel prompt. The other constructor starts directly from an archive path.
 * mEnumExeptState records which dialog is showing, so the single onClick can tell the prompt's
 * buttons from the rename dialog's. A positive rename reruns the same existence check with the
 * typed name, until a free path is found or the user cancels.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.data.DataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class UnZipAction implements DialogInterface.OnClickListener {

	private String TAG = UnZipAction.class.getSimpleName();

	/**
	 * Entries chosen inside an archive; they are passed to the extractor whenever the work starts
	 * from an archive path.
	 */
	private ArrayList<FileMetadata> mZipSelectedFiles;
	private FileMetadata mFileMetadata;
	/**
	 * Parent folder of the archive, computed on the first check and reused on every rename pass.
	 */
	private String mDestFldPath;
	private Handler mHandler;
	/**
	 * Character set passed to the extractor; setCharacterSet never leaves it null.
	 */
	private String mCharSet = null;
	private Context mContext;
	private String mUnzipName = null;
	private PrepareActionData mPrepareActionData;
	private LinearLayout mRenameLayout = null;
	private UnZipExceptionState mEnumExeptState;
	/**
	 * Set only when working from an archive path; a non-null value routes rename retries to
	 * checkIfDestZipFileExistsIfSoRename.
	 */
	private String mZipFilePath = null;
	private ArrayList<FileMetadata> mSelectedFiles;

	/**
	 * UNZIP_NORMAL means extraction has started and later clicks are ignored; UNZIP_RENAME means
	 * the rename input is showing; the third value means the extract/cancel prompt is showing.
	 */
	private enum UnZipExceptionState {
		UNZIP_NORMAL, UNZIP_RENAME, UNZIP_CHOOSE_EXTRACT_PREVIEW_CANCEL
	};

	public UnZipAction(Context context, FileMetadata fileMetadata,
                       ArrayList<FileMetadata> zipSelectedFiles, Handler handler, MenuItem item) {

		Log.i(TAG, "UnZipAction from menuitem execute");
		this.mFileMetadata = fileMetadata;
		this.mContext = context;
		this.mHandler = handler;
		this.mZipSelectedFiles = zipSelectedFiles;
		mPrepareActionData = new PrepareActionData(mContext);

		if(item.getFragment().getIsZipFragment())
		{
			// Inside a zip fragment: unzip the zip file currently being browsed
			this.mZipFilePath = item.getFragment().getZipPath();
			FMLog.showFileInfo(TAG,"UnZipAction from menuitem execute: mZipFilePath = "+this.mZipFilePath);
			setCharacterSet(mZipFilePath);
			checkIfDestZipFileExistsIfSoRename(null);
		}
		else
		{
			// Set before the prompt appears, so its buttons are handled by the extract-or-cancel
			// branch of onClick.
			mEnumExeptState = UnZipExceptionState.UNZIP_CHOOSE_EXTRACT_PREVIEW_CANCEL;
			FMLog.showFileInfo(TAG,"UnZipAction from menuitem execute: zipfilepath = "+this.mFileMetadata.getFullPath());
			setCharacterSet(mFileMetadata.getFullPath());
			extractPopup(mFileMetadata.getName());
		}

	}

	//starts when the zip file in the fragments is clicked, therefore the clicked file is the source file to be UnZipped
	public UnZipAction(Context context, ArrayList<FileMetadata> zipSelectedFiles, Handler handler, String zipPath)
	{
		FMLog.showFileInfo(TAG,"UnZipAction from zip file click: zipPath = "+zipPath);
		this.mContext = context;
		this.mHandler = handler;
		this.mZipSelectedFiles = zipSelectedFiles;
		this.mZipFilePath = zipPath;
		setCharacterSet(mZipFilePath);
		mPrepareActionData = new PrepareActionData(mContext);
		// Passing null makes the check derive the folder name from the archive's own name.
		checkIfDestZipFileExistsIfSoRename(null);
	}

	private void setCharacterSet(String zipPath){
		Log.i(TAG, "setCharacterSet");
		// The character set is looked up from the device locale and the archive path; when no
		// match is found, UTF-8 is used.
		Locale locale = mContext.getResources().getConfiguration().locale;
		mCharSet = CommonUtilApi.getANSICharSet(UtilApi.getLocaleType(locale), zipPath);

		if (mCharSet == null) {
			mCharSet = "UTF-8";
		}
	}

	private void extractPopup(String apkName) {
		String msg = mContext.getString(R.string.sp_extract_this_file_NORMAL,apkName);

		// This object is the listener, so a positive click leads to
		// checkIfDestFileExistsIfSoRename(null).
		DialogFactory.getDialogFactory().showTwoMenus(0, msg,
				mContext.getString(R.string.sp_Extract_NORMAL),
				mContext.getString(R.string.sp_Cancel_NORMAL), this);
	}

	private void checkIfDestFileExistsIfSoRename(String inputName) {
		File unZipDestDirPath;
		String newPath;
		/* get destination file path */
		if (mDestFldPath == null) {
			String fullPath = mFileMetadata.getFullPath();
			// For "/sdcard/Download/photos.zip" the destination folder is "/sdcard/Download".
			mDestFldPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
		}

		/* get the exact destination path with converted name */
		if (null != inputName) {
			// Typed names are made valid first, and the converted name is the one shown again if
			// that path is also taken.
			String destFileName = UtilApi.convertFileNameToValid(inputName);
			mUnzipName = destFileName;
			newPath = mDestFldPath + "/" + destFileName;
			unZipDestDirPath = new File(newPath);
		} else {
			String curFileName = mFileMetadata.getName();
			// The default name drops the last dot and what follows: "photos.zip" gives exeName
			// "zip" and base "photos" (10 - 3 - 1 = 6 characters), which getTempFileName turns
			// into the name used under mDestFldPath.
			String exeName = mFileMetadata.getName().substring(
					mFileMetadata.getName().lastIndexOf('.') + 1);
			mUnzipName = DataCenter.getDataCenter().getTempFileName(mDestFldPath,
					curFileName.substring(0, curFileName.length() - exeName.length() - 1));
			unZipDestDirPath = new File(mDestFldPath + "/" + mUnzipName);
		}

		// An existing path opens the rename input prefilled with the candidate name; otherwise
		// extraction starts at once.
		if (unZipDestDirPath.exists()) {
			mEnumExeptState = UnZipExceptionState.UNZIP_RENAME;

			mRenameLayout = DialogFactory.getDialogFactory().showInputText(R.string.sp_Rename_NORMAL,
						mUnzipName, this, true);
		} else {
			mEnumExeptState = UnZipExceptionState.UNZIP_NORMAL;

			// With no selected entries, the whole archive is extracted.
			if(mSelectedFiles!=null && !mSelectedFiles.isEmpty()){
				mPrepareActionData.prepareUnZipSelectedFiles(mFileMetadata.getFullPath(),mDestFldPath + "/" + mUnzipName, mCharSet, mSelectedFiles, mHandler);
			}
			else{
				mPrepareActionData.prepareUnZip(mFileMetadata.getFullPath(), mDestFldPath + "/" + mUnzipName,
						mCharSet, mHandler);
			}
		}
	}

	/**
	 * This interface method is called when a button is clicked in the dialog.
	 *
	 * @param dialog
	 * @param which
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Once extraction has started, further clicks do nothing.
		if (mEnumExeptState == UnZipExceptionState.UNZIP_NORMAL) {
			return;
		} else if (mEnumExeptState == UnZipExceptionState.UNZIP_RENAME) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					/* rename new name zip file name */
					EditText inputText = (EditText) mRenameLayout
							.findViewById(R.id.editText);
					inputText.setSingleLine();
					String inputName = inputText.getText().toString();
					// Fall back to the original name when the input is empty
					if (inputName.isEmpty())
					inputName = mZipFilePath != null ? mZipFilePath.substring(mZipFilePath.lastIndexOf("/") + 1) : mFileMetadata.getName();
					// The path that started the work decides which check reruns, and the new name
					// goes through the same existence test, so a taken name reopens the dialog.
					if (mZipFilePath != null) {
						checkIfDestZipFileExistsIfSoRename(inputName);
					} else {
						checkIfDestFileExistsIfSoRename(inputName);
					}
				}
				break;
				case DialogInterface.BUTTON_NEGATIVE:
				{
					mEnumExeptState = UnZipExceptionState.UNZIP_NORMAL;
					// Cancelling the rename extracts into the existing name anyway, but for the
					// entries chosen in a zip, which go into a new folder only.
					if (mZipFilePath == null) {
						mPrepareActionData.prepareUnZip(mFileMetadata.getFullPath(), mDestFldPath+ "/" + mUnzipName, mCharSet, mHandler);
					}
				}
				break;
			}
		}
		else if(mEnumExeptState == UnZipExceptionState.UNZIP_CHOOSE_EXTRACT_PREVIEW_CANCEL)
		{
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
				{
					//If the user clicks extract from the popup call the following
					checkIfDestFileExistsIfSoRename(null);
				}
				case DialogInterface.BUTTON_NEGATIVE:
				{
					//If the user clicks cancel on the popup do nothing
					break;
				}
			}

		}

	}

	private void checkIfDestZipFileExistsIfSoRename(String inputName) {
		File unZipDestDirPath;
		String newPath;
		/* get destination file path */
		if (mDestFldPath == null) {
			// Same derivation as for plain files: the text before the last slash of the archive
			// path.
			mDestFldPath = mZipFilePath.substring(0, mZipFilePath.lastIndexOf("/"));
		}

		/* get the exact destination path with converted name */
		if (null != inputName) {
			String destFileName = UtilApi.convertFileNameToValid(inputName);
			mUnzipName = destFileName;
			newPath = mDestFldPath + "/" + destFileName;
			unZipDestDirPath = new File(newPath);

		} else {
			// For "/sdcard/a/b.tar.zip": curFileName is "b.tar.zip", exeName is "zip", and the
			// base passed on is "b.tar".
			String curFileName = mZipFilePath.substring(mZipFilePath.lastIndexOf("/")+1);
			String exeName = mZipFilePath.substring(mZipFilePath.lastIndexOf('.') + 1);
			mUnzipName = DataCenter.getDataCenter().getTempFileName(mDestFldPath,
					curFileName.substring(0, curFileName.length() - exeName.length() - 1));
			// A null result becomes an empty name, so the path concatenation below still yields a
			// path.
			if (mUnzipName == null) {
				Log.w(TAG, "SelectedUnzipAction mUnzipName is null");
				mUnzipName = "";
			}
			unZipDestDirPath = new File(mDestFldPath + "/" + mUnzipName);
		}

		if (unZipDestDirPath.exists()) {
			if (mUnzipName == null) {
				Log.w(TAG, "SelectedUnzipAction mUnzipName is null");
				mUnzipName = "";
			}

			mEnumExeptState = UnZipExceptionState.UNZIP_RENAME;
			mRenameLayout = DialogFactory.getDialogFactory().showInputText(R.string.sp_Rename_NORMAL,
					mUnzipName, this, true);
		} else {
			if (mUnzipName == null) {
				Log.w(TAG, "SelectedUnzipAction mUnzipName is null");
				mUnzipName = "";
			}
			// Unlike the plain-file check, this branch always extracts only mZipSelectedFiles.
			mPrepareActionData.prepareUnZipSelectedFiles(mZipFilePath, mDestFldPath + "/" + mUnzipName, mCharSet, mZipSelectedFiles, mHandler);
		}
	}
}
