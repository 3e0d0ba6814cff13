/*
 * Exercises BillingService against the Robolectric billing client: listing products, a refused
 * buy, reporting paid and pending purchases, and malformed product requests. Before each test, the
 * activity is launched and the singleton service is reconnected. Purchases the account already
 * owns are planted in the "billingclient_owned" SharedPreferences keyed by purchase token, and
 * consumption is checked by that key disappearing. Answers to the native side are read back from
 * NativeSide as "true, "/"false, " followed by a payload.
 */
package jp.elbeza.sweetdays;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// BillUtil fixes its log path when first loaded, and each test has its own data directory: the
// test that reads the log (paidPurchase..., first by name) must run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    @Before
    public void launchAndConnect() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The service is a singleton: drop a client connected in an earlier test.
        BillingService.endBilling();
        BillingService.startBilling();
        // Running the main looper lets the billing connection finish setting up before any request
        // is made.
        ShadowLooper.idleMainLooper();
    }

    /**
     * These preferences hold the owned purchases keyed by purchase token; a key being present
     * means the purchase has not been consumed.
     */
    private static SharedPreferences owned() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("billingclient_owned", 0);
    }

    /** Test only: the account owns a purchase, as Play keeps it after a paid flow (state 0 paid, 2 pending). */
    private static Purchase own(String orderId, String productId, String token, int state) throws Exception {
        // The stored entry and the returned Purchase share the same originalJson and signature, so
        // the signature ("sig-" plus the order id) and the signed data can be matched in what the
        // service reports.
        String json = new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", state).toString();
        String signature = "sig-" + orderId;
        owned().edit().putString(token, new JSONObject().put("originalJson", json).put("signature", signature).toString()).commit();
        return new Purchase(json, signature);
    }

    /**
     * Returns the argument of the most recent call to the given native method; it throws an index
     * exception if there was no call.
     */
    private static String last(String method) {
        List<String> calls = NativeSide.calls(method);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void productListConsumesLeftoversAndAPurchaseStaysUnpaid() throws Exception {
        // A paid purchase left over from before is planted, and requesting the product list is
        // expected to consume it.
        own("GPA.0", "coin120", "tok-left", 0);
        BillingService.requestGetProductList("{\"list\":[\"coin120\",\"coin1220\"]}");
        ShadowLooper.idleMainLooper();

        assertFalse(owned().contains("tok-left"));
        String answer = last("nativeResponseProductList");
        assertTrue(answer.startsWith("true, "));
        // substring(6) strips the "true, " prefix, leaving a JSON object whose "data" array holds
        // one entry per requested id that exists, here 2.
        JSONArray data = new JSONObject(answer.substring(6)).getJSONArray("data");
        assertEquals(2, data.length());
        JSONObject product = data.getJSONObject(1);
        assertEquals("coin1220", product.getString("productid"));
        // The display price comes formatted in yen while "price" is the plain number 1220.0, with
        // JSON-level currency "JPY".
        assertEquals("¥1,220", product.getString("pricedisp"));
        assertEquals(1220.0, product.getDouble("price"), 0);
        assertEquals("JPY", product.getString("pricecurrency"));

        BillingService.requestBuyProduct("coin120", "CH-1");
        ShadowLooper.idleMainLooper();
        // The buy is refused with response code 3 inside the message; exactly one answer is sent,
        // and the same code is reported through nativeSendErrorLog.
        assertEquals(Collections.singletonList("false, 購入できない状態です。[3], "), NativeSide.calls("nativeResponseBuyProduct"));
        assertTrue(last("nativeSendErrorLog").startsWith("billing error onPurchasesUpdated [3] : "));
    }

    @Test
    public void paidPurchaseIsReportedAndConsumedPendingIsReportedAndKept() throws Exception {
        Purchase paid = own("GPA.1", "coin120", "tok-paid", 0);
        Purchase pending = own("GPA.2", "coin610", "tok-pending", 2);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The purchase callback is called directly with an OK result, as if a purchase flow had
        // just returned both purchases.
        BillingService.sharedInstance().onPurchasesUpdated(ok, Arrays.asList(paid, pending));
        ShadowLooper.idleMainLooper();

        List<String> answers = NativeSide.calls("nativeResponseBuyProduct");
        assertEquals(2, answers.size());
        // The success payload sits between the "true, " prefix and the last ", ", which precedes
        // the trailing "success" status.
        JSONObject verification = new JSONObject(answers.get(0).substring(6, answers.get(0).lastIndexOf(", ")))
                .getJSONObject("androidVerification");
        assertTrue(answers.get(0).startsWith("true, ") && answers.get(0).endsWith(", success"));
        assertEquals("GPA.1", verification.getString("orderNo"));
        assertEquals("sig-GPA.1", verification.getString("signature"));
        assertEquals(paid.getOriginalJson(), verification.getString("signeddata"));
        // The pending purchase is answered with false and the deferred family-share code, and
        // sendDeferredPayment is called exactly once.
        assertTrue(answers.get(1).startsWith("false, {") && answers.get(1).endsWith(", IAP_ALERT_FAMILYSHARE_DEFERRED_PENDING"));
        assertEquals(1, NativeSide.calls("sendDeferredPayment").size());
        // Only the paid purchase is consumed; the pending one stays owned.
        assertFalse(owned().contains("tok-paid"));
        assertTrue(owned().contains("tok-pending"));

        // The billing log file begins with a timestamped setup line and then records the purchase
        // and the consume result for tok-paid with result 0.
        String log = new String(Files.readAllBytes(Paths.get(Variables.EXTERNAL_DIR + "bimld.l")), StandardCharsets.UTF_8);
        assertTrue(log.matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] : billing / Setup successful\\..*"));
        assertTrue(log.contains("] : billing/Purchase from google successful.\n"));
        assertTrue(log.contains("] : billing /Consume finished. Purchase: [tok-paid], / result: 0\n"));
    }

    @Test
    public void requestsThatGiveNoProductsAreAnsweredWithEcode1000() {
        // An id the store does not know yields no products, and the answer is the fixed ecode 1000
        // object.
        BillingService.requestGetProductList("{\"list\":[\"no_such_item\"]}");
        ShadowLooper.idleMainLooper();
        assertEquals("false, {\"ecode\":1000,\"msg\":\"商品がありません。\"}", last("nativeResponseProductList"));

        // A plain string instead of a JSON object takes the exception path: the answer has the
        // same ecode 1000 but a different message, and an error log tagged [exception] is sent.
        BillingService.requestGetProductList("coin120");
        ShadowLooper.idleMainLooper();
        assertTrue(last("nativeResponseProductList").startsWith("false, {\"ecode\":1000,\"msg\":\"データの送信に失敗しました。"));
        assertTrue(last("nativeSendErrorLog").startsWith("billing error getProductList [exception] : "));
    }
}
