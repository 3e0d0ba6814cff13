/*
 * Starts the Adjust SDK from string resources when the application is created, ties its session
 * tracking to activity resume and pause, and sends tracked events tagged with ucid and mycode
 * callback parameters, optionally with revenue or extra lang and mid fields.
 */
package jp.elbeza.sweetdays;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class AdjustBridge {
	
	public static void onApplicationCreated(Application application) {

		// The token and environment are read from app resources rather than hard-coded.
		String adjust_app_token = application.getString(R.string.adjust_app_token);
		String adjust_env = application.getString(R.string.adjust_env);
		AdjustConfig config = new AdjustConfig(application, adjust_app_token, adjust_env);
		Adjust.onCreate(config);

		// These callbacks fire for every activity, so Adjust sees resume and pause on each screen
		// change; other lifecycle events are ignored.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				Adjust.onResume();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Adjust.onPause();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {

		    }
		});
	}
	
	/**
	 * Each call builds a new event, so parameters never carry over between calls.
	 */
	public static void sendEvent(String eventToken, String ucid, String mycode) {
		AdjustEvent event = new AdjustEvent(eventToken);
		event.addCallbackParameter("ucid", ucid);
		event.addCallbackParameter("mycode", mycode);
		Adjust.trackEvent(event);
	}

	public static void sendEventWithRevenue(String eventToken, double price, String currency, String ucid, String mycode) {
		AdjustEvent event = new AdjustEvent(eventToken);
		event.addCallbackParameter("ucid", ucid);
		event.addCallbackParameter("mycode", mycode);
		// Price and currency are passed to Adjust unchanged; this method does no conversion or
		// validation.
		event.setRevenue(price, currency);
		Adjust.trackEvent(event);
	}

	public static void sendEventV2(String eventToken, String ucid, String mycode, String lang, String mid) {
		AdjustEvent event = new AdjustEvent(eventToken);
		event.addCallbackParameter("ucid", ucid);
		event.addCallbackParameter("mycode", mycode);
		event.addCallbackParameter("lang", lang);
		event.addCallbackParameter("mid", mid);
		Adjust.trackEvent(event);
	}
}
