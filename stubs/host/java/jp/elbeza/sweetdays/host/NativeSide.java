/*
 * Stand-in for the game's native side (libhellosweetdays and the Cap SDK's C++ module), which is
 * not rebuilt. Under Robolectric the shadows in this package receive every call that the Java code
 * makes to a native method; each call is written to the Android log under the tag "NativeSide" as
 * "method(arg, arg, ...)", so a run and the tests can read what reached native. Natives that return
 * a value answer the default (false, null).
 */
package jp.elbeza.sweetdays.host;

import android.text.TextUtils;
import android.util.Log;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeSide {
    public static final String TAG = "NativeSide";

    static void record(String method, Object... args) {
        Log.i(TAG, method + "(" + TextUtils.join(", ", Arrays.asList(args)) + ")");
    }

    /** The arguments of each call of the method that reached native so far, as logged. */
    public static List<String> calls(String method) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            if (item.msg.startsWith(method + "(")) {
                calls.add(item.msg.substring(method.length() + 1, item.msg.length() - 1));
            }
        }
        return calls;
    }
}
