// Stand-in for the vendor framework's AIDL interface com.lge.view.IWindowManagerEx: the vendor window manager's extra calls (the list of windows on screen, for dual window).
package com.lge.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IWindowManagerEx extends IInterface {
    /**
     * One Bundle per window, with the String keys "PACKAGE" and "TITLE".
     */
    List<Bundle> getWindowInfoList(int displayId, boolean visibleOnly) throws RemoteException;

    /** Base of an in-process implementation, in the shape AIDL gives it. */
    abstract class Stub extends Binder implements IWindowManagerEx {
        private static final String DESCRIPTOR = "com.lge.view.IWindowManagerEx";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The implementation behind binder if it lives in this process, else null: the vendor
         * service is not on this device and its wire protocol is unknown, so no proxy speaks to a
         * remote binder (such as the platform's own "window" service).
         */
        public static IWindowManagerEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWindowManagerEx ? (IWindowManagerEx) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
