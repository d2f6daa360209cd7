/*
 * Sends user-feedback requests (toasts, a single loading dialog, refresh notices) as messages to
 * the handler FMSystem reports as running, then turns those messages into UI work when they are
 * passed back through msgHandler with an activity. The show/hide request methods and
 * procCircleDialogMsg share the loading-dialog fields, and mIsRunnedCircleDialog keeps only one
 * dialog request pending or shown at a time. A lazily created singleton holds this state.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMSystem;

public class MsgProvider {

    private static final String TAG = MsgProvider.class.getSimpleName();

    private static MsgProvider mMsgProvider = null;

    /**
     * Set when a show is requested and cleared only when a hide is handled, or by a direct dismiss
     * when no handler exists.
     */
    private boolean mIsRunnedCircleDialog = false;
    private ProgressDialog mCircleDialog = null;
    private boolean mIsCancelable = true;
    private String mCircleMsg = "";

    private MsgProvider() {
        mIsRunnedCircleDialog = false;
    }

    /**
     * Entry point for messages taken from the handler; with no activity nothing is shown and false
     * is returned.
     */
    public boolean msgHandler(Message msg, Activity activity) {
        if (activity == null) {
            return false;
        }
        return handleMsg(msg, activity);
    }

    /**
     * True means the message type is known here. The three refresh types are accepted with no work
     * done in this class.
     */
    private boolean handleMsg(Message msg, Activity activity) {
        switch (msg.what) {
        case FMDef.MSG.SHOW_CIRCLE_DIALOG: // show loading dialog
            return procCircleDialogMsg(msg, activity);
        case FMDef.MSG.HIDE_CIRCLE_DIALOG: // hide loading dialog
            return procCircleDialogMsg(msg, activity);
        case FMDef.MSG.TOAST_MSG: // toast message
            return procToastMsg(msg, activity);
        case FMDef.MSG.REFRESH_CLOUD_TREE: // refresh cloud tree
            return true;
        case FMDef.MSG.REFRESH_FREQ_ITEM_CHANGE: // update frequent item
            return true;
        case FMDef.MSG.REFRESH_TREE_VIEW: // update tree view after action finished
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Toast from a string resource: arg1 carries the resource id, arg2 the duration, and a null
     * obj tells procToastMsg to use the id.
     */
    public boolean showToastMsg(int msg, int duration) {
        Handler handler = getHandler();
        if (handler == null)
            return false;
        Message toastMsg = handler.obtainMessage(FMDef.MSG.TOAST_MSG);
        toastMsg.arg1 = msg;
        toastMsg.arg2 = duration;
        toastMsg.obj = null;
        toastMsg.sendToTarget();
        return true;
    }

    public boolean showToastMsg(String msg, int duration) {
        Handler handler = getHandler();
        if (handler != null) {
            Message toastMsg = handler.obtainMessage(FMDef.MSG.TOAST_MSG);
            // -1 marks arg1 as unused; the string in obj takes priority.
            toastMsg.arg1 = -1;
            toastMsg.arg2 = duration;
            toastMsg.obj = msg;

            toastMsg.sendToTarget();
            return true;
        } else
            return false;
    }

    /**
     * Picks the text by obj: null shows the resource in arg1, otherwise the string itself.
     */
    public boolean procToastMsg(Message msg, Activity activity) {
        int resid = msg.arg1;
        int duration = msg.arg2;
        String message = (String) msg.obj;

        if (activity == null)
            return false;

        if (message == null) {
            Toast.makeText(activity, resid, duration).show();
        } else {
            Toast.makeText(activity, message, duration).show();
        }
        return true;
    }

    /**
     * The loading text comes from the running activity's resources, and the dialog is cancelable.
     * Repeat calls while a dialog is pending or shown return true without sending anything.
     */
    public boolean showLoadingDialogMsg() {
        if (!mIsRunnedCircleDialog) {
            Handler handler = getHandler();
            if (handler == null)
                return false;
            mIsRunnedCircleDialog = true;
            mIsCancelable = true;
            mCircleMsg = FMSystem.getRunningActivity().getString(R.string.sp_Loading_NORMAL);
            handler.obtainMessage(FMDef.MSG.SHOW_CIRCLE_DIALOG).sendToTarget();
        }
        return true;
    }

    /**
     * The flag is set before the handler lookup and reset when there is no handler, so a failed
     * request doesn't block later ones.
     */
    public boolean showLoadingDialogMsg(String message, boolean cancelable) {
        if (!mIsRunnedCircleDialog) {
            mIsRunnedCircleDialog = true;
            mIsCancelable = cancelable;
            mCircleMsg = message;
            Handler handler = getHandler();
            if (handler != null)
                handler.obtainMessage(FMDef.MSG.SHOW_CIRCLE_DIALOG).sendToTarget();
            else {
                mIsRunnedCircleDialog = false;
                return false;
            }
        }
        return true;
    }

    /**
     * With a handler, dismissal waits for the posted message. Without one, the dialog is dismissed
     * on this thread, and the flag is cleared even if that throws.
     */
    public boolean hideCircleDialogMsg() {
        if (mIsRunnedCircleDialog) {

            Handler handler = getHandler();
            if (handler != null) {
                handler.obtainMessage(FMDef.MSG.HIDE_CIRCLE_DIALOG).sendToTarget();
            } else {
                try {
                    if (mCircleDialog != null && mCircleDialog.isShowing()) {
                        mCircleDialog.dismiss();
                    }
                    mCircleDialog = null;
                    mIsRunnedCircleDialog = false;
                } catch (Exception e) {
                    Log.e(TAG, "Exception:" + e.toString());
                    mIsRunnedCircleDialog = false; // worst case
                }
            }
        }

        return true;
    }

    private boolean procCircleDialogMsg(Message msg, Activity activity) {

        switch (msg.what) {
        case FMDef.MSG.SHOW_CIRCLE_DIALOG:
            // Checks the running activity, not the activity passed in, and builds an indeterminate
            // dialog from the stored message and cancelable flag.
            if (!(FMSystem.getRunningActivity()).isFinishing()) {
                mCircleDialog = ProgressDialog.show(activity, null, mCircleMsg, true, mIsCancelable);
                mCircleDialog.setCanceledOnTouchOutside(false);
            }
            break;
        case FMDef.MSG.HIDE_CIRCLE_DIALOG:
            if (mCircleDialog != null) {
                mCircleDialog.dismiss();
                mCircleDialog = null;
            }
            mIsRunnedCircleDialog = false;
            break;
        }
        return true;
    }

    public void sendCloudTreeRefresh() {
        Handler handler = getHandler();
        if (handler == null)
            return;
        handler.obtainMessage(FMDef.MSG.REFRESH_CLOUD_TREE).sendToTarget();
    }

    /**
     * The path travels in the message's data bundle under "freq_item_path".
     */
    public void sendFreqItemChangeRefresh(String path) {
        Handler handler = getHandler();
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(FMDef.MSG.REFRESH_FREQ_ITEM_CHANGE);
        Bundle bundle = new Bundle();
        bundle.putString("freq_item_path", path);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public void sendUpdateTreeViewAfterActionFinished(String srcPath,
            String dstPath) {
        Handler handler = getHandler();
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(FMDef.MSG.REFRESH_TREE_VIEW);
        Bundle bundle = new Bundle();
        bundle.putString("src_folder_path", srcPath);
        bundle.putString("dst_folder_path", dstPath);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Lazy singleton with no locking.
     */
    public static MsgProvider getMsgProvider() {
        if (mMsgProvider == null) {
            mMsgProvider = new MsgProvider();
        }

        return mMsgProvider;
    }

    public Handler getHandler() {
        return FMSystem.getRunningHandler();
    }
}
