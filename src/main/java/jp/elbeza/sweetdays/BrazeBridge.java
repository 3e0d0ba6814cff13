/*
 * Forwards user identity, custom user attributes, push opt-in state, custom events and purchases
 * from the app to the Braze SDK through static methods that share the stored Application and API
 * key. onApplicationCreated must store the Application before setup runs. setup must receive a
 * non-null key before the forwarding methods do anything, because each of them returns early while
 * the key is null. Events and purchases take their properties as a JSON object string, which
 * Jackson parses into BrazeProperties. The setup, user and attribute methods catch and drop every
 * exception, while the event methods catch only IOException.
 */
package jp.elbeza.sweetdays;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.braze.enums.NotificationSubscriptionType;
import com.braze.models.outgoing.BrazeProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/*-------------------------------------------------------
 *  Braze support
 *-------------------------------------------------------*/
public class BrazeBridge {
    private static final String TAG = BrazeBridge.class.getSimpleName();
    /**
     * Context for every SDK call and for the preferences file; set once from onApplicationCreated.
     */
    private static Application _app;
    /**
     * Doubles as the enabled flag: a null value turns every forwarding method into a no-op.
     */
    private static String _brazeApiKey;
    /**
     * Preference key holding the last push status sent, so unchanged statuses are not re-sent.
     */
    private static final String BRAZE_PUSH_STATUS_KEY = "BrazeAttribute_PushAdvertise";

    public static void onApplicationCreated(Application application)
    {
        _app = application;
    }

    public static boolean isAvailable()
    {
        return _brazeApiKey != null;
    }

