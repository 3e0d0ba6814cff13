/*
 * Stand-in for the Braze SDK's FCM handling (com.braze.push), not the real library: a message is
 * Braze's own when its data has "_ab" = "true"; such a message is taken (logged, tag "Braze").
 */
package com.braze.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BrazeFirebaseMessagingService {
    private static final String TAG = "Braze";

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (!"true".equals(data.get("_ab"))) {
            return false;
        }
        Log.i(TAG, "push handled " + remoteMessage.getMessageId() + " data=" + data);
        return true;
    }
}
