/*
 * A second zip-extract service that differs from ServiceZipExtract only in its name and its
 * instance index of 1.
 */
package com.lge.filemanager.service;

public class SecondServiceZipExtract extends ServiceZipExtractBase {

    public SecondServiceZipExtract() {
        super("SecondServiceZipExtract");
        mContext = this;
        mServiceInstance = 1;
    }
}
