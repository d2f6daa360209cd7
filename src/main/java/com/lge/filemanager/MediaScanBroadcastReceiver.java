package com.lge.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Tells its IMediaEventListener when a storage medium (SD card, USB) is mounted, unmounted,
 * ejected or removed, so the tree can refresh its storage rows.
 */
public class MediaScanBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = MediaScanBroadcastReceiver.class.getSimpleName();

    private IMediaEventListener mMediaListener;

    /**
     * Registers this receiver on the given context itself, so the caller unregisters it from the
     * same context. The media broadcasts come from the system, hence exported.
     */
    public void registerDefaultFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // The media broadcasts carry the mount point as a file: URI.
        filter.addDataScheme("file");
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    public void setMediaListener(IMediaEventListener listener) {
        mMediaListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction() + " " + intent.getData());
        if (mMediaListener != null) {
            mMediaListener.onMediaEventChange();
        }
    }
}
