/*
 * Activity whose only content is an alert dialog. If the starting intent carries a non-empty
 * disable_app_message extra, it shows that message, and OK opens the app details settings for the
 * disable_app_uri extra. Otherwise it shows a fixed note that the SD card could not be read. Every
 * button and cancel path finishes the activity, and onDestroy dismisses a dialog that is still
 * showing.
 */
package com.lge.filemanager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lge.filemanager.R;

public class DialogActivity extends Activity {
    private final String TAG = DialogActivity.class.getSimpleName();
    private AlertDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A true result means the disable-app dialog is already shown, so the SD card note must be
        // skipped.
        if (true == initAsDisableAppGuide(builder, getIntent())) {
            return;
        }

        //  default pop-up for sdcard states guide message.
        initAsSDCardGuide(builder);
    }

    private void initAsSDCardGuide(AlertDialog.Builder builder) {
        builder.setTitle(R.string.sp_Note_NORMAL);
        builder.setMessage(R.string.sp_Error_read_sdcard_MLINE);
        builder.setPositiveButton(R.string.sp_OK_NORMAL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DialogActivity.this.finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DialogActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        // Touches outside do not close this note; the back key still cancels it, and the cancel
        // listener then finishes the activity.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        mDialog = alert;
    }

    private boolean initAsDisableAppGuide(AlertDialog.Builder builder, Intent intent) {
        String message = intent.getStringExtra("disable_app_message");
        // A null or empty message returns false before anything is set on the builder, so the
        // caller can reuse the same builder for the SD card note.
        if (null == message || message.length() <= 0) {
            return false;
        }

        final String disableAppUri =
                intent.getStringExtra("disable_app_uri");
        builder.setMessage(message)
                .setPositiveButton(R.string.sp_OK_NORMAL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(disableAppUri));
                        // A failed settings launch is only logged; the activity still finishes
                        // below.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        DialogActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.sp_Cancel_NORMAL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogActivity.this.finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        mDialog = alert;

        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();

        finish();
    }
}
