/*
 * Logging helpers that tag messages with CapSDK and prefix them with the client's environment name
 * when it has one. Each logged message also goes to the SDK listener and, in C++ module setups, to
 * the native side on the UI thread. debugLog writes only when the client config has debug enabled,
 * while infoLog always writes. Both swallow exceptions, so logging never fails the caller.
 */
package jp.elbeza.cap.internal.misc;

import android.util.Log;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.cap.internal.CapClient;

/**
 * ログ用ユーティリティクラス
 */
public class CapLogUtil {
    /**
     * ログのタグ
     */
    private static String LOG = "CapSDK";

    /**
     * 環境名を付与したメッセージを取得する
     *
     * @param message
     *            当該メッセージ
     * @return 環境名を付与したメッセージ
     */
    private static String getDecoratedMessage(String message) {
        StringBuilder sb = new StringBuilder();

        try {
            String environment = CapClient.getInstance().getEnvironment();
            // An environment of "unknown" or empty gets no prefix; an environment of "staging",
            // for example, turns "msg" into "[staging] msg".
            if (!"unknown".equals(environment) && !"".equals(environment)) {
                sb.append("[");
                sb.append(environment);
                sb.append("] ");
            }
        } catch (Exception e) {
            // インスタンスが存在しない場合の無視する
        } finally {
            // The message is appended in finally so it is still returned, without a prefix, when
            // the client instance cannot be reached.
            sb.append(message);
        }

        return sb.toString();
    }

    /**
     * デバッグモードの時だけ出すログ処理
     *
     * @param msg
     *            ログテキスト
     */
    public static void debugLog(String msg) {
        try {
            // Any exception here, such as when no client instance exists yet, silently drops the
            // debug message.
            if (CapClient.getInstance().getConfig().isDebug()) {
                final String finalMsg = CapLogUtil.getDecoratedMessage(msg);
                Log.d(LOG, finalMsg);
                logSdkLogListener(finalMsg);
            }
        } catch (Exception e) {
            // インスタンスが存在しない場合の無視する
        }
    }

    /**
     * Info ログ用
     *
     * @param msg
     *            ログテキスト
     */
    public static void infoLog(String msg) {
        try {
            final String finalMsg = CapLogUtil.getDecoratedMessage(msg);
            Log.i(LOG, finalMsg);
            logSdkLogListener(finalMsg);
        } catch (Exception e) {
            // インスタンスが存在しない場合の無視する
        }
    }

    private static void logSdkLogListener(final String finalMsg) {
        try {
            if (CapClient.getInstance().getCapSDKListener()!=null) {
                CapClient.getInstance().getCapSDKListener().onLogged(finalMsg);

                // C++モジュール利用時はネイティブ側にもUIスレッドで通知する
                if (CapClient.getInstance().getConfig().isCppModule() && CapClient.getInstance().getActivity()!=null) {
                    // runOnUiThread runs the native call at once when already on the UI thread,
                    // and otherwise posts it to that thread.
                    CapClient.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CapSDK.nativeInitializeOnLogged(finalMsg);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
