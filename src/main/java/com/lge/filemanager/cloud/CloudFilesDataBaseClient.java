/*
 * Gives one shared handle to the writable cloud-files SQLite database created by
 * CloudeFilesDataBaseHelper. Callers must call openDataBase before resetCloud, because the
 * database field stays null until then. All the state is static, so every caller shares the same
 * helper and database.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CloudFilesDataBaseClient {
    private static CloudeFilesDataBaseHelper mCloudFilesDBHelper;
    private static SQLiteDatabase mCloudFilesDB;
    private static CloudFilesDataBaseClient mCloudFilesDBClient;

    private CloudFilesDataBaseClient(Context context) {
        mCloudFilesDBHelper = new CloudeFilesDataBaseHelper(context);
    }

    public static CloudFilesDataBaseClient getInstance(Context context) {
        if (null == mCloudFilesDBClient) {
            mCloudFilesDBClient = new CloudFilesDataBaseClient(context);
        }
        return mCloudFilesDBClient;
    }

    /**
     * Reopens only when there is no handle or the previous one was closed, so repeated calls reuse
     * one connection.
     */
    public boolean openDataBase() throws Exception {
        if (null == mCloudFilesDB || !mCloudFilesDB.isOpen()) {
            mCloudFilesDB = mCloudFilesDBHelper.getWritableDatabase();
        }
        return true;
    }

    public boolean closeDataBase() {
        if (null != mCloudFilesDB && mCloudFilesDB.isOpen()) {
            mCloudFilesDB.close();
        }
        return true;
    }

    /**
     * Returns true only if exactly one row was deleted; zero rows, or several rows for the same
     * cloud, both give false.
     */
    public boolean resetCloud (int cloudPrimaryKey) {
        return mCloudFilesDB.delete("CloudFileTable", "CLOUD_ID = ?"
                , new String[]{"" + cloudPrimaryKey}) == 1;
    }
}
