/*
 * Applies padding and status-bar changes for displays whose display-shape feature is "NOTCH". A
 * flag read once at class load gates the padding methods. Most of them read the notch padding
 * dimension and the default display's rotation, pad the given view on one side chosen by that
 * rotation, and zero the padding for rotations they do not handle. The variants differ in which
 * rotations they handle, and the 90/270-specific ones swap start and end when UtilApi reports a
 * right-to-left language. setPaddingForActionbar pads the activity's action-bar container instead,
 * and setFullscreenActivity hides or shows the status bar by rotation.
 */
package com.lge.filemanager.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.android.internal.widget.ActionBarContainer;
import com.lge.config.Features2;
import com.lge.filemanager.R;
import com.lge.filemanager.common.UtilApi;

import java.util.Objects;

public class NotchPadding {
    /**
     * Read once when the class loads, so a later change to the display-shape feature is not seen;
     * Objects.equals turns a null feature value into false instead of throwing.
     */
    private static boolean isNotch = Objects.equals(Features2.lge_display_shape().get(), "NOTCH");

    public static boolean isNotchDisplay() {
        return isNotch;
    }

    /**
     * set padding in notch
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPaddingAllDegree(Context context, View mainLayout) {
        // On non-notch displays every padding method returns here, leaving the view's existing
        // padding as it is rather than zeroing it.
        if (!isNotch || mainLayout == null) {
            return;
        }

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        // Rotation comes from the WindowManager's default display, not from the display the view
        // is attached to.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Mapping is 0 to top, 90 to start, 180 to bottom, 270 to end, with no right-to-left swap
        // here; in an RTL layout, start is the right edge and end the left.
        if (isRotation0(display)) {
            mainLayout.setPaddingRelative(0, paddingSize, 0, 0);
        } else if (isRotation90(display)) {
            mainLayout.setPaddingRelative(paddingSize, 0, 0, 0);
        } else if (isRotation180(display)) {
            mainLayout.setPaddingRelative(0, 0, 0, paddingSize);
        } else if (isRotation270(display)) {
            mainLayout.setPaddingRelative(0, 0, paddingSize, 0);
        } else {
            // Reached when none of the four rotation checks matches; the padding is cleared rather
            // than kept.
            mainLayout.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * set padding in notch for degree 0 or 180
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding0Or180Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Rotations 90 and 270 clear the padding, so calling this after a rotation also removes
        // side padding set by the landscape variants.
        if (isRotation0(display)) {
            mainLayout.setPaddingRelative(0, paddingSize, 0, 0);
        } else if (isRotation180(display)) {
            mainLayout.setPaddingRelative(0, 0, 0, paddingSize);
        } else {
            mainLayout.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * set padding in notch for degree 90 or 270
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding90Or270Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // In LTR, rotation 90 pads start and 270 pads end; in RTL it is the reverse. If the view
        // also lays out right to left, start is the right edge, so both cases pad the same
        // physical side: left for 90, right for 270.
        if (UtilApi.isRTLLanguage()) {
            if (isRotation270(display)) {
                mainLayout.setPaddingRelative(paddingSize, 0, 0, 0);
            } else if (isRotation90(display)) {
                mainLayout.setPaddingRelative(0, 0, paddingSize, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        } else {
            if (isRotation90(display)) {
                mainLayout.setPaddingRelative(paddingSize, 0, 0, 0);
            } else if (isRotation270(display)) {
                mainLayout.setPaddingRelative(0, 0, paddingSize, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    /**
     * set padding in notch for degree 0
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding0Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Every rotation other than 0, including 180, clears the padding.
        if (isRotation0(display)) {
            mainLayout.setPaddingRelative(0, paddingSize, 0, 0);
        } else {
            mainLayout.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * set padding in notch for degree 90
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding90Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Pads start on rotation 90 in LTR but on rotation 270 in RTL, the same start-padding
        // cases as setNotchPadding90Or270Degree; all other rotations clear it.
        if (UtilApi.isRTLLanguage()) {
            if (isRotation270(display)) {
                mainLayout.setPaddingRelative(paddingSize, 0, 0, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        } else {
            if (isRotation90(display)) {
                mainLayout.setPaddingRelative(paddingSize, 0, 0, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    /**
     * set padding in notch for degree 180
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding180Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Only rotation 180 pads, at the bottom; all others clear the padding.
        if (isRotation180(display)) {
            mainLayout.setPaddingRelative(0, 0, 0, paddingSize);
        } else {
            mainLayout.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * set padding in notch for degree 270
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void setNotchPadding270Degree(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Pads end on rotation 270 in LTR but on rotation 90 in RTL, the same end-padding cases as
        // setNotchPadding90Or270Degree.
        if (UtilApi.isRTLLanguage()) {
            if (isRotation90(display)) {
                mainLayout.setPaddingRelative(0, 0, paddingSize, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        } else {
            if (isRotation270(display)) {
                mainLayout.setPaddingRelative(0, 0, paddingSize, 0);
            } else {
                mainLayout.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    /**
     * reset padding in notch
     * @param context      activity's context
     * @param mainLayout   check view
     */
    public static void resetNotchPadding(Context context, View mainLayout) {
        if (!isNotch || mainLayout == null) {
            return;
        }

        // Clears all four sides regardless of rotation.
        mainLayout.setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * set padding for actionbar in notch mode
     * @param context      activity's context
     */
    public static void setPaddingForActionbar(Context context) {
        if (!isNotch) {
            return;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.padding_for_notch_model);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        // Looks up the framework's internal action-bar container in the decor; when it is absent
        // or of another type, nothing is changed.
        ViewGroup topOfDecor = decorView.findViewById(com.android.internal.R.id.action_bar_container);
        if (topOfDecor == null || !(topOfDecor instanceof ActionBarContainer)) {
            return;
        }

        // Uses absolute setPadding, so rotation 90 pads the left edge and 270 the right edge
        // whatever the language; other rotations clear the padding.
        if (isRotation90(display)) {
            topOfDecor.setPadding(paddingSize, 0, 0, 0);
        } else if (isRotation270(display)) {
            topOfDecor.setPadding(0, 0, paddingSize, 0);
        } else {
            topOfDecor.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Each helper calls getRotation again, so an if-else chain of them reads the rotation once per
     * branch tested.
     */
    private static boolean isRotation0(Display display) {
        return display.getRotation() == android.view.Surface.ROTATION_0;
    }

    private static boolean isRotation90(Display display) {
        return display.getRotation() == android.view.Surface.ROTATION_90;
    }

    private static boolean isRotation180(Display display) {
        return display.getRotation() == android.view.Surface.ROTATION_180;
    }

    private static boolean isRotation270(Display display) {
        return display.getRotation() == android.view.Surface.ROTATION_270;
    }

    /**
     * hide the status bar in rotation90 or rotation270 if not fullscreen activity,
     * and always show it in the remaining degrees
     * @param context       current context
     * @param window        current window
     * @param isFullscreen  whether the current window is fullscreen
     */
    public static void setFullscreenActivity(Context context, Window window, boolean isFullscreen) {
        // Unlike the padding methods, this is not gated by the notch flag and runs on every
        // device.
        if (window == null || context == null) {
            return;
        }

        // Uses the context's own display here, whereas the padding methods use the WindowManager's
        // default display.
        android.view.Display display = context.getDisplay();
        WindowInsetsController windowInsetsController = window.getDecorView().getWindowInsetsController();
        // A null controller leaves status-bar visibility unchanged.
        if (windowInsetsController == null) {
            return;
        }
        // Example: a non-fullscreen window at rotation 90 hides the status bar and lets a swipe
        // bring it back transiently; at rotation 0, or with isFullscreen true in any rotation, the
        // status bar is shown.
        if ((isRotation90(display) || isRotation270(display)) && !isFullscreen) {
            windowInsetsController.hide(WindowInsets.Type.statusBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            windowInsetsController.show(WindowInsets.Type.statusBars());
        }
    }
}
