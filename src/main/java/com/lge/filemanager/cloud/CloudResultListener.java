/*
 * Callback through which a cloud operation reports a code and Bundle.
 */
package com.lge.filemanager.cloud;

import android.os.Bundle;

public interface CloudResultListener {
    public void onCloudResult(int code, Bundle result);
}
