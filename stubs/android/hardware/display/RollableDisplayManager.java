// Stand-in for the vendor framework's android.hardware.display.RollableDisplayManager: the rollable display panel. This device has none.
package android.hardware.display;

import android.content.Context;

/**
 * Without a rollable panel there is no panel state (getCurrentRDInfo gives null) and no change to
 * report, so a registered listener is never called.
 */
public class RollableDisplayManager {
    /** Panel positions; 1 (between them) means the panel is moving. */
    public static final int DISPLAYPANEL_POSITION_COLLAPSE = 0;
    public static final int DISPLAYPANEL_POSITION_EXPAND = 2;

    private static final RollableDisplayManager sInstance = new RollableDisplayManager();

    public interface RDInfoListener {
        void onInfoChanged(RDInfo info);
    }

    private RollableDisplayManager() {
    }

    public static RollableDisplayManager getInstance(Context context) {
        return sInstance;
    }

    public static boolean isRollablePanel() {
        return false;
    }

    public RDInfo getCurrentRDInfo() {
        return null;
    }

    public void registerRDInfoListener(RDInfoListener listener) {
    }

    public void unregisterRDInfoListener(RDInfoListener listener) {
    }
}
