/*
 * Callback taking the metadata of one location bar item.
 */
package com.lge.filemanager.locationbar;

public interface LocBarItemClickListener {
    void onLocBarItemClick( LocBarMetaData metaData );
}
