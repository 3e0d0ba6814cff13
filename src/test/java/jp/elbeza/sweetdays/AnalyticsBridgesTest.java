/*
 * Drives the Adjust, Braze, Firebase Analytics and Crashlytics bridges from a launched AppActivity
 * and compares what each one logs under its own tag with the exact expected lines. The Adjust
 * check depends on the activity lifecycle: setup produces the configuration and session-resume
 * lines, and pausing the controller produces the session-pause line. The Braze and Firebase checks
 * show that the user set first is carried on every later line, and that event properties are
 * filtered or reshaped before sending.
 */
package jp.elbeza.sweetdays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 20, 21 and 22: what AdjustBridge, BrazeBridge, FirebaseBridge and CrashlyticsBridge send. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgesTest {
    /**
     * Returns only the message text of each log entry under the tag, in logging order, so whole
     * sequences can be compared with List.of.
     */
    private static List<String> sent(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void adjustSendsSessionsAndEventsWithTheirParameters() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AdjustBridge.sendEvent("ev1", "u1", "m1");
        AdjustBridge.sendEventWithRevenue("ev2", 1.99, "USD", "u1", "m1");
        AdjustBridge.sendEventV2("ev3", "u1", "m1", "ja", "mid9");
        // Pausing the controller is what produces the final "session pause" line; without it the
        // expected list would be one line short.
        controller.pause();

        // Every Adjust line ends with this app token and environment suffix, so the expected lines
        // are built by appending it.
        String app = " app_token=YOUR_ADJUST_APP_TOKEN environment=production";
        assertEquals(List.of("configured" + app,
                "session resume" + app,
                "event ev1 callback_params={ucid=u1, mycode=m1}" + app,
                "event ev2 callback_params={ucid=u1, mycode=m1} revenue=1.99 USD" + app,
                "event ev3 callback_params={ucid=u1, mycode=m1, lang=ja, mid=mid9}" + app,
                "session pause" + app), sent("Adjust"));
    }

    @Test
    public void brazeKeepsTheUserAndSendsAttributesEventsAndSubscription() {
        Robolectric.buildActivity(AppActivity.class).setup();
        BrazeBridge.setup("braze-key");
        BrazeBridge.setUserID("player-1");
        BrazeBridge.setStringUserAttribute("rank", "gold");
        BrazeBridge.setIntUserAttribute("level", 12);
        BrazeBridge.setDoubleUserAttribute("ratio", 0.5);
        // The date attribute is given as a number and is expected to be logged as date(86400).
        BrazeBridge.setDateUserAttribute("joined", 86400);
        // Only the string and number properties survive: box, count and rate are sent, while the
        // boolean paid and the null memo are dropped from the logged properties.
        BrazeBridge.setCustomEvent("gacha", "{\"box\":\"spring\",\"count\":10,\"rate\":2.5,\"paid\":true,\"memo\":null}");
        // A JSON array instead of an object produces no log line at all, which is why "open" is
        // missing from the expected list.
        BrazeBridge.setCustomEvent("open", "[1]");
        BrazeBridge.setPurchaseEvent("gem_100", "USD", 0.99, 2, null);
        // The nested object under "tab" is dropped, and only the top-level count of 3 is sent.
        BrazeBridge.setCustomEvent("shop", "{\"tab\":{\"id\":1},\"count\":3}");
        // The integer price 610 is logged as 610.0, and the bonus JSON is passed through as the
        // purchase properties.
        BrazeBridge.setPurchaseEvent("gem_500", "JPY", 610, 1, "{\"bonus\":3}");
        BrazeBridge.setPushNotificationType(1);
        // Asking for the same subscription type twice logs only one SUBSCRIBED line; the change to
        // 0 then logs UNSUBSCRIBED.
        BrazeBridge.setPushNotificationType(1);
        BrazeBridge.setPushNotificationType(0);

        // The first line is the configuration line, which is checked only by prefix; subList(1,
        // ...) compares everything after it.
        List<String> braze = sent("Braze");
        assertTrue(braze.get(0).startsWith("configured api_key=braze-key endpoint=sdk.iad-05.braze.com"));
        assertEquals(List.of("change_user player-1",
                "attribute rank=\"gold\" user=player-1",
                "attribute level=12 user=player-1",
                "attribute ratio=0.5 user=player-1",
                "attribute joined=date(86400) user=player-1",
                "custom_event gacha properties={\"box\":\"spring\",\"count\":10,\"rate\":2.5} user=player-1",
                "purchase gem_100 price=0.99 USD quantity=2 properties=null user=player-1",
                "custom_event shop properties={\"count\":3} user=player-1",
                "purchase gem_500 price=610.0 JPY quantity=1 properties={\"bonus\":3} user=player-1",
                "push_subscription SUBSCRIBED user=player-1",
                "push_subscription UNSUBSCRIBED user=player-1"), braze.subList(1, braze.size()));
    }

    @Test
    public void firebaseAndCrashlyticsSendTheUserAndEvents() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // setup gives the user id "acc-7"; the second argument is not shown in any expected line.
        FirebaseBridge.setup("acc-7", "lv");
        FirebaseBridge.setCountryType("JP");
        FirebaseBridge.setLv("12");
        FirebaseBridge.setVipStage("3");
        FirebaseBridge.logEvent("stage_clear", "stage", "5", "rank", "S");
        FirebaseBridge.logEventLogin();
        CrashlyticsBridge.setup("acc-7");
        CrashlyticsBridge.logEvent("battle_start");

        // Each event line carries the user id and the user properties set so far: the country is
        // lowercased to "jp", setLv becomes level and setVipStage becomes vip.
        String user = " user_id=acc-7 user_properties={country_type=jp, level=12, vip=3}";
        // The stage_clear parameters were passed as stage then rank, but they are logged as rank=S
        // before stage=5, not in call order.
        assertEquals(List.of("user_id=acc-7",
                "user_property country_type=jp",
                "user_property level=12",
                "user_property vip=3",
                "event stage_clear params={rank=S, stage=5}" + user,
                "event login params={}" + user), sent("FirebaseAnalytics"));
        // Crashlytics logs its user id on setup and repeats it on each logged event.
        assertEquals(List.of("user_id=acc-7", "log battle_start user_id=acc-7"), sent("FirebaseCrashlytics"));
    }
}
