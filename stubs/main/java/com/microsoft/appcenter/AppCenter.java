/*
 * Stand-in for the App Center SDK (com.microsoft.appcenter), not the real library: keeps the app
 * secret, the started services and the user id, and logs what would be sent (tag "AppCenter").
 */
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

import com.microsoft.appcenter.utils.async.AppCenterFuture;

import java.util.ArrayList;
import java.util.List;

public class AppCenter {
    private static final String TAG = "AppCenter";
    private static String sAppSecret = null;
    private static final List<String> sServices = new ArrayList<>();
    private static String sUserId = null;

    public static void start(Application application, String appSecret, Class<?>... services) {
        if (appSecret == null || appSecret.isEmpty()) {
            Log.e(TAG, "app secret missing, not started");
            return;
        }
        sAppSecret = appSecret;
        for (Class<?> service : services) {
            if (!sServices.contains(service.getSimpleName())) {
                sServices.add(service.getSimpleName());
            }
        }
        Log.i(TAG, "start app_secret=" + appSecret + " services=" + sServices + " package=" + application.getPackageName());
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.i(TAG, "user_id=" + userId);
    }

    public static AppCenterFuture<Boolean> isEnabled() {
        return new AppCenterFuture<>(sAppSecret != null);
    }
}
