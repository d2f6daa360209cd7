/*
 * Binds to the external CNAS remote service as soon as it is constructed. On connection it wraps
 * the binder as ICNasManagerService, hands it to FMSystem and tells it this app's package name.
 * mCNasManagerService holds the interface from connect until disconnect and is null before the
 * first connection. Callers release the binding through unbindCNASService, which unbinds on the
 * same context.
 */
package com.lge.filemanager.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cnas.service.aidl.ICNasManagerService;
import com.lge.filemanager.common.FMSystem;

public class ServiceCnasListener {

    private String TAG = ServiceCnasListener.class.getSimpleName();
    private final Context mContext;
    public ICNasManagerService mCNasManagerService;

    public ServiceCnasListener(Context context) {
        mContext = context;

        // mRemoteServiceConnection is a field initializer, so it is already set when this bind
        // runs. The connect callback arrives later, so mCNasManagerService is still null when the
        // constructor returns.
        bindCNASService();
    }

    private void bindCNASService() {
        Intent remoteServiceIntent = new Intent("com.cnas.service.CNasRemoteManagerService");
        remoteServiceIntent.setPackage("com.cnas.service");
        mContext.bindService(remoteServiceIntent, mRemoteServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void unbindCNASService() {
        // The connection is assigned at construction and is public, so this check only matters if
        // a caller has cleared the field.
        if (mRemoteServiceConnection != null) {
            mContext.unbindService(mRemoteServiceConnection);
        }
    }

    public ServiceConnection mRemoteServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "remote service ===> CONNECTED");
            mCNasManagerService = ICNasManagerService.Stub.asInterface(service);
            // The reference reaches FMSystem only here. onServiceDisconnected clears only the
            // local field, not the one passed to FMSystem.
            FMSystem.setCNasManagerService(mCNasManagerService);
            try {
                // A failing remote call is only logged; the service reference stays set.
                mCNasManagerService.setMyPackage(mContext.getPackageName());
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException:" + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "remote service ===> DISCONNECTED");
            mCNasManagerService = null;
        }
    };
}
