/*
 * Drives CLSLoginManager's Google, LINE and Facebook flows inside a Robolectric AppActivity. Each
 * login screen is stood in for by handing a result back to the activity that started it. The tests
 * check what the manager reports to the native side through NativeSide's recorded call strings.
 * Each test runs cancel, success, a repeat login while signed in and a logout, then compares the
 * recorded strings in order.
 */
package com.elbeza.loginsupport;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CLSLoginManagerTest {
    private ShadowActivity activity;

    @Before
    public void launch() {
        // setup runs the activity through create, start and resume, and the shadow exposes the
        // activities that it starts for a result.
        activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /** The login screen that was started answers, back through AppActivity.onActivityResult. */
    private void answer(int resultCode, Intent data) {
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
        // Runs the main-thread work that the result posts, so that reports reach NativeSide before
        // the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void googleLoginCancelledFailedSignedInSilentlyAgainAndSignedOut() {
        CLSLoginManager.loginToGoogle();
        answer(Activity.RESULT_CANCELED, null);
        CLSLoginManager.loginToGoogle();
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("status", 7));
        CLSLoginManager.loginToGoogle();
        answer(Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("idToken", "id-token-1")
                .putExtra("email", "player@example.com"));
        assertTrue(CLSLoginManager.isAuthorizedGoogle());
        CLSLoginManager.loginToGoogle();
        ShadowLooper.idleMainLooper();
        // A second login while signed in starts no login screen.
        assertNull(activity.getNextStartedActivityForResult());
        CLSLoginManager.logoutToGoogle();
        assertFalse(CLSLoginManager.isAuthorizedGoogle());

        // After 20004 GOOGLE_NOT_SUPPORT, nativeFinishLoginGoogle receives the signed-in values
        // twice, and one 20003 code goes to nativeFinishLoginWithIDAndToken.
        assertEquals(1, NativeSide.calls("nativeFinishLoginWithIDAndToken").size());
        assertTrue(NativeSide.calls("nativeFinishLoginWithIDAndToken").get(0).startsWith("20003, "));
        String signedIn = ", , g-1, id-token-1, b946f2a0c0264d3d46b7d332c9f0b7c7";
        assertEquals(Arrays.asList("20004, GOOGLE_NOT_SUPPORT, , , ", signedIn, signedIn), NativeSide.calls("nativeFinishLoginGoogle"));
    }

    @Test
    public void lineNeedsAChannelIsCancelledThenLogsInChecksFriendshipAndLogsOut() {
        // Before a channel id is set, a LINE login reports 30001 LINE_NOT_ENABLED, and setting the
        // id alone does not authorize.
        CLSLoginManager.loginToLINE(false);
        CLSLoginManager.setLINEChannelID("1650000000");
        assertFalse(CLSLoginManager.isAuthorizedLINE());
        CLSLoginManager.loginToLINE(false);
        answer(Activity.RESULT_CANCELED, null);
        CLSLoginManager.loginToLINE(false);
        answer(Activity.RESULT_OK, new Intent().putExtra("userId", "U-1").putExtra("accessToken", "line-token-1")
                .putExtra("friend", true));
        // Already authorized: no screen is started, and the same id and token are reported again.
        CLSLoginManager.loginToLINE(false);
        CLSLoginManager.checkFriendShipStatusLINE();
        CLSLoginManager.logoutToLINE();
        assertFalse(CLSLoginManager.isAuthorizedLINE());

        assertEquals(Arrays.asList("30001, LINE_NOT_ENABLED, , ", "30003, LINE_CANCELED, , ", ", , U-1, line-token-1", ", , U-1, line-token-1"),
                NativeSide.calls("nativeFinishLoginWithIDAndToken"));
        assertEquals(Collections.singletonList("true"), NativeSide.calls("nativeFinishCheckFriendShipLINE"));
        assertEquals(Collections.singletonList("true"), NativeSide.calls("nativeFinishLogoutToLINE"));
    }

    @Test
    public void facebookLoginCancelledThenLoggedInAndLoggedOut() {
        CLSLoginManager.loginToFacebook();
        answer(Activity.RESULT_CANCELED, null);
        CLSLoginManager.loginToFacebook();
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-1").putExtra("user_id", "F-1"));
        assertTrue(CLSLoginManager.isAuthorizedFacebook());
        // Already logged in: F-1 and its token are reported again without a result being
        // delivered.
        CLSLoginManager.loginToFacebook();
        CLSLoginManager.logoutToFacebook();
        assertFalse(CLSLoginManager.isAuthorizedFacebook());

        // A cancel gives 10003 FACEBOOK_CANCELED, with empty id and token fields.
        assertEquals(Arrays.asList("10003, FACEBOOK_CANCELED, , ", ", , F-1, fb-token-1", ", , F-1, fb-token-1"),
                NativeSide.calls("nativeFinishLoginWithIDAndToken"));
    }
}
