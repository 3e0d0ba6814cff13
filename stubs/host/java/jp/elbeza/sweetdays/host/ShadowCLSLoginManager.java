/* Stand-in for the native side of CLSLoginManager; see NativeSide. */
package jp.elbeza.sweetdays.host;

import com.elbeza.loginsupport.CLSLoginManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CLSLoginManager.class)
public class ShadowCLSLoginManager {
    @Implementation
    protected static void nativeFinishCheckFriendShipLINE(boolean isFriend) {
        NativeSide.record("nativeFinishCheckFriendShipLINE", isFriend);
    }

    @Implementation
    protected static void nativeFinishLoginGoogle(String errCode, String errMsg, String id, String accessToken, String emailAddressHash) {
        NativeSide.record("nativeFinishLoginGoogle", errCode, errMsg, id, accessToken, emailAddressHash);
    }

    @Implementation
    protected static void nativeFinishLoginWithIDAndToken(String errCode, String errMsg, String id, String accessToken) {
        NativeSide.record("nativeFinishLoginWithIDAndToken", errCode, errMsg, id, accessToken);
    }

    @Implementation
    protected static void nativeFinishLogoutToLINE(boolean isSuccess) {
        NativeSide.record("nativeFinishLogoutToLINE", isSuccess);
    }
}
