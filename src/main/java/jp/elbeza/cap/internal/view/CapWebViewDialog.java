/*
 * Shows a web page full screen in a dialog and lets its scripts read start values and close it
 * through a JavaScript bridge. The constructor builds and wires the WebView, and the caller then
 * loads a URL or an HTML string. The page calling close and a direct dismissal both end in
 * notifyDismissed, which reports to CapClient at most once and sends the fingerprint content to a
 * different callback than other content.
 */
package jp.elbeza.cap.internal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.cap.internal.CapDevice;
import jp.elbeza.cap.internal.misc.CapJsonUtil;
import jp.elbeza.cap.internal.misc.CapLogUtil;

/**
 * A full-screen dialog holding a WebView: the content view (app wall) or, never shown, the
 * fingerprint page. The page talks to it through the JavaScript object "CapSDK"; CapClient is told
 * when it is dismissed.
 */
public class CapWebViewDialog extends Dialog {
    /**
     * This content id makes notifyDismissed call onFingerPrintViewDismissed instead of
     * onContentViewDismissed.
     */
    public static final String FINGERPRINT_CONTENT_ID = "CAP_FINGERPRINT";

    private static final String JS_INTERFACE_NAME = "CapSDK";
    /** the dismiss mode of a view closed by the user (back key) */
    private static final int DISMISS_MODE_CLOSED = 0;

    private final Activity mActivity;
    private final String mContentId;
    private final Map<String, Object> mInitParam;
    private final WebView mWebView;
    /**
     * The mode stays 0 unless the page's close sets it, so a dialog dismissed directly reports
     * mode 0.
     */
    private int mDismissMode = DISMISS_MODE_CLOSED;
    /**
     * Guard for notifyDismissed, which can be reached both from the dismiss listener and from
     * close on a dialog that is not showing.
     */
    private boolean mIsDismissNotified = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CapWebViewDialog(Activity activity, String contentId, Map<String, Object> initParam) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
        mContentId = contentId;
        // A null initParam becomes an empty map, so getInitValue never stringifies null.
        mInitParam = (initParam == null) ? new HashMap<String, Object>() : initParam;

        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is registered before any page loads, so scripts find window.CapSDK from the
        // start.
        mWebView.addJavascriptInterface(new JavaScriptBridge(), JS_INTERFACE_NAME);
        setContentView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyDismissed();
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadHtml(String html) {
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void notifyDismissed() {
        if (mIsDismissNotified) {
            return;
        }
        mIsDismissNotified = true;
        try {
            if (FINGERPRINT_CONTENT_ID.equals(mContentId)) {
                CapClient.getInstance().onFingerPrintViewDismissed(mContentId);
            } else {
                CapClient.getInstance().onContentViewDismissed(mContentId, mDismissMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the view with the page's dismiss mode; a view that is not shown is only reported closed.
     */
    private void close(final int dismissMode) {
        // Bridge methods are called on a WebView background thread, while the dialog must be
        // changed on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mode is set before dismiss, so the dismiss listener reports the page's mode.
                mDismissMode = dismissMode;
                if (isShowing()) {
                    dismiss();
                } else {
                    // A dialog that is not showing gets no dismiss callback, so the report is made
                    // directly here.
                    notifyDismissed();
                }
            }
        });
    }

    private class JavaScriptBridge {
        @JavascriptInterface
        public String getInitValue() {
            try {
                // Falling back to "{}" means the page always receives a JSON object.
                return CapJsonUtil.stringify(mInitParam);
            } catch (Exception e) {
                return "{}";
            }
        }

        @JavascriptInterface
        public void close(int dismissMode) {
            CapWebViewDialog.this.close(dismissMode);
        }

        @JavascriptInterface
        public void setFingerprintId(String fingerprintId) {
            CapLogUtil.debugLog("CapWebViewDialog.setFingerprintId: " + fingerprintId);
            try {
                CapDevice.getInstance().setFingerprintId(fingerprintId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is closed even when storing the id failed, so the fingerprint flow always
            // ends.
            CapWebViewDialog.this.close(DISMISS_MODE_CLOSED);
        }
    }
}
