/*
 * Static wrappers that forward app calls to the Repro SDK and keep no state of their own.
 * onApplicationCreated sets the SDK up with a token read from string resources and turns on push
 * notifications. Other methods map a log-level name, set the user id and typed profile values,
 * track events and toggle in-app messages. trackWithProperties turns a flat JSON object string
 * into a map of strings, longs and doubles before tracking it.
 */
package jp.elbeza.sweetdays;

import android.app.Application;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import io.repro.android.Repro;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.sweetdays.jni.JNIInterface;

public class ReproBridge {
    private static final String TAG = ReproBridge.class.getSimpleName();

    public static void onApplicationCreated(Application app) {
        Repro.setup(app, app.getString(R.string.repro_app_token));
        Repro.enablePushNotification();
    }

    public static void setLogLevel(String levelName) {
        // Null or unrecognized names fall back to INFO, and the comparisons are case-sensitive, so
        // "debug" also yields INFO.
        int logLevel = Log.INFO;
        if ("Debug".equals(levelName)) {
            logLevel = Log.DEBUG;
        } else if ("Info".equals(levelName)) {
            logLevel = Log.INFO;
        } else if ("Warn".equals(levelName)) {
            logLevel = Log.WARN;
        } else if ("Error".equals(levelName)) {
            logLevel = Log.ERROR;
        }
        Repro.setLogLevel(logLevel);
    }

    public static void setUserID(String userId) {
        Repro.setUserID(userId);
    }

    public static String getUserID() {
        return Repro.getUserID();
    }

    public static String getDeviceID() {
        return Repro.getDeviceID();
    }

    public static void setStringUserProfile(String propName, String strValue) {
        Repro.setStringUserProfile(propName, strValue);
    }

    public static void setIntUserProfile(String propName, int intValue) {
        Repro.setIntUserProfile(propName, intValue);
    }

    public static void setDoubleUserProfile(String propName, double doubleValue) {
        Repro.setDoubleUserProfile(propName, doubleValue);
    }

    public static void setDateUserProfile(String propName, long dateValueInMilliSecond) {
        // The argument is milliseconds since the epoch, which is the unit the Date constructor
        // takes.
        Repro.setDateUserProfile(propName, new Date(dateValueInMilliSecond));
    }

    public static void track(String eventName) {
        Repro.track(eventName);
    }

    public static void trackWithProperties(String eventName, String jsonString) {
        try {
            JsonParser jp = new JsonFactory().createParser(jsonString);
            // Only a top-level JSON object is accepted; an array or a scalar is logged and nothing
            // is tracked.
            if (jp.nextToken() != JsonToken.START_OBJECT) {
                Log.e(TAG, "unsupported json:" + jsonString);
                return;
            }
            Map<String, Object> propertios = new HashMap<String,Object>();

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String key = jp.getCurrentName();
                // Moves from the field name to that field's value, so the checks below look at the
                // value token.
                jp.nextToken();

                // Example: {"a":"x","n":3,"f":1.5} yields a="x", n=3L and f=1.5.
                if (jp.hasTextCharacters()) {
                    propertios.put(key, jp.getValueAsString());
                } else {
                    JsonParser.NumberType numberType = jp.getNumberType();
                    // Tokens such as true, false or null have no number type and are skipped, so
                    // they do not appear in the tracked properties.
                    if (numberType == null) continue;
                    // BIG_INTEGER and BIG_DECIMAL values match neither branch and are dropped.
                    if (numberType == JsonParser.NumberType.INT || numberType == JsonParser.NumberType.LONG) {
                        propertios.put(key, jp.getValueAsLong());
                    } else if (numberType == JsonParser.NumberType.FLOAT || numberType == JsonParser.NumberType.DOUBLE) {
                        propertios.put(key, jp.getValueAsDouble());
                    }
                }
            }
            jp.close();
            Repro.track(eventName, propertios);
        } catch (IOException e) {
            // On a parse failure the event is not tracked at all.
            e.printStackTrace();
        }
    }

    public static void disableInAppMessage() {
        Repro.disableInAppMessagesOnForegroundTransition();
    }

    public static void enableInAppMessage() {
        // Re-enabling in-app messages requires the current activity, which is fetched from
        // JNIInterface.
        Repro.enableInAppMessagesOnForegroundTransition(JNIInterface.getActivity());
    }
}
