/*
 * Schedules one-shot local notifications. AlarmManager later delivers a broadcast with the message
 * to LocalNotificationReceiver. setAppActivity must run before the static methods, which use
 * sActivity for the context and the alarm service. Every alarm uses the same receiver class and
 * REQ_CODE, and PendingIntent matching ignores extras. So a new alarm replaces a pending one
 * rather than adding to it, and cancelling with a null message still removes it.
 */
package jp.elbeza.sweetdays;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class NotificationService {
    /**
     * Also used by LocalNotificationReceiver for its activity PendingIntent; broadcast and
     * activity intents do not match each other, so the two never collide.
     */
    public static final int REQ_CODE = 101;
    private static final String TAG = NotificationService.class.getSimpleName();

    public static NotificationService _instance;
    public static NotificationService sharedInstance() {
        if (_instance == null)
            _instance = new NotificationService();
        return _instance;
    }

    private static Activity sActivity;
    public void setAppActivity(Activity activity) {
        sActivity = activity;
    }

    public static native void setDeviceToken(String message);

    /**
     * With FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its identity but takes
     * this message as its extra.
     */
    private PendingIntent getPendingIntent(String message) {
        Intent intent = new Intent(sActivity.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("message", message);

        PendingIntent resultPendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getBroadcast(sActivity.getApplicationContext(), REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getBroadcast(sActivity.getApplicationContext(), REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return resultPendingIntent;
    }

    public static boolean addNotification(String message, int afterSeconds) {
        Log.w(TAG, "[LocalPush] added Local Notification : " + message + ", after " + afterSeconds + "secs");
        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);

        Calendar time = Calendar.getInstance();
        // Fires afterSeconds from now. Zero or a negative value gives a time already past, which
        // AlarmManager delivers at once.
        time.add(Calendar.SECOND, afterSeconds);

        // RTC_WAKEUP wakes the device. From API 19 set() is inexact and the system may defer
        // delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), sharedInstance().getPendingIntent(message));
        return true;
    }

    public static boolean cancelAllNotifications() {
        Log.w(TAG, "[LocalPush] cancelAllNotifications");
        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(sharedInstance().getPendingIntent(null));
        return true;
    }

}
