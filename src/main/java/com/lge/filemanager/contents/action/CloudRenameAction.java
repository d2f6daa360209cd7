/*
 * Renames one cloud file or folder through a series of dialogs. The constructor records the first
 * selected item's name, directory flag and parent folder, then checks the network and the cloud
 * state before it shows a name-input dialog. The instance is the click listener for its own
 * dialogs, and mMode tells onClick whether the name input or the extension warning is showing. A
 * typed name is checked for being empty, for a clash in the cloud database and for a changed
 * extension. After that, renameFile passes the old and new paths to the cloud service.
 */
package com.lge.filemanager.contents.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudHubHelper;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class CloudRenameAction implements DialogInterface.OnClickListener {

    private String TAG = CloudRenameAction.class.getSimpleName();
    private FileMetadata mFileMetadata = null;
    private Context mContext;
    private boolean mIsDir;
    private String mOldFileName;  // include extenstion
    private String mNewFileName;  // include extenstion
    private CloudService mCloudService = null;
    private AbsContentFragment mCloudFragment = null;

    AlertDialog dialog = null;

    LinearLayout layout = null;
    private static final int MODE_INPUT_NAME = 0;
    private static final int MODE_CHANGED_FILEEXTENSION = 3;
    /**
     * Tells onClick which dialog's buttons it is handling; it is set right after each dialog is
     * shown.
     */
    private int mMode;

    /**
     * Parent directory of the item, used both to build the old and new paths and as the lookup key
     * for the duplicate check.
     */
    private String folderPath;

    public CloudRenameAction(Context context, MenuItem item) {
        mContext = context;
        mCloudFragment = item.getFragment();
        mCloudService = mCloudFragment.getCloudService();

        // Only the first entry of the source list is renamed; any other entries are ignored.
        mFileMetadata = item.getSourceFiles().get(0);// select one file
        mIsDir = mFileMetadata.getIsDir();
        FMLog.showFileInfo(TAG + "RenameAction", "Dir:" + mIsDir);
        mOldFileName = mFileMetadata.getName();
        mNewFileName = "";
        folderPath = UtilApi.getParentDir(mFileMetadata.getFullPath());

        // The whole flow starts here, so constructing the object is enough to bring up the dialog.
        executeCloudRenameAction();
    }

    /**
     * Shows the input dialog only when the device is online and the fragment reports neither cloud
     * work nor a sync for this account; otherwise it shows a network-unavailable or loading toast.
     * With no cloud service it returns without any message.
     */
    private void executeCloudRenameAction() {
        if (mCloudService == null) {
            android.util.Log.i(TAG, "executeCloudNewFolderAction: no cloud service");
            return;
        }

        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(mContext,
                    mContext.getString(R.string.sp_Network_unavailable_NORMAL));
        } else if (!mCloudFragment.getIsCloudWorking()
                && !mCloudFragment.getIsCloudSyncInProgress(mCloudService.getAccountId())) {
            getUserInputForName();
        } else {
            UtilApi.toastMsg(mContext,
                    mContext.getString(R.string.sp_Loading_NORMAL));
        }
    }

    protected void getUserInputForName() {
        android.util.Log.i(TAG, "getUserInputForName");

        // The text offered for editing is always the item's current name passed through
        // convertFileNameToValid, even when this is reached again after a cancelled extension
        // warning.
        String fileName = UtilApi.convertFileNameToValid(mFileMetadata.getName());
        DialogFactory.getDialogFactory().setDialogFunction(101);

        layout = DialogFactory.getDialogFactory().showInputTextEx(R.string.sp_Rename_NORMAL,
                fileName, this, mFileMetadata.getIsDir());
        // The factory's current dialog is kept so it can be dismissed later, and the mode is set
        // last so the next click goes to the input branch.
        dialog = DialogFactory.getDialogFactory().getAlertDialog();

        mMode = MODE_INPUT_NAME;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mMode == MODE_INPUT_NAME) {
            Log.i(TAG + "onClick", "MODE_INPUT_IS - POSITIVE (-1)/ NEGATIVE(-2)::" + which);
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The name is read from the layout returned by showInputTextEx and trimmed, so
                    // " a.txt " is validated as "a.txt".
                    EditText textEditBox = (EditText) layout.findViewById(R.id.editText);
                    textEditBox.setSingleLine();
                    mNewFileName = textEditBox.getText().toString().trim();
                    checkNewFileIsValid();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dissmissDialog(dialog);
                    break;
            }
        } else if (mMode == MODE_CHANGED_FILEEXTENSION) {
            // Confirming the warning renames to the name already stored in mNewFileName;
            // cancelling closes the warning and reopens the input dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.i(TAG + "onClick", "MODE_CHANGED_FILEEXTENSION - POSITIVE");

                    if (!renameFile(mNewFileName)) {
                        UtilApi.toastMsg(mContext,
                                mContext.getString(R.string.sp_Cannot_Rename));
                    }

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Log.i(TAG + "onClick", "MODE_CHANGED_FILEEXTENSION - NEGATIVE");
                    dissmissDialog(dialog);
                    getUserInputForName();
                    break;
            }
        }
    }

    /**
     * The checks run in order and the first match wins. An empty or duplicate name shows an error
     * in the helper text and leaves the input dialog open for editing. A changed extension closes
     * the input and asks for confirmation. Otherwise the rename is requested and the dialog
     * closed, with a toast if renameFile returns false.
     */
    private void checkNewFileIsValid() {

        if (isEmptyName(mNewFileName)) {
            showEmptyNotification();

        } else if (isExistFile(mNewFileName)) {

            showExistingNotification();

        } else if (isChangedFileExtension(mNewFileName)) {

            dissmissDialog(dialog);

            showChangedFileExtensionNotification();

        } else {
            if (!renameFile(mNewFileName)) {
                UtilApi.toastMsg(mContext,
                        mContext.getString(R.string.sp_Cannot_Rename));
            }

            dissmissDialog(dialog);
        }
    }

    private void dissmissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showEmptyNotification() {
        Log.i(TAG, "showEmptyNotification");
        HelperTextLayout helperText = (HelperTextLayout) layout.findViewById(R.id.helperText);
        helperText.setError(mContext.getString(R.string.sp_Insert_folder_name_NORMAL));
    }

    private void showExistingNotification() {
        Log.i(TAG, "showExistingNotification");
        HelperTextLayout helperText = (HelperTextLayout) layout.findViewById(R.id.helperText);
        helperText.setError(mContext.getString(R.string.already_exists));
    }

    /**
     * Folders test the whole string, while files test only what UtilApi.getFileName returns, so a
     * file name can count as empty even when the typed string is not.
     */
    private boolean isEmptyName(String newFileName) {
        Log.i(TAG, "isEmptyName");
        if (mIsDir) {
            if (newFileName.length() == 0) {
                return true;
            }
        } else {
            String fileNameOnly = UtilApi.getFileName(newFileName);
            if (fileNameOnly.length() == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistFile(String newFileName) {
        return isExistFileDB(folderPath, newFileName, mFileMetadata.getIsDir());
    }

    /**
     * Folders never trigger the warning. The comparison ignores case, so renaming "photo.JPG" to
     * "x.jpg" passes, while "photo.jpg" to "photo.png" returns true.
     */
    private boolean isChangedFileExtension(final String newName) {
        Log.i(TAG, "isChangedFileExtension");
        if (mIsDir) {
            return false;
        }

        String oldFileExtension = UtilApi.getFileExtension(mOldFileName);
        String newFileExtension = UtilApi.getFileExtension(newName);

        if ((oldFileExtension.compareToIgnoreCase(newFileExtension)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the stored dialog with the warning and switches the mode so the next click is
     * handled by the warning branch.
     */
    public void showChangedFileExtensionNotification() {
        Log.i(TAG, "showChangedFileExtensionNotification");
        DialogFactory fdm = DialogFactory.getDialogFactory();
        fdm.setDialogFunction(106);
        fdm.showTwoMenuWarning(R.string.sp_File_extension_NORMAL,
                R.string.sp_Extention_modified_NORMAL, R.string.sp_Change_NORMAL,
                R.string.sp_cancel_button_NORMAL, this);
        dialog = DialogFactory.getDialogFactory().getAlertDialog();

        mMode = MODE_CHANGED_FILEEXTENSION;
    }

    protected boolean renameFile(final String newName) {
        Log.i(TAG, "renameFile");
        String oldFilePath = null;
        String newFilePath = null;

        // A slash is inserted only outside the root, so folder "/" gives "/a.txt" and folder
        // "/docs" gives "/docs/a.txt".
        if (folderPath.compareTo("/") == 0) {
            oldFilePath = folderPath + mOldFileName;
            newFilePath = folderPath + newName;
        } else {
            oldFilePath = folderPath + "/" + mOldFileName;
            newFilePath = folderPath + "/" + newName;
        }

        // The fragment is told to skip its content-change handling and a loading dialog is shown
        // before the request. The result comes back through the fragment's cloud result listener,
        // whose registration id travels in the bundle.
        mCloudFragment.setSkipContentOnChange(true);

        MsgProvider.getMsgProvider().showLoadingDialogMsg();

        Bundle data = new Bundle();
        data.putString("CloudFileId", mFileMetadata.getCloudFileId());
        data.putBoolean("IsDir", mFileMetadata.getIsDir());
        data.putLong("RenameFileId", mFileMetadata.getcId());
        data.putString("NewFileName", newName);
        data.putInt("ListenerId", mCloudService.setListener(mCloudFragment.getCloudResultListener()));

        // A false return makes both callers show the cannot-rename toast.
        return mCloudService.renameFile(oldFilePath, newFilePath, data);
    }

    // Looks up the target folder (or the file inside its parent folder) in the cloud DB;
    // a failed lookup counts as existing so the rename is not attempted.
    private boolean isExistFileDB(String path, String fileName, boolean isDir) {

        int count = 0;
        int folderId = -1;
        boolean result = true;

        // Two content URIs are obtained for the account; the second is queried by folder_path and
        // the first by display_name within a folder_id.
        Uri contentUri = CloudHubHelper.getContentUri(16,
                mCloudService.getAccountId());

        Uri fldrUri = CloudHubHelper.getContentUri(32,
                mCloudService.getAccountId());

        String projection[] = {
                "_id",
        };

        String fldrProjection[] = {
                "_id"
        };

        Cursor c = null;

        // A missing URI counts as no clash (false), unlike the other lookup failures below.
        if ((contentUri == null) || (fldrUri == null)) {
            return false;
        }

        try {
            String fldrPath;

            // A folder is looked up by its own full path (for example "/docs" and "b" give
            // "/docs/b"); a file first needs its parent folder's row to get the folder id.
            if (isDir) {

                if (path.equals("/")) {
                    fldrPath = path + fileName;
                } else {
                    fldrPath = path + "/" + fileName;
                }
            } else {
                fldrPath = path;
            }

            c = mContext.getContentResolver().query(fldrUri, fldrProjection,
                    "folder_path= ?", new String[] { fldrPath }, null);

            if (c != null) {
                if (c.moveToNext()) {
                    folderId = c.getInt(0);
                }
                // For a file, a missing parent row or a null second cursor counts as existing;
                // only a found parent with zero matching file rows returns false.
                if (!isDir) {
                    if (folderId != -1) {

                        // The numeric folder id is placed into the clause directly, and the file
                        // name is bound as an argument.
                        String WHERE = "display_name= ? AND folder_id= " + folderId;

                        // The first cursor is closed before c is reused; the finally block then
                        // closes whichever cursor c holds last.
                        c.close();
                        c = mContext.getContentResolver().query(contentUri, projection, WHERE,
                                new String[] { fileName }, null);
                        if (c != null) {
                            count = c.getCount();
                            if (count > 0) {
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    // For a folder, it exists exactly when a row with that folder_path was found.
                    if (folderId != -1) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            // An exception during the queries returns false, so the rename is not blocked.
            android.util.Log.e(TAG, "Exception" + e.toString());
            result = false;
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return result;
    }
}
