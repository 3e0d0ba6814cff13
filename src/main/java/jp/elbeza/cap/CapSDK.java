package jp.elbeza.cap;

import android.app.Activity;

import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.cap.internal.misc.CapLogUtil;

/**
 * Entry points of the Cap SDK for the app, and the callbacks of its C++ module.
 */
public class CapSDK {
    private static final String SHARED_LIBRARY_NAME = "capsdk";

    /**
     * Loads the C++ module's library; a game that links the module into its own library has none.
     */
    public static void loadSharedLibrary() {
        try {
            System.loadLibrary(SHARED_LIBRARY_NAME);
        } catch (UnsatisfiedLinkError e) {
            CapLogUtil.infoLog("CapSDK.loadSharedLibrary no lib" + SHARED_LIBRARY_NAME + ": " + e.getMessage());
        }
    }

    /**
     * @param isCppModule true when the C++ module uses the SDK: results are then also sent to the
     *                    native callbacks below.
     */
    public static void setActivity(Activity activity, boolean isCppModule) {
        CapConfig.sIsCppModule = isCppModule;
        try {
            CapClient.getInstance().setActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onApplicationWillEnterForeground() {
        try {
            CapClient.getInstance().onApplicationWillEnterForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native void nativeInitializeOnIntialized(boolean isInitialized);

    public static native void nativeInitializeOnLogged(String message);

    public static native void nativeContentViewOnContentDismissed(String contentId, int dismissMode);
}
