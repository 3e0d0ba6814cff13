/* Stand-in for the native side of NotificationService; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.sweetdays.NotificationService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NotificationService.class)
public class ShadowNotificationService {
    @Implementation
    protected static void setDeviceToken(String message) {
        NativeSide.record("setDeviceToken", message);
    }
}
