package jp.elbeza.sweetdays;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import jp.elbeza.cap.CapConfig;
import jp.elbeza.cap.CapSDKListener;
import jp.elbeza.cap.host.CapServerStub;
import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

/**
 * Starts the app the way it starts in use and plays the native host's part: Android (Robolectric)
 * creates MainApplication and launches AppActivity with a launch URI; the host then initializes the
 * Cap SDK against the stand-in Cap server and, while the app runs, a deep link arrives. Everything
 * that reached the native side is printed.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uri=sweetdays://...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final int CAP_APPID = 60005;
    private static final String CAP_SECURE_KEY = "start-app-secure-key";

    @Test
    public void start() throws Exception {
        CapServerStub capServer = CapServerStub.start(CAP_APPID, CAP_SECURE_KEY);
        try {
            Uri launchUri = Uri.parse(System.getProperty("start.uri", "sweetdays://open/home"));
            ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class,
                    new Intent(Intent.ACTION_VIEW, launchUri)).setup();
            ShadowLooper.idleMainLooper();

            final Object initialized = new Object();
            synchronized (initialized) {
                CapClient.getInstance().initialize(app.get(),
                        new CapConfig().setAppid(CAP_APPID).setSecureKey(CAP_SECURE_KEY).setLang(Variables.LANGAUGE_CODE),
                        new CapSDKListener() {
                            @Override
                            public void onInitialized(boolean isInitialized) {
                                synchronized (initialized) {
                                    initialized.notifyAll();
                                }
                            }

                            @Override
                            public void onLogged(String message) {
                            }
                        });
                initialized.wait(10000);
            }
            // The SDK posts nativeInitializeOnIntialized to the UI thread after the listener; run it.
            long deadline = System.currentTimeMillis() + 5000;
            ShadowLooper.idleMainLooper();
            while (NativeSide.calls("nativeInitializeOnIntialized").isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }

            app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sweetdays://open/while-running")));
            ShadowLooper.idleMainLooper();

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeSide.TAG)) {
                System.out.println("native <- " + item.msg);
            }
        } finally {
            capServer.stop();
        }
    }
}
