/*
 * Static helpers that talk to the CloudHub provider through intents and its content provider. They
 * look up a provider's account id and display name, start the add-account activity, broadcast
 * account removal behind a shared progress dialog, and rebuild stored access credentials as Intent
 * extras. The credentials come from the account's auth_info blob, which is read through a Java
 * deserializer that accepts only HashMap and String classes. Failures are logged and reported as
 * null, -1 or false instead of being thrown.
 */
package com.lge.filemanager.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.List;

public class CloudHubConnecterUtil {
	private static final String														TAG				= CloudHubConnecterUtil.class.getSimpleName();

	// activity
	public static final int															AUTH_REQUEST_CODE			= 200;

	/**
	 * Shared with CloudHubConnecter, which skips syncing while this dialog is set.
	 */
	public static ProgressDialog													progress						= null;
	
	/**
	 * The Context must be an Activity; any other Context makes the cast fail, and the catch turns
	 * that into false.
	 */
	public static boolean startCloudHubActivity(Context context) {
		boolean isSuccess = false;
		try {
			Intent addAccountIntent = new Intent("com.lge.cloudhub.action.ADD_ACCOUNT"); 
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(addAccountIntent, 0);
			if (list != null && 0 != list.size()) {
				((Activity)context).startActivityForResult(addAccountIntent, AUTH_REQUEST_CODE);
				isSuccess = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception" + e.toString());
		}
		
		return isSuccess;
	}

	/**
	 * Returns null when the provider has no account or any step throws; if the blob yields no map,
	 * the Intent is still returned with both extras null.
	 */
	public static Intent convertToLastResult(Context context, long providerId) {
		Intent lastResult = null;
		long accountId = -1;
		Cursor cursor = null;

		try {
			accountId = getAccountId(context, providerId);
			if (accountId < 0)
				return null;

			Uri uri = CloudHubMediaStore.Account.getContentUri(accountId);
			String projection[] = { "auth_info" };
			byte[] auth_info = null;

			cursor = context.getContentResolver().query(uri, projection, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				auth_info = cursor.getBlob(0);
				cursor.close();
			}

			HashMap<String, String> token = (HashMap<String, String>) bytesToObject(auth_info);
			String accessToken = null;
			String accessSecret = null;
			if (token != null) {
				accessToken = token.get("access.token");
				accessSecret = token.get("access.secret");
			}

			lastResult = new Intent();
			lastResult.putExtra("EXTRA_ACCESS_TOKEN", accessToken);
			lastResult.putExtra("EXTRA_ACCESS_SECRET", accessSecret);
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();

			Log.e(TAG, "Exception" + e.toString());
		}

		return lastResult;
	}

	/**
	 * Besides a null context or a negative id, this returns early for a destroyed activity, so no
	 * dialog is shown on it; the Context must be an Activity.
	 */
	public static void removeAccount(Context context, long accountId, String progressMessage) {
		if(context == null) {
			return;
		}else if(context != null && ((Activity)context).isDestroyed()) {
			return;
		} else if (accountId < 0)
			return;

		// Only one dialog is shown at a time, and later calls reuse the existing one.
		if (CloudHubConnecterUtil.progress == null) {
			CloudHubConnecterUtil.progress = ProgressDialog.show(context, null, progressMessage);
		}

		Intent removeAccountIntent = new Intent("com.lge.cloudhub.action.REMOVE_ACCOUNT");
		removeAccountIntent.addFlags(16777216);
		removeAccountIntent.putExtra("account.id", accountId);
		context.sendBroadcast(removeAccountIntent);
	}

	/**
	 * Takes the first matching row's _account_id, and returns -1 when there is no row, no cursor
	 * or an exception.
	 */
	public static long getAccountId(Context context, long providerCode) {
		long accountId = -1;
		Cursor cursor = null;

		try {
			Uri uri = CloudHubMediaStore.AccountInfo.getContentUri();
			String projection[] = { "_account_id" };
			String selection = "provider_code=" + providerCode;
			cursor = context.getContentResolver().query(uri, projection, selection, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				accountId = cursor.getLong(0);
				cursor.close();
			} else {
				if (cursor != null)
					cursor.close();
				return -1;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception" + e.toString());
			if (cursor != null)
				cursor.close();

		}

		return accountId;
	}

	public static String getAccountName(Context context, long providerId) {
		ProviderInfo providerInfo = ProviderInfo.get(context, providerId);
		return providerInfo.getDisplayName();
	}

	/**
	 * Returns null for null input, a disallowed class or any read error, and closes both streams
	 * in every case.
	 */
	private static Object bytesToObject(byte[] bytes) {
		Object result = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			if (bytes != null) {
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						// Every class in the stream, including nested ones, passes through this
						// check, so any type other than HashMap or String stops the read.
						if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in auth_info");
						}
						return super.resolveClass(desc);
					}
				};

				result = ois.readObject();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception" + e.toString());
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (bais != null)
					bais.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception" + e.toString());
			}
		}
		return result;
	}
}
