/*
 * Shows a copy or move progress dialog whose content comes from the fragment's arguments.
 * onCreateDialog reads the paths, count, initial file name and operation code from the arguments.
 * It then inflates the custom progress layout, fills the title and the from/to lines, and builds
 * an AlertDialog. The progress bars and text views are kept in protected fields for other code to
 * update. The Hide and Cancel buttons only set public flags and dismiss, so callers learn the
 * user's choice by reading isCustomDialogHide and isCustomDialogCancelled. A dialog recreated from
 * saved state closes itself at its first onResume.
 */
package com.lge.filemanager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;

import java.util.ArrayList;

public class CustomProgressDialogFragment extends DialogFragment {

    private String TAG = CustomProgressDialogFragment.class.getSimpleName();
    /**
     * Set to true by the Cancel button; this class never resets it.
     */
    public boolean isCustomDialogCancelled=false;
    /**
     * Set by the Hide button and also by onDestroyView, so it becomes true whenever the dialog
     * view is torn down, not only on an explicit hide.
     */
    public boolean isCustomDialogHide=false;
    private String mSrcfolder;
    private String mDestPath;
    private int mFileCount;
    private String mInitialFileName;
    private int mFileOperation;
    /**
     * Static, so one source list is shared by every instance and lives beyond any single fragment.
     */
    private static ArrayList<FileMetadata> sSrcList;
    private View mCustomView;

    protected ProgressBar mPrimaryProgress;
    protected ProgressBar mSecondaryProgress;
    protected TextView mFileName;
    protected TextView mFilePercent;
    protected TextView mTotalCount;
    protected TextView mTotalPercent;
    protected long mTotalFileProgress;
    protected int mTotalProgress;
    /**
     * Bounds of a percentage scale for progress values.
     */
    protected static final int sMIN_PROGRESS = 0;
    protected static final int sMAX_PROGRESS = 100;
    /**
     * Static reference to the last attached activity, refreshed in onAttach; customizeViewContent
     * reads the title strings through it.
     */
    protected static Activity smActivity;
    /**
     * Keys of the arguments bundle; retreiveBundleValues reads them with these exact names.
     */
    protected static final String sSRC_FOLDER_PATH = "source_file";
    protected static final String sDST_FOLDER_PATH = "destination_path";
    protected static final String sTOTAL_FILE_COUNT = "file_count";
    protected static final String sINITIAL_FILE_PATH = "initial_file";
    protected static final String sFILE_OPERATION = "file_operation";
    protected static final String sTOTAL_FILE_SIZE = "file_size";
    /**
     * True when onCreateDialog received saved state, meaning the system recreated the dialog;
     * onResume consumes it.
     */
    boolean isSavedInstance = false;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    protected Handler h = new Handler();

    public String getSrcfolder() {
        return mSrcfolder;
    }

    public void setSrcfolder(String srcfolder) {
        this.mSrcfolder = srcfolder;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String destPath) {
        this.mDestPath = destPath;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public void setFileCount(int fileCount) {
        this.mFileCount = fileCount;
    }

    public String getInitialFileName() {
        return mInitialFileName;
    }

    public void setInitialFileName(String initialFileName) {
        this.mInitialFileName = initialFileName;
    }

    public int getFileOperation() {
        return mFileOperation;
    }

    public void setFileOperation(int fileOperation) {
        this.mFileOperation = fileOperation;
    }

    public static ArrayList<FileMetadata> getSrcList() {
        return sSrcList;
    }

    public static void setSrcList(ArrayList<FileMetadata> srcList) {
        CustomProgressDialogFragment.sSrcList = srcList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        smActivity = activity;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        super.onDestroyView();
        isCustomDialogHide = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.i(TAG, "onCreateDialog: ");
        // A non-null bundle means this dialog is being restored rather than opened fresh.
        if(savedInstanceState != null) {
            isSavedInstance = true;
        }
        // Arguments must be read first, because the file name, paths and operation code used below
        // all come from them.
        retreiveBundleValues();
        LayoutInflater li = getActivity().getLayoutInflater();
        mCustomView = li.inflate(R.layout.custom_progress, null);

        mPrimaryProgress = (ProgressBar) mCustomView
                .findViewById(R.id.progressfilebar);

        mFileName = (TextView) mCustomView
                .findViewById(R.id.file_name);
        mFilePercent = (TextView) mCustomView
                .findViewById(R.id.percentage);
        mFileName.setText(getInitialFileName());
        mSecondaryProgress = (ProgressBar) mCustomView
                .findViewById(R.id.totalprogressBar);

        mTotalCount = (TextView) mCustomView
                .findViewById(R.id.total_count);
        mTotalPercent = (TextView) mCustomView
                .findViewById(R.id.total_percentage);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // Runs after inflation because it writes into views of mCustomView, and before create() so
        // the title reaches the dialog.
        customizeViewContent(alertDialogBuilder);

        alertDialogBuilder.setView(mCustomView);

        // Hide and Cancel both dismiss; only the flag they set tells the two choices apart.
        alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.sp_hide_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCustomDialogHide=true;
                        dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton( getActivity().getString(R.string.sp_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCustomDialogCancelled = true;
                        dismiss();
                    }
                });

        return alertDialogBuilder.create();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // A restored dialog is not kept: it is dismissed once, and the flag is cleared first so a
        // later resume does not dismiss again.
        if(isSavedInstance == true) {
            Log.i(TAG, "onResume: SavedInstance dismiss");
            isSavedInstance = false;
            dismiss();

        }
    }

    private void retreiveBundleValues() {
        // A missing operation or count defaults to 0, and 0 takes the untitled default case in
        // customizeViewContent.
        setFileOperation(getArguments().getInt(sFILE_OPERATION,0));
        setSrcfolder(getArguments().getString(sSRC_FOLDER_PATH));
        setDestPath(getArguments().getString(sDST_FOLDER_PATH));
        setFileCount(getArguments().getInt(sTOTAL_FILE_COUNT,0));
        setInitialFileName(getArguments().getString(sINITIAL_FILE_PATH));
    }

    private void customizeViewContent(AlertDialog.Builder alertDialogBuilder) {
        customizeTextViewChange();

        // Any code other than the two handled below leaves the dialog without a title.
        int fileOperation = getFileOperation();
        // 301 is the copy operation, 304 the move operation
        switch (fileOperation) {
            case 301:
                alertDialogBuilder.setTitle(smActivity.getString(R.string.sp_Copying_Noti_NORMAL));
                break;
            case 304:
                alertDialogBuilder.setTitle(smActivity.getString(R.string.sp_Moving_Noti_NORMAL));
                break;
            default:
                break;
        }
    }

    private void customizeTextViewChange() {
        //Changing From and To Location
        TextView tv = ((TextView) mCustomView
                .findViewById(R.id.line2_view));
        tv.setText(getSrcfolder());

        tv = ((TextView) mCustomView
                .findViewById(R.id.line3_view));
        tv.setText(getDestPath());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires mCustomView, which onCreateDialog inflates; the padding is re-read so the
        // from/to block uses the dimensions of the new configuration.
        setSrcDesLayoutPadding();
    }

    private void setSrcDesLayoutPadding() {
        LinearLayout mSrcDesLayout = (LinearLayout) mCustomView.findViewById(R.id.source_dest_text);
        // Relative padding, so start and end follow the layout direction; top and bottom are zero.
        mSrcDesLayout.setPaddingRelative(getResources().getDimensionPixelOffset(R.dimen.custom_dialog_source_dest_padding_start),
                0, getResources().getDimensionPixelOffset(R.dimen.custom_dialog_source_dest_padding_end), 0);

    }
 }
