/*
 * Static wrappers send a user id, user properties and events to Firebase Analytics through one
 * shared instance. onCreate must run first to create that instance; until then, every other method
 * returns without doing anything. The event overloads pack up to four string key/value pairs into
 * a Bundle before logging.
 */
package jp.elbeza.sweetdays;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseBridge {
    /**
     * Shared by all methods. It stays null until onCreate runs, and each method treats null as the
     * signal to skip reporting.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void onCreate(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setup(String accountId, String levelKey) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserId(accountId);
    }

    public static void setCountryType(String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        // Lower-cases the value so that "JP" and "jp" are both reported as "jp". A null value
        // would throw here, because the null check above covers only the instance.
        value = value.toLowerCase();
        mFirebaseAnalytics.setUserProperty("country_type", value);
    }

    public static void setLv(String levelKey) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserProperty("level", levelKey);
    }

    public static void setVipStage(String stage) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserProperty("vip", stage);
    }

    /**
     * Passing null parameters logs the event name with no parameters attached.
     */
    public static void logEvent(String event) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(event, null);
    }

    public static void logEvent(String event, String param1Key, String param1Value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        // Each call gets a fresh Bundle. If two keys are equal, the later putString replaces the
        // earlier value, so fewer parameters are sent.
        Bundle param = new Bundle();
        param.putString(param1Key, param1Value);
        mFirebaseAnalytics.logEvent(event, param);
    }

    public static void logEvent(String event, String param1Key, String param1Value, String param2Key, String param2Value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle param = new Bundle();
        param.putString(param1Key, param1Value);
        param.putString(param2Key, param2Value);
        mFirebaseAnalytics.logEvent(event, param);
    }

    public static void logEvent(String event, String param1Key, String param1Value, String param2Key, String param2Value, String param3Key, String param3Value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle param = new Bundle();
        param.putString(param1Key, param1Value);
        param.putString(param2Key, param2Value);
        param.putString(param3Key, param3Value);
        mFirebaseAnalytics.logEvent(event, param);
    }

    public static void logEvent(String event, String param1Key, String param1Value, String param2Key, String param2Value, String param3Key, String param3Value, String param4Key, String param4Value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle param = new Bundle();
        param.putString(param1Key, param1Value);
        param.putString(param2Key, param2Value);
        param.putString(param3Key, param3Value);
        param.putString(param4Key, param4Value);
        mFirebaseAnalytics.logEvent(event, param);
    }

    /**
     * Sends the library's predefined login event name instead of a custom string, with no
     * parameters.
     */
    public static void logEventLogin() {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
    }
}
