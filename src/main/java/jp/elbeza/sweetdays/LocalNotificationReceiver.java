/*
 * Turns a broadcast carrying a "message" extra into a visible notification that reopens
 * AppActivity when tapped. NotificationService schedules these broadcasts through AlarmManager. On
 * Android O and later a notification channel is created or refreshed before posting, with its id,
 * name and description read from resources through AppActivity.getContext(); fixed default strings
 * are used if that lookup throws. Every notification is posted with id 0, so a new one replaces
 * whatever this receiver showed before.
 */
package jp.elbeza.sweetdays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.elbeza.sweetdays.ui.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent appIntent = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT brings an existing AppActivity to the top instead of stacking a second
        // copy on the back stack.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = null;

        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only there; FLAG_UPDATE_CURRENT refreshes a matching intent under REQ_CODE instead of
        // creating another.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            contentIntent = PendingIntent.getActivity(context, NotificationService.REQ_CODE, appIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(context, NotificationService.REQ_CODE, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();

        // Null when the broadcast carries no "message" extra; ticker and body text then stay
        // empty.
        String message = intent.getStringExtra("message");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getNotificationIcon());


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getChannelId();
            String channelName = getChannelName();
            String channelDescription = getChannelDescription();

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   // Notification 관리.

            // Re-creating a channel with an existing id does not reset settings the user changed;
            // only name and description are updated.
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(false);
            // Durations in milliseconds, alternating off and on: wait 100, vibrate 200, wait 100,
            // vibrate 200.
            channel.setVibrationPattern(new long[] { 100, 200, 100, 200 });
            notificationManager.createNotificationChannel(channel);

            // On O and later the lights and vibration set on the builder give way to the channel's
            // settings.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setTicker(message)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmap)
                    .setContentText(message)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setChannelId(channelId)
                    .setLights(res.getColor(R.color.swpink), 1000, 500)
                    .setDefaults(Notification.DEFAULT_VIBRATE);

            Log.v(TAG, "LocalNotificationReceiver published notification");
            // The constant id 0 means only the latest message is on screen at any time.
            notificationManager.notify(0, builder.build());

        } else {
            // Before O there are no channels, so the framework builder is used without a channel
            // id.
            Notification.Builder builder = new Notification.Builder(context)
                    .setTicker(message)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentText(message)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setLights(res.getColor(R.color.swpink), 1000, 500)
                    .setDefaults(Notification.DEFAULT_VIBRATE);
            
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification noti = builder.build();

            Log.v(TAG, "LocalNotificationReceiver published notification");
            notificationManager.notify(0, noti);
        }
    }

    /**
     * The same launcher drawable serves as small icon and as the source of the large-icon bitmap.
     */
    private int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * labelRes is 0 when the manifest label is a literal string, which is then read from
     * nonLocalizedLabel. Any exception on the way keeps the default "sweetdays".
     */
    private String getChannelName() {
        String channelName = "sweetdays";
        try {
            final Context context = AppActivity.getContext();
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            final int stringId = applicationInfo.labelRes;
            channelName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : AppActivity.getContext().getString(stringId);
        } catch (final Exception e) {

        }

        return channelName;
    }

    private String getChannelDescription() {
        String channelDescription = "SweetDays Notification";
        try {
            channelDescription = AppActivity.getContext().getString(R.string.notification_channel_description);
        } catch (final Exception e) {

        }

        return channelDescription;
    }

    /**
     * The id ties posted notifications to one channel. Changing the resource value creates a new
     * channel and leaves the old one in the system settings.
     */
    private String getChannelId() {
        String channelId = "sweetdays-default-channel";
        try {
            channelId = AppActivity.getContext().getString(R.string.notification_channel_id);
        } catch (final Exception e) {

        }

        return channelId;

    }
}
