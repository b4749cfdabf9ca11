/*
 * Reads versionCode and versionName of this app's own package from the package manager. If the
 * package is not found, the error is logged and -1 or an empty name is returned instead of
 * throwing.
 */
package com.ixlerex.dateoperate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The installed version of this app, as the manifest gives it.
 */
public class Config {
	private static final String TAG = "Config";

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return "";
		}
	}
}
