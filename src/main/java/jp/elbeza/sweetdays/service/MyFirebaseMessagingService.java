/*
 * Receives FCM messages and hands each one to Braze first. When Braze does not claim a message and
 * it carries a notification payload, its title and body are posted as a local notification. On
 * Android O and later, a notification channel is created on every call, with its id, name and
 * description read through AppActivity's static context, falling back to fixed strings if the
 * lookup throws. Earlier versions build a channel-less notification with expanded text. Tapping
 * the notification opens AppActivity, and data-only messages are logged and otherwise dropped.
 */
package jp.elbeza.sweetdays.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.elbeza.sweetdays.DebugManager;
import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.Variables;
import jp.elbeza.sweetdays.ui.AppActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "FCM From: " + remoteMessage.getFrom());

        // Braze returns true when it recognises and handles the message, so the rest of this
        // method runs only for messages Braze did not claim.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
            return;
        }


        // Check if message contains a notification payload.
            Log.d(TAG, "FCM: remoteMessage.getNotification() : " + remoteMessage.getNotification());
            // A data-only message has no notification payload, so getNotification() is null and
            // nothing is posted for it.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "FCM: FCM Message Notification Body : " + remoteMessage.getNotification().getBody());
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } else {
                DebugManager.printLog("Message Notification Body empty ");
            }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param body FCM message body received.
     */
    private void sendNotification(String title, String body) {
        // The default notification sound, used by both branches below.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Notification channels exist only from API 26 (O), and the builder in this branch is
        // bound to a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String notificationChannelId = getChannelId();
                String notificationChannelName = getChannelName();
                String notificationChannelDesc = getChannelDescription();
                Log.d(TAG, "FCM: FCM Message Notification Body : " + body + ", Title: " + title + ", channelId: " + notificationChannelId + ", channelName:" + notificationChannelName + ", channelDesc:" + notificationChannelDesc);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Creating a channel whose id is already registered keeps the user's existing
                // settings, so calling this for every message only makes sure the channel exists;
                // changes to importance, lights or vibration here reach only installs that have
                // not registered this id yet.
                NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(notificationChannelDesc);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setShowBadge(false);
                // The values alternate off and on durations in milliseconds: wait 100, vibrate
                // 200, wait 100, vibrate 200.
                channel.setVibrationPattern(new long[]{100, 200, 100, 200});
                notificationManager.createNotificationChannel(channel);

                Intent intent = new Intent(this, AppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_IMMUTABLE is mandatory when targeting API 31 or later, and FLAG_ONE_SHOT
                // lets this PendingIntent be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setChannelId(notificationChannelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);

                // A fixed id means each new notification from this branch replaces the previous
                // one, so at most one is shown at a time.
                notificationManager.notify(Variables.NOTIFICATION_ID, builder.build());
            } catch (Exception ex) {
                // Any exception, from resource lookups to the manager calls, is swallowed; the
                // message is then only logged at info level and not shown.
                Log.i(TAG, "FCM: Error(Oreo over): FCM Message Notification Body : " + body + ", Title: " + title);
            }
        } else {
            try {
                Intent intent = new Intent(this, AppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                }

                // This constructor takes no channel id, which is acceptable in this branch because
                // channels do not exist below O.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                // The style attaches itself to builder, so builder.build() below renders the
                // expanded text.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
                // The expanded view repeats the collapsed title and body, and the summary line
                // repeats the body as well.
                bigText.setBigContentTitle(title);
                bigText.bigText(body);
                bigText.setSummaryText(body);

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, builder.build());
            } catch (Exception ex) {
                // As in the O branch, a failure here loses the notification and leaves only this
                // log line.
                Log.i(TAG, "FCM: Error(Oreo under): FCM Message Notification Body : " + body + ", Title: " + title);
            }
        }

    }

	/**
	 * The launcher icon serves as the small icon in both branches.
	 */
	private int getNotificationIcon() {
		return R.drawable.ic_launcher;
	}

	private String getChannelName() {
		String ret = "sweetdays";
        try {
			// An exception anywhere in this chain, including from the static context lookup,
			// leaves the default "sweetdays" in place.
			ApplicationInfo appInfo = AppActivity.getContext().getApplicationInfo();
			int labelRes = appInfo.labelRes;

            // labelRes is 0 when the application label was given as a literal string instead of a
            // resource, and in that case nonLocalizedLabel holds the text.
            ret = labelRes == 0 ? appInfo.nonLocalizedLabel.toString() : AppActivity.getContext().getString(labelRes);
        } catch (Exception ex) {

        }
		return ret;
	}

    private String getChannelDescription() {
		String ret = "SweetDays Notification";
        try {
			// If the context or resource lookup throws, the default description is kept.
			ret = AppActivity.getContext().getString(R.string.notification_channel_description);
        } catch (Exception ex) {

        }
		return ret;
	}

	private String getChannelId() {
		String ret = "sweetdays-default-channel";
        try {
			// The channel id must stay stable: a new id registers a separate channel with fresh
			// default settings.
			ret = AppActivity.getContext().getString(R.string.notification_channel_id);
        } catch (Exception ex) {

        }
		return ret;
	}

    @Override
    public void onNewToken(String token) {
        // This only defers to the base class; the refreshed token is not passed anywhere from
        // here.
        super.onNewToken(token);
    }
}
