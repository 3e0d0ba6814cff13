/*
 * Links the Java side of the app with its native code. init stores the activity and sends a JSON
 * block of device and app details to native code. It then fetches the Firebase messaging token and
 * forwards it when the fetch succeeds. Calls from native code that touch views, such as the
 * text-input dialog and the web dialog, run on the UI thread. Events going back to native code are
 * posted to the GL thread through runOnGLThread. The static fields mActivity and webDialog hold
 * state shared by every call; nearly every method does nothing or reports an unknown status until
 * init has set the activity.
 */
package jp.elbeza.sweetdays.jni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.elbeza.sweetdays.DebugManager;
import jp.elbeza.sweetdays.FirebaseBridge;
import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.Variables;
import jp.elbeza.sweetdays.ui.AppActivity;
import jp.elbeza.sweetdays.ui.WebBrowserDialog;

public class JNIInterface {

	/**
	 * Return values of getNetworkStatus; Unknown is used only when init has not stored an activity
	 * yet.
	 */
	public static final int kNetwork_Status_NotReachable = 0;
	public static final int kNetwork_Status_WIFI = 1;
	public static final int kNetwork_Status_WWAN = 2;
	public static final int kNetwork_Status_Unknown = 1001;	

	public static final int kWebBrowser_SuccessLoad = 1;
	public static final int kWebBrowser_FailLoad = 2;
	public static final int kWebBrowser_DidGoBack	= 3;
	public static final int kWebBrowser_DidGoForward = 4;
	public static final int kWebBrowser_Closed = 5;
	public static final int kWebBrowser_Reloaded = 6;
	public static final int kWebBrowser_RecaptchaClose = 8;
	
	
	/**
	 * Null until init runs; the null checks in the methods below turn calls made before init into
	 * no-ops.
	 */
	private static AppActivity mActivity;
	/**
	 * Created only on demand by loadUrl or loadHtml and reused until closeWebPop or
	 * closedWebDilaog clears it.
	 */
	public static WebBrowserDialog webDialog;

	public static Activity getActivity() {
		return mActivity;
	}
	/**
	 * Must run before the other calls, since it sets the activity they depend on.
	 */
	public static void init(AppActivity actByNative) {
		mActivity = actByNative;
		
		String deviceProduct = Variables.DEVICE_PRODUCT;
		String osVersion = Variables.ANDROID_SDK_VERSION;
		String bundleVersion = Variables.VERSION_NAME;
		String appuuid = Variables.APPUUID;
		String deviceId = Variables.DEVICEID;
		int versionCode = Variables.VERSION_CODE;
		int appId = Variables.APPID;
		String verName = Variables.VERSION_NAME;
		String language = Variables.LANGAUGE_CODE;
		String country = Variables.COUNTRY_CODE;
		String extPath = Variables.EXTERNAL_DIR;

		DebugManager.printLog("JNIInterface::init");

        // The JSON is built by concatenating strings; resvercode is always 0 and iscracked always
        // false. With appId 5 the text starts {"appid":5,"resvercode":0,...
        nativeSetSystemInformation(
            "{\"appid\":" + appId +
            ",\"resvercode\":" + 0 +
            ",\"vercode\":" + versionCode +
            ",\"vername\":\"" + verName +
            "\",\"hdname\":\"" + deviceProduct +
            "\",\"osname\":\"Android\",\"osver\":\"" + osVersion +
            "\",\"bundlever\":\"" + bundleVersion +
            "\",\"deviceid\":\"" + deviceId +
            "\",\"appuuid\":\"" + appuuid +
            "\",\"language\":\"" + language +
            "\",\"country\":\"" + country +
            "\",\"externalpath\":\"" + extPath +
			"\",\"iscracked\":" + false   +	            
            "}");
    	try {
            
    		// The token arrives asynchronously. A failed task is only logged, and a null result is
    		// not forwarded, so native code may never receive a token.
    		FirebaseMessaging.getInstance().getToken()
    			.addOnCompleteListener(new OnCompleteListener<String>() {
    	                @Override
    	                public void onComplete(Task<String> task) {
    	                    if (!task.isSuccessful()) {
    	                        DebugManager.printLog("Fetching FCM registration token failed : " + task.getException());
    	                        return;
    	                    }

    	                    // Get new FCM registration token
    	                    String token = task.getResult();
    	                    DebugManager.printLog("token => " + token);

    	                    if (token != null) {
    	                    	nativeSetDeviceToken(token);
    	                    }
    	                }
    	            });
    		
        } catch (Exception e) {
			// Only exceptions thrown while starting the request reach this catch; failures inside
			// the task are reported through the listener instead.
			FirebaseBridge.logEvent("hsd_app_exception_firebase_event", "place", "JNIInterface");
		}
	}
	
	public static int getNetworkStatus() {
		if (mActivity == null) return JNIInterface.kNetwork_Status_Unknown;
		
		ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		// A null active network means there is no default connection, which is reported as
		// NotReachable.
		if (activeInfo == null) return JNIInterface.kNetwork_Status_NotReachable;

		// A network that is still connecting counts as reachable. Wi-Fi maps to 1; any other
		// connected type, such as mobile or ethernet, maps to WWAN (2).
		if (activeInfo.isConnectedOrConnecting()) {
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return JNIInterface.kNetwork_Status_WIFI;
			else
				return JNIInterface.kNetwork_Status_WWAN;
		}
		
		return JNIInterface.kNetwork_Status_NotReachable;
	}
	
