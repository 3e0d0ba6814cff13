/* Stand-in for the native side of JNIInterface; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.sweetdays.jni.JNIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIInterface.class)
public class ShadowJNIInterface {
    @Implementation
    protected static void nativeSetSystemInformation(String info) {
        NativeSide.record("nativeSetSystemInformation", info);
    }

    @Implementation
    protected static void nativeCallTextField(String str) {
        NativeSide.record("nativeCallTextField", str);
    }

    @Implementation
    protected static void nativeCallWebStatusHandler(int status) {
        NativeSide.record("nativeCallWebStatusHandler", status);
    }

    @Implementation
    protected static void nativeCallWebCaptchaHandler(String recaptcha) {
        NativeSide.record("nativeCallWebCaptchaHandler", recaptcha);
    }

    @Implementation
    protected static void nativeCallWithURLString(String urlStr) {
        NativeSide.record("nativeCallWithURLString", urlStr);
    }

    @Implementation
    protected static boolean nativeProcessUrlScheme(String scheme) {
        NativeSide.record("nativeProcessUrlScheme", scheme);
        return false;
    }

    @Implementation
    protected static void nativePushRequestedOpenUrl(String urlString) {
        NativeSide.record("nativePushRequestedOpenUrl", urlString);
    }

    @Implementation
    protected static void nativeSetDeviceToken(String deviceToken) {
        NativeSide.record("nativeSetDeviceToken", deviceToken);
    }
}
