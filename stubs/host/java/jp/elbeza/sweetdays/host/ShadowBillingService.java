/* Stand-in for the native side of BillingService; see NativeSide. */
package jp.elbeza.sweetdays.host;

import jp.elbeza.sweetdays.BillingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingService.class)
public class ShadowBillingService {
    @Implementation
    protected static void nativeResponseProductList(boolean success, String result) {
        NativeSide.record("nativeResponseProductList", success, result);
    }

    @Implementation
    protected static void nativeResponseBuyProduct(boolean success, String response, String signature) {
        NativeSide.record("nativeResponseBuyProduct", success, response, signature);
    }

    @Implementation
    protected static boolean isDeferredPayment(String orderNo) {
        NativeSide.record("isDeferredPayment", orderNo);
        return false;
    }

    @Implementation
    protected static void innerCompleteBuyDeferred() {
        NativeSide.record("innerCompleteBuyDeferred");
    }

    @Implementation
    protected static String getDefferedChargeNo(String orderNo) {
        NativeSide.record("getDefferedChargeNo", orderNo);
        return null;
    }

    @Implementation
    protected static void nativeSendErrorLog(String log) {
        NativeSide.record("nativeSendErrorLog", log);
    }

    @Implementation
    protected static void reloadCoinProcutList(String productId, String orderNo, String signature, String signeddata) {
        NativeSide.record("reloadCoinProcutList", productId, orderNo, signature, signeddata);
    }

    @Implementation
    protected static void saveUpdatedBuyProductFromCommonResAndroid(String productId, String orderNo, String signature, String signeddata) {
        NativeSide.record("saveUpdatedBuyProductFromCommonResAndroid", productId, orderNo, signature, signeddata);
    }

    @Implementation
    protected static void sendDeferredPayment() {
        NativeSide.record("sendDeferredPayment");
    }

    @Implementation
    protected static void startPurchaseService() {
        NativeSide.record("startPurchaseService");
    }
}
