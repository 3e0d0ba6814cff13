/*
 * Checks how JNIInterface.getNetworkStatus maps connectivity to its constants. With no activity
 * stored it returns kNetwork_Status_Unknown. Once AppActivity has started, the active network
 * decides: connected Wi-Fi gives WIFI, connecting mobile gives WWAN, and a disconnected network or
 * none gives NotReachable.
 */
package jp.elbeza.sweetdays.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfaceTest {

    @Test
    public void networkStatusIsUnknownBeforeInitThenFollowsTheActiveNetwork() {
        // the state before AppActivity has called init
        ReflectionHelpers.setStaticField(JNIInterface.class, "mActivity", null);
        // Setting the field to null through reflection gives a known starting point whatever ran
        // earlier.
        assertEquals(JNIInterface.kNetwork_Status_Unknown, JNIInterface.getNetworkStatus());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(JNIInterface.kNetwork_Status_WIFI, JNIInterface.getNetworkStatus());

        // Connecting is enough for a mobile network to count as WWAN, while the disconnected Wi-Fi
        // case below shows that the state is read and not only the type.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(JNIInterface.kNetwork_Status_WWAN, JNIInterface.getNetworkStatus());

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(JNIInterface.kNetwork_Status_NotReachable, JNIInterface.getNetworkStatus());

        // No active network at all must also give NotReachable rather than throw.
        network.setActiveNetworkInfo(null);
        assertEquals(JNIInterface.kNetwork_Status_NotReachable, JNIInterface.getNetworkStatus());
    }
}
