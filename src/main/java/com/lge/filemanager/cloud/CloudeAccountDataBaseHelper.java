/*
 * Opens CloudAccount.db through SQLiteOpenHelper and creates its single CloudAccountTable, one row
 * per cloud account with its service type, names, credentials, tokens and account and provider
 * ids. The helper keeps the handle it was given in onCreate so that close can shut that handle
 * too.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CloudeAccountDataBaseHelper extends SQLiteOpenHelper {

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
    public static final int DB_VERSION = 2;

    public static final String DB_TABLE = "CloudAccountTable";
    // CLOUD_ID                 INTEGER PRIMARY KEY AUTOINCREMENT
    // SERVICE_TYPE             INTEGER
    // OWN_FILEDB               INTEGER
    // SERVICE_NAME             TEXT
    // NAME                     TEXT
    // ID                       TEXT
    // PW                       TEXT
    // AUTHTOKEN1               TEXT
    // AUTHTOKEN2               TEXT
    // ACCOUNT_ID               LONG
    // PROVIDER_ID              LONG
    //
    public static final String DB_NAME = "CloudAccount.db";

    // -----------------------------------------------------------------------------------
    // 3. function
    // -----------------------------------------------------------------------------------
    public CloudeAccountDataBaseHelper(Context context) {
        // DB_VERSION is 2, so a database created at an older version goes through onUpgrade on its
        // first open.
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        mCloudDataBase = db;
        // IF NOT EXISTS lets onUpgrade call this again right after the drop. LONG is not an SQLite
        // type name, so under SQLite's affinity rules those two columns get NUMERIC affinity and
        // integers stay integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE +
                "(" +
                        "CLOUD_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "SERVICE_TYPE INTEGER, " +
                        "OWN_FILEDB INTEGER, " +
                        "SERVICE_NAME TEXT, " +
                        "NAME TEXT, " +
                        " ID TEXT, " +
                        "PW TEXT," +
                        " AUTHTOKEN1 TEXT, " +
                        "AUTHTOKEN2 TEXT, " +
                        "ACCOUNT_ID LONG, " +
                        "PROVIDER_ID LONG" +
                ");");
    }

    /**
     * Any version change drops the table and recreates it, losing every stored account row; oldVer
     * and newVer are not consulted.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
        onCreate(db);
    }

    /**
     * mCloudDataBase is set only if onCreate ran on this helper, so it is often null and only
     * super.close acts; the isOpen check skips a handle that is already closed.
     */
    public synchronized void close() {
        super.close();
        if (mCloudDataBase != null && mCloudDataBase.isOpen()) {
            mCloudDataBase.close();
        }
    }
}
