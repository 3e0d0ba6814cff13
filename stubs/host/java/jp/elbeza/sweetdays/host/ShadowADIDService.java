/* Stand-in for the native side of ADIDService; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.sweetdays.ADIDService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADIDService.class)
public class ShadowADIDService {
    @Implementation
    protected static void nativeCompletedLoadADID(String adid) {
        NativeSide.record("nativeCompletedLoadADID", adid);
    }
}
