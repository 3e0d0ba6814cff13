/* Stand-in for the Cap SDK's C++ module, the native side of CapSDK; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.cap.CapSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CapSDK.class)
public class ShadowCapSDK {
    @Implementation
    protected static void nativeInitializeOnIntialized(boolean isInitialized) {
        NativeSide.record("nativeInitializeOnIntialized", isInitialized);
    }

    @Implementation
    protected static void nativeInitializeOnLogged(String message) {
        NativeSide.record("nativeInitializeOnLogged", message);
    }

    @Implementation
    protected static void nativeContentViewOnContentDismissed(String contentId, int dismissMode) {
        NativeSide.record("nativeContentViewOnContentDismissed", contentId, dismissMode);
    }
}
