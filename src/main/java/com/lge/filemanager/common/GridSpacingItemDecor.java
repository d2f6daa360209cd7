/*
 * Item decoration that pads every RecyclerView item with the same horizontal spacing; the stored
 * context and adapter do not affect the offsets.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;

public class GridSpacingItemDecor extends RecyclerView.ItemDecoration {

    private Context mActivity;
    private AbsContentRecyclerAdapter mAdapter;
    private int mSpacing;

    public GridSpacingItemDecor(Context activity, AbsContentRecyclerAdapter adapter, int spacing) {
        mActivity = activity;
        mAdapter = adapter;
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {

        // Left and right both get mSpacing, so neighbouring items sit twice the spacing apart; top
        // and bottom stay zero.
        outRect.right = mSpacing;
        outRect.left = mSpacing;
    }
}
