/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String),
 * caching the class and method in static fields. The typed getters fall back to a default when a
 * value is missing or unparsable.
 */
package com.lge.cloudhub.util;

import java.lang.reflect.Method;

public class PropertyUtil {
	private static Object getProperty(String key) {
		try {
			{
				if (null == systemProperties || null == getMethod) {
					systemProperties = Class.forName("android.os.SystemProperties");
					getMethod = systemProperties.getMethod("get", new Class[] { String.class });
				}
				if (null != systemProperties && null != getMethod) { return getMethod.invoke(systemProperties,
						new Object[] { key }); }
			}
		} catch (Exception e) {
			// Clearing both fields makes the next call retry the reflective lookup.
			systemProperties = null;
			getMethod = null;
		}

		return null;
	}

	public static String getAsString(String key) {
		return (String) getProperty(key);
	}

	public static String getAsString(String key, String def) {
		String ret = getAsString(key);
		if (null == ret) ret = def;
		return ret;
	}

	public static int getAsInteger(String key, int def) {
		int ret = def;
		try {
			// A missing property gives null, which parseInt rejects, so def is returned.
			ret = Integer.parseInt(getAsString(key));
		} catch (Exception e) {
		}

		return ret;
	}

	public static boolean getAsBoolean(String key) {
		boolean ret = false;
		try {
			// parseBoolean is true only for "true" in any case, and false for null.
			ret = Boolean.parseBoolean(getAsString(key));
		} catch (Exception e) {
		}

		return ret;
	}

	private static Class<?> systemProperties = null;
	private static Method getMethod = null;

}
