// Stand-in for the AIDL interface com.cnas.service.aidl.ICNasManagerService of the external app "com.cnas.service" (CNAS, network storage whose images have full-size originals on the server).
package com.cnas.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICNasManagerService extends IInterface {
    void setMyPackage(String packageName) throws RemoteException;

    /** 87 means the network is unavailable. */
    int getCNasOnlineState() throws RemoteException;

    boolean isCNasOrigImage(String path) throws RemoteException;

    /** Path of the full-size original of the image at path. */
    String getCNasOrigImagePath(String path) throws RemoteException;

    /** [0] used and [1] total bytes, or null. */
    long[] getCNasStorageSize() throws RemoteException;

    /** Base of an in-process implementation, in the shape AIDL gives it. */
    abstract class Stub extends Binder implements ICNasManagerService {
        private static final String DESCRIPTOR = "com.cnas.service.aidl.ICNasManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The implementation behind binder if it lives in this process, else null: the CNAS app
         * is not on this device and its wire protocol is unknown, so no proxy speaks to a remote
         * binder.
         */
        public static ICNasManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICNasManagerService ? (ICNasManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
