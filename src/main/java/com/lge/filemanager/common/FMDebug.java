/*
 * Logs lap times per key. Each call to checkRunningTime logs the milliseconds since the previous
 * call with the same key and restarts that key's clock. The first call for a key logs 0, so calls
 * pair up as start and elapsed marks.
 */
package com.lge.filemanager.common;

import android.util.Log;

import java.util.HashMap;

public class FMDebug {
    private static HashMap<String, Long> mTimes = null;
    private static boolean mDebugOn = true;

    public static void checkRunningTime(String key, String logKey) {
        if (mDebugOn)
            Log.i("FileManager", logKey + "-> running time : "
                    + getTime(key));
    }

    private static long getTime(String key) {
        long result;
        if (mTimes == null) {
            mTimes = new HashMap<String, Long>();
        }

        Long startTime = mTimes.get(key);

        // An unseen key starts its clock and reports 0; a seen key reports now minus the stored
        // start, then stores now.
        if (startTime == null) {
            mTimes.put(key, new Long(System.currentTimeMillis()));
            result = 0;
        } else {
            result = System.currentTimeMillis() - startTime;
            mTimes.put(key, new Long(System.currentTimeMillis()));
        }
        return result;
    }
}
