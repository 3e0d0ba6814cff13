/*
 * Tests MyFirebaseMessagingService.onMessageReceived with messages built from a Bundle in the key
 * layout FCM uses. A plain notification message is posted on the app's channel, whose description
 * comes from resources. Title and body are copied, and the content intent opens AppActivity. A
 * message with the _ab key goes to Braze, which logs "push handled" with its id, and a data-only
 * message is not shown; neither posts a notification.
 */
package jp.elbeza.sweetdays.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: MyFirebaseMessagingService.onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    // the payload as FCM delivers it
    private static RemoteMessage message(String... keysAndValues) {
        // Keys and values alternate, so an odd count throws at keysAndValues[i + 1]; each value is
        // stored as a string.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Wrapping the bundle lets the test call onMessageReceived without anything being
        // delivered.
        return new RemoteMessage(bundle);
    }

    private static ShadowNotificationManager notifications(AppActivity activity) {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void aPlainMessageIsShownOnTheAppChannel() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("google.message_id", "0:1", "from", "1234",
                "gcm.notification.title", "Sale", "gcm.notification.body", "Cakes at half price"));

        String channel = activity.getString(R.string.notification_channel_id);
        // After a message arrives the channel must exist, with the description string from
        // resources.
        assertEquals(activity.getString(R.string.notification_channel_description),
                activity.getSystemService(NotificationManager.class).getNotificationChannel(channel).getDescription());
        // Exactly one notification, carrying the title and body from the gcm.notification keys.
        assertEquals(1, notifications(activity).size());
        Notification shown = notifications(activity).getAllNotifications().get(0);
        assertEquals(channel, shown.getChannelId());
        assertEquals("Sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cakes at half price", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap opens the app
        assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void brazeAndDataOnlyMessagesAreNotShown() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("google.message_id", "0:2", "_ab", "true",
                "gcm.notification.title", "From Braze", "gcm.notification.body", "Braze shows this"));
        // A payload with no notification keys at all.
        service.onMessageReceived(message("google.message_id", "0:3", "stage", "5"));

        assertEquals(0, notifications(activity).size());
        // Only the _ab message is logged by Braze, under its id 0:2; the data-only message leaves
        // no Braze log.
        assertEquals(1, ShadowLog.getLogsForTag("Braze").size());
        assertTrue(ShadowLog.getLogsForTag("Braze").get(0).msg.startsWith("push handled 0:2"));
    }
}
