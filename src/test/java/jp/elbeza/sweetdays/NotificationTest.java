/*
 * Robolectric tests of two local notification paths. NotificationService.addNotification sets an
 * RTC_WAKEUP alarm the given number of seconds ahead. Firing that alarm posts the message on the
 * default channel, and cancelAllNotifications leaves no alarm pending. LocalPushWorker reads
 * "message" from its input data and posts it in a group together with a group summary.
 */
package jp.elbeza.sweetdays;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Executors;

import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void localNotificationIsScheduledShownAndCancelled() {
        // setup() takes the activity through create, start and resume. The shadows below are taken
        // from its system services.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Read before scheduling, so the trigger time can be checked against it within a
        // tolerance.
        long now = System.currentTimeMillis();

        NotificationService.addNotification("Your cake is ready", 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 3600 seconds is 3,600,000 ms. The trigger must fall within 60,000 ms of now plus that,
        // which covers the time between reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3600_000L) < 60_000L);

        alarms.fireAlarm(alarm);
        // Idling the main looper lets any work that firing the alarm posted run before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // The notification posted from the alarm is expected under id 0.
        Notification notification = notifications.getNotification(0);
        assertEquals("Your cake is ready", shadowOf(notification).getContentText().toString());
        assertEquals("sweetdays-default-channel", notification.getChannelId());

        // A second alarm is set first so cancelling has something to remove; afterwards no alarm
        // may be left.
        NotificationService.addNotification("Your cake is ready", 3600);
        NotificationService.cancelAllNotifications();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void localPushWorkerPostsTheMessageAndTheGroupSummary() {
        Context context = RuntimeEnvironment.getApplication();
        // TestWorkerBuilder builds the worker with the given input data, so doWork runs directly
        // on the test thread with no WorkManager queue.
        LocalPushWorker worker = TestWorkerBuilder.from(context, LocalPushWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("message", "Daily bonus").build())
                .build();

        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // The message's id is the hashCode of its text, while the summary is looked up under the
        // fixed id 201.
        Notification message = notifications.getNotification("Daily bonus".hashCode());
        assertEquals("Daily bonus", shadowOf(message).getContentText().toString());
        assertEquals("SweetDays", message.getGroup());
        Notification summary = notifications.getNotification(201);
        // Only the summary must carry FLAG_GROUP_SUMMARY; the message itself is checked for the
        // group name.
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }
}
