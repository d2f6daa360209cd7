/*
 * Builds a drag shadow from the dragged view itself, first recolouring that view's background to
 * show whether it is selected. The constructor records the touch point from the motion event.
 * onProvideShadowMetrics then sizes the shadow to the view, two pixels shorter, and places the
 * touch point five pixels right of and below that recorded point.
 */
package com.lge.filemanager.dragshadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;

public class DragShadowBuilder extends View.DragShadowBuilder {

	private int startX = 0;
	private int startY = 0;
	private int shadowWidth = 0;
	private int shadowHeight = 0;

	public DragShadowBuilder(View view, boolean isSelected, MotionEvent event, boolean isDark, Context mContext) {
		super(view);
		// A selected item uses the platform highlight colour in a light theme and the app accent
		// colour in a dark one; an unselected item gets the theme background colour.
		if (isSelected) {
			if (isDark == false)
				// platform (system package) highlight theme attribute
				getView().setBackgroundColor(FMUtils.getThemeColor(mContext, 34078976));
			else
				getView().setBackgroundColor(mContext.getColor(R.color.app_accent_color));
        } else{
                getView().setBackgroundColor(FMUtils.getThemeColor(mContext, android.R.attr.colorBackground));
        }
		// Float coordinates are truncated to whole pixels.
		startX = (int) event.getX();
		startY = (int) event.getY();
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		super.onDrawShadow(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch) {
		super.onProvideShadowMetrics(size, touch);
		shadowWidth = getView().getWidth();
		shadowHeight = getView().getHeight();
		size.set(shadowWidth, shadowHeight - 2);
		touch.set(startX + 5, startY + 5);
	}
}