	/**
	 * The text entered when OK is pressed goes to native code; cancel only closes the dialog.
	 */
	public static void showTextField(final String title, final String message) {
		if (mActivity == null) return;

		// The dialog is inflated and shown on the UI thread, because views must be created there.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View view = mActivity.getLayoutInflater().inflate(R.layout.pop_input_text_dialog, null);
				final EditText input = (EditText) view.findViewById(R.id.input);
				final AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setMessage(message)
						.setView(view)
						.create();

				view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is read before the dialog is dismissed. It is then passed to
						// native code on the GL thread, not on the UI thread.
						final String text = input.getText().toString();
						dialog.dismiss();
						mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeCallTextField(text);
							}
						});
					}
				});
				view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
    private static native void nativeSetSystemInformation(String info);
	
	public static native void nativeCallTextField(String str);

	private static native void nativeCallWebStatusHandler(final int status);
	private static native void nativeCallWebCaptchaHandler(String recaptcha);
	private static native void nativeCallWithURLString(final String urlStr);
	
	private static native boolean nativeProcessUrlScheme(final String scheme);
	
    public static native void nativePushRequestedOpenUrl(final String urlString);
	public static native void nativeSetDeviceToken(final String deviceToken);

	/**
	 * Moves the status code to the GL thread so that native code gets it on its render thread.
	 */
	public static void callWebBrowserStatusHandler(final int status) {
		DebugManager.printLog("-------- callWebBrowserStatusHandler ------- : " + status);

		if (mActivity == null) return;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallWebStatusHandler(status);
			}
		});
	}
	
	public static void callWebBrowserCaptchaHandler(final String token) {
		DebugManager.printLog("-------- callWithURLString ------- : " + token);

		if (mActivity == null) return;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallWebCaptchaHandler(token);
			}
		});
		
	}
	
	public static void callWithURLString(final String urlStr) {
		DebugManager.printLog("-------- callWithURLString ------- : " + urlStr);

		if (mActivity == null) return;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallWithURLString(urlStr);
			}
		});
		
	}
	
	
	/**
	 * The boolean returned by native code is discarded, so callers cannot learn whether the scheme
	 * was handled.
	 */
	public static void processUrlScheme(final String scheme) {
		DebugManager.printLog("processUrlScheme :" + scheme);

		if (mActivity == null) return;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeProcessUrlScheme(scheme);
			}
		});
		
	}
	
	/**
	 * userinfo is used only when a new dialog is created; if a dialog already exists, it is shown
	 * again and loads the new URL with its original userinfo.
	 */
	public static void loadUrl(final String url, final String userinfo) {
		DebugManager.printLog("-------- openWebDialog ------- : " + url + " : userinfo : " + userinfo);

		if (mActivity == null) return;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webDialog == null) {
					webDialog = new WebBrowserDialog(mActivity, userinfo);
				}
		    	
				webDialog.show();
				
		    	webDialog.loadUrl(url);
			}
		});
	}

	/**
	 * Works like loadUrl but gives the dialog HTML markup instead of a URL.
	 */
	public static void loadHtml(final String html, final String userinfo) {
		DebugManager.printLog("-------- openWebDialog ------- : " + html + " : userinfo : " + userinfo);

		if (mActivity == null) return;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webDialog == null) {
					webDialog = new WebBrowserDialog(mActivity, userinfo);
				}
		    	
				webDialog.show();
				
		    	webDialog.loadHtml(html);
			}
		});
	}
	
	/**
	 * The script is dropped if no web dialog is open when the runnable executes.
	 */
	public static void callJS(final String script) {
		DebugManager.printLog("--------- callJS ---------: " + script);

		if (mActivity == null) return;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webDialog != null) {
					webDialog.callJS(script);
				}
			}
		});
	}
	
	/**
	 * Clears the reference at once on the calling thread without dismissing anything, so the next
	 * load creates a new dialog.
	 */
	public static void closedWebDilaog() {
		
		webDialog = null;
		
	}
	
	/**
	 * Dismisses the dialog and drops the reference, so the next loadUrl or loadHtml builds a fresh
	 * dialog.
	 */
	public static void closeWebPop() {
		DebugManager.printLog("-------- closeWebPop ------- ");

		if (mActivity == null) return;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webDialog != null) {
					webDialog.dismiss();	
					webDialog = null;
				}
			}
		});
	}
	
	
	public static void hideWebCloseButton() {
		DebugManager.printLog("-------- hideWebCloseButton ------- ");

		if (mActivity == null) return;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webDialog != null) {
					// Hides the close button only on the dialog that exists now; a dialog created
					// later shows the button again.
					webDialog.findViewById(R.id.i_btn_close).setVisibility(View.GONE);
				}
			}
		});
	}
	
	public static void pushRequestedOpenUrl(final String urlString) {

		if (mActivity == null) return;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePushRequestedOpenUrl(urlString);
			}
		});
	}

}
