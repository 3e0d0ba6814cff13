/*
 * Bridges native game code and Android device features through the static activity handle
 * sActivity, which setAppActivity must set before any other call. Requests from the native side
 * are mostly moved onto the Android main thread with runOnUiThread. There they work with intents,
 * files, the package manager or permission checks, and report back by posting a native callback
 * through runOnGLThread. Share and photo-save results both go through nativeCompletedShare,
 * permission outcomes through nativeCompletedPermission, and analytics event names through
 * nativeAdjustLog. A few helpers return values directly instead: SIM country, a JSON system-info
 * string, icon state and emulator checks.
 */
package jp.elbeza.sweetdays;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Locale;

import jp.elbeza.sweetdays.ui.AppActivity;

public class DeviceService {

	private DeviceService() {
	}

	private static final String TAG = "DeviceService";

	/**
	 * Shared by every method here; most of them dereference it without a null check, so it must be
	 * set before the native side calls in.
	 */
	private static AppActivity					sActivity;

	public static void setAppActivity(AppActivity activity) {
		sActivity = activity;
	}

	public AppActivity getAppActivity()	{
		return sActivity;
	}

	public static final int REQ_CODE = 100;

	public static final int PERMISSION_DENIED = 9000; // 퍼미션 거부.

	/**
	 * kPermissionState_ALREADY_OK and kPermissionResult_OK are both 1, so native code sees the
	 * same value whether permission was already held or has just been granted.
	 */
	public static final int kPermissionState_ALREADY_OK = 1;
	public static final int kPermissionState_NEED_REQUEST = 2;
	public static final int kPermissionState_EXIST_DENIED = 3;
	public static final int kPermissionResult_PermissionDenied = -1;
	public static final int kPermissionResult_PermissionDeniedForever = -2;
	public static final int kPermissionResult_OK = 1;

