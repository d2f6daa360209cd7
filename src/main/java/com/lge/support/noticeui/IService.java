/*
 * Lets a client ask a bound service, possibly in another process, four things about a pending
 * permission request: which permissions, which activity to start for them, whether a disclosure
 * screen is due, and the UI provider packed in a Bundle. The service extends Stub and answers in
 * onTransact, which checks the interface token, calls the method, and writes a no-exception marker
 * followed by the result. The Proxy reads the marker and then the result in that same order.
 * Nullable objects travel behind a 1 or 0 presence flag, and booleans travel as 1 or 0.
 */
package com.lge.support.noticeui;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the stand-in service a permission-protected service returns from onBind
 * while mandatory permissions are missing (NoticeUIHelper.TempService). The binding client learns
 * from it which permissions to request and through which activity.
 *
 * Written in the form of aidl's output for the interface
 * <pre>
 * interface IService {
 *     List&lt;String&gt; getPermissions();
 *     ComponentName getRequestPermissionActivityName();
 *     boolean isNeedToShowDisclosureUIForBindService();
 *     Bundle getUiProviderAsBundle();
 * }
 * </pre>
 * Its descriptor is the interface's class name, which the clients check before asInterface.
 */
public interface IService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IService {
        /**
         * Proxy calls write this as the token and onTransact checks it, so both processes must
         * hold the same string.
         */
        private static final String DESCRIPTOR = "com.lge.support.noticeui.IService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Makes queryLocalInterface return this object, so asInterface skips the proxy within
            // one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IService interface, generating a proxy if needed.
         */
        public static IService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IService))) {
                return ((IService) iin);
            }
            // Any other binder, including one from another process, is wrapped without checking
            // its interface.
            return new IService.Stub.Proxy(obj);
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
                    // Answers the system's interface query with the descriptor, without a token
                    // check.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getPermissions: {
                    data.enforceInterface(descriptor);
                    List<String> _result = this.getPermissions();
                    reply.writeNoException();
                    // A null list is written as length -1, which createStringArrayList on the
                    // proxy side turns back into null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getRequestPermissionActivityName: {
                    data.enforceInterface(descriptor);
                    ComponentName _result = this.getRequestPermissionActivityName();
                    reply.writeNoException();
                    // A 1 or 0 flag ahead of the object tells the proxy whether a ComponentName
                    // follows.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which
                        // lets a parcelable release what it no longer needs once written.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isNeedToShowDisclosureUIForBindService: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isNeedToShowDisclosureUIForBindService();
                    reply.writeNoException();
                    // The boolean goes over as an int; the proxy reads any nonzero value back as
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getUiProviderAsBundle: {
                    data.enforceInterface(descriptor);
                    Bundle _result = this.getUiProviderAsBundle();
                    reply.writeNoException();
                    // Uses the same presence flag as the ComponentName, so a service may answer
                    // with no Bundle and the client gets null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IService {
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
            public List<String> getPermissions() throws RemoteException {
                // The request parcel holds only the token, since none of these methods takes
                // arguments; the reply receives the marker and then the result.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPermissions, _data, _reply, 0);
                    // readException must come before the result: it consumes the marker and
                    // rethrows a remote exception, leaving the read position at the result.
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ComponentName getRequestPermissionActivityName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ComponentName _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRequestPermissionActivityName, _data,
                            _reply, 0);
                    _reply.readException();
                    // Mirrors the flag written by onTransact: 0 yields null without reading
                    // further.
                    if ((0 != _reply.readInt())) {
                        _result = ComponentName.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isNeedToShowDisclosureUIForBindService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service answers, since flags 0 ask for a reply.
                    mRemote.transact(Stub.TRANSACTION_isNeedToShowDisclosureUIForBindService,
                            _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getUiProviderAsBundle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUiProviderAsBundle, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycled in finally, even when transact throws; the result has been fully
                    // read before this point.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub and Proxy must use the same numbering, 0 to 3 from FIRST_CALL_TRANSACTION; adding a
         * method appends FIRST_CALL_TRANSACTION + 4, so existing codes keep their meaning.
         */
        static final int TRANSACTION_getPermissions = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getRequestPermissionActivityName = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isNeedToShowDisclosureUIForBindService = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getUiProviderAsBundle = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public List<String> getPermissions() throws RemoteException;

    public ComponentName getRequestPermissionActivityName() throws RemoteException;

    public boolean isNeedToShowDisclosureUIForBindService() throws RemoteException;

    /**
     * The Bundle holds the Serializable GuideUiProvider under "ui_provider".
     */
    public Bundle getUiProviderAsBundle() throws RemoteException;
}
