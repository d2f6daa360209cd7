// Stand-in for the vendor framework's android.widget.TopButtonLayout: a layer over a list that holds a floating "scroll to top" button.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A FrameLayout laid over a list, holding one floating button at its bottom end. The button starts
 * hidden; the list's owner shows it once the list has scrolled away from the top, hides it at the
 * top, and sets what a click does through {@link #getTopButton()}. The layout's own bottom padding
 * lifts the button above whatever bar is below it. Only the button takes touches, so the list under
 * the layer still gets every other touch.
 */
public class TopButtonLayout extends FrameLayout {
    private final ImageButton mTopButton;

    public TopButtonLayout(Context context) {
        this(context, null);
    }

    public TopButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTopButton = new ImageButton(context);
        mTopButton.setImageResource(android.R.drawable.arrow_up_float);
        mTopButton.setContentDescription("Top");
        mTopButton.setVisibility(View.GONE);
        int margin = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        lp.setMarginEnd(margin);
        lp.bottomMargin = margin;
        addView(mTopButton, lp);
    }

    /** The floating button; its click listener is the caller's. */
    public ImageButton getTopButton() {
        return mTopButton;
    }

    public void show() {
        mTopButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mTopButton.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mTopButton.getVisibility() == View.VISIBLE;
    }
}
