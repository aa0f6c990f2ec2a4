/*
 * Reads this app's versionCode from the package manager, giving -1 if the lookup throws.
 */
package cn.dornerix.android.e3531710.util;

import android.content.Context;

public class Config {

	/**
	 * 本应用的版本号(versionCode)
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}
}
