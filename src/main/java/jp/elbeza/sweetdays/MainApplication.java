/*
 * Runs once at process start. It first initialises the bridge classes, then opens the "MainConfig"
 * preferences. It then fills the static Variables fields from string resources, the current
 * locale, package info and the files directory. Last it sets two identifiers. The app UUID is
 * created once and kept in preferences under "apuuid". The device id is the Android ID when that
 * is non-blank, otherwise the app UUID. Assigning config must come before any UUID call, since
 * getAppUUID reads it.
 */
package jp.elbeza.sweetdays;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

public class MainApplication extends Application {
	/**
	 * Set in onCreate; getAppUUID and setAppUUID depend on it being non-null.
	 */
	private SharedPreferences config = null;
	private static final String KEY_VERSION_CODE = "jp.co.elbeza.app.versionCode";
	private static final String KEY_RESOURCE_CODE = "jp.co.elbeza.app.resourceCode";

	/**
	 * Returns the trimmed Android ID, or the stored app UUID when the Android ID is null or blank.
	 * For example an Android ID of "  " trims to "" and falls through to getAppUUID. The result is
	 * null if the UUID is also null or blank.
	 */
	private String getCCNDeviceId() throws Exception {
		String udid = null;
		String androidID = null;
		String macID = null;
		String appUUID = null;
		String tempID = null;

		// MAC address is not collected; it is only logged as null
		try {
			DebugManager.printLog("SWEETDAYS", "STEP 1. MAC ADDRESS : " + macID);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// If the lookup throws, androidID stays null and the UUID fallback below is used.
		try {
			ContentResolver cr = getContentResolver();
			androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
			DebugManager.printLog("SWEETDAYS", "STEP 4. ANDROID ID : " + androidID);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try {
			// Fall back to the app-generated UUID when there is no usable Android ID
			if (androidID != null) {
				tempID = androidID.trim();
				if ("".equals(tempID)) {
					appUUID = getAppUUID();
				} else {
					appUUID = tempID;
				}
			} else {
				appUUID = getAppUUID();
			}

			DebugManager.printLog("SWEETDAYS", "STEP 5. UUID : " + appUUID);

			// Only a non-empty trimmed value becomes udid. A blank UUID leaves udid null, and the
			// else branch assigns null as well.
			if (appUUID != null) {
				tempID = appUUID.trim();
				if (!"".equals(tempID)) {
					udid = tempID;
				}
			} else {
				udid = appUUID;
			}
		} catch (Exception e) {
			e.printStackTrace();
			udid = appUUID;
		}
		
		DebugManager.printLog("SWEETDAYS", "udid : " + udid);
		return udid;		
	}

	 /**
	  * apply() is found by reflection and invoked if present; it writes in the background.
	  * commit() is called only when no apply method is found. An exception from invoking apply is
	  * ignored without falling back to commit.
	  */
	 private void preferenceCommit(SharedPreferences.Editor editor) {
		Method method = null;

		try {
		    if(editor != null) {
		        method = editor.getClass().getMethod("apply");
		    }
		} catch (NoSuchMethodException e) {
		    method = null;
		}

		if (method != null) {
		    try {
		        method.invoke(editor);
		    } catch (Exception e) {

		    }
		} else {
		    editor.commit();
		}
	 }

	/**
	 * Builds "<current epoch millis>_<random UUID>" with the UUID's four dashes removed, so the
	 * suffix is always 32 hex digits.
	 */
	private String makeAppUUID() throws Exception {
		String apUUID = null;

		apUUID = Long.toString(System.currentTimeMillis());
		apUUID = apUUID + '_' +  java.util.UUID.randomUUID().toString().replaceAll("-","");

		return apUUID;
	}

	/**
	 * The first call generates the value and stores it, so later calls and later launches return
	 * the same string. Any exception, including config still being null, makes it return whatever
	 * was read so far, possibly null.
	 */
	private String getAppUUID() {
		String UUID = null;

		try {
			String prefKey = "apuuid";
			UUID = config.getString(prefKey, null);
			if (UUID == null) {
				UUID = makeAppUUID();
				setAppUUID(UUID);
			}
		} catch (Exception e) {
		}

		return UUID;
	}

	/**
	 * The commit sits in finally so it is attempted even if putString throws.
	 */
	private void setAppUUID(String UUID) {
		SharedPreferences.Editor editor = config.edit();

		String prefKey = "apuuid";
		try {
			editor.putString(prefKey, UUID);
		} catch (Exception e) {

		} finally {
			try {
				preferenceCommit(editor);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AdjustBridge.onApplicationCreated(this);
		FirebaseBridge.onCreate(this);
		ADIDService.onCreate(this);
		try {
			BrazeBridge.onApplicationCreated(this);
		}catch (Exception e){
			// A failure in BrazeBridge setup is reported as an event instead of aborting startup.
			FirebaseBridge.logEvent("hsd_app_exception_firebase_event", "place",  "Repro");
		}

		Context context = getApplicationContext();

		// APPID and MARKETID must be decimal integer strings. parseInt throws otherwise, and
		// nothing in this method catches it.
		Variables.SHARE_PREF     =       config           = context.getSharedPreferences("MainConfig", MODE_PRIVATE);
		Variables.APPID          =        Integer.parseInt(context.getResources().getString(R.string.APPID));
		Variables.PHASE          =      this.getString(R.string.PHASE);
		Variables.MARKETID       =        Integer.parseInt(context.getResources().getString(R.string.MARKETID));
		Variables.MARKET_APPID_1 =      context.getResources().getString(R.string.MARKET_APPID_1);
		Variables.MARKET_PAID_APPID_1 = Variables.MARKET_APPID_1;
	
		// multi-lingual
		Locale locale = this.getResources().getConfiguration().locale;
		Variables.LANGAUGE_CODE = locale.getLanguage();
		Variables.COUNTRY_CODE = locale.getCountry();

		PackageInfo packageInfo;
		
		try {
			String package_name = context.getPackageName();
			
			packageInfo = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_META_DATA);
			context.getPackageManager().getApplicationInfo(package_name, PackageManager.GET_META_DATA);

			Variables.VERSION_NAME = packageInfo.versionName;
			Variables.VERSION_CODE = packageInfo.versionCode;

			Variables.PACKAGE_NAME = packageInfo.packageName;

			Variables.WRITABLE_DIR = context.getFilesDir().getAbsolutePath();
			Variables.WRITABLE_DIR = Variables.WRITABLE_DIR + "/";

			// The parent of the files directory, with a trailing slash: "/a/b/files" becomes
			// "/a/b/".
			File obbDir = context.getFilesDir();
			if (obbDir != null) {

				String filePath = obbDir.getAbsolutePath();
				Variables.EXTERNAL_DIR = filePath.substring(0, filePath.lastIndexOf(java.io.File.separator));
				Variables.EXTERNAL_DIR = Variables.EXTERNAL_DIR + "/";
			}
			// The UUID is stored before the device id is derived, so getCCNDeviceId reads the same
			// stored value. An exception earlier in this block leaves both unset.
			Variables.APPUUID = getAppUUID();

			Variables.DEVICEID = getCCNDeviceId();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DebugManager.printLog("Application::onCreate");
	}
	
	@Override
	public void onLowMemory() {
		DebugManager.printWarning("Application::onLowMemory");
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		DebugManager.printLog("Application::onTerminate");
		super.onTerminate();
	}
}
