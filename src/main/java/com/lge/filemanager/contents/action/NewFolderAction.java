/*
 * Asks the user for a folder name and creates that folder inside a given parent folder. The
 * constructor opens the input dialog right away, fills it with a suggested name, and makes this
 * object the dialog's click listener. The positive button checks the trimmed name and creates the
 * directory through DataCenter. On success it reloads the adapter at the parent path and notifies
 * the listener. An empty or existing name shows an error in the helper text and leaves the dialog
 * open.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.data.DataCenter;

import java.io.File;

/**
 * Action for create a new folder
 *
 */
public class NewFolderAction implements DialogInterface.OnClickListener {
    private String TAG = NewFolderAction.class.getSimpleName();

    private Context mContext;
    private AbsContentRecyclerAdapter mAdapter;
    private String mCurrentFolderPath;
    /**
     * Notified only after a folder was created successfully, never on cancel or failure.
     */
    private FileAction.IFileActionListener mINewFolderCreated = null;

    /**
     * The layout returned by the input dialog; onClick reads the edit text and helper text from
     * it, so it stays null when no dialog was shown.
     */
    private LinearLayout layout = null;
    private String mFolderName = "";//Folder name user inputted

    /**
     * Instantiates a new New folder action.
     *
     * @param context      the context
     * @param listener     the listener
     * @param adapter      the adapter
     * @param filePathTemp the file path temp
     */
    public NewFolderAction(Context context,
                           FileAction.IFileActionListener listener, AbsContentRecyclerAdapter adapter,
                           String filePathTemp) {
        mContext = context;
        mAdapter = adapter;
        mCurrentFolderPath = filePathTemp;
        mINewFolderCreated = listener;

        // Runs during construction, so creating the object is what shows the dialog; a null or
        // unwritable parent path shows no dialog at all.
        getUserInputForName();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel only closes the dialog; nothing is created and the listener is not
                // called.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE: {
                EditText newString = (EditText) layout
                        .findViewById(R.id.editText);
                newString.setSingleLine();
                HelperTextLayout inputHelper = layout.findViewById(R.id.helperText);
                mFolderName = newString.getText().toString().trim();
                // A name that is empty after trimming, such as three spaces, sets an error and
                // skips dismiss, so the user can retry in the same dialog.
                if (mFolderName.length() == 0) {
                    inputHelper.setError(mContext.getString(R.string.sp_Insert_folder_name_NORMAL));
                } else if (isExistFile(mFolderName)) {
                    inputHelper.setError(mContext.getString(R.string.already_exists));
                } else {
                    // The dialog is dismissed whether creation succeeded or failed; only success
                    // refreshes the list.
                    boolean ret = makeNewFolder(mFolderName);
                    if (ret) {
                        // Reloads the adapter at the parent folder so the new folder is listed
                        // before the listener is told.
                        mAdapter.setPath(mCurrentFolderPath);
                        mINewFolderCreated.onNewFolderCreated();
                    } else {
                        UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Cannot_Newfolder));
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }

        }

    }

    /**
     * Gets user input for name.
     */
    @SuppressWarnings("static-access")
    private void getUserInputForName() {
        // show input name dialog
        if (mCurrentFolderPath == null) {
            Log.w(TAG, "getUserInputForName currentFolderPath is null");
            return;
        }
        // A parent folder that cannot be written gets only a toast; no dialog opens and layout
        // stays null.
        if (!new File(mCurrentFolderPath).canWrite()) {
            UtilApi.toastMsg(mContext, mContext.getString(R.string.read_only_folder));
            Log.w(TAG, "getUserInputForName Read only folder");
        } else {
            // The suggestion becomes the dialog's initial text and stays in mFolderName until the
            // user confirms.
            mFolderName = getRecommendedName(mCurrentFolderPath);

            DialogFactory.getDialogFactory().setDialogFunction(100);
            layout = DialogFactory.getDialogFactory()
                    .showInputTextEx(R.string.sp_New_folder_NORMAL,
                            mFolderName, this, true);
        }
    }

    private boolean isExistFile(String strPathName) {
        // Joins with a slash, so for parent /sdcard and name Photos it checks /sdcard/Photos.
        return FMUtils.isExistFile(mCurrentFolderPath + "/" + strPathName);
    }

    // look for file name to meet new folder creation
    private String getRecommendedName(String currentFolderPath) {
        DataCenter dataCenter = DataCenter.getDataCenter();
        return dataCenter.getTempFileName(currentFolderPath,
                mContext.getString(R.string.sp_New_folder_NORMAL));
    }

    private boolean makeNewFolder(String folderName) {
        DataCenter dataCenter = DataCenter.getDataCenter();
        // Uses the same slash join as isExistFile; the result is true only when DataCenter reports
        // that the directory was made.
        String newFolderPath = mCurrentFolderPath + "/" + folderName;
        return dataCenter.makeDir(newFolderPath);
    }
}
