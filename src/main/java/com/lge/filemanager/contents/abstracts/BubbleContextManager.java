/*
 * Builds a horizontal popup menu of text items above an anchor view and reports the tapped item
 * through a callback. Callers register the callback, activity and inflater first, then call
 * prepareBubleContextPopup with an anchor and items. That method copies the items, reverses them
 * for right-to-left languages, inflates one TextView per item tagged with its menu id, closes any
 * popup already open, and positions the new one. A tap on an item closes the popup and looks up
 * the stored item by id. A touch outside closes it unless the drag flag is set.
 */
package com.lge.filemanager.contents.abstracts;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lge.filemanager.R;
import com.lge.filemanager.common.UtilApi;

import java.util.ArrayList;
import java.util.Collections;

public class BubbleContextManager {

	private final String TAG = BubbleContextManager.class.getSimpleName();

	private IBubbleContextMenu mIBubbleContextMenu;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	/**
	 * Holds the items now shown; the click listener searches this list by id, so it is refilled on
	 * each prepare call.
	 */
	private ArrayList<MenuItem> mBubblePopupMenuItems = new ArrayList<MenuItem>();
	private HorizontalScrollView mHorizontalScrollView;
	private boolean mIsItemDragged = false;

	public interface IBubbleContextMenu {
		void OnBubbleItemClicked(MenuItem item);
	}

	private Activity getActivity() {
		return mActivity;
	}

	/**
	 * Must run before prepareBubleContextPopup; while the inflater is null, prepare returns
	 * without showing anything.
	 */
	public void registerContenFragmentParams(
			IBubbleContextMenu ibubbleContextmenu, Activity activity,
			LayoutInflater inflator) {
		mInflater = inflator;
		mActivity = activity;
		mIBubbleContextMenu = ibubbleContextmenu;
	}

