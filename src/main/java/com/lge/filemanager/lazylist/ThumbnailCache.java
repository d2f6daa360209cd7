/*
 * Keeps a byte-budgeted map of bitmaps and a separate map of integer resource values. Both maps
 * live in static fields reached through a lazily created singleton, so every caller and the static
 * clearCacheForResidBitmaps share the same state. Each bitmap insert adds the bitmap's byte count
 * to a running total. When an insert would push that total past the limit, both maps are emptied
 * before the new entry goes in. Each map is synchronized on itself, and clear takes the bitmap
 * lock before the resource lock.
 */
package com.lge.filemanager.lazylist;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThumbnailCache {
    private static final String TAG = ThumbnailCache.class.getSimpleName();
    /**
     * Created on the first getInstance call; the check-and-create is not synchronized.
     */
    private static ThumbnailCache mThumbnailCache = null;
    /* Bitmap Cache */
    private static HashMap<String, Bitmap> mInternalBitmapCache = new HashMap<String, Bitmap>();
    /**
     * Budget in bytes: 20 * 1024 * 1024 = 20,971,520.
     */
    private static int mLimitedSize = 20 * 1024 * 1024; // 20M
    /**
     * Sum of getByteCount over the cached bitmaps; put adds to it, remove and
     * clearCacheForResidBitmaps subtract from it, and clear resets it to zero.
     */
    private static int mCurrentSize = 0;
    /* Resource Cache */
    private static HashMap<String, Integer> mInternalResCache = new HashMap<String, Integer>();

    private ThumbnailCache() {
    }

    public static ThumbnailCache getInstance() {
        if (mThumbnailCache == null) {
            mThumbnailCache = new ThumbnailCache();
        }
        return mThumbnailCache;
    }

    /* Bitmap */
    public void put(String key, Bitmap value) {
        // The budget check runs before any existing entry for the key is removed, so a replacement
        // counts both the old and new sizes. Example: with 18 MiB cached, a 4 MiB bitmap gives 22
        // MiB, which exceeds 20 MiB, so everything (resources included) is dropped and the total
        // ends at 4 MiB.
        if (mCurrentSize + value.getByteCount() > mLimitedSize) {
            clear();
        }
        if (get(key) != null) {
            // Identity comparison: the same Bitmap object is ignored, while a different object
            // under the key is removed first so its bytes leave the total.
            if (get(key) == value) {
                // Already put
                return;
            } else {
                remove(key);
            }
        }

        synchronized (mInternalBitmapCache) {
            mInternalBitmapCache.put(key, value);
            mCurrentSize += value.getByteCount();
        }
    }

    public Bitmap get(String key) {
        synchronized (mInternalBitmapCache) {
            return mInternalBitmapCache.get(key);
        }
    }

    public boolean remove(String key) {
        synchronized (mInternalBitmapCache) {// Thread safe remove
            Bitmap obj = mInternalBitmapCache.remove(key);
            if (obj != null) {
                mCurrentSize -= obj.getByteCount();
                return true;
            } else {
                return false;
            }
        }
    }

    /* Resource */
    public void putRes(String key, Integer value) {
        Integer old = getRes(key);
        if (old != null) {
            // Values equal by equals leave the map unchanged; any other value replaces the old
            // one.
            if (old.equals(value)) {
                // Already put
                return;
            } else {
                removeRes(key);
            }
        }
        synchronized (mInternalResCache) {
            mInternalResCache.put(key, value);
        }
    }

    public Integer getRes(String key) {
        synchronized (mInternalResCache) {
            return mInternalResCache.get(key);
        }
    }

    public boolean removeRes(String key) {
        synchronized (mInternalResCache) {
            Integer obj = mInternalResCache.remove(key);
            if (obj != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /* Common */
    public void clear() {
        // The resource map is cleared while the bitmap lock is held, so the counter is reset only
        // after both maps are empty.
        synchronized (mInternalBitmapCache) {
            mInternalBitmapCache.clear();
            synchronized (mInternalResCache) {
                mInternalResCache.clear();
            }
            mCurrentSize = 0;
        }
        // Asks the VM to collect garbage so the dropped bitmaps can be reclaimed sooner; the VM
        // may ignore the request.
        System.gc();
        Log.w(TAG, "Thumbnail is clear.");
    }

    /**
     * Sets the byte budget used by later puts and returns it; entries already cached stay even if
     * they now exceed the new value.
     */
    public int setLimitMemSize(int value) {
        mLimitedSize = value;
        return mLimitedSize;
    }

    /**
     * Drops only bitmap entries whose key starts with "ICON/", subtracting each one's byte count.
     * Removal goes through the iterator so the map is not changed mid-iteration. Any exception is
     * logged, and entries removed before it stay removed.
     */
    public static void clearCacheForResidBitmaps() {
        synchronized (mInternalBitmapCache) {
            try {
                Iterator<Map.Entry<String, Bitmap>> it = mInternalBitmapCache.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, Bitmap> pairs = it.next();

                    if (pairs.getKey().startsWith("ICON/")) {
                        mCurrentSize -= pairs.getValue().getByteCount();
                        it.remove();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
