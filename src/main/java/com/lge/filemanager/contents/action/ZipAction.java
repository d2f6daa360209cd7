/*
 * Builds the zip dialog for a file selection and starts compression when the user confirms a name.
 * The constructor derives a default archive name and destination folder from the first selected
 * item and opens a text-input dialog with this object as its click listener. onClick then reads
 * the typed name and checks it for emptiness and for a clash with an existing file, showing an
 * inline error in either case. Only a valid, unused name reaches executeAction, which hands the
 * selection and full target path to PrepareActionData.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;

import java.io.File;
import java.util.ArrayList;

public class ZipAction implements DialogInterface.OnClickListener {
    /**
     * Gates onClick, which reacts only while this is ZIP_RENAME; the constructor sets that value
     * and nothing here changes it.
     */
    private ZipExceptionState mEnumExeptState;
    protected ArrayList < FileMetadata > mSelectedFiles;
    private final String DEFAULT_ZIP_NAME = "zippedFiles.zip";
    private final String EXT_ZIP_WITH_DOT = ".zip";
    /**
     * Folder of the first selected item, without a trailing slash; the archive is always created
     * there.
     */
    private String mDestFldPath;
    private String mDestName = DEFAULT_ZIP_NAME;
    private Context mContext;
    private Handler mHandler;
    private PrepareActionData mPrepareActionData = null;
    /**
     * Kept from showInputTextEx so later clicks can reach its editText and helperText views.
     */
    private LinearLayout mRenameLayout = null;
    
    public ZipAction(final Context context, final ArrayList < FileMetadata > selection, final Handler handler) {
        mContext = context;
        mSelectedFiles = selection;
        mHandler = handler;
        mPrepareActionData = new PrepareActionData(mContext);
        setNameAtStartPopup();
    }

    /**
     * Set the name at the start popup
     */
    private void setNameAtStartPopup() {
        mEnumExeptState = ZipExceptionState.ZIP_RENAME;
        // Strips the name plus one separator character from the full path, e.g.
        // "/sdcard/Docs/a.txt" (18 chars) minus "a.txt" (5) minus 1 leaves "/sdcard/Docs".
        mDestFldPath = mSelectedFiles.get(0).getFullPath()
                .substring(0, mSelectedFiles.get(0).getFullPath().length()
                        - mSelectedFiles.get(0).getName().length() - 1);

        mDestName = mSelectedFiles.get(0).getName();
        final File targetFile = new File(mSelectedFiles.get(0).getFullPath());
        // Directories get ".zip" appended; files have their last extension replaced, so
        // "report.pdf" becomes "report.zip" and folder "Photos" becomes "Photos.zip".
        if (mSelectedFiles.size() == 1) {
            if (targetFile.isDirectory()) {
                mDestName = mDestName + EXT_ZIP_WITH_DOT;
            } else {
                // Requiring an index above 0 keeps a leading-dot name whole for a single file:
                // ".bashrc" becomes ".bashrc.zip".
                if (mDestName.lastIndexOf('.') > 0) {
                    String extension = mDestName.substring(mDestName.lastIndexOf('.') + 1,
                            mDestName.length());
                    mDestName = mDestName.substring(0, mDestName.length() - extension.length() - 1);
                }
                mDestName = mDestName + EXT_ZIP_WITH_DOT;
            }
        } else {
            if (targetFile.isDirectory()) {
                mDestName = mDestName + EXT_ZIP_WITH_DOT;
            } else {
                // Unlike the single-file branch, a dot at index 0 counts here, so ".bashrc" is cut
                // to "" and yields ".zip".
                int pos = mDestName.lastIndexOf('.');
                String extension = "";
                if (pos != -1) {
                    extension = mDestName.substring(pos + 1, mDestName.length());
                }
                if (!extension.isEmpty()) {
                    mDestName = mDestName.substring(0, mDestName.length() - extension.length() - 1);
                }
                mDestName = mDestName + EXT_ZIP_WITH_DOT;
            }
        }

        mDestName = UtilApi.convertFileNameToValid(mDestName);
        mDestName = DataCenter.getDataCenter().getTempFileName(mDestFldPath, mDestName);
        // Keeps only the text after the last slash, so the dialog shows a bare file name whatever
        // form the returned value takes.
        mDestName = mDestName.substring(mDestName.lastIndexOf("/") + 1);
        
        DialogFactory.getDialogFactory()
        .setDialogFunction(101);
        mRenameLayout = DialogFactory.getDialogFactory().showInputTextEx(
                R.string.fm_New_compressed_file, mDestName, this, false);
    }
    
    /**
     * Check whether a file with the same name already exists.
     */
    private boolean isExistFile() {
        String fullPath = mDestFldPath + "/" + mDestName;
        return FMUtils.isExistFile(fullPath);
    }
    
    /**
     * Show existing notification for input text layout
     */
    private void showExistingNotification() {    
        ((HelperTextLayout)mRenameLayout.findViewById(R.id.helperText))
                .setError(mContext.getString(R.string.already_exists));
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int catagory) {
        // Button -1 is the positive button and -2 the negative one, as defined by DialogInterface.
        if (mEnumExeptState == ZipExceptionState.ZIP_RENAME) {
            switch (catagory) {
            case -1:
                final EditText editText = (EditText) mRenameLayout.findViewById(R.id.editText);
                editText.setSingleLine();
                mDestName = editText.getText().toString().trim();
                // On either error this method leaves the dialog open, so the user can correct the
                // name and press again.
                if (isEmptyName(mDestName)) {
                    //InputText with error message
                    showEmptyNotification();
                } else {
                    if (isExistFile()) {
                        showExistingNotification();
                    } else {
                        // Compression is started before the dialog is dismissed.
                        executeAction();
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
                break;

            case -2:
                if (dialog != null)
                    dialog.dismiss();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Check whether the file name part of the given name is empty.
     */
    private boolean isEmptyName(String name) {
        // The test applies to the name part returned by UtilApi.getFileName, not to the raw input.
        return UtilApi.getFileName(name).length() == 0 ? true : false;
    }
    
    /**
     * Show empty name notification for input text layout
     */
    private void showEmptyNotification() {
        ((HelperTextLayout)mRenameLayout.findViewById(R.id.helperText))
                .setError(mContext.getString(R.string.sp_Insert_folder_name_NORMAL));
    }
    
    private void executeAction() {
        // Joins folder and name with "/" exactly as isExistFile does, so the checked path and the
        // zipped path match.
        mPrepareActionData.prepareZip(mSelectedFiles, (mDestFldPath + "/" + mDestName),
                mHandler);
    }
    /**
     * Zip dialog states
     */
    private enum ZipExceptionState {
        /**
         * ZIP_RENAME is the only value assigned in this class.
         */
        ZIP_NORMAL,
        ZIP_RENAME,
        ZIP_CHANGE_EXTENTION
    };
}
