/*
 * Callback interface declaring one no-argument notification method for implementers.
 */
package com.lge.filemanager;

public interface IMediaEventListener {
    void onMediaEventChange();
}
