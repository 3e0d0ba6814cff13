/*
 * Stand-in for the Braze SDK's entry point (com.braze), not the real library: keeps the config and
 * the current user, and writes what would be sent to the Android log (tag "Braze").
 */
package com.braze;

import android.content.Context;
import android.util.Log;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;

public class Braze {
    static final String TAG = "Braze";
    private static Braze sInstance = null;
    private static BrazeConfig sConfig = null;
    private final Context appContext;
    private BrazeUser currentUser = new BrazeUser(null);

    private Braze(Context appContext) {
        this.appContext = appContext;
    }

    public static boolean configure(Context context, BrazeConfig config) {
        sConfig = config;
        Log.i(TAG, "configured " + config);
        return true;
    }

    // One instance per application: a new application (process) starts with the anonymous user.
    public static synchronized Braze getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new Braze(appContext);
        }
        return sInstance;
    }

    public void changeUser(String userId) {
        if (userId == null || userId.equals(currentUser.userId)) {
            return;
        }
        currentUser = new BrazeUser(userId);
        send("change_user " + userId);
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    public void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
        // Logs any event name, even a blank one, which Braze itself rejects and does not send.
        send("custom_event " + eventName + " properties=" + properties + " user=" + currentUser.userId);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        logPurchase(productId, currencyCode, price, quantity, null);
    }

    /**
     * Nothing is checked here, and a null price throws at toPlainString; Braze itself drops
     * purchases with invalid input instead.
     */
    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity, BrazeProperties properties) {
        send("purchase " + productId + " price=" + price.toPlainString() + " " + currencyCode + " quantity=" + quantity
                + " properties=" + properties + " user=" + currentUser.userId);
    }

    static void send(String text) {
        if (sConfig == null) {
            Log.e(TAG, "not configured, dropped: " + text);
            return;
        }
        Log.i(TAG, text);
    }
}
