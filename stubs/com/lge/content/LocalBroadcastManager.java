// Stand-in for the vendor framework's com.lge.content.LocalBroadcastManager: broadcasts seen only inside this process; the support library's LocalBroadcastManager does the work.
package com.lge.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {
    private final android.support.v4.content.LocalBroadcastManager mDelegate;

    private LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager delegate) {
        mDelegate = delegate;
    }

    /** The support library keeps the one per-process instance; this wrapper holds no state. */
    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(
                android.support.v4.content.LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mDelegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mDelegate.unregisterReceiver(receiver);
    }

    /** true if some registered receiver matched the intent. */
    public boolean sendBroadcast(Intent intent) {
        return mDelegate.sendBroadcast(intent);
    }
}
