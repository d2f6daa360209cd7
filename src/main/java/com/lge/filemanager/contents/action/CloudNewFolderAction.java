/*
 * Creates a folder in the current cloud directory through a name dialog. The constructor captures
 * the fragment's cloud service, target path and the list adapter, then checks service, network and
 * whether the cloud is busy before showing the dialog prefilled with a free name. The same object
 * is the dialog's click listener: on OK it checks the typed name against the adapter's list, shows
 * errors in the helper text, and otherwise asks the service to create the folder. Name checks see
 * only entries loaded in the adapter, compared case-insensitively.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class CloudNewFolderAction implements DialogInterface.OnClickListener {

    private String TAG = CloudNewFolderAction.class.getSimpleName();
    private Context mContext;
    /**
     * Layout returned when the dialog is shown; onClick reads the name field from it, so it stays
     * null until getUserInputForName has shown the dialog.
     */
    private LinearLayout layout = null;
    private AbsContentRecyclerAdapter mAdapter;
    /**
     * Holds first the suggested name, then the trimmed name the user typed.
     */
    private String mFolderName = "";
    private AbsContentFragment mCloudFragment;
    private String mCurrentFolderPath;
    private CloudService mCloudService;

    public CloudNewFolderAction(Context context, MenuItem item,
            AbsContentRecyclerAdapter adapter) {
        mContext = context;
        mCloudFragment = item.getFragment();
        mCloudService = mCloudFragment.getCloudService();
        mCurrentFolderPath = mCloudFragment.getTargetPath();
        mAdapter = adapter;
        executeCloudNewFolderAction();
    }

    private void executeCloudNewFolderAction() {
        if (mCloudService == null) {
            Log.i(TAG, "executeCloudNewFolderAction: no cloud service");
            return;
        }
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(mContext, mContext.getString(
                    R.string.sp_Network_unavailable_NORMAL));
            return;
        }
        // A busy cloud, or a sync in progress for this account, shows a loading toast instead of
        // the dialog.
        if (mCloudFragment.getIsCloudWorking()
                || mCloudFragment.getIsCloudSyncInProgress(
                        mCloudService.getAccountId())) {
            UtilApi.toastMsg(mContext,
                    mContext.getString(R.string.sp_Loading_NORMAL));
        } else {
            getUserInputForName();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            if (dialog != null) {
                dialog.dismiss();
            }
            break;
        case DialogInterface.BUTTON_POSITIVE:
            EditText editText = (EditText) layout
                    .findViewById(R.id.editText);
            editText.setSingleLine();
            HelperTextLayout helperText = (HelperTextLayout) layout
                    .findViewById(R.id.helperText);
            // Spaces at both ends are dropped before the checks, so a name of only spaces counts
            // as empty.
            mFolderName = editText.getText().toString().trim();
            // Empty or taken names return before dismiss is called, leaving the error text shown
            // for the user to correct.
            if (mFolderName.length() == 0) {
                helperText.setError(mContext
                        .getString(R.string.sp_Insert_folder_name_NORMAL));
                return;
            } else if (isExistFile(mFolderName)) {
                helperText.setError(
                        mContext.getString(R.string.already_exists));
                return;
            } else {
                // A false result from the service only adds a toast; the dialog is dismissed
                // either way.
                if (!makeNewFolder(mFolderName)) {
                    UtilApi.toastMsg(mContext,
                            mContext.getString(R.string.sp_Cannot_Newfolder));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
        default:
            break;
        }
    }

    private void getUserInputForName() {
        // With no target path there is nothing to check names against, so no dialog is shown.
        if (mCurrentFolderPath == null) {
            Log.w(TAG + "getUserInputForName",
                    "currentFolderPath is null");
            return;
        }
        mFolderName = getRecommendedName(mCurrentFolderPath);
        DialogFactory.getDialogFactory()
                .setDialogFunction(100);
        layout = DialogFactory.getDialogFactory().showInputTextEx(
                R.string.sp_New_folder_NORMAL, mFolderName, this, true);
        DialogFactory.getDialogFactory().getAlertDialog();
    }

    private boolean isExistFile(String fileName) {
        String fullPath;

        // Joins path and name without doubling the slash at root: "/" with "a" gives "/a", while
        // "/Docs" gives "/Docs/a".
        if (mCurrentFolderPath.compareTo("/") == 0) {
            fullPath = mCurrentFolderPath + fileName;
        } else {
            fullPath = mCurrentFolderPath + "/" + fileName;
        }
        return isExistFileInCloudList(fullPath);
    }

    private String getRecommendedName(String currentPath) {
        String newName = mContext.getString(R.string.sp_New_folder_NORMAL);
        return getTempFileName(currentPath, newName);
    }

    private boolean makeNewFolder(String folderName) {
        // The fragment skips its next content change and a loading dialog appears; the result
        // comes back through the fragment's listener, registered here and passed by id in the
        // extras.
        mCloudFragment.setSkipContentOnChange(true);

        MsgProvider.getMsgProvider().showLoadingDialogMsg();

        Bundle extraData = new Bundle();
        // No cloud file id is given; only the folder name and listener id reach newFolder.
        extraData.putString("CloudFileId", null);
        extraData.putInt("ListenerId",
                mCloudService.setListener(mCloudFragment.getCloudResultListener()));

        return mCloudService.newFolder(folderName, extraData);
    }

    /**
     * Tries the base name, then base(1), base(2) and so on until no listed entry has that full
     * path: with X and X(1) present it checks X, X(1), then X(2) and returns X(2).
     */
    private String getTempFileName(String path, String name) {
        int count = 0;
        String deFault = name;
        String nextName = "";
        boolean iExistFile = false;
        do {
            if (count == 0) {
                nextName = deFault;
            } else {
                nextName = deFault + "(" + count + ")";
            }

            String fullPath = "";

            if (path.compareTo("/") == 0) {
                fullPath = path + nextName;
            } else {
                fullPath = path + "/" + nextName;
            }
            iExistFile = isExistFileInCloudList(fullPath);
            count++;
        } while (iExistFile);
        return nextName;
    }

    private boolean isExistFileInCloudList(String fullPath) {
        String filePath;

        // Linear scan of the adapter's current list; equalsIgnoreCase makes "/Docs/a" match
        // "/docs/A".
        for (FileMetadata file : mAdapter.getFileList()) {
            filePath = file.getFullPath();
            if (filePath.equalsIgnoreCase(fullPath)) {
                Log.i(TAG, "iExistFile - true");
                return true;
            }
        }
        Log.i(TAG, "iExistFile - false");
        return false;
    }

}
