/*
 * Static wrappers pass a user id and log lines to the Crashlytics singleton, catching any
 * Exception so a reporting failure does not reach the caller.
 */
package jp.elbeza.sweetdays;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsBridge {
    public static void setup(String accountId) {
        try {
            FirebaseCrashlytics.getInstance().setUserId(accountId);
        } catch (Exception e) {
            return;
        }
    }

    public static void logEvent(String event) {
        try {
            FirebaseCrashlytics.getInstance().log(event);
        } catch (Exception e) {
            return;
        }
    }
}