	/**
	 * Wraps the value in a Runnable and hands it to runOnGLThread, so the native callback runs
	 * there rather than on the caller's thread.
	 */
	public static void atUIThread_nativeCompletedPermission(final int state) {
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCompletedPermission(state);
			}
		});
	}
	private static native void nativeCompletedPermission(int state);

	/**
	 * These codes share one callback, nativeCompletedShare, and their values overlap across
	 * groups: SAVE_ONLYSAVED_NOTSHARE and CANNOT_SHARE are both 1, and SAVE_SAVED and SHOW_SHAREUI
	 * are both 2. The native side must tell them apart by which request it made.
	 */
	public static final int SHOW_SHAREUI = 2;

	public static final int SAVE_ONLYSAVED_NOTSHARE = 1;
	public static final int SAVE_SAVED = 2;
	public static final int SAVE_NOTSAVE = 3;

	public static final int CANNOT_SHARE = 1;	// 네이티브 공유창 자체를 띄울수 없는 경우
	public static final int CANCEL_SHARE = 3;
	public static final int COMPLETED_SHARE = 4;
	public static final int DIDNOT_SHARE = 5;
	public static final int TWITTER_SHARING = 140;
	/**
	 * Passed as the request code to startActivityForResult in atGLThread_doShare, so the
	 * activity's result callback can recognise the share chooser.
	 */
	public static final int SOCIAL_SHARING = 1251;
	/**
	 * Every share and save outcome in this class reaches native code through this method,
	 * including PERMISSION_DENIED (9000) from the photo-save path.
	 */
	public static void atUIThread_nativeCompletedShare(final int progress) {
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCompletedShare(progress);
			}
		});
	}
	private static native void nativeCompletedShare(int progress);

	public static void atUIThread_nativeAdjustLog(final String event) {
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeAdjustLog(event);
			}
		});
	}
	private static native void nativeAdjustLog(String event);

	/**
	 * Moves the LINE share onto the main thread, because it starts an activity.
	 */
	public static void atGLThread_doShareLineText(final String msg) {

		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doShareLineText(msg);
			}
		});
	}

	private static void doShareLineText(String msg){
		Intent intent;

		// The https link is given to Intent.parseUri; any failure, including no app able to open
		// it, lands in a catch block below.
		try {
			// URLEncoder turns spaces into '+', which the link would show, so they become "%20",
			// e.g. "a b&c" becomes "a%20b%26c".
			intent = Intent.parseUri(
					"https://line.me/R/msg/text/?" + URLEncoder.encode(msg, "UTF-8").replace("+", "%20"),
					Intent.URI_INTENT_SCHEME
			);

			sActivity.startActivity(intent);

			// COMPLETED_SHARE is reported as soon as the activity starts, not when the user
			// actually sends the message.
			atUIThread_nativeCompletedShare(COMPLETED_SHARE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			atUIThread_nativeCompletedShare(CANNOT_SHARE);

			goToLineMarketPage();
		} catch (Exception e) {
			e.printStackTrace();

			atUIThread_nativeCompletedShare(CANNOT_SHARE);

			goToLineMarketPage();
		}
	}
	/**
	 * Opens the store listing through the market: scheme; nothing here catches a failure to start
	 * it.
	 */
	private static void goToLineMarketPage(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=jp.naver.line.android"));

		sActivity.startActivity(intent);
	}

	/**
	 * Copies the whole file in one channel transfer. Any IOException, including a missing source,
	 * yields false instead of being thrown.
	 */
	private static boolean copyFile(File src, File dst) {
		try (FileInputStream inStream = new FileInputStream(src);
			 FileOutputStream outStream = new FileOutputStream(dst)) {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();

			try {
				inChannel.transferTo(0, inChannel.size(), outChannel);
				outStream.flush();
				inStream.close();
				outStream.close();
				return true;
			} catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the file into the share_path folder inside the app's private files directory, keeping
	 * its name. A later file with the same name overwrites the earlier copy, because
	 * FileOutputStream truncates.
	 */
	private static File copyFileToFileDir(String src_path){
		File shareFolder = new File(sActivity.getFilesDir(), "share_path");

		if (!shareFolder.exists()) {
			shareFolder.mkdir();
		}

		File srcFile = new File(src_path);
		File dstFile = new File(shareFolder, srcFile.getName());
		// The boolean from copyFile is not checked, so the destination File is returned even when
		// the copy failed.
		DeviceService.copyFile(srcFile, dstFile);

		return dstFile;
	}

	private static final String SHARE_IMG_MIME_TYPE = "image/png";
	private static final String SHARE_TXT_MIME_TYPE = "text/plain";


	/**
	 * An empty path sends text only; a non-empty path attaches a PNG as well. The path must not be
	 * null, since its length is read. The SDK version is read before posting to the main thread.
	 */
	public static void atGLThread_doShare(final String path, final String message) {
		final int apiVersion = Build.VERSION.SDK_INT;


		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				boolean bImgSend = path.length() > 0;

				intent.setAction(Intent.ACTION_SEND);

				if (bImgSend) {
					intent.setType(SHARE_IMG_MIME_TYPE);

					File fileImg = new File(path);

					if (apiVersion >= Build.VERSION_CODES.KITKAT) {
						// 공유할 파일을 share_path 폴더로 복사한다.
						File shareFile = copyFileToFileDir(path);

						//manifest.xml file provider에 등록된 이름을 사용하여 필요한 authority값을 얻는다.
						String authority = sActivity.getPackageName() + ".fileprovider";
						Log.d(TAG, "file provider " + authority);
						//위 authority와 Share할 파일정보를 이용하여 uri를 생성한다.
						Uri contentUri = FileProvider.getUriForFile(sActivity, authority, shareFile);
						//contentUri 확인한다.
						//Ex : content://jp.elbeza.sweetdays.fileprovider/share_path/xxx.png
						Log.d(TAG, "Provider URI : " + contentUri.toString());

						intent.putExtra(Intent.EXTRA_STREAM, contentUri);
					} else {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileImg));
					}

				} else {
					intent.setType(SHARE_TXT_MIME_TYPE);
				}
				// The message is attached in both cases, so an image share carries the text too.
				intent.putExtra(Intent.EXTRA_TEXT, message);

				// The chooser is titled from the share_title string resource.
				sActivity.startActivityForResult(Intent.createChooser(intent, sActivity.getString(R.string.share_title)), SOCIAL_SHARING);
			}
		});
	}

	/**
	 * On API 33 and later the photo is saved without asking for WRITE_EXTERNAL_STORAGE. Earlier
	 * versions ask through procCheckPermission first and report PERMISSION_DENIED to native code
	 * if it is refused.
	 */
	public static void atGLThread_doSavePhoto(final String path) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					doSavePhoto(path);
				}
				else {
					sActivity.procCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
							new AppActivity.OnCheckPermissionProcess() {
								@Override
								public void onGranted() {
									doSavePhoto(path);
								}

								@Override
								public void onDenied() {
									// 퍼미션이 거부되었으니 실패처리 한다.
									atUIThread_nativeCompletedShare(DeviceService.PERMISSION_DENIED);
								}
							});
				}
			}
		});
	}

	/**
	 * Copies the PNG at path into Pictures/sweetdays under a name made of "sweetdays_", the
	 * current time in milliseconds and ".png". It then makes the copy visible to the gallery and
	 * reports SAVE_SAVED, or SAVE_NOTSAVE if any step throws.
	 */
	private static void doSavePhoto(String path) {
		try {

			String filename = "sweetdays_" + String.valueOf(System.currentTimeMillis()) + ".png";
			File intPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File extFolder = new File(intPath, "sweetdays");

			// mkdirs also returns false when the folder already exists, so this log line appears
			// on every save after the first; it is not treated as an error.
			if (!extFolder.mkdirs()) {
				Log.d(TAG, "failed make dir :" + extFolder.getPath());
			}

			String resultPath = extFolder.getPath() + '/' + filename;

			File srcFile = new File(path);
			File resultFile = new File(resultPath);



			// The result of createNewFile is ignored; the stream below creates or truncates the
			// file either way.
			resultFile.createNewFile();

			try (FileInputStream inStream = new FileInputStream(srcFile);
				 FileOutputStream outStream = new FileOutputStream(resultFile)) {
				FileChannel inChannel = inStream.getChannel();
				FileChannel outChannel = outStream.getChannel();



				inChannel.transferTo(0, inChannel.size(), outChannel);
				outStream.flush();
				inStream.close();
				outStream.close();
			}


			// Below Android R, a MediaStore row is inserted with the absolute file path in DATA,
			// so the image is listed right away.
			if(Build.VERSION.SDK_INT< Build.VERSION_CODES.R) {
				// 갤러리에 사진이 나타나게 된다.
				String MIMETYPE = "image/png";
				ContentValues values = new ContentValues();
				ContentResolver cr = sActivity.getContentResolver();
				values.put(MediaStore.Images.Media.MIME_TYPE, MIMETYPE);
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

				// DATE_TAKEN above is in milliseconds while DATE_MODIFIED is in seconds, hence the
				// division by 1000.
				values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis()/1000);
				values.put(MediaStore.Images.Media.SIZE, resultFile.length());
				values.put(MediaStore.Images.Media.TITLE, resultFile.getName());
				values.put(MediaStore.Images.Media.DATA, resultFile.getAbsolutePath());
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

			// The media-scan broadcast is sent on every version, including those that already got
			// a MediaStore insert.
			Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
			intent.setData(Uri.fromFile(resultFile));
			sActivity.sendBroadcast(intent);

			// deleteFile takes only the file name, so it removes a file of that name from the
			// app's private files directory, not the file at path itself.
			sActivity.deleteFile(srcFile.getName());// 내부 저장소에서 이미지 삭제

			atUIThread_nativeCompletedShare(SAVE_SAVED);
		} catch (Exception e) {
			e.printStackTrace();

			atUIThread_nativeCompletedShare(SAVE_NOTSAVE);
		}
	}

	/**
	 * Starts the home screen as a new task, which puts the app in the background without finishing
	 * it.
	 */
	public static void atGLThread_gotoBackground() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sActivity != null) {
					Intent goBackGround = new Intent(Intent.ACTION_MAIN);
					goBackGround.addCategory(Intent.CATEGORY_HOME);
					goBackGround.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sActivity.startActivity(goBackGround);
				}
			}
		});

	}

	/**
	 * Puts text on the clipboard as plain text labelled "Copied Text"; the null check runs on the
	 * main thread after posting.
	 */
	public static void copyToClipboard(final String text) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sActivity != null) {
					ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", text);
					clipboard.setPrimaryClip(clip);
				}
			}
		});
	}

	/**
	 * Each entry must match a component named jp.elbeza.sweetdays.ui.icon_<entry> in this package;
	 * setComponentEnabledSetting throws for unknown components.
	 */
	private static String[] CONST_ICON_LIST = new String[] { "default", "classic", "sanriovote24" };
	/**
	 * Switches the launcher icon by enabling one icon_ component and disabling the others, then
	 * finishes all activities and exits the process in every branch. An empty name means
	 * "default".
	 */
	public static void changeIcon(final String iconName) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String strIconName = iconName;
				if (iconName.isEmpty()) {
					strIconName = "default";
				}
				final PackageManager packageManager = sActivity.getPackageManager();
				final ComponentName currentComponentName = sActivity.getComponentName();
				final String strIcon = "jp.elbeza.sweetdays.ui.icon_" + strIconName;
				final ComponentName changeComponentName = new ComponentName("jp.elbeza.sweetdays", strIcon);
				final ComponentName defaultActivityComponentName = new ComponentName("jp.elbeza.sweetdays", "jp.elbeza.sweetdays.ui.AppActivity");

				// True only when no name was given and the app is running as AppActivity itself. A
				// caller passing "default" explicitly while on AppActivity skips this case and
				// goes on to enable icon_default.
				boolean isCurrentComponentAppActivity = iconName.isEmpty() && defaultActivityComponentName.getClassName().equals(currentComponentName.getClassName());
				// True when the requested icon is already the running component, for example a
				// request for "classic" while running as icon_classic.
				boolean isCurrentComponentAppIcon = changeComponentName.getClassName().equals(currentComponentName.getClassName());

				// Nothing needs to change, so the app just quits.
				if (isCurrentComponentAppActivity || isCurrentComponentAppIcon)
				{
					if (sActivity != null) {
						sActivity.finishAffinity();
					}
					System.exit(0);
				}
				else {
					// 선택한 아이콘은 활성화하고 나머지는 비활성화한 뒤 종료한다
					for (int i = 0 ; i < CONST_ICON_LIST.length ; i++) {
						String disableIconName = "jp.elbeza.sweetdays.ui.icon_" + CONST_ICON_LIST[i];

						ComponentName disableComponentName = new ComponentName("jp.elbeza.sweetdays", disableIconName);

						// Worked case: running as icon_default and asking for "classic" enables
						// icon_classic, skips icon_default because it is the current one, and
						// disables icon_sanriovote24.
						if (strIconName.equals(CONST_ICON_LIST[i])) {
							packageManager.setComponentEnabledSetting(disableComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
						} else if (!disableComponentName.getClassName().equals(currentComponentName.getClassName())){
							packageManager.setComponentEnabledSetting(disableComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
						}
					}

					// The current component is disabled last, and with flags 0 instead of
					// DONT_KILL_APP, so the system may kill the app at this point; that is why it
					// comes after the loop.
					packageManager.setComponentEnabledSetting(currentComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

					if (sActivity != null) {
						sActivity.finishAffinity();
					}
					System.exit(0);
				}
			}
		});
	}

	/**
	 * Returns true only when the running component is neither AppActivity nor icon_default,
	 * meaning a non-default icon is active.
	 */
	public static boolean isDefaultIconCheck() {
		final ComponentName currentComponentName = sActivity.getComponentName();
		final ComponentName defaultIconComponentName = new ComponentName("jp.elbeza.sweetdays", "jp.elbeza.sweetdays.ui.icon_default");
		final ComponentName defaultActivityComponentName = new ComponentName("jp.elbeza.sweetdays", "jp.elbeza.sweetdays.ui.AppActivity");

		boolean isCurrentComponentAppActivity = defaultActivityComponentName.getClassName().equals(currentComponentName.getClassName());
		boolean isCurrentComponentAppIcon = defaultIconComponentName.getClassName().equals(currentComponentName.getClassName());

		return !isCurrentComponentAppActivity && !isCurrentComponentAppIcon;
	}

	/**
	 * Unlike the other atGLThread_ methods, this one calls finishAffinity directly on the calling
	 * thread.
	 */
	public static void atGLThread_finishApplication() {

		if (sActivity != null) {
			sActivity.finishAffinity();
		}
	}

	public static void atGLThread_openWebbrowser(final String url) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openWebbrowser(url);
			}
		});
	}

	/**
	 * Opens the URL with ACTION_VIEW; whatever app handles the parsed URI is chosen by the system.
	 */
	private static void openWebbrowser(String url) {
		Intent		i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		sActivity.startActivity(i);
	}

	/**
	 * With READ_PHONE_STATE granted, returns the SIM's ISO country in upper case, for example "jp"
	 * becomes "JP". It returns "" when the value is null, not two letters long, or the lookup
	 * throws. Without the permission, it falls back to Variables.COUNTRY_CODE in upper case.
	 */
	public static String getSimCountryCode()
	{
		String simCountryCode = "";

		if (ContextCompat.checkSelfPermission(sActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				TelephonyManager telephonyManager = ((TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE));

				String strSIM = telephonyManager.getSimCountryIso();

				if (strSIM != null)
				{
					if (strSIM.length() == 2)
					{
						simCountryCode = strSIM.toUpperCase(java.util.Locale.US);
					}
				}
			}
			catch (Exception e)
			{
				simCountryCode = "";
			}
		}

		else
		{
			simCountryCode = Variables.COUNTRY_CODE.toUpperCase(java.util.Locale.US);
		}

		return simCountryCode;
	}

	/**
	 * Builds a flat JSON object from Variables and the SIM country. Values are inserted without
	 * escaping, so none of them may contain a double quote or backslash. APPID is written
	 * unquoted, so it must already be a valid JSON value such as a number.
	 */
	public static String getSystemInfomation() {

		String product = Variables.DEVICE_PRODUCT;
		String osver = Variables.ANDROID_SDK_VERSION;
		String appver = Variables.VERSION_NAME;
		String appuuid = Variables.APPUUID;
		String deviceid = Variables.DEVICEID;
		int vercode = Variables.VERSION_CODE;

		String sim_country = getSimCountryCode();
		String external_dir = Variables.EXTERNAL_DIR;

		// Locale.US keeps %d as ASCII digits. vername joins the version name and code, for example
		// "1.2.0" and 45 give "1.2.0_45". The iscracked field is written as a constant false.
		String param = String.format(
				Locale.US,
				"{\"appid\":%s,\"resvercode\":0,\"vercode\":%d,\"vername\":\"%s_%d\",\"hdname\":\"%s\",\"osname\":\"Android\",\"osver\":\"%s\",\"bundlever\":\"%s\",\"deviceid\":\"%s\",\"appuuid\":\"%s\",\"language\":\"%s\",\"country\":\"%s\",\"sim_country\":\"%s\",\"externalpath\":\"%s\",\"iscracked\":false}",
				Variables.APPID, vercode, Variables.VERSION_NAME, vercode, product, osver, appver, deviceid, appuuid, Variables.LANGAUGE_CODE, Variables.COUNTRY_CODE, sim_country, external_dir
		);

		return param;

	}

	/**
	 * Only reports the current state and never shows a dialog: 1 if granted, 3 if a rationale
	 * should be shown, otherwise 2. Android also returns no rationale after a permanent denial, so
	 * 2 covers both "never asked" and "denied forever".
	 */
	public static void atGLThread_GetReadStatePermissionState() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ContextCompat.checkSelfPermission(sActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					atUIThread_nativeCompletedPermission(kPermissionState_ALREADY_OK);
				}
				else {
					if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity, Manifest.permission.READ_PHONE_STATE)) {
						atUIThread_nativeCompletedPermission(kPermissionState_EXIST_DENIED);
					}
					else {
						atUIThread_nativeCompletedPermission(kPermissionState_NEED_REQUEST);
					}
				}
			}
		});
	}
	/**
	 * Asks for READ_PHONE_STATE if needed. The reply is 1 when already held or newly granted, -1
	 * when denied but still askable, and -2 when the system will no longer show a rationale.
	 */
	public static void atGLThread_doCheckReadStatePermission() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ContextCompat.checkSelfPermission(sActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					atUIThread_nativeCompletedPermission(kPermissionState_ALREADY_OK);
				}
				else {
					sActivity.procCheckPermission(Manifest.permission.READ_PHONE_STATE,
							new AppActivity.OnCheckPermissionProcess() {
								@Override
								public void onGranted() {
									atUIThread_nativeCompletedPermission(kPermissionResult_OK);
								}

								@Override
								public void onDenied() {
									// Permission is denied.
									if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity,
											Manifest.permission.READ_PHONE_STATE)) {
										atUIThread_nativeCompletedPermission(kPermissionResult_PermissionDenied);
									}
									else {
										atUIThread_nativeCompletedPermission(kPermissionResult_PermissionDeniedForever);
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Opens this app's system settings page so the user can grant permissions by hand; it runs on
	 * the calling thread.
	 */
	public static void goAndroidPermissionSetting() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", sActivity.getPackageName(), null);
		intent.setData(uri);
		sActivity.startActivity(intent);
	}


	public static void atGLThread_setDeviceOrientationPortrat() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
	}

	/**
	 * SENSOR_LANDSCAPE lets the device turn between both landscape directions.
	 */
	public static void atGLThread_setDeviceOrientationLandscape() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		});
	}

	/**
	 * Gives orientation back to the system and the user's settings.
	 */
	public static void atGLThread_setDeviceOrientationUnSpecified() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
	}

	/**
	 * Delegates entirely to EmulatorDetectUtil with the application context.
	 */
	public static boolean isUseAppPlayer()	{
		Context context = AppActivity.getContext();
		return EmulatorDetectUtil.isEmulator(context);
	}

	/**
	 * Builds a readable diagnostic text: Build fields separated by blank lines, then the package
	 * name of each running service the ActivityManager lists, with a marker line when
	 * EmulatorDetectUtil reports an emulator.
	 */
	public static String AppPlayerCheckLog()
	{
		Context context = AppActivity.getContext();

		String result = "";

		result += "Build.MANUFACTURER : " + Build.MANUFACTURER + "\n\n";
		result += "Build.MODEL : " + Build.MODEL + "\n\n";
		result += "Build.HARDWARE : " + Build.HARDWARE + "\n\n";
		result += "Build.FINGERPRINT : " + Build.FINGERPRINT + "\n\n";
		result += "Build.PRODUCT : " + Build.PRODUCT + "\n\n";
		result += "Build.BOARD.toLowerCase() : " + Build.BOARD.toLowerCase() + "\n\n";
		result += "Build.BOARD : " + Build.BOARD + "\n\n";
		result += "Build.DEVICE : " + Build.DEVICE + "\n\n";

		result += "\n\n";

		result += "---------processName---------\n";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			String pkgName = service.service.getPackageName();
			result += pkgName + "\n";
		}

		if (EmulatorDetectUtil.isEmulator(context))
			result += "\n\nisEmulator!!!!!!!!!!!!";

		return result;
	}

	//권한 요청
	public static void atGLThread_requestPushConfirm() {
		// On API 33 and later, POST_NOTIFICATIONS must be requested on the main thread. Older
		// versions get the push type from BrazeBridge's own notification-manager check on the
		// calling thread.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(ContextCompat.checkSelfPermission(sActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
						// Push type 1 marks notifications as allowed and 0 as refused; a granted
						// state skips the analytics events.
						BrazeBridge.setPushNotificationType(1);
					}
					else
					{
						// The popup-view event goes to both the native logger and Firebase before
						// the request is shown.
						atUIThread_nativeAdjustLog("ADJUST_APP_START_PUSH_POPUP_VIEW");		//권한요청
						FirebaseBridge.logEvent("app_start_push_popup_view");						//권한요청

						sActivity.procCheckPermission(Manifest.permission.POST_NOTIFICATIONS,
								new AppActivity.OnCheckPermissionProcess() {
									@Override
									public void onGranted() {
										atUIThread_nativeAdjustLog("ADJUST_APP_START_PUSH_CONFIRM_TOUCH");	//PUSH CONFIRM
										FirebaseBridge.logEvent("app_start_push_confirm_touch", "on", "1");		//PUSH CONFIRM
										BrazeBridge.setPushNotificationType(1);
									}

									@Override
									public void onDenied() {
										// Both rationale branches set push type 0, so a denial has
										// the same effect whether or not Android would ask again.
										FirebaseBridge.logEvent("app_start_push_confirm_touch", "on", "0");		//PUSH CONFIRM
										// 퍼미션이 거부되었으니 실패처리 한다.
										if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity,
												Manifest.permission.POST_NOTIFICATIONS)) {
											BrazeBridge.setPushNotificationType(0);
										}
										else
										{
											BrazeBridge.setPushNotificationType(0);
										}
									}
								});
					}
				}
			});
		}
		else {
			BrazeBridge.checkPushNotificationTypeFromNotificationManager();
		}
	}
}
