/*
 * Returns this package's version name from the package manager, or an empty string if the lookup
 * throws NameNotFoundException.
 */
package com.landerix.kx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本应用的版本名
 */
public final class VersionUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
