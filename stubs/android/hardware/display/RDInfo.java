// Stand-in for the vendor framework's android.hardware.display.RDInfo: state of a rollable display panel (position, target position, motor).
package android.hardware.display;

/**
 * Positions are RollableDisplayManager.DISPLAYPANEL_POSITION_COLLAPSE or _EXPAND, or 1 while the
 * panel moves; motor state 1 means the motor runs. No instance exists on a device without a
 * rollable panel.
 */
public class RDInfo {
    public int position;
    public int targetPosition;
    public int motorState;
    public boolean isDLDMode;
    public int dldStates;
    public int dldwStates;

    public int getPosition() {
        return position;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public int getMotorState() {
        return motorState;
    }
}
