/*
 * Answers two connectivity questions: the type of the active network, and whether a mobile or
 * Wi-Fi network is connected. The ConnectivityManager is cached statically on first use, and
 * checkInternetConnection records its mobile and Wi-Fi results in static flags.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkHelper {

	private static final String TAG = NetworkHelper.class.getSimpleName();
	private static boolean sIsOnMobile;
	private static boolean sIsOnWifi;
	private static ConnectivityManager sConnectivityManager;

	private static ConnectivityManager getConnectionManager(Context context) {
		// Cached from the first context passed in; later contexts are not consulted.
		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sConnectivityManager;
	}

	public static int getActiveConnectionType(Context context) {
		int ret = -1;
		try {
			// With no active network, getActiveNetworkInfo returns null; the resulting NPE is
			// caught and -1 is returned.
			ret = getConnectionManager(context).getActiveNetworkInfo().getType();
		} catch (NullPointerException npe) {
			Log.e(TAG, "NullPointerException" + npe.toString());
		}
		return ret;
	}

	public static boolean checkInternetConnection(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Gives false when there is no service or no available, connected active network;
		// otherwise true when either the mobile or the Wi-Fi info reports connected.
		if (cm == null) {
			Log.i(TAG, "checkInternetConnection: cm == null, "
					+ "Internet Connection is Not Available");
			return false;
		} else if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				sIsOnMobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.isConnected();
			}
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				sIsOnWifi = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.isConnected();
			}
			return sIsOnMobile || sIsOnWifi;
		} else {
			Log.i(TAG, "Internet Connection is Not Available");
			return false;
		}
	}
}
