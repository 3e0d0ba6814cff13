/*
 * Reports whether the running Android is at least Jelly Bean, or at least KitKat, by comparing
 * SDK_INT.
 */
package jp.elbeza.sweetdays.util;

import android.os.Build;

public class DeviceUtil {
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
