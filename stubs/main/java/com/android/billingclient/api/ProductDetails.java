/*
 * Stand-in for Play Billing's product details (com.android.billingclient.api), not the real
 * library: one entry of catalogue.json.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final String mProductId;
    final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    /**
     * This stub takes an already parsed JSONObject, while Play Billing's package-private
     * constructor takes the JSON string.
     */
    ProductDetails(JSONObject json) throws JSONException {
        mProductId = json.getString("productId");
        mProductType = json.getString("type");
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        mOneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return mProductId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        private OneTimePurchaseOfferDetails(JSONObject json) throws JSONException {
            mFormattedPrice = json.getString("formattedPrice");
            mPriceAmountMicros = json.getLong("priceAmountMicros");
            mPriceCurrencyCode = json.getString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
