/*
 * Wraps another ListAdapter and forwards every data, id, view-type and observer call to it
 * unchanged, altering only getView by giving each returned row a background. Backgrounds are
 * cached per position: positions in the exclude list keep the row's own background (or a
 * transparent one), and all other positions get a ripple drawn over a solid item color. The
 * exclude list is the list object handed in by the owning list view, whose setters refill it in
 * place, so later changes are seen here. setOverScrollItemColor empties the cache and notifies the
 * wrapped adapter so rows are rebound with the new color.
 */
package com.lge.lgdynamicactionbarex.bandingscroll;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OverScrollAdapter implements ListAdapter {
	private ListAdapter mAdapter;
	private ListView mListView;
	private ArrayList<Integer> mTotalExcludeInfo;
	private int mItemColor;
	private ColorStateList mRippleColor;
	
	/**
	 * Position to background; filled lazily in getView and emptied whenever the item color
	 * changes.
	 */
	private HashMap<Integer, Drawable> mDrawableHashMap = new HashMap();
	
	public OverScrollAdapter(Context context, ListView lv, ListAdapter adapter, ArrayList<Integer> totalExcludeInfo, int itemColor) {
		mAdapter = adapter;
		mListView = lv;
		mTotalExcludeInfo = totalExcludeInfo;
		
		// -1 means no color was chosen, so a color resource is used instead.
		if (itemColor == -1) {
			mItemColor = context.getResources().getColor(34078980);
		} else { 
			mItemColor = itemColor;
		}
		
		// Ripple color comes from the theme's highlight attribute; transparent is the fallback so
		// the ripple always gets a non-null color list.
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlHighlight});
		mRippleColor = a.getColorStateList(0);
		a.recycle();
		if (mRippleColor == null) {
			mRippleColor = ColorStateList.valueOf(Color.TRANSPARENT);
		}
	}

	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	public int getCount() {
		return mAdapter.getCount();
	}

	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mAdapter.getView(position, convertView, parent);
		
		if(mDrawableHashMap != null) {
			// Each position's drawable is built once and reused, so a recycled row view gets the
			// drawable that belongs to its new position.
			if(mDrawableHashMap.get(position) == null) {
				if(mTotalExcludeInfo != null && mTotalExcludeInfo.contains(position)) {
					Drawable drawable = null;
					
					// A recycled view may still carry a background already cached for another
					// position; the containsValue check keeps one Drawable instance from being
					// shared by two positions.
					if(view.getBackground() != null && !mDrawableHashMap.containsValue(view.getBackground())) {
						drawable = view.getBackground();
					} else {
						drawable = new ColorDrawable(Color.TRANSPARENT);
					}
					
					mDrawableHashMap.put(position, drawable);
				} else{
					
					mDrawableHashMap.put(position, getRippleDrawable());
				}
			}
			
			// Applied on every call, because a convertView may still hold the background of the
			// position it last showed.
			view.setBackground(mDrawableHashMap.get(position));
		}
		
		return view;
	}

	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
	
	/**
	 * The cast assumes the wrapped adapter is a BaseAdapter; notifying it rebinds rows, which
	 * refills the emptied cache with ripples in the new color.
	 */
	public void setOverScrollItemColor(int color) {
		mItemColor = color;
		
		if(mDrawableHashMap != null) {
			mDrawableHashMap.clear();
		} else {
			mDrawableHashMap = new HashMap();
		}
		((BaseAdapter)mAdapter).notifyDataSetChanged();
	}
	
	/**
	 * A new instance per call, so each position has its own ripple state; the null mask leaves the
	 * ColorDrawable content to bound the ripple.
	 */
	public RippleDrawable getRippleDrawable() {
		return new RippleDrawable(mRippleColor, new ColorDrawable(mItemColor), null);
	}

}
