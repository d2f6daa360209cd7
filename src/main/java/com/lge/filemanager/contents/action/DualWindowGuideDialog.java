/*
 * Shows a non-cancelable guide to dual-window mode. Its picture depends on the navigation mode:
 * full gesture, gesture with buttons, or buttons. OK or Back closes it and tells the menu item the
 * action finished, and onConfigurationChanged rebuilds the content and shows it again.
 */
package com.lge.filemanager.contents.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.filemanager.R;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class DualWindowGuideDialog extends Dialog {

    private final String TAG = DualWindowGuideDialog.class.getSimpleName();
    private Context mContext;
    private MenuItem mMenuItem;
    private CheckBox mDualWindow_guide_checkbox;
    private Button mDualWindow_guide_close;

    public DualWindowGuideDialog(Context context, MenuItem menuItem) {
        super(context, 34210361);
        mContext = context;
        mMenuItem = menuItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initialize, which is when window features are fixed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize();
    }

    private void initialize() {
        // Any failure while building the views is logged, and the dialog is left partly set up.
        try {
            this.setContentView(33751063);

            setCancelable(false);
            setCanceledOnTouchOutside(false);

            TextView title = (TextView) findViewById(android.R.id.title);
            ImageView icon = (ImageView) findViewById(android.R.id.icon);
            TextView message = (TextView) findViewById(android.R.id.message);
            mDualWindow_guide_checkbox = (CheckBox) findViewById(android.R.id.checkbox);
            // The layout's checkbox is hidden and never read.
            mDualWindow_guide_checkbox.setVisibility(View.GONE);
            mDualWindow_guide_close = (Button) findViewById(android.R.id.button1);

            title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            title.setText(R.string.fm_dualWindow_guide_title);
            // Full gesture is tested first, so it wins if both gesture checks are true.
            if (ConfigUtil.isFullGesture(mContext)){
                icon.setImageResource(R.drawable.img_initial_popup_gesture_home_dualwindow_help_general);
            } else if (ConfigUtil.isGestureAndButtons(mContext)){
                icon.setImageResource(R.drawable.img_initial_popup_gesture_home_dualwindow_help_swipe_general);
            } else {
                icon.setImageResource(R.drawable.img_initial_popup_dualwindow_help_general);
            }
            message.setText(mContext.getResources().getString(R.string.fm_dualWindow_guide_desc));
            mDualWindow_guide_close.setText(R.string.sp_OK_NORMAL);
            mDualWindow_guide_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    mMenuItem.onActionFinished();
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "DualWindowDialog : Initialization Fail" + e.toString());
        }
    }

    /**
     * Takes no arguments and overrides nothing, so the owner must call it; rebuilding the content
     * picks up resources for the new configuration.
     */
    public void onConfigurationChanged() {
        DualWindowGuideDialog.this.dismiss();
        DualWindowGuideDialog.this.initialize();
        DualWindowGuideDialog.this.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog the same way OK does, because this override replaces the default
        // cancel that setCancelable(false) would block.
        dismiss();
        mMenuItem.onActionFinished();
    }

}
