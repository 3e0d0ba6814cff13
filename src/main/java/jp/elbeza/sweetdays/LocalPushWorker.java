/*
 * Background WorkManager task that turns the "message" string in its input data into a local
 * notification and then reports success. doWork builds a PendingIntent that reopens AppActivity.
 * On API 26 and higher it registers a channel and posts through NotificationCompat; the channel's
 * id, name and description come from the helper methods, each with a fixed fallback if the lookup
 * throws. Older versions use the platform Notification.Builder instead. On both paths the message
 * notification uses the message's hashCode as its id, and a group summary with fixed id 201 is
 * then posted under the same "SweetDays" group, so repeated runs stack under one summary.
 */
package jp.elbeza.sweetdays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jp.elbeza.sweetdays.ui.AppActivity;

public class LocalPushWorker extends Worker {
    public LocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Resources res = context.getResources();

        // InputData에서 메시지 가져오기
        String contentText = getInputData().getString("message");

        // PendingIntent 설정
        Intent intent = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT moves an AppActivity already in the task to the top instead of stacking
        // a second instance on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT lets a later run reuse the PendingIntent with the same
        // request code and update its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                NotificationService.REQ_CODE,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        // 아이콘 설정
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 채널 설정
            String CHANNEL_ID = getChannelId(context);
            String channelName = getChannelName(context);
            String channelDescription = getChannelDescription(context);

            // Creating a channel whose id already exists does not reset settings the user changed,
            // so registering it on every run is harmless.
            NotificationChannel channel =

                    new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // Badges are switched off for the whole channel.
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);

            // On API 26 and higher, per-notification lights and vibration defaults give way to the
            // channel's settings. The channel's vibration pattern of 100/200/100/200 ms is what
            // actually applies.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID)
                    .setLights(res.getColor(R.color.swpink), 1000, 500)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setGroup("SweetDays");

            // 알림 표시
            notificationManager.notify(contentText.hashCode(), builder.build());

            // 그룹 요약 처리
            NotificationCompat.Builder summary = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setGroup("SweetDays")
                    .setGroupSummary(true);
            // The summary always reuses id 201, so each run replaces the previous summary rather
            // than adding another one. Its text shows only the latest message.
            notificationManager.notify(201, summary.build());
        } else {
            // Before API 26 there are no channels, so lights, vibration and grouping are set
            // directly on the platform builder.
            Notification.Builder builderApi7 = new Notification.Builder(context)
                    .setTicker(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentText(contentText)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLights(res.getColor(R.color.swpink), 1000, 500)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setGroup("SweetDays");

            Notification notificationApi7 = builderApi7.build();
            // The id is derived from the text, so posting the same message twice shows one
            // notification, and the second replaces the first.
            notificationManager.notify(contentText.hashCode(), notificationApi7);

            // 그룹 요약 처리
            NotificationCompat.Builder summary = new NotificationCompat.Builder(context)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setGroup("SweetDays")
                    .setGroupSummary(true);
            notificationManager.notify(201, summary.build());
        }

        // 로그 기록
        Log.w("D", "[ws log][LocalPush] 알림 표시 ["+contentText.hashCode()+"]\n" + contentText);

        // Success is returned unconditionally, so WorkManager never schedules a retry for this
        // work.
        return Result.success();
    }

    /**
     * Returns the channel id string resource, or the fixed id if the resource lookup throws.
     */
    private String getChannelId(Context context) {
        try {
            return context.getString(R.string.notification_channel_id);
        } catch (Exception e) {
            return "sweetdays-default-channel";
        }
    }

    /**
     * A labelRes of 0 means the manifest label is a literal, so nonLocalizedLabel is used instead.
     * Any exception, including a null label, falls back to "sweetdays".
     */
    private String getChannelName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            return "sweetdays";
        }
    }

    /**
     * Returns the description resource, or the fixed English text if the lookup throws.
     */
    private String getChannelDescription(Context context) {
        try {
            return context.getString(R.string.notification_channel_description);
        } catch (Exception e) {
            return "SweetDays Notification";
        }
    }

    private int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }
}
