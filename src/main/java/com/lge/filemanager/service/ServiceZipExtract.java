/*
 * The primary zip-extract service: it sets itself as the base class's context and takes instance
 * index 0.
 */
package com.lge.filemanager.service;

public class ServiceZipExtract extends ServiceZipExtractBase {

    public ServiceZipExtract() {
        super("ServiceZipExtract");
        mContext = this;
        mServiceInstance = 0;
    }
}
