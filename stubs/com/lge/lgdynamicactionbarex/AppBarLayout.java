// Stand-in for the vendor's com.lge.lgdynamicactionbarex.AppBarLayout: the "dynamic action bar", an app bar whose big title can be expanded or collapsed.
package com.lge.lgdynamicactionbarex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout that holds what its layout gives it (the toolbar) and, under that, a title
 * TextView it makes itself. Expanded, the title is large with room around it; collapsed, it is a
 * plain one-line title. When expanding is not enabled the bar stays collapsed. This stand-in has no
 * subtitle, so setAppBarSubTitleVisible only records the wish.
 */
public class AppBarLayout extends LinearLayout {
    private TextView mTitleView;
    private boolean mExpanded = true;
    private boolean mExpandEnabled = true;
    private boolean mSubTitleVisible;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical unless the layout says otherwise.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        applyTitleStyle();
    }

    /** false keeps the bar collapsed whatever setExpanded asks. */
    public void setAppBarExpandEnable(boolean enable) {
        mExpandEnabled = enable;
        applyTitleStyle();
    }

    public void setAppBarTitle(String title) {
        ensureTitle().setText(title);
    }

    public void setAppBarGone(boolean gone) {
        setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setAppBarSubTitleVisible(boolean visible) {
        mSubTitleVisible = visible;
    }

    /** Made on first use, after the layout has added its children, so the title sits under them. */
    private TextView ensureTitle() {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine(false);
            addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            applyTitleStyle();
        }
        return mTitleView;
    }

    private void applyTitleStyle() {
        if (mTitleView == null) {
            return;
        }
        boolean expanded = mExpanded && mExpandEnabled;
        float density = getResources().getDisplayMetrics().density;
        int side = Math.round(16 * density);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, expanded ? 30 : 20);
        mTitleView.setMaxLines(expanded ? 3 : 1);
        mTitleView.setPadding(side, Math.round((expanded ? 24 : 8) * density), side,
                Math.round((expanded ? 16 : 8) * density));
    }
}
