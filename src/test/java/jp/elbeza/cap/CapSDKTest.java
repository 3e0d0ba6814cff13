/*
 * Runs the Cap SDK end to end under Robolectric against CapServerStub. The stub records each
 * request with its parameters and the status it answered, can be taken down, and has a movable
 * clock. Each test starts from cleared SDK singletons, a fresh stub and a launched AppActivity. It
 * then initializes the client, makes calls, uses sync as a barrier and checks the stub's records,
 * NativeSide's recorded calls and listener results. The last test checks CapTimeUtil's Tokyo
 * reset-interval arithmetic directly.
 */
package jp.elbeza.cap;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static jp.elbeza.cap.internal.misc.CapTimeUtil.getLastestTimeSecOfJapaneseIntervalTime;
import static jp.elbeza.cap.internal.misc.CapTimeUtil.isOlderThanJapaneseByIntervalTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import jp.elbeza.cap.host.CapServerStub;
import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.cap.internal.CapDefineKeys.ProtocolKey;
import jp.elbeza.cap.internal.CapDevice;
import jp.elbeza.cap.internal.CapServerTime;
import jp.elbeza.cap.internal.CapSharedDataStore;
import jp.elbeza.cap.internal.network.CapRequestScheduledExecutor;
import jp.elbeza.cap.internal.view.CapWebViewDialog;
import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CapSDKTest {
    /**
     * The stub and CapConfig share the appid and secure key, so the server can check the OTP that
     * the client derives.
     */
    private static final int APPID = 7001;
    private static final String SECURE_KEY = "cap-test-secure-key";
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private CapServerStub mServer;
    private ActivityController<AppActivity> mController;
    /**
     * Filled by onInitialized; poll with a timeout lets the test wait for a callback that may
     * arrive on another thread.
     */
    private final BlockingQueue<Boolean> mInitialized = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        mServer = CapServerStub.start(APPID, SECURE_KEY);
        mController = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        // The singletons are cleared after each test as well, so a later test class does not
        // inherit this one's.
        resetSdk();
    }

    /** A fresh process: the SDK's singletons start over (the app's preferences stay). */
    private static void resetSdk() throws Exception {
        // Nulls sInstance by reflection, so the next getInstance call constructs a new instance.
        for (Class<?> c : Arrays.asList(CapClient.class, CapDevice.class, CapServerTime.class,
                CapRequestScheduledExecutor.class)) {
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // CapSharedDataStore's static context is cleared too, so no context from the previous run
        // is reused.
        Field context = CapSharedDataStore.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    private static CapClient client() throws Exception {
        return CapClient.getInstance();
    }

    private void initialize() throws Exception {
        // setSandbox(false) selects the production environment.
        client().initialize(mController.get(), new CapConfig().setAppid(APPID).setSecureKey(SECURE_KEY)
                .setSandbox(false), new CapSDKListener() {
            @Override
            public void onInitialized(boolean isInitialized) {
                mInitialized.add(isInitialized);
            }

            @Override
            public void onLogged(String message) {
            }
        });
    }

    private void initializeAndWait() throws Exception {
        initialize();
        // poll returns null on a timeout, which also fails this assertion.
        assertEquals(Boolean.TRUE, mInitialized.poll(10, SECONDS));
    }

    /** The app starting again: a new process, the activity handed over as AppActivity does. */
    private void restart() throws Exception {
        resetSdk();
        CapSDK.setActivity(mController.get(), true);
        initializeAndWait();
    }

    /**
     * Waits until the requests sent before are done and their listeners have returned: the SDK
     * sends one request after another on one thread.
     */
    private void sync() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down on success and on failure, so the barrier also works while the
        // stub is down.
        client().requestServerTime(new CapClient.ServerResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                latch.countDown();
            }

            @Override
            public void onFail(Object obj) {
                latch.countDown();
            }
        });
        // Fails the test if no answer arrives within 10 seconds.
        assertTrue(latch.await(10, SECONDS));
    }

    @Test
    public void initializeGetsServerTimeAndTellsListenerAndNative() throws Exception {
        initializeAndWait();
        assertEquals(CapClient.INIT_STATUS.Initialzed, client().getInitStatus());
        assertTrue(client().canOpenContentView("ELBEZA_APP_WALL"));
        // the server read OPT with the secure key
        assertEquals(0, mServer.requests("servertime").get(0).status);
        sync();
        // Runs the pending main-looper tasks before the native calls are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("true"), NativeSide.calls("nativeInitializeOnIntialized"));
    }

    @Test
    public void installEventIsSentOnceAndNotAgainAfterSuccess() throws Exception {
        initializeAndWait();
        sync();
        // The install event was sent and marked tracked during the first run.
        assertTrue(CapDevice.getInstance().isInstallEventTracked());
        restart();
        // An explicit check after the restart sends nothing more, so the stub holds one install
        // request.
        client().checkAndSendInstalled();
        sync();
        assertEquals(1, mServer.requests("install").size());
        assertEquals(0, mServer.requests("install").get(0).status);
    }

    @Test
    public void uuidIsSentForTheUserSetBeforeInitializeAndAgainAfterARestart() throws Exception {
        // AppActivity has handed the activity over; the game sets its user before initialize
        client().setUserId("user-1");
        initializeAndWait();
        sync();
        restart();
        sync();
        // After the user is cleared, sendUUID adds no third uuid request.
        client().setUserId("");
        client().sendUUID();
        sync();
        List<CapServerStub.Request> requests = mServer.requests("uuid");
        assertEquals(2, requests.size());
        // Both the first run and the restart sent the user that was set before initialize.
        assertEquals("user-1", requests.get(0).params.get(ProtocolKey.USER));
        assertEquals("user-1", requests.get(1).params.get(ProtocolKey.USER));
        assertEquals(0, requests.get(1).status);
    }

    @Test
    public void dailyActionIsSentAtItsTargetOncePerResetInterval() throws Exception {
        // noon in Tokyo, so that no day ends during the test
        long now = mServer.currentTimeMSec();
        // getLastestTimeSecOfJapaneseIntervalTime returns milliseconds here, as the arithmetic
        // shows, so the move places the clock 12 hours before the end of the current Tokyo day.
        mServer.moveClock(getLastestTimeSecOfJapaneseIntervalTime(now, DAY) - 12 * HOUR - now);
        initializeAndWait();
        // With a complete count of 2, the first call only counts to 1 and sends nothing.
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        sync();
        assertTrue(mServer.requests("action").isEmpty());
        // The second call reaches 2 and sends the action.
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        sync();
        assertEquals(1, mServer.requests("action").size());

        // the count is kept across starts
        restart();
        // After the restart, the kept count is already at its target, so two more calls in the
        // same interval send nothing.
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        sync();
        assertEquals(1, mServer.requests("action").size());

        // Moving a full day passes the end of the Tokyo day, and the sync then asks the server for
        // its time again.
        mServer.moveClock(DAY);
        sync();
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        client().checkAndDoQuestAction("login", "D", 2, "bonus");
        sync();
        List<CapServerStub.Request> requests = mServer.requests("action");
        assertEquals(2, requests.size());
        // The fourth argument, "bonus", arrives as the OPTION parameter.
        assertEquals(0, requests.get(1).status);
        assertEquals("bonus", requests.get(1).params.get(ProtocolKey.OPTION));
    }

    @Test
    public void taskActionIsSentOnceWithItsParametersInProtocolOrder() throws Exception {
        initializeAndWait();
        client().setUserId("user-1");
        // A task with a complete count of 1 is sent by the first call only.
        client().checkAndDoQuestAction("tutorial", "T", 1, "clear");
        client().checkAndDoQuestAction("tutorial", "T", 1, "clear");
        sync();
        List<CapServerStub.Request> requests = mServer.requests("action");
        assertEquals(1, requests.size());
        // the server checked the OTP against the request's txtime and the secure key
        assertEquals(0, requests.get(0).status);
        // The first eight parameters are compared in the order in which the stub received them.
        assertEquals(Arrays.asList(ProtocolKey.SVER, ProtocolKey.TXID, ProtocolKey.TXTIME, ProtocolKey.APPID,
                ProtocolKey.USER, ProtocolKey.OTP, ProtocolKey.UUID, ProtocolKey.ACTION),
                new ArrayList<>(requests.get(0).params.keySet()).subList(0, 8));
    }

    @Test
    public void actionsSentWhileServerIsDownAreQueuedAndSentByCheckAndRunUntilExpired() throws Exception {
        initializeAndWait();
        sync();
        // While the stub is down, both actions fail and the stub records neither.
        mServer.setDown(true);
        client().checkAndDoQuestAction("tutorial", "T", 1, "clear");
        client().checkAndDoQuestAction("login", "D", 1, "bonus");
        sync();
        assertTrue(mServer.requests("action").isEmpty());

        mServer.setDown(false);
        // a day later the daily action has expired; the task's resend needs a fresh txtime and OTP
        mServer.moveClock(DAY);
        sync();
        // Two sweeps in a row still give a single resend, and only the task reaches the stub.
        CapRequestScheduledExecutor.getInstance().checkAndRun();
        CapRequestScheduledExecutor.getInstance().checkAndRun();
        sync();
        List<CapServerStub.Request> requests = mServer.requests("action");
        assertEquals(1, requests.size());
        assertEquals("tutorial", requests.get(0).params.get(ProtocolKey.ACTION));
        assertEquals(0, requests.get(0).status);
        // The answered task is gone from the queue, so another sweep sends nothing.
        CapRequestScheduledExecutor.getInstance().checkAndRun();
        sync();
        assertEquals(1, mServer.requests("action").size());
    }

    @Test
    public void contentViewOpensAppWallAndReportsItsDismissal() throws Exception {
        initializeAndWait();
        final List<String> dismissed = new ArrayList<>();
        client().showContentView(mController.get(), "ELBEZA_APP_WALL", new CapSDKContentViewListener() {
            @Override
            public void onContentViewDismissed(String contentId, int dismissMode) {
                dismissed.add(contentId + ", " + dismissMode);
            }
        });
        // The latest dialog that Robolectric tracked is the one that showContentView opened.
        CapWebViewDialog dialog = (CapWebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The app-wall URL is the server's weburl followed by the default query, which begins with
        // ?appid=7001&.
        assertTrue(shadowOf(dialog.getWebView()).getLastLoadedUrl()
                .startsWith(mServer.getWebUrl() + "?appid=" + APPID + "&"));

        // The dialog is dismissed directly rather than by the page, so the reported mode is 0.
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("ELBEZA_APP_WALL, 0"), dismissed);
        // The native side receives the same "contentId, dismissMode" string.
        assertEquals(dismissed, NativeSide.calls("nativeContentViewOnContentDismissed"));
    }

    @Test
    public void failedServerTimeLeavesSdkUninitialisedAndNextForegroundRetries() throws Exception {
        mServer.setDown(true);
        initialize();
        // With the stub down, onInitialized reports false.
        assertEquals(Boolean.FALSE, mInitialized.poll(10, SECONDS));
        assertFalse(client().isInitialized());
        sync();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("false"), NativeSide.calls("nativeInitializeOnIntialized"));

        mServer.setDown(false);
        // Pausing and resuming sends the app to the background and back, and the return to the
        // foreground retries initialization.
        mController.pause().resume();
        assertEquals(Boolean.TRUE, mInitialized.poll(10, SECONDS));
        assertTrue(client().isInitialized());
    }

    @Test
    public void resetIntervalsEndOnTokyoDaysAndHours() {
        // The last second of a Tokyo day: 14:59:59 UTC is 23:59:59 in Tokyo.
        long endOfTokyoDay = Instant.parse("2024-03-01T14:59:59Z").toEpochMilli();
        // 00:59:59 JST is still the previous UTC day, 00:00:00 JST of the next Tokyo day is not
        assertFalse(isOlderThanJapaneseByIntervalTime(endOfTokyoDay, endOfTokyoDay - 23 * HOUR, DAY));
        // One second past the last second of a Tokyo day falls in the next Tokyo day, so it counts
        // as older.
        assertTrue(isOlderThanJapaneseByIntervalTime(endOfTokyoDay + 1000, endOfTokyoDay, DAY));
        // several days: the interval ends at the end of the Tokyo day that many days on, less one
        assertEquals((endOfTokyoDay + 2 * DAY) / 1000,
                getLastestTimeSecOfJapaneseIntervalTime(endOfTokyoDay - 10 * HOUR, 3 * DAY) / 1000);
        // 22:59:00 and 22:59:59 Tokyo time lie in the same hour, so neither is older.
        assertFalse(isOlderThanJapaneseByIntervalTime(endOfTokyoDay - HOUR, endOfTokyoDay - HOUR - 59000, HOUR));
        // 22:59:59 and 23:59:59 lie in different hours, so the later one counts as older.
        assertTrue(isOlderThanJapaneseByIntervalTime(endOfTokyoDay, endOfTokyoDay - HOUR, HOUR));
    }
}
