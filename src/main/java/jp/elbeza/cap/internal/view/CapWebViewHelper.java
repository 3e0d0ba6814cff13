/*
 * Builds what a Cap web page needs to know about the app, device and user, both as a map for
 * CapSDK.getInitValue and as a URL query. It also supplies the fingerprint page's HTML and
 * forwards foreground and background events into a loaded page as JavaScript calls. The values
 * from CapClient and CapDevice are read inside a try block, so if one read throws, the rest of
 * that block is skipped, while the OS and package entries are still added.
 */
package jp.elbeza.cap.internal.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.cap.internal.CapDevice;

public class CapWebViewHelper {
    private static final String OS_NAME = "android";

    /**
     * The values a Cap page reads at start (CapSDK.getInitValue()).
     */
    public static Map<String, Object> generateWebInitValue(Context context) {
        // LinkedHashMap keeps the keys in the order in which they are put.
        Map<String, Object> value = new LinkedHashMap<>();
        try {
            CapClient client = CapClient.getInstance();
            CapDevice device = CapDevice.getInstance();
            value.put("appid", client.getConfig().getAppid());
            value.put("env", client.getEnvironment());
            value.put("user", client.getUserId());
            value.put("uuid", device.getDeviceUniqueId());
            value.put("fprint", device.getFingerprintId());
            value.put("lang", device.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        value.put("os", OS_NAME);
        value.put("osversion", Build.VERSION.RELEASE);
        value.put("package", context.getPackageName());
        return value;
    }

    /**
     * The query that identifies the app, device and user to a Cap page at baseUrl.
     */
    public static String getDefaultUrlSuffix(Activity activity, int appid, String baseUrl) {
        Uri.Builder builder = new Uri.Builder();
        // appid is appended first, so the query always begins with appid=, as in ?appid=7001&.
        builder.appendQueryParameter("appid", String.valueOf(appid));
        try {
            CapDevice device = CapDevice.getInstance();
            builder.appendQueryParameter("user", CapClient.getInstance().getUserId());
            builder.appendQueryParameter("uuid", device.getDeviceUniqueId());
            builder.appendQueryParameter("fprint", device.getFingerprintId());
            builder.appendQueryParameter("lang", device.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.appendQueryParameter("os", OS_NAME);
        builder.appendQueryParameter("package", activity.getPackageName());
        // Uri.Builder percent-encodes each value, and getEncodedQuery returns the joined pairs
        // without a leading ?.
        String query = builder.build().getEncodedQuery();
        // A base ending in /wall gets "?appid=...", a base /wall?x=1 already has a query and gets
        // "&appid=...", and a null base gets "?".
        return ((baseUrl != null && baseUrl.contains("?")) ? "&" : "?") + query;
    }

    /**
     * A page that derives an id of this browser from what it shows scripts and hands it to
     * CapSDK.setFingerprintId.
     */
    public static String getFingerPrintGetterHtml() {
        // The script joins navigator and screen values with |, hashes that text twice with
        // different seeds and passes the two 8-hex-digit results as one 16-character id. It calls
        // setFingerprintId only when the bridge exists. The step >>> 0 keeps h an unsigned 32-bit
        // value, and ('0000000' + hex).slice(-8) zero-pads it, so 0xabc becomes 00000abc.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>\n"
                + "(function() {\n"
                + "  var n = window.navigator, s = window.screen;\n"
                + "  var source = [n.userAgent, n.language, n.platform, n.hardwareConcurrency,\n"
                + "    s.width + 'x' + s.height + 'x' + s.colorDepth, window.devicePixelRatio,\n"
                + "    new Date().getTimezoneOffset()].join('|');\n"
                + "  function fnv1a(text, seed) {\n"
                + "    var h = seed >>> 0;\n"
                + "    for (var i = 0; i < text.length; i++) {\n"
                + "      h ^= text.charCodeAt(i);\n"
                + "      h = Math.imul(h, 16777619) >>> 0;\n"
                + "    }\n"
                + "    return ('0000000' + h.toString(16)).slice(-8);\n"
                + "  }\n"
                + "  var id = fnv1a(source, 2166136261) + fnv1a(source, 3735928559);\n"
                + "  if (window.CapSDK) { window.CapSDK.setFingerprintId(id); }\n"
                + "})();\n"
                + "</script></body></html>";
    }

    public static void callOnApplicationWillEnterForeground(WebView webView) {
        callPageFunction(webView, "onApplicationWillEnterForeground");
    }

    public static void callOnApplicationDidEnterBackground(WebView webView) {
        callPageFunction(webView, "onApplicationDidEnterBackground");
    }

    /**
     * Calls the page's global function of that name, if it has one.
     */
    private static void callPageFunction(WebView webView, String functionName) {
        // With no WebView there is nothing to notify.
        if (webView == null) {
            return;
        }
        // The typeof check turns a page without the function into a no-op instead of a script
        // error, and the null callback drops the result.
        webView.evaluateJavascript("if (typeof window." + functionName + " === 'function') { window."
                + functionName + "(); }", null);
    }
}
