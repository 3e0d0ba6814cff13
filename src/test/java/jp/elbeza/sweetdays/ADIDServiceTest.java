/*
 * Checks that ADIDService.loadADID hands the advertising ID to NativeSide as a UUID-shaped
 * lowercase hex string, and hands it "0" once the limit_ad_tracking secure setting is 1.
 */
package jp.elbeza.sweetdays;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ADIDServiceTest {

    @Test
    public void loadADIDSendsTheIdOrZeroWhenTrackingIsLimited() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // AsyncTask work is sent to a paused executor, so the lookup runs only when runAll is
        // called; idling the main looper afterwards delivers each result to
        // nativeCompletedLoadADID in call order.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        ADIDService.loadADID();
        background.runAll();
        ShadowLooper.idleMainLooper();
        // Turning limit_ad_tracking on between the two loads is the only change, so the second
        // recorded answer must be "0".
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
        ADIDService.loadADID();
        background.runAll();
        ShadowLooper.idleMainLooper();

        List<String> ids = NativeSide.calls("nativeCompletedLoadADID");
        assertEquals(2, ids.size());
        assertTrue(ids.get(0), ids.get(0).matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals("0", ids.get(1));
    }
}
