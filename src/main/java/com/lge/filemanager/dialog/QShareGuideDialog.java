/*
 * Shows a guide for the easy share feature in a borderless dialog that the user cannot cancel by
 * tapping outside it. onCreate removes the title bar, makes the window background transparent and
 * calls initialization. initialization loads the layout, sets the title, icon and message, and
 * wires the OK button. OK runs an optional close listener, saves the do-not-show-again choice when
 * its box is checked, and dismisses. A configuration change rebuilds the content and shows the
 * dialog again, keeping the checkbox state.
 */
package com.lge.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.filemanager.R;
import com.lge.filemanager.common.PreferenceUtil;

public class QShareGuideDialog extends Dialog {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private CheckBox mInit_guide_checkbox;
    private Button mInit_guide_close;
    private View.OnClickListener mCloseOnClicklistener;
    /**
     * Chooses the message: online shows two paragraphs, offline adds a third.
     */
    private boolean mIsOnline;

    public QShareGuideDialog(Context context, boolean isOnline) {
	// platform (system package) dialog theme
	super(context, 34210361);
	mContext = context;
	mIsOnline = isOnline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceStace) {
	super.onCreate(savedInstanceStace);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	initialization();
    }

    private void initialization() {
	// Any failure while building the content, such as a view missing from the layout, is only
	// logged, which can leave the dialog partly set up.
	try {
	    // platform (system package) guide dialog layout
	    setContentView(33751063);
	    // With cancelling disabled, the dialog closes through the OK button or the onBackPressed
	    // override below.
	    setCancelable(false);
	    setCanceledOnTouchOutside(false);

	    TextView mInit_guide_contents_title = (TextView) findViewById(android.R.id.title);
	    ImageView mInit_guide_ic_iamge = (ImageView) findViewById(android.R.id.icon);
	    TextView mInit_guide_contents = (TextView) findViewById(android.R.id.message);
	    mInit_guide_checkbox = (CheckBox) findViewById(android.R.id.checkbox);
	    mInit_guide_close = (Button) findViewById(android.R.id.button1);

	    mInit_guide_contents_title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
	    mInit_guide_contents_title.setText(R.string.easy_share);
	    mInit_guide_ic_iamge.setImageResource(R.drawable.img_initial_popup_link_general);
	    // Online joins def_1 and def_2 with a newline; otherwise def_3 follows on a third line.
	    mInit_guide_contents.setText(mIsOnline ? mContext.getResources().getString(R.string.easy_share_def_1) + "\n" +
                    mContext.getResources().getString(R.string.easy_share_def_2) :
                    mContext.getResources().getString(R.string.easy_share_def_1) + "\n" +
                    mContext.getResources().getString(R.string.easy_share_def_2) + "\n" +
                    mContext.getResources().getString(R.string.easy_share_def_3));

	    mInit_guide_checkbox.setText(R.string.sp_Do_not_show_again_NORMAL);
	    mInit_guide_close.setText(R.string.sp_OK_NORMAL);
	    mInit_guide_close.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // The external listener runs before the preference is saved and the dialog dismissed.
		    if (mCloseOnClicklistener != null) {
			mCloseOnClicklistener.onClick(view);
		    }
		    dialogClose();
		}
	    });
	} catch (Exception e) {
	    Log.d(TAG, "Initialization Fail" + e.toString());
	}
    }

    /**
     * Reads the checkbox before initialization sets the content view again and replaces it, then
     * puts the state back on the new checkbox before show().
     */
    public void onConfigurationChanged(Configuration newConfig) {
	boolean checkBox = false;
	if (mInit_guide_checkbox != null && mInit_guide_checkbox.isChecked()) {
	    checkBox = true;
	}
	dismiss();
	initialization();
	if (checkBox) {
	    mInit_guide_checkbox.setChecked(true);
	}
	show();
    }

    /**
     * Back dismisses without calling preferenceSave, so the do-not-show-again choice is only
     * stored through OK.
     */
    public void onBackPressed() {
	dismiss();
    }

    private void dialogClose() {
	preferenceSave();
	dismiss();
    }

    private void preferenceSave() {
	// Only a checked box writes 1; an unchecked box writes nothing and leaves any stored value
	// unchanged.
	if (mInit_guide_checkbox.isChecked()) {
	    PreferenceUtil.putIntOnSharedPreferences(mContext, "qshare_showagain", 1);
	}
    }
}
