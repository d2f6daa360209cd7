/*
 * Callback that receives a bitmap paired with a file's metadata.
 */
package com.lge.filemanager.lazylist;

import android.graphics.Bitmap;

import com.lge.filemanager.FileMetadata;

public interface IOnThumbnailUpdatedListener {
    void onThumbNailUpdated(Bitmap v, FileMetadata file);
}
