/*
 * Tests DeviceService.atGLThread_requestPushConfirm on three paths: a granted POST_NOTIFICATIONS
 * answer, a denied one, and API 32, where no prompt is shown. Each test launches AppActivity with
 * BrazeBridge set up, fakes the user's answer through onRequestPermissionsResult, and then reads
 * three records. These are the nativeAdjustLog calls kept by NativeSide, the FirebaseAnalytics
 * event lines and the Braze push_subscription lines from ShadowLog. A granted answer yields two
 * nativeAdjustLog calls, a confirm event with on=1 and SUBSCRIBED; a denied one yields only the
 * popup call, on=0 and UNSUBSCRIBED.
 */
package jp.elbeza.sweetdays;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: DeviceService.atGLThread_requestPushConfirm. */
@RunWith(RobolectricTestRunner.class)
public class PushConfirmTest {
    private static final String POST = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Builds the activity first and only then sets up the Braze bridge with a test key; every test
     * starts from this state.
     */
    private static AppActivity launchWithBraze() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        BrazeBridge.setup("braze-key");
        return activity;
    }

    /**
     * Returns, in logging order, the messages under the tag that start with the prefix, so tests
     * can compare exact sequences.
     */
    private static List<String> sent(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void answer(AppActivity activity, int result) {
        // Fails unless the code first asked for POST_NOTIFICATIONS, so a missing prompt is caught
        // before any answer is faked.
        assertEquals(POST, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A granted answer is also granted on the shadow application, so later permission
            // checks agree with the callback; a denied answer leaves it ungranted.
            shadowOf(activity.getApplication()).grantPermissions(POST);
        }
        activity.onRequestPermissionsResult(AppActivity.REQUESTCODE_PERMISSION, new String[]{POST}, new int[]{result});
        // Idling lets anything the callback posted to the main looper run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedAnswerSubscribesOnce() {
        AppActivity activity = launchWithBraze();
        DeviceService.atGLThread_requestPushConfirm();
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(List.of("ADJUST_APP_START_PUSH_POPUP_VIEW", "ADJUST_APP_START_PUSH_CONFIRM_TOUCH"),
                NativeSide.calls("nativeAdjustLog"));
        // The popup event must come before the confirm event, and the confirm event carries on=1
        // for a grant.
        List<String> events = sent("FirebaseAnalytics", "event app_start_push_");
        assertTrue(events.get(0).startsWith("event app_start_push_popup_view params={}"));
        assertTrue(events.get(1).startsWith("event app_start_push_confirm_touch params={on=1}"));
        assertEquals(List.of("push_subscription SUBSCRIBED user=null"), sent("Braze", "push_subscription"));

        // asked again once granted: no prompt, no events, and the unchanged answer is not sent again
        DeviceService.atGLThread_requestPushConfirm();
        ShadowLooper.idleMainLooper();
        // Still two calls and one Braze line: the second request added nothing.
        assertEquals(2, NativeSide.calls("nativeAdjustLog").size());
        assertEquals(1, sent("Braze", "push_subscription").size());
    }

    @Test
    public void deniedAnswerUnsubscribes() {
        AppActivity activity = launchWithBraze();
        DeviceService.atGLThread_requestPushConfirm();
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(List.of("ADJUST_APP_START_PUSH_POPUP_VIEW"), NativeSide.calls("nativeAdjustLog"));
        assertEquals(1, sent("FirebaseAnalytics", "event app_start_push_confirm_touch params={on=0}").size());
        assertEquals(List.of("push_subscription UNSUBSCRIBED user=null"), sent("Braze", "push_subscription"));
    }

    @Test
    public void belowApi33TheNotificationManagerAnswers() {
        AppActivity activity = launchWithBraze();
        // Notifications are switched off in the manager; on API 32 the test expects the answer to
        // be read from this setting.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set through reflection and restored in finally even
        // if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            DeviceService.atGLThread_requestPushConfirm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowLooper.idleMainLooper();

        // No permission request and no nativeAdjustLog calls, yet the disabled state is still sent
        // to Braze as UNSUBSCRIBED.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(NativeSide.calls("nativeAdjustLog").isEmpty());
        assertEquals(List.of("push_subscription UNSUBSCRIBED user=null"), sent("Braze", "push_subscription"));
    }
}