    public static void setup(String apiKey)
    {
        // A null key leaves the bridge disabled and isAvailable false.
        if(apiKey == null) return;
        try {
            // The key is stored before configuration, so isAvailable reports true even if
            // configure below throws.
            _brazeApiKey = apiKey;

             BrazeConfig config = new BrazeConfig.Builder()
                     .setApiKey(_brazeApiKey)
                    .setCustomEndpoint("sdk.iad-05.braze.com")
                    .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                    .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
                    .setHandlePushDeepLinksAutomatically(true)
                    .setSessionTimeout(1800)
                    .build();

             Braze.configure(_app, config);
             // Each call to setup registers one more listener, which lets the SDK follow activity
             // starts and stops for session tracking.
             _app.registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());
        } catch (Exception e ) {
        }
    }

    public static void setUserID(String userID)
    {
        if(_brazeApiKey == null) return;
        try {
            // Later attribute and push-status calls apply to whichever user this selects, because
            // they go through getCurrentUser.
            Braze.getInstance(_app).changeUser(userID);
        } catch (Exception e ) {
        }
    }

    public static void setStringUserAttribute(String key, String value)
    {
        if(_brazeApiKey == null) return;
        try {
            Braze.getInstance(_app).getCurrentUser().setCustomUserAttribute(key, value);
        } catch (Exception e ) {
        }
    }

    public static void setIntUserAttribute(String key, int value)
    {
        if(_brazeApiKey == null) return;
        try {
            Braze.getInstance(_app).getCurrentUser().setCustomUserAttribute(key, value);
        } catch (Exception e ) {
        }
    }

    public static void setDoubleUserAttribute(String key, double value)
    {
        if(_brazeApiKey == null) return;
        try {
            Braze.getInstance(_app).getCurrentUser().setCustomUserAttribute(key, value);
        } catch (Exception e ) {
        }
    }

    /**
     * The SDK method takes seconds since the epoch, so a millisecond timestamp such as
     * 1700000000000 must arrive as 1700000000.
     */
    public  static void setDateUserAttribute(String key, long value)
    {
        if(_brazeApiKey == null) return;
        try {
            Braze.getInstance(_app).getCurrentUser().setCustomUserAttributeToSecondsFromEpoch(key, value);
        } catch (Exception e ) {
        }
    }

    /**
     * Maps the system notification switch to 1 (enabled) or 0 (disabled). It runs
     * NotificationManagerCompat.from on _app before any key check, so onApplicationCreated must
     * have run first.
     */
    public static void checkPushNotificationTypeFromNotificationManager()
    {
        NotificationManagerCompat compat = NotificationManagerCompat.from(_app);
        int type = 0;
        if(compat.areNotificationsEnabled())
            type = 1;
        setPushNotificationType(type);
    }

    public static void setPushNotificationType(int pushNotificationType)
    {
        if(_brazeApiKey == null) return;
        try {
            // The preferences file is named after the package.
            SharedPreferences sharedPreferences = _app.getSharedPreferences(_app.getPackageName(), Context.MODE_PRIVATE);
            int prefVal;
            // The -1 default never equals 0 or 1, so the first status after install is always
            // sent.
            prefVal = sharedPreferences.getInt(BRAZE_PUSH_STATUS_KEY, -1);
            // nothing to do if the saved value is unchanged
            if(prefVal == pushNotificationType) {
                return;
            }

            // save preference
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(BRAZE_PUSH_STATUS_KEY, pushNotificationType);
            // commit writes synchronously, and the value is saved before the SDK call. A later
            // call with the same value therefore returns early even if that SDK call threw.
            editor.commit();

            // Only 0 unsubscribes; any other value, for example 2, subscribes.
            if(pushNotificationType == 0)
                Braze.getInstance(_app).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
            else
                Braze.getInstance(_app).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);

        } catch (Exception e) {
        }
    }

    /**
     * A null properties string logs the event with no properties.
     */
    public static void setCustomEvent(String eventName, String properties)
    {
        if(_brazeApiKey == null) return;
        try {
            if(properties == null) {
                Braze.getInstance(_app).logCustomEvent(eventName);
            } else {
                BrazeProperties brazeProperties = new BrazeProperties();
                JsonParser jsonParser = new JsonFactory().createParser(properties);
                // Only a top-level JSON object is accepted; an input such as "[1]" is logged as an
                // error and no event is sent.
                if(jsonParser.nextToken() != JsonToken.START_OBJECT) {
                    Log.e(TAG, "unsupported json:" + properties);
                    return;
                }
                Map<String , Object> params = new HashMap<>();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken();
                    // String values take this branch and are stored as text.
                    if(jsonParser.hasTextCharacters()) {
                        params.put(fieldName, jsonParser.getValueAsString());
                        brazeProperties.addProperty(fieldName, jsonParser.getValueAsString());
                    } else {
                        // Values that are neither text nor numbers (true, null, objects, arrays)
                        // get a null type. skipChildren then passes over a whole nested object or
                        // array, so the loop resumes at the next field name.
                        JsonParser.NumberType type = jsonParser.currentToken().isNumeric() ? jsonParser.getNumberType() : null;
                        if(type == null) { jsonParser.skipChildren(); continue; }
                        if(type == JsonParser.NumberType.INT || type == JsonParser.NumberType.LONG) {
                            params.put(fieldName, jsonParser.getValueAsLong());
                            brazeProperties.addProperty(fieldName, jsonParser.getValueAsLong());
                        } else if(type == JsonParser.NumberType.FLOAT || type == JsonParser.NumberType.DOUBLE) {
                            params.put(fieldName, jsonParser.getValueAsDouble());
                            brazeProperties.addProperty(fieldName, jsonParser.getValueAsDouble());
                        }
                    }
                }
                jsonParser.close();

                Braze.getInstance(_app).logCustomEvent(eventName, brazeProperties);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Properties are parsed exactly as in setCustomEvent; a null string logs the purchase without
     * them.
     */
    public static void setPurchaseEvent(String productId, String currency, double priceAsQuantity, int quantity, String properties)
    {
        if(_brazeApiKey == null) return;
        try {
            if(properties == null) {
                // BigDecimal.valueOf goes through Double.toString, so a price of 1.1 becomes
                // exactly 1.1 rather than its longer binary expansion.
                Braze.getInstance(_app).logPurchase(productId, currency, BigDecimal.valueOf(priceAsQuantity), quantity);
            } else {
                BrazeProperties brazeProperties = new BrazeProperties();
                JsonParser jsonParser = new JsonFactory().createParser(properties);
                if(jsonParser.nextToken() != JsonToken.START_OBJECT) {
                    Log.e(TAG, "unsupported json:" + properties);
                    return;
                }
                Map<String , Object> params = new HashMap<>();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken();
                    if(jsonParser.hasTextCharacters()) {
                        params.put(fieldName, jsonParser.getValueAsString());
                        brazeProperties.addProperty(fieldName, jsonParser.getValueAsString());
                    } else {
                        JsonParser.NumberType type = jsonParser.currentToken().isNumeric() ? jsonParser.getNumberType() : null;
                        if(type == null) { jsonParser.skipChildren(); continue; }
                        if(type == JsonParser.NumberType.INT || type == JsonParser.NumberType.LONG) {
                            params.put(fieldName, jsonParser.getValueAsLong());
                            brazeProperties.addProperty(fieldName, jsonParser.getValueAsLong());
                        } else if(type == JsonParser.NumberType.FLOAT || type == JsonParser.NumberType.DOUBLE) {
                            params.put(fieldName, jsonParser.getValueAsDouble());
                            brazeProperties.addProperty(fieldName, jsonParser.getValueAsDouble());
                        }
                    }
                }
                jsonParser.close();

                Braze.getInstance(_app).logPurchase(productId, currency, BigDecimal.valueOf(priceAsQuantity), quantity, brazeProperties);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
