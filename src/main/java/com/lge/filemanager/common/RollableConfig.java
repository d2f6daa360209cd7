/*
 * Tracks the rollable display panel by caching the latest RDInfo delivered to a listener.
 * registerRDInfoListener must run before the state queries mean anything. Until the first
 * onInfoChanged callback, or on a device with no current info, sRDInfo is null and every query
 * returns false. unregisterRdInfoListener removes the same listener instance but leaves the cached
 * info in place. The queries compare the cached position, target position and motor state with the
 * manager's expand and collapse constants.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.hardware.display.RDInfo;
import android.hardware.display.RollableDisplayManager;
import android.util.Log;

public class RollableConfig {
    private static final String TAG = "RollableConfig";

    /**
     * Kept so that unregistering can pass the exact instance that was registered.
     */
    private static RollableDisplayManager.RDInfoListener sRDInfoListener;
    /**
     * Written only by the listener callback; the current info read at registration is not stored
     * here.
     */
    private static RDInfo sRDInfo;

    public static void registerRDInfoListener(Context mContext) {
        RollableDisplayManager manager = RollableDisplayManager.getInstance(mContext);
        RDInfo info = manager.getCurrentRDInfo();
        // With no current info no listener is created, so sRDInfo stays null.
        if (info == null) {
            Log.d(TAG, "manager.getcurrentrdinfo() is null.");
            return;
        }
        sRDInfoListener = new RollableDisplayManager.RDInfoListener() {
            @Override
            public void onInfoChanged(RDInfo rdInfo) {
                Log.i(TAG, "onInfoChanged() POSITION_EXPAND=" + RollableDisplayManager
                        .DISPLAYPANEL_POSITION_EXPAND
                        + ", POSITION_COLLAPSE="
                        + RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE);
                Log.i(TAG, "onInfoChanged() position=" + rdInfo.position
                        + ", targetPos="
                        + rdInfo.targetPosition
                        + ", motorState=" + rdInfo.getMotorState()
                        + ", isDLDMode=" + rdInfo.isDLDMode
                        + ", dldStates=" + String.valueOf(rdInfo.dldStates)
                        + ", dldwStates=" + String.valueOf(rdInfo.dldwStates));
                // Each callback replaces the cache with the newest info.
                sRDInfo = rdInfo;
            }
        };
        RollableDisplayManager.getInstance(mContext).registerRDInfoListener(sRDInfoListener);
    }

    public static void unregisterRdInfoListener(Context mContext) {

        RollableDisplayManager manager = RollableDisplayManager.getInstance(mContext);
        RDInfo info = manager.getCurrentRDInfo();
        // Returns early when no current info exists, as registration does; a listener is removed
        // only if one was created.
        if (info == null) {
            return;
        }
        if (sRDInfoListener != null) {
            RollableDisplayManager.getInstance(mContext).unregisterRDInfoListener(sRDInfoListener);
        }
    }

    public static boolean isRollableDevice() {
        return RollableDisplayManager.isRollablePanel();
    }

    private static boolean isStartExpanding() {
        if (sRDInfo == null) {
            return false;
        }

        // Starting to expand means the target is EXPAND and the motor state is 1, whatever the
        // current position.
        if (sRDInfo.getTargetPosition() == RollableDisplayManager.DISPLAYPANEL_POSITION_EXPAND
                && sRDInfo.getMotorState() == 1) {
            return true;
        }

        return false;
    }

    private static boolean isStartCollapsing() {
        if (sRDInfo == null) {
            return false;
        }

        // Unlike the expanding check, this also requires the panel not to be at COLLAPSE already.
        if (sRDInfo.getPosition() != RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE
                && sRDInfo.getTargetPosition()
                == RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE
                && sRDInfo.getMotorState() == 1) {
            return true;
        }

        return false;
    }

    private static boolean isExpanded() {
        if (sRDInfo == null) {
            return false;
        }

        // Expanded means at EXPAND, or at position 1 with target EXPAND, so a panel still in
        // motion toward EXPAND already counts.
        if (sRDInfo.getPosition() == RollableDisplayManager.DISPLAYPANEL_POSITION_EXPAND
                || (sRDInfo.getPosition() == 1
                && sRDInfo.getTargetPosition()
                == RollableDisplayManager.DISPLAYPANEL_POSITION_EXPAND)) {
            return true;
        }

        return false;
    }

    public static boolean isCollapsed() {
        if (sRDInfo == null) {
            return false;
        }

        // Mirrors isExpanded: at COLLAPSE, or at position 1 with target COLLAPSE.
        if (sRDInfo.getPosition() == RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE
                || (sRDInfo.getPosition() == 1
                && sRDInfo.getTargetPosition()
                == RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE)) {
            return true;
        }

        return false;
    }

    public static boolean isDisplayPanelPositionMoving() {
        if (sRDInfo == null) {
            return false;
        }
        int currentPosition = sRDInfo.getPosition();
        Log.i(TAG, "isDisplayPanelPositionMoving : " + currentPosition);
        // Only position 1 counts as moving; every call logs the position.
        if (currentPosition == 1) {
            return true;
        }
        return false;
    }
}
