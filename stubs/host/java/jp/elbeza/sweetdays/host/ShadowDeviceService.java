/* Stand-in for the native side of DeviceService; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.sweetdays.DeviceService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceService.class)
public class ShadowDeviceService {
    @Implementation
    protected static void nativeCompletedPermission(int state) {
        NativeSide.record("nativeCompletedPermission", state);
    }

    @Implementation
    protected static void nativeCompletedShare(int progress) {
        NativeSide.record("nativeCompletedShare", progress);
    }

    @Implementation
    protected static void nativeAdjustLog(String event) {
        NativeSide.record("nativeAdjustLog", event);
    }
}
