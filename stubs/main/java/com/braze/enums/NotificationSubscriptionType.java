/*
 * Stand-in for the Braze SDK's push subscription states (com.braze.enums), not the real library.
 */
package com.braze.enums;

public enum NotificationSubscriptionType {
    SUBSCRIBED,
    UNSUBSCRIBED,
    OPTED_IN
}
