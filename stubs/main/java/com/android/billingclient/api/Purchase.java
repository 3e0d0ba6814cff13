/*
 * Stand-in for Play Billing's purchase (com.android.billingclient.api), not the real library: read
 * from its JSON, with "orderId", "productId", "purchaseToken" and "purchaseState" (0 = purchased,
 * 2 = pending, as in Play's purchase records).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return mJson.optString("orderId", null);
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    /**
     * Reads only the single "productId" key, giving a list with one empty string when it is
     * missing; Play Billing also reads a "productIds" array.
     */
    public List<String> getProducts() {
        return Collections.singletonList(mJson.optString("productId"));
    }

    public int getPurchaseState() {
        switch (mJson.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }
}
