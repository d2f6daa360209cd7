/*
 * A second zip-compress service that differs from ServiceZipCompress only in its name and its
 * instance index of 1.
 */
package com.lge.filemanager.service;

public class SecondServiceZipCompress extends ServiceZipCompressBase {

    public SecondServiceZipCompress() {
        super ("SecondServiceZipCompress");
        mContext = this;
        mServiceCompressInstance = 1;
    }
}
