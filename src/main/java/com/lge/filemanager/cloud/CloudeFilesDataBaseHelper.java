/*
 * Opens CloudFile.db and creates CloudFileTable, one row per file entry with path, display name,
 * size, modified time, media type, format and extra info, tagged with a CLOUD_ID.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CloudeFilesDataBaseHelper extends SQLiteOpenHelper {

    // -----------------------------------
    // 1. private value
    // 2. public static value
    // 3. function
    // -----------------------------------

    // -----------------------------------------------------------------------------------
    // 1. private value
    // -----------------------------------------------------------------------------------
    private SQLiteDatabase mCloudDataBase;

    // -----------------------------------------------------------------------------------
    // 2. public static value
    // -----------------------------------------------------------------------------------
    public static final String DB_NAME = "CloudFile.db";
    public static final String DB_TABLE = "CloudFileTable";

    // -----------------------------------------------------------------------------------
    // 3. function
    // -----------------------------------------------------------------------------------
    public CloudeFilesDataBaseHelper(Context context) {
        // The version is the literal 1, so onUpgrade runs only once this number is raised, and
        // then drops every row.
        super(context, DB_NAME, null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        mCloudDataBase = db;
        // PK_ID is the row key; CLOUD_ID shares its name with the account table's key, but no
        // constraint ties the two.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + 
                "(" +
                        "PK_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "CLOUD_ID INTEGER, " +
                        "_DATA TEXT, " +
                        "_DISPLAY_NAME TEXT, " +
                        "_SIZE LONG, " +
                        "DATE_MODIFIED LONG, " +
                        "MEDIA_TYPE INTEGER, " +
                        "FORMAT INTEGER, " +
                        "ADDITIONAL_INFO STRING " +
                ");");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
        onCreate(db);
    }

    /**
     * Also closes the handle kept from onCreate when this helper created the database and it is
     * still open.
     */
    public synchronized void close() {
        super.close();
        if (mCloudDataBase != null && mCloudDataBase.isOpen()) {
            mCloudDataBase.close();
        }
    }


}
