/*
 * Keeps the location bar's horizontal strip scrolled to its end: setAdapter rebuilds the strip's
 * first child from a LocationBarAdapter, then moveFocus scrolls fully right, or fully left for
 * right-to-left languages. The scroll is posted to a Handler on the calling thread, so it runs
 * after the rebuild has returned.
 */
package com.lge.filemanager.contents.list;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lge.filemanager.common.UtilApi;

/**
 * Scroll location bar horizontally
 *
 */
public class LocBarScrollview extends HorizontalScrollView {

    public static final String TAG = LocBarScrollview.class.getSimpleName();
    Context context;

    public LocBarScrollview(Context context) {
        super(context);
    }

    public LocBarScrollview(Context context, AttributeSet attr) {
        super(context, attr);

        this.context = context;

        this.setSmoothScrollingEnabled(true);
    }


    /**
     * The Handler binds to the calling thread's looper, so this must be called on a thread that
     * has one. The new thread only posts the scroll back to that looper. Scrolling toward
     * FOCUS_RIGHT, or FOCUS_LEFT under RTL, brings the end of the bar into view. Always returns
     * true.
     */
    public boolean moveFocus() {
        Handler handler = new Handler();
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!UtilApi.isRTLLanguage()) {
                            fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } else {
                            fullScroll(FOCUS_LEFT);
                        }
                    }
                });
            }
        });
        t.start();
        return true;
    }

    /**
     * Any exception thrown while filling is logged and swallowed, and the result is true either
     * way.
     */
    public boolean setAdapter(LocationBarAdapter adapter) {
        try {
            fillViewStoragedapter(adapter);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * The first child must be a ViewGroup that holds the segment views. With no child or a null
     * adapter, nothing changes. Every view is built fresh with a null convertView, so nothing is
     * recycled.
     */
    private void fillViewStoragedapter(LocationBarAdapter adapter) {
        if (getChildCount() == 0 || adapter == null) {
            return;
        }

        ViewGroup mainLayout = (ViewGroup) getChildAt(0);
        mainLayout.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            if (i < adapter.getCount()) {
                mainLayout.addView(adapter.getView(i, null, mainLayout));
            }
        }
        moveFocus();
    }
}
