/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), not the real library: keeps the
 * user id and user properties and writes what would be sent to the Android log (tag "FirebaseAnalytics").
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance = null;
    private final Context appContext;
    private String userId = null;
    private final Map<String, String> userProperties = new TreeMap<>();

    public static class Event {
        public static final String LOGIN = "login";
    }

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    // One instance per application: a new application (process) starts with no user id.
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new FirebaseAnalytics(appContext);
        }
        return sInstance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user_id=" + id);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.i(TAG, "user_property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "event " + name + " params=" + values + " user_id=" + userId + " user_properties=" + userProperties);
    }
}
