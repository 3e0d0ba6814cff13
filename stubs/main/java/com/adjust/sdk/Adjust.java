/*
 * Stand-in for the Adjust SDK's entry point (com.adjust.sdk), not the real library: keeps the
 * config and writes the sessions and events that would be sent to the Android log (tag "Adjust").
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig sConfig = null;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i(TAG, "configured app_token=" + config.appToken + " environment=" + config.environment);
    }

    public static void onResume() {
        send("session resume");
    }

    public static void onPause() {
        send("session pause");
    }

    public static void trackEvent(AdjustEvent event) {
        String text = "event " + event.eventToken + " callback_params=" + event.callbackParameters;
        if (event.currency != null) {
            text += " revenue=" + event.revenue + " " + event.currency;
        }
        send(text);
    }

    private static void send(String text) {
        if (sConfig == null) {
            Log.e(TAG, "not configured, dropped: " + text);
            return;
        }
        Log.i(TAG, text + " app_token=" + sConfig.appToken + " environment=" + sConfig.environment);
    }
}
