/*
 * Shows a List/Grid single-choice dialog with the fragment's current style preselected. The choice
 * is reported to the listener as a style code before the dialog is dismissed. Dialog rows 0 and 1
 * map to style codes 1 and 2, both when preselecting and when reporting.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.R;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class ViewModeAction implements DialogInterface.OnClickListener {
	/** Style listener */
	private FileAction.IFileActionListener mIStyleViewChange = null;

	/** current context */
	private Context mContext = null;
	private int mSelect;

	public ViewModeAction(Context context, FileAction.IFileActionListener listener, MenuItem item) {
		mContext = context;
		mIStyleViewChange = listener;

		String[] items = {mContext.getString(R.string.sp_List_NORMAL), // "List"
				mContext.getString(R.string.sp_Grid_NORMAL) }; // "Grid"

		// show option with selected list (view style 1 is list)
		mSelect = (item.getFragment().getViewStyle() == 1 ? 0 : 1);
		DialogFactory.getDialogFactory().setDialogFunction(104);
		DialogFactory.getDialogFactory().showChooseMenu(R.string.sp_View_as_NORMAL, items,mSelect, this);

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative which values are dialog button codes rather than rows, so they are ignored.
		if(which >= 0) {
			mSelect = which;
			// 1 = list style, 2 = grid style
			int nSelect = 2;
			// This mapping reverses the one in the constructor, so choosing the preselected row
			// reports the fragment's current style unchanged.
			if (mSelect == 0) nSelect = 1;
			if (mIStyleViewChange != null) mIStyleViewChange.onViewStyleChanged(nSelect);
			DialogFactory.getDialogFactory().dismissCurDialog();
		}
	}
}
