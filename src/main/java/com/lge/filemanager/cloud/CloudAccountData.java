/*
 * Stores cloud service accounts in the SQLite table "CloudAccountTable" and rebuilds CloudService
 * objects from its rows. One instance per process is handed out by getInstance. Each of
 * getCloudList, addCloud and deleteCloud opens the writable database, runs one query, insert or
 * delete, and closes it in finally, so no connection stays open between calls. loadFromDatabase,
 * insert and delete are thin wrappers over those three.
 */
package com.lge.filemanager.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CloudAccountData {

	private final String TAG = CloudAccountData.class.getSimpleName();

	/**
	 * Created lazily on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static CloudAccountData mCloudAccountDBClient = null;
	private CloudeAccountDataBaseHelper mCloudAccountDBHelper = null;
	private SQLiteDatabase mCloudAccountDB = null;
	private Context mContext = null;

	private CloudAccountData(Context context) {
		mContext = context;
		mCloudAccountDBHelper = new CloudeAccountDataBaseHelper(mContext);
	}

	public static CloudAccountData getInstance(Context context) {
		if (mCloudAccountDBClient == null) {
			mCloudAccountDBClient = new CloudAccountData(context);
		}
		return mCloudAccountDBClient;
	}

	public boolean loadFromDatabase(ArrayList<CloudService> CloudList) {
		getCloudList(CloudList);
		return true;
	}

	public boolean insert(CloudService cloudService) {
		addCloud(cloudService);
		return true;
	}

	public boolean delete(CloudService cloudService) {
		return deleteCloud(cloudService);
	}

	/**
	 * Reuses a handle that is still open, otherwise asks the helper for a writable one; any
	 * exception it throws reaches the caller's catch block.
	 */
	private boolean openDB() throws Exception {
		if (mCloudAccountDB == null || !mCloudAccountDB.isOpen()) {

			mCloudAccountDB = mCloudAccountDBHelper.getWritableDatabase();
		}
		return true;
	}

	private boolean closeDB() {
		if (mCloudAccountDB != null && mCloudAccountDB.isOpen()) {
			mCloudAccountDB.close();
		}
		return true;
	}

	/**
	 * Fills the caller's list in place and returns that same list. The list is cleared only after
	 * the query succeeds, so a failing query leaves its old contents, and a failure partway
	 * through the rows leaves the rows read so far.
	 */
	public ArrayList<CloudService> getCloudList(
			ArrayList<CloudService> cloudList) {
		Cursor c = null;

		try {
			openDB();
			c = mCloudAccountDB.query("CloudAccountTable",
					null, null, null, null, null, null, null);
			cloudList.clear();
			if (c.moveToFirst()) {
				do {
					// SERVICE_TYPE is passed to the CloudHubBase constructor and also set again
					// through setType below.
					CloudService newCloud = new CloudHubBase(mContext,
							c.getInt(c
									.getColumnIndex("SERVICE_TYPE")));
					newCloud.setPrimaryKey(c.getInt(c
							.getColumnIndex("CLOUD_ID")));
					newCloud.setType(c.getInt(c
							.getColumnIndex("SERVICE_TYPE")));
					newCloud.setHasFileDataBase(c.getInt(c
							.getColumnIndex("OWN_FILEDB")));
					newCloud.setCloudName(c.getString(c
							.getColumnIndex("SERVICE_NAME")));
					newCloud.setName(c.getString(c
							.getColumnIndex("NAME")));
					newCloud.setAccount(
							c.getString(c
									.getColumnIndex("ID")),
							c.getString(c
									.getColumnIndex("PW")));
					newCloud.setAuthToken(
							c.getString(c
									.getColumnIndex("AUTHTOKEN1")),
							c.getString(c
									.getColumnIndex("AUTHTOKEN2")));
					newCloud.setAccountId(c.getLong(c
							.getColumnIndex("ACCOUNT_ID")));
					newCloud.setProviderId(c.getLong(c
							.getColumnIndex("PROVIDER_ID")));
					// only accounts with a valid provider id are listed
					if (c.getLong(c
							.getColumnIndex("PROVIDER_ID")) > 0) {
						cloudList.add(newCloud);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB();
		}
		return cloudList;
	}

	/**
	 * Always returns true, even when the insert throws and is only logged.
	 */
	public boolean addCloud(CloudService cloud) {
		long nId = -1;

		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("SERVICE_TYPE",
					cloud.getType());
			insertValues.put("SERVICE_NAME",
					cloud.getCloudName());
			insertValues.put("OWN_FILEDB",
					cloud.getHasFileDataBase());
			insertValues.put("NAME",
					cloud.getName());
			insertValues.put("ID", cloud.getUserId());
			insertValues.put("PW",
					cloud.getUserPassword());
			insertValues.put("AUTHTOKEN1",
					cloud.getAuthToken1());
			insertValues.put("AUTHTOKEN2",
					cloud.getAuthToken2());
			insertValues.put("ACCOUNT_ID",
					cloud.getAccountId());
			insertValues.put("PROVIDER_ID",
					cloud.getProviderId());

			openDB();
			nId = mCloudAccountDB.insert(
					"CloudAccountTable", null, insertValues);
			// SQLiteDatabase.insert returns -1 on failure, so the key becomes -1 in that case; the
			// long row id is narrowed to int.
			cloud.setPrimaryKey((int) nId);
		} catch (Exception e) {
			Log.e(TAG, "Exception " + e.toString());
		} finally {
			closeDB();
		}
		return true;
	}

	/**
	 * Returns true only when exactly one row matched the cloud's CLOUD_ID; no match or an
	 * exception leaves count at 0 and gives false.
	 */
	public boolean deleteCloud(CloudService cloud) {
		String whereClause = null;
		int count = 0;
		int primaryKey = cloud.getPrimaryKey();
		whereClause = "CLOUD_ID = ? ";

		try {
			openDB();
			count = mCloudAccountDB.delete(
					"CloudAccountTable", whereClause,
					new String[] { "" + primaryKey });
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
		} finally {
			closeDB();
		}
		return (count == 1) ? true : false;
	}

}
