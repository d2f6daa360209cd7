/*
 * Carries one of two notices, granted or denied, back to the client that bound the service,
 * possibly across processes. The client extends Stub and hands it out as a binder. asInterface
 * gives the caller that object itself in the same process, or else a Proxy that writes the
 * interface token, sends the transaction code and waits for the reply. Both sides must agree on
 * the descriptor and the codes.
 */
package com.lge.support.noticeui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which NoticeUIActivity tells the client that bound a
 * permission-protected service whether the user granted the missing permissions.
 *
 * Written in the form of aidl's output for the interface
 * <pre>
 * interface IClient {
 *     void onPermissionGranted();
 *     void onPermissionDenied();
 * }
 * </pre>
 */
public interface IClient extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IClient {
        /**
         * Each Proxy call writes this as the interface token and enforceInterface checks it, so
         * both processes must hold exactly this string.
         */
        private static final String DESCRIPTOR = "com.lge.support.noticeui.IClient";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IClient interface, generating a proxy if needed.
         */
        public static IClient asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned, and calls run directly without
            // parcels.
            if (((iin != null) && (iin instanceof IClient))) {
                return ((IClient) iin);
            }
            return new IClient.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onPermissionGranted: {
                    // Throws a SecurityException when the token the caller wrote is not this
                    // descriptor.
                    data.enforceInterface(descriptor);
                    this.onPermissionGranted();
                    // Written before returning so that the proxy's readException finds the success
                    // marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPermissionDenied: {
                    data.enforceInterface(descriptor);
                    this.onPermissionDenied();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPermissionGranted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: the caller blocks until the other process
                    // has run the method and replied.
                    mRemote.transact(Stub.TRANSACTION_onPermissionGranted, _data, _reply, 0);
                    // Rethrows an exception the other side wrote into the reply in place of the
                    // success marker.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the call threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPermissionDenied() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onPermissionDenied, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; stub and proxy must use
         * the same values, and a new method takes the next one.
         */
        static final int TRANSACTION_onPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPermissionDenied = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onPermissionGranted() throws RemoteException;

    public void onPermissionDenied() throws RemoteException;
}
