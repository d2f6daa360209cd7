package com.lge.support.noticeui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * A ServiceConnection implementation which is aware of the NoticeUI permission model.
 * This will request permission popup to the end user if necessary, which might
 * introduce UX change to your application, thus, do not use this class unless
 * you really know what you are doing.
 */
abstract public class PermissionSafeServiceConnection implements ServiceConnection {

    /**
     * Shares the helper's tag, so both classes log under one name.
     */
    private static final String TAG = NoticeUIHelper.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Context mContext;
    private Intent mIntent;
    private int mFlags;

    /**
     * final so subclasses cannot bypass the permission check. They receive only real binders
     * through onServiceConnectedWithAllPermissions.
     */
    final public void onServiceConnected(final ComponentName name, IBinder service) {
        // Without setContext, as when bound through Context.bindService directly, there is no way
        // to rebind, so every binder, including the IService one, is passed straight through.
        if ((mContext == null) || (mIntent == null)) {
            onServiceConnectedWithAllPermissions(name, service);
            return;
        }

        try {
            // The same descriptor test as in BindClient: a stub reports its interface's fully
            // qualified name.
            if (IService.class.getName().equals(service.getInterfaceDescriptor())) {
                // If the service provides IService, then it needs permission
                // check.
                if (DEBUG) {
                    Log.d(TAG, "Remote service lacks some permissions, " + "thus connected to "
                            + name.toString());
                }

                // bind to the permission check service
                IService asVendorService = IService.Stub.asInterface(service);
                ComponentName noticeUIActivity = asVendorService
                        .getRequestPermissionActivityName();
                List<String> permList = asVendorService.getPermissions();
                String[] perms = new String[permList.size()];
                permList.toArray(perms);
                if (DEBUG) {
                    Log.d(TAG, "Starting permission request activity");
                }
                NoticeUIActivity.startForBindService(mContext, noticeUIActivity, perms,
                        new IClient.Stub() {

                            @Override
                            public void onPermissionGranted() throws RemoteException {
                                if (DEBUG) {
                                    Log.d(TAG,
                                            "All permission granted by user. Now binding to real service");
                                }

                                // bind to the real service
                                Intent realServiceIntent = new Intent(mIntent);
                                // The category makes this intent unequal under Intent.filterEquals
                                // to the first one, so the system asks onBind again instead of
                                // returning the cached IService binder. The same connection object
                                // receives the result and takes the real-service branch.
                                realServiceIntent.addCategory(PermissionSafeServiceConnection.class.getName());
                                mContext.bindService(realServiceIntent,
                                        PermissionSafeServiceConnection.this, mFlags);
                            }

                            @Override
                            public void onPermissionDenied() throws RemoteException {
                                if (DEBUG) {
                                    Log.d(TAG, "Some permissions are NOT granted. Giving up.");
                                }
                                try {
                                    // Unbinding a connection that is not registered throws
                                    // IllegalArgumentException. It is swallowed so
                                    // onServiceConnectionFailed still runs.
                                    mContext.unbindService(PermissionSafeServiceConnection.this);
                                } catch (IllegalArgumentException e) {
                                    Log.w(TAG, "Error while unbinding, but ignoring.", e);
                                }

                                onServiceConnectionFailed(name);
                            }
                        }, service, asVendorService
                        .isNeedToShowDisclosureUIForBindService());
            } else {
                if (DEBUG) {
                    Log.d(TAG, "Connected to the real service with all permissions granted");
                }
                onServiceConnectedWithAllPermissions(name, service);
            }
        } catch (RemoteException e) {
            // Unlike BindClient, which ignores it, a RemoteException here is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Set by NoticeUIHelper.bindService before binding. Until then the probing in
     * onServiceConnected is skipped.
     */
    void setContext(Context context, Intent intent, int flags) {
        mContext = context;
        mIntent = intent;
        mFlags = flags;
    }

    /**
     * Called for the real service with successful IBinder object.
     *
     * @param name
     *            The concrete component name of the service that has been
     *            connected, after it has granted required permissions.
     * @param service
     *            The IBinder of the Service's communication channel which has
     *            been granted required permissions.
     */
    abstract public void onServiceConnectedWithAllPermissions(ComponentName name, IBinder service);

    /**
     * Called after a service has connected and lacks some permissions, however
     * the end user cancel the permission request. In this method, you can
     * gracefully close your binder and return from here, thus, the real service
     * will not be bound.
     *
     * @param name The concrete component name of the service
     */
    public void onServiceConnectionFailed(ComponentName name) {}
}
