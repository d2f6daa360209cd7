/*
 * Wraps android.util.Log so that info messages are dropped on builds whose ro.build.type is
 * "user".
 */
package com.lge.filemanager.common;

import android.os.SystemProperties;
import android.util.Log;

public class FMLog {

	private static boolean USER_BUILD = false;

	static {
		// Calling equalsIgnoreCase on the literal means a null buildType gives false instead of
		// throwing.
		String buildType = SystemProperties.get("ro.build.type");
		if ("user".equalsIgnoreCase(buildType))
		{
			USER_BUILD = true;
		}
	}

	/**
	 * Logs at info level, except on user builds.
	 */
	public static void showFileInfo(String tag, String msg) {
		if (!USER_BUILD) {
			Log.i(tag, msg);
		}
	}
}
