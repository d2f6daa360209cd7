/*
 * Shows a single-choice dialog of four sort options with the fragment's current sort mode
 * preselected. When a row is picked, it passes that row's index to the listener and dismisses the
 * dialog.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.DialogInterface;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.R;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.actioninterface.FileAction;

public class SortAction implements DialogInterface.OnClickListener {
	private FileAction.IFileActionListener mISortTypeChange = null;
	private Context mContext = null;

	private int mSortMode;

	public SortAction(Context context, FileAction.IFileActionListener listener, MenuItem item) {
		mContext = context;
		mISortTypeChange = listener;

		String[] items = { mContext.getString(R.string.sp_Filename_NORMAL),
				mContext.getString(R.string.sp_Size_NORMAL),
				mContext.getString(R.string.sp_Date_NORMAL),
				mContext.getString(R.string.sp_Type_NORMAL) };

		// The fragment's sort mode is used directly as the preselected row, so it must lie from 0
		// to 3 and match the order of the items above.
		int selectedItem = item.getFragment().getSortMode();
		DialogFactory.getDialogFactory().setDialogFunction(103);
		DialogFactory.getDialogFactory().showChooseMenu(R.string.sp_Sort_by_NORMAL, items,
				selectedItem, this);

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative values of which are dialog button codes, not list rows, so only a real row pick
		// is reported; for example, tapping the size entry passes 1.
		if(which >= 0) {
			mSortMode = which;
			if (mISortTypeChange != null) mISortTypeChange.onSortChanged(which);
			DialogFactory.getDialogFactory().dismissCurDialog();
		}
	}
}
