/*
 * Stand-in for App Center Crashes (com.microsoft.appcenter.crashes), not the real library: keeps
 * whether it is enabled and the user's confirmation choice (logged, tag "AppCenterCrashes").
 */
package com.microsoft.appcenter.crashes;

import android.util.Log;

public final class Crashes {
    private static final String TAG = "AppCenterCrashes";
    public static final int ALWAYS_SEND = 2;
    private static boolean sEnabled = false;
    private static int sConfirmation = -1;

    private Crashes() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
        Log.i(TAG, "enabled=" + enabled);
    }

    public static void notifyUserConfirmation(int userConfirmation) {
        sConfirmation = userConfirmation;
        Log.i(TAG, "user_confirmation=" + userConfirmation + " enabled=" + sEnabled);
    }
}