	public void prepareBubleContextPopup(View nDock,
			ArrayList<MenuItem> menuItems) {
		Log.i(TAG, "prepareBubleContextPopup START");

		if (mBubblePopupMenuItems == null) {
			mBubblePopupMenuItems = new ArrayList<MenuItem>();
		} else {
			mBubblePopupMenuItems.clear();
		}
		// Reversing this internal copy for right-to-left layouts leaves the caller's list order
		// untouched.
		mBubblePopupMenuItems.addAll(menuItems);
		if(UtilApi.isRTLLanguage()){
			Collections.reverse(mBubblePopupMenuItems);
		}

		// This return comes before closeBubblePopUp, so with no items a popup that is already open
		// stays open.
		if (mBubblePopupMenuItems.isEmpty() || mInflater == null) {
			Log.i(TAG, "prepareBubleContextPopup return");
			return;
		}
		View viewgroup = mInflater.inflate(
				R.layout.bubble_action, null);

		if (viewgroup == null) {
			return;
		}

		TextView textView;
		String menuName;
		viewgroup
				.setBackgroundResource(R.drawable.text_edit_paste_window_normal);
		ViewGroup track = (ViewGroup) viewgroup.findViewById(R.id.tracks);

		for (MenuItem item : mBubblePopupMenuItems) {
			menuName = item.getMenuName();
			textView = (TextView) mInflater.inflate(R.layout.bubble_item, null);
			textView.setText(menuName);
			textView.setOnClickListener(mPopupItemClickListener);
			// The id is autoboxed to an Integer, which the click listener unboxes from the tag.
			textView.setTag(item.getMenuId());
			track.addView(textView);
		}

		if (UtilApi.isRTLLanguage()) {
			mHorizontalScrollView = (HorizontalScrollView) viewgroup
					.findViewById(R.id.scroll);

			if (mHorizontalScrollView != null) {
				// Posting delays the scroll until after layout. After the reversal, the first item
				// sits at the right end, so scrolling right shows it first.
				mHorizontalScrollView.post(new Runnable() {
					public void run() {
						mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
		}
		// The old popup is dismissed before the field is overwritten; otherwise it would stay
		// visible with no reference left to close it.
		closeBubblePopUp();
		mPopupWindow = new PopupWindow(viewgroup, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// PopupWindow delivers outside touches only when it has a background, so an empty drawable
		// is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchInterceptor(mPopupTouchListener);
		mPopupWindow.setFocusable(true);
		showPopupWindow(nDock, viewgroup);
		Log.i(TAG, "prepareBubleContextPopup END");
	}

	/** 
	 * Shows the popup and moves it above the anchor view, limiting its width
	 * to 2/3 of the screen dimension chosen by the display rotation.
	 */
	private void showPopupWindow(View nDock, View viewgroup) {
		try {
			Log.i(TAG, "showPopupWindow STARTS");

			// The popup is shown at the top-left first and then moved by update once its size is
			// known.
			mPopupWindow.showAtLocation(viewgroup, Gravity.START | Gravity.TOP,
					0, 0);

			viewgroup.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			int popupWidth = viewgroup.getMeasuredWidth();
            int totalPopWidth;
            int totalPopHeight;
            int popOffset;
            int popWidth;
			int halfDockWidth = nDock.getWidth() / 2;
			
			int[] vals = new int[2];
			//Used for geting x axis
			nDock.getLocationOnScreen(vals);
			
			Display display = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay();
			int mode = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
			// For example, rotation 0 on a display 1080 wide gives a width limit of 720, a
			// vertical lift of 60 and an offset of 108.
			if(mode ==Surface.ROTATION_90 || mode ==Surface.ROTATION_270){ 
				totalPopWidth = (display.getHeight()/3)*2;
				totalPopHeight = display.getHeight()/18;
				popOffset = display.getHeight()/10;
            }else {
            	totalPopWidth = (display.getWidth()/3)*2;
            	totalPopHeight = display.getWidth()/18;
            	popOffset = display.getWidth()/10;
            }
            // Worked case: a popup 900 wide is capped at 720, and a dock 200 wide gives popWidth =
            // 360 - 100 + 108 = 368. An uncapped popup 400 wide gives 200 - 100 = 100, which puts
            // the popup's center over the dock's center.
            if(popupWidth > totalPopWidth){
            	mPopupWindow.setWidth(totalPopWidth);
            	popWidth = (totalPopWidth/2) - halfDockWidth + popOffset;
            }
            else{
    			//Used for getting long item at middle
            	mPopupWindow.setWidth(popupWidth);
            	popWidth = popupWidth/2 - halfDockWidth;
            }
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			
			// X uses the anchor's screen position, while y uses its window position lifted by
			// totalPopHeight so the popup sits above the anchor.
			int[] height = new int[2];
			nDock.getLocationInWindow(height);
			if(nDock.getY()<0){
			   mPopupWindow.update(vals[0]-popWidth,height[1]-totalPopHeight,-1,-1);
			}else{
			   mPopupWindow.update(vals[0]-popWidth,height[1]-totalPopHeight,-1,-1);
			}
			
			Log.i(TAG, "showPopupWindow ENDS");
		} catch (Exception e) {
			// Failures are only logged, so a popup shown before the error may stay at the
			// top-left.
			Log.e(TAG, "showPopupWindow Exception : " + e.toString());
		}

	}

    /**
     * While true, outside touches no longer close the popup.
     */
    public void setIsItemDragged(boolean value) {
		mIsItemDragged = value;
	}

	private OnTouchListener mPopupTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (mIsItemDragged) {
				// Returning false lets PopupWindow handle the event normally.
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				Log.i(TAG, "onTouch OUTSIDE BubblePopup");
				closeBubblePopUp();
				return true;
			}
			return false;
		}
	};

	private OnClickListener mPopupItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			closeBubblePopUp();
			int itemID = (Integer) view.getTag();
			Log.i(TAG, "onClick BubblePopup itemID = " + itemID);

			// Every item with a matching id triggers the callback, so duplicate ids give several
			// calls; with no callback registered, nothing is reported.
			for (MenuItem item : mBubblePopupMenuItems) {
				if (itemID == item.getMenuId()
						&& mIBubbleContextMenu != null) {
					mIBubbleContextMenu.OnBubbleItemClicked(item);
				}
			}
		}
	};

	public void closeBubblePopUp() {
		// Does nothing when no popup was created or it is already dismissed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			Log.i(TAG, "BubblePopup is Closed");
			mPopupWindow.dismiss();
		}
	}

	public boolean isBubblePopUpShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

}
