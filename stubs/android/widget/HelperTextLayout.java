// Stand-in for the vendor framework's android.widget.HelperTextLayout: a wrapper around a text field that shows an error line and a character counter under it.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * A vertical LinearLayout whose layout gives it the EditText. Under its children it keeps one row it
 * makes itself: the error text on the start side and the counter ("12/50") on the end side. An empty
 * error hides the error text; the counter turns to the error colour when the caller says so.
 */
public class HelperTextLayout extends LinearLayout {
    private static final int ERROR_COLOR = 0xFFD32F2F;
    private LinearLayout mHelperRow;
    private TextView mErrorView;
    private TextView mCounterView;
    private int mDefaultCounterColor;
    private boolean mErrorEnabled;
    private boolean mCounterEnabled;

    public HelperTextLayout(Context context) {
        this(context, null);
    }

    public HelperTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelperTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical unless the layout says otherwise.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /** Shows the text as the error, turning the error line on if needed; null or "" clears it. */
    public void setError(CharSequence error) {
        ensureHelperRow();
        boolean show = error != null && error.length() > 0;
        if (show && !mErrorEnabled) {
            setErrorEnabled(true);
        }
        mErrorView.setText(show ? error : null);
        mErrorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setErrorEnabled(boolean enabled) {
        ensureHelperRow();
        mErrorEnabled = enabled;
        if (!enabled) {
            mErrorView.setText(null);
            mErrorView.setVisibility(View.INVISIBLE);
        }
        updateRowVisibility();
    }

    public void setCounterEnabled(boolean enabled) {
        ensureHelperRow();
        mCounterEnabled = enabled;
        mCounterView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        updateRowVisibility();
    }

    /** Shows the counter text, e.g. "12/50", in the error colour when isError. */
    public void setCounter(String text, boolean isError) {
        ensureHelperRow();
        mCounterView.setText(text);
        mCounterView.setTextColor(isError ? ERROR_COLOR : mDefaultCounterColor);
    }

    /** Made on first use, after the layout has added the EditText, so the row sits under it. */
    private void ensureHelperRow() {
        if (mHelperRow != null) {
            return;
        }
        Context context = getContext();
        mHelperRow = new LinearLayout(context);
        mHelperRow.setOrientation(HORIZONTAL);
        mErrorView = new TextView(context);
        mErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorView.setTextColor(ERROR_COLOR);
        mErrorView.setVisibility(View.INVISIBLE);
        mCounterView = new TextView(context);
        mCounterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mCounterView.setGravity(Gravity.END);
        mCounterView.setVisibility(View.GONE);
        mDefaultCounterColor = mCounterView.getCurrentTextColor();
        mHelperRow.addView(mErrorView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mHelperRow.addView(mCounterView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mHelperRow.setVisibility(View.GONE);
        addView(mHelperRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void updateRowVisibility() {
        mHelperRow.setVisibility(mErrorEnabled || mCounterEnabled ? View.VISIBLE : View.GONE);
    }
}
