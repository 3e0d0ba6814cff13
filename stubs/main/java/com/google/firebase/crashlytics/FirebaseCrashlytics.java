/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not the real library: keeps
 * the user id and writes what would be reported to the Android log (tag "FirebaseCrashlytics").
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();
    private String userId = null;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "user_id=" + identifier);
    }

    public void log(String message) {
        Log.i(TAG, "log " + message + " user_id=" + userId);
    }
}
