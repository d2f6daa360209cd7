/*
 * The primary zip-compress service: it sets itself as the base class's context and takes instance
 * index 0.
 */
package com.lge.filemanager.service;

public class ServiceZipCompress extends ServiceZipCompressBase {

    public ServiceZipCompress() {
        super ("ServiceZipCompress");
        mContext = this;
        mServiceCompressInstance = 0;
    }
}
