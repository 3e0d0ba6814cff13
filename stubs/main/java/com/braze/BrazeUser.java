/*
 * Stand-in for the Braze SDK's user (com.braze), not the real library: keeps the user's custom
 * attributes and push subscription, and logs each change that would be sent (tag "Braze").
 */
package com.braze;

import com.braze.enums.NotificationSubscriptionType;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class BrazeUser {
    final String userId;
    private final Map<String, Object> customAttributes = new TreeMap<>();
    private NotificationSubscriptionType pushSubscription = null;

    BrazeUser(String userId) {
        this.userId = userId;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        // Stores and logs the whole string, while Braze shortens custom attribute strings to 255
        // characters.
        return setAttribute(key, value, "\"" + value + "\"");
    }

    public boolean setCustomUserAttribute(String key, int value) {
        return setAttribute(key, value, String.valueOf(value));
    }

    public boolean setCustomUserAttribute(String key, double value) {
        return setAttribute(key, value, String.valueOf(value));
    }

    public boolean setCustomUserAttributeToSecondsFromEpoch(String key, long secondsFromEpoch) {
        return setAttribute(key, new Date(secondsFromEpoch * 1000L), "date(" + secondsFromEpoch + ")");
    }

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        pushSubscription = type;
        Braze.send("push_subscription " + type + " user=" + userId);
        return true;
    }

    private boolean setAttribute(String key, Object value, String text) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        customAttributes.put(key, value);
        Braze.send("attribute " + key + "=" + text + " user=" + userId);
        return true;
    }
}
