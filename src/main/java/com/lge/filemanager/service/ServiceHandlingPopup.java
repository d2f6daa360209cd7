/*
 * Hosts a Yes/No dialog that lets the user stop a running service. The launching intent carries
 * the service class to stop, plus string resource ids for the title and message. Yes stops that
 * service and finishes the activity. No, a cancel, a close broadcast, or a pause not caused by a
 * rotation dismisses the dialog and finishes. The close receiver is registered in onResume and
 * unregistered in onPause, so the broadcast is only heard while the activity is resumed.
 */
package com.lge.filemanager.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lge.filemanager.R;

public class ServiceHandlingPopup extends Activity implements OnClickListener, OnCancelListener {
    /**
     * Intent extra keys: the class extra must hold a Class; the title and message extras hold int
     * string-resource ids.
     */
    public static String SERVICE_TAG_CLASS = "notif_class";
    public static String SERVICE_TAG_MSG = "notif_message";
    public static String SERVICE_TAG_TITLE = "notif_title";

    /**
     * Stays null when the class extra is missing. In that case Yes stops nothing and does not
     * finish the activity.
     */
    private Class serviceClassToClose = null;
    /**
     * Resource ids read from the extras; they stay 0 when the extras are absent.
     */
    private int serviceTitle = 0;
    private int serviceMessage = 0;
    private AlertDialog alertDialog = null;
    /**
     * Orientation recorded in onCreate and after each pause that saw a change. onPause compares
     * against it to tell a rotation apart from leaving the screen.
     */
    private int mOrientation = -1;
    private String TAG = ServiceHandlingPopup.class.getSimpleName();

    private BroadcastReceiver broadreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDialogAndFinishActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NOT_TOUCH_MODAL passes touches outside the window to whatever lies behind it.
        // WATCH_OUTSIDE_TOUCH additionally reports those outside touches to this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        Intent params = getIntent();

        if (params.hasExtra(SERVICE_TAG_CLASS))
            serviceClassToClose = (Class) params.getSerializableExtra(SERVICE_TAG_CLASS);

        if (params.hasExtra(SERVICE_TAG_TITLE))
            serviceTitle = params.getIntExtra(SERVICE_TAG_TITLE, 0);

        if (params.hasExtra(SERVICE_TAG_MSG))
            serviceMessage = params.getIntExtra(SERVICE_TAG_MSG, 0);

        // Saved before the dialog shows so the first onPause has a value to compare with.
        mOrientation = getScreenOrientation();

        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
        alertdialogBuilder.setTitle(serviceTitle);
        alertdialogBuilder.setMessage(serviceMessage);
        alertdialogBuilder.setNegativeButton(R.string.sp_No_NORMAL, this);
        alertdialogBuilder.setPositiveButton(R.string.sp_Yes_NORMAL, this);
        alertdialogBuilder.setOnCancelListener(this);
        alertDialog = alertdialogBuilder.create();
        // Taps outside the dialog do not cancel it; the back key still cancels it and reaches
        // onCancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                finish();
                break;
            case Dialog.BUTTON_POSITIVE:
                // Without a class extra, a Yes press is ignored here and the activity keeps
                // running.
                if (serviceClassToClose != null) {
                    Intent stopIntent = new Intent(this, serviceClassToClose);
                    stopService(stopIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // This must stay paired with the registration in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(broadreceiver);
        super.onPause();

        // If the orientation read now differs from the stored one, the pause is treated as a
        // rotation: the new value is stored and the activity keeps running. If it is equal, for
        // example after pressing Home in the same orientation, the popup closes.
        int orientation = getScreenOrientation();

        // A pause without a rotation closes the popup
        if (mOrientation == orientation) {
            dismissDialogAndFinishActivity();
        } else {
            mOrientation = orientation;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // destroyed activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    private void dismissDialogAndFinishActivity() {
        // Shared exit path for the close broadcast, a cancel and a pause without rotation.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        // The receiver is registered as not exported, so broadcasts of this action sent by other
        // apps are not delivered.
        filter.addAction("SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE");
        registerReceiver(broadreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        Log.w(TAG, "service handling popup keydown");
        dismissDialogAndFinishActivity();
    }

    /**
     * Portrait and landscape map to themselves; any other configuration value maps to
     * ORIENTATION_UNDEFINED.
     */
    public int getScreenOrientation() {
        int res = Configuration.ORIENTATION_UNDEFINED;
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            res = Configuration.ORIENTATION_PORTRAIT;
        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            res = Configuration.ORIENTATION_LANDSCAPE;
        }

        return res;
    }
}
