/*
 * Tests WebBrowserDialog as driven through JNIInterface. loadUrl and loadHtml open it, callJS runs
 * script in it, and hideWebCloseButton and closeWebPop change or close it. The shadow WebView
 * supplies the WebViewClient and JavaScript interface, so tests can fake page loads, errors, link
 * routing and a recaptcha token. Status codes sent through nativeCallWebStatusHandler are read
 * after the main looper idles. User info is URL-encoded into a setFormVal call only on the site
 * the dialog first opened; sweetdays links go to native or are answered in the page, and store,
 * new-browser, intent and mailto links start outside activities.
 */
package jp.elbeza.sweetdays.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.jni.JNIInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserDialogTest {
    private AppActivity activity;

    @Before
    public void launch() {
        // the dialog of an earlier test is kept in a static
        JNIInterface.closedWebDilaog();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Opens through JNIInterface.loadUrl and returns the newest dialog, which the tests take to be
     * the one just opened.
     */
    private static WebBrowserDialog open(String url, String userInfo) {
        JNIInterface.loadUrl(url, userInfo);
        return (WebBrowserDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView web(WebBrowserDialog dialog) {
        return (WebView) dialog.findViewById(R.id.i_webbrowser);
    }

    private static boolean route(WebBrowserDialog dialog, String url) {
        // Calls the installed client's shouldOverrideUrlLoading directly; true means the dialog
        // took the URL and the WebView must not load it.
        return shadowOf(web(dialog)).getWebViewClient().shouldOverrideUrlLoading(web(dialog), url);
    }

    private static String lastJs(WebBrowserDialog dialog) {
        return shadowOf(web(dialog)).getLastEvaluatedJavascript();
    }

    /**
     * Idles before reading so status codes posted to the main looper are included.
     */
    private static List<String> statuses() {
        ShadowLooper.idleMainLooper();
        return NativeSide.calls("nativeCallWebStatusHandler");
    }

    @Test
    public void loadUrlShowsThePageFillsTheFormAndReportsLoadAndClose() {
        WebBrowserDialog dialog = open("https://example.com/event", "{\"name\":\"a b\"}");
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/event", shadowOf(web(dialog)).getLastLoadedUrl());
        // The WebView must not always allow mixed content.
        assertNotEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, web(dialog).getSettings().getMixedContentMode());

        shadowOf(web(dialog)).getWebViewClient().onPageFinished(web(dialog), "https://example.com/event");
        // Once the page finishes, the user info JSON is URL-encoded (quote to %22, colon to %3A,
        // space to %20) and passed quoted to setFormVal; this call has no trailing semicolon.
        assertEquals("javascript:setFormVal('%7B%22name%22%3A%22a%20b%22%7D')", lastJs(dialog));

        dialog.findViewById(R.id.i_btn_close).performClick();
        assertFalse(dialog.isShowing());
        // Loading gives 1 and closing gives 5, in that order.
        assertEquals(Arrays.asList("1", "5"), statuses());
    }

    @Test
    public void userInfoGoesOnlyToPagesOfTheSiteTheGameOpened() {
        WebBrowserDialog dialog = open("https://example.com/event", "{\"name\":\"a\"}");
        // the user follows a link to another site
        web(dialog).loadUrl("https://other.example/form");
        shadowOf(web(dialog)).getWebViewClient().onPageFinished(web(dialog), "https://other.example/form");
        // The dialog still claims the setFormVal link, but no script runs for the other site.
        assertTrue(route(dialog, "sweetdays://page/setFormVal"));
        assertNull(lastJs(dialog));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void buttonsShowTheirWholeWordsInTheSquaresTheDialogGivesThem() {
        WebBrowserDialog dialog = open("https://example.com/event", "");
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.i_btn_close, R.id.i_btn_back, R.id.i_btn_forward, R.id.i_btn_refresh}) {
            Button button = (Button) dialog.findViewById(id);
            // 60 of 640 px of the screen's width: about 34 dp
            assertEquals(67, button.getWidth());
            // The label must fit on one line and within the button's inner width, so no word wraps
            // or is clipped.
            assertEquals(1, button.getLayout().getLineCount());
            assertTrue(button.getLayout().getLineWidth(0) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
            // readable: at least 7 sp, 2 px a sp at xhdpi
            assertTrue(button.getTextSize() >= 7 * 2);
        }
    }

    @Test
    public void loadHtmlThenCallJsHideCloseButtonAndClosePop() {
        // loadHtml with null user info; the HTML is loaded through loadDataWithBaseURL.
        JNIInterface.loadHtml("<p>hi</p>", null);
        WebBrowserDialog dialog = (WebBrowserDialog) ShadowDialog.getLatestDialog();
        assertEquals("<p>hi</p>", shadowOf(web(dialog)).getLastLoadDataWithBaseURL().data);

        JNIInterface.callJS("go(1)");
        // callJS prefixes the code with javascript:.
        assertEquals("javascript:go(1)", lastJs(dialog));
        JNIInterface.hideWebCloseButton();
        assertEquals(View.GONE, dialog.findViewById(R.id.i_btn_close).getVisibility());
        JNIInterface.closeWebPop();
        assertFalse(dialog.isShowing());
        // In this flow only the close code 5 is recorded.
        assertEquals(Arrays.asList("5"), statuses());
    }

    @Test
    public void historyButtonsReloadAndMainFrameError() {
        WebBrowserDialog dialog = open("https://example.com/a", "");
        WebView web = web(dialog);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two history entries make back possible and forward not, and the buttons are checked
        // after onPageFinished.
        shadowOf(web).pushEntryToHistory("https://example.com/a");
        shadowOf(web).pushEntryToHistory("https://example.com/b");
        client.onPageFinished(web, "https://example.com/b");
        assertTrue(dialog.btnBack.isEnabled());
        assertFalse(dialog.btnForward.isEnabled());
        // empty user info fills nothing
        assertNull(lastJs(dialog));

        dialog.btnBack.performClick();
        dialog.btnForward.performClick();
        dialog.btnRefresh.performClick();
        // Refresh reloads exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A host-lookup error for the page, built from anonymous request and error objects.
        client.onReceivedError(web, request("https://example.com/b"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Only the first five codes are checked, and they must follow the order of the steps
        // above: load, back, forward, refresh, then the error.
        assertEquals(Arrays.asList("1", "3", "4", "6", "2"), statuses().subList(0, 5));
    }

    /**
     * A minimal GET request whose isForMainFrame returns true, so the error concerns the page
     * itself.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void recaptchaSendsTheTokenAndClosesWithoutTheCloseStatus() {
        WebBrowserDialog dialog = open("https://example.com/captcha", null);
        WebBrowserDialog.WebAppInterface botBan =
                (WebBrowserDialog.WebAppInterface) shadowOf(web(dialog)).getJavascriptInterface("BotBan");
        botBan.recaptcha("tok-1");
        assertFalse(dialog.isShowing());
        // The static dialog reference is cleared, and only 8 is reported, with no close code 5.
        assertNull(JNIInterface.webDialog);
        assertEquals(Arrays.asList("8"), statuses());
        assertEquals(Arrays.asList("tok-1"), NativeSide.calls("nativeCallWebCaptchaHandler"));
    }

    @Test
    public void sweetdaysUrlsReachNativeOrFillTheForm() {
        // User info "id=1 2" appears in the script as id%3D1%202.
        WebBrowserDialog dialog = open("https://example.com/", "id=1 2");
        assertTrue(route(dialog, "sweetdays://func/openshop?item=3"));
        assertTrue(route(dialog, "sweetdays://page/setFormVal"));
        assertEquals("javascript:setFormVal('id%3D1%202');", lastJs(dialog));
        ShadowLooper.idleMainLooper();
        // Only the path and query after the host are sent to nativeProcessUrlScheme; setFormVal is
        // handled in the dialog and not sent.
        assertEquals(Arrays.asList("/openshop?item=3"), NativeSide.calls("nativeProcessUrlScheme"));
    }

    @Test
    public void installcheckAnswersWhetherThePackageIsInstalled() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Only com.example.other is installed, so the second check answers N.
        shadowOf(activity.getPackageManager()).installPackage(other);
        WebBrowserDialog dialog = open("https://example.com/", null);

        assertTrue(route(dialog, "sweetdays://func/installcheck?pkgname=com.example.other&callsequence=7"));
        // The callsequence value comes back as the first argument, with Y or N as the second.
        assertEquals("javascript:setAppInstalled(7,'Y')", lastJs(dialog));
        assertTrue(route(dialog, "sweetdays://func/installcheck?pkgname=com.example.none&callsequence=8"));
        assertEquals("javascript:setAppInstalled(8,'N')", lastJs(dialog));
        ShadowLooper.idleMainLooper();
        // installcheck is answered in the page and never sent to native.
        assertTrue(NativeSide.calls("nativeProcessUrlScheme").isEmpty());
    }

    @Test
    public void storeAndNewBrowserUrlsOpenOutsideTheDialog() {
        WebBrowserDialog dialog = open("https://example.com/", null);
        // openInNewBrowser=true sends the URL out through a VIEW intent.
        assertTrue(route(dialog, "https://example.com/news?openInNewBrowser=true"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news?openInNewBrowser=true", started.getDataString());

        // A store URL passed to loadUrl opens outside the app and closes the open dialog.
        JNIInterface.loadUrl("https://play.google.com/store/apps/details?id=com.example", null);
        assertEquals("https://play.google.com/store/apps/details?id=com.example",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void intentAndMailtoUrlsStartBrowsableIntents() {
        WebBrowserDialog dialog = open("https://example.com/", null);
        // The started intent keeps the URI's data, gains CATEGORY_BROWSABLE and has no component,
        // so the component named in the URI is not used.
        assertTrue(route(dialog, "intent://open#Intent;scheme=sweetdays;package=jp.elbeza.sweetdays;component=jp.elbeza.sweetdays/.Other;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("sweetdays://open", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        // no app takes it: nothing is started
        assertTrue(route(dialog, "intent://scan#Intent;scheme=zxing;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // mailto links also go out as BROWSABLE intents.
        assertTrue(route(dialog, "mailto:help@example.com"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.com", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
