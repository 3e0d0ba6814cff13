/*
 * Holds app-wide settings as static fields. Device and build details are read once when the class
 * loads, and the remaining values are mutable defaults that other code can overwrite.
 */
package jp.elbeza.sweetdays;

import android.content.SharedPreferences;
import android.os.Build;

public class Variables 
{
	/**
	 * Remains null until some code assigns it, so anything that reads it earlier must handle null.
	 */
	public static SharedPreferences SHARE_PREF = null;
	
	public static String APPUUID = "";
	public static String DEVICEID = "";
	
	/**
	 * These constants are captured from the "os.version" system property and from Build when the
	 * class first loads, and they do not change afterwards.
	 */
	public static final String KERNAL_VERSION = System.getProperty("os.version");
	public static final String ANDROID_SDK_VERSION = Build.VERSION.RELEASE;
	public static final int ADNROID_SDK_API_CODE = Build.VERSION.SDK_INT;
	public static final String DEVICE_MODEL = Build.MODEL;
	public static final String DEVICE_PRODUCT = Build.PRODUCT;
	public static final String BUILD_NO = Build.ID;
	
	/**
	 * These fields start empty or at their defaults and are meant to be filled in at runtime.
	 */
	public static String LANGAUGE_CODE = "";
	public static String COUNTRY_CODE = "";
	public static String PACKAGE_NAME    		=    "";
	public static int    VERSION_CODE    	=    1;
	public static String WRITABLE_DIR 			=	 "";
	public static String EXTERNAL_DIR 			=	 "";
	public static String VERSION_NAME      		=    "";

	public static int APPID  = 60005;
	public static String PHASE = "";
	public static int MARKETID = 1;
	
	public static int NOTIFICATION_ID 			= 903;
	
	public static String MARKET_APPID_1 = "";
	public static String MARKET_PAID_APPID_1 = "";	
}
