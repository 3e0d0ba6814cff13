/*
 * Stand-in for Play Billing's client (com.android.billingclient.api), not the real library. No
 * purchase can be paid here: a purchase flow answers BILLING_UNAVAILABLE (ITEM_UNAVAILABLE for a
 * product not in the catalogue, ITEM_ALREADY_OWNED for one still owned) through onPurchasesUpdated.
 * Products come from catalogue.json beside this class on the class path. The account's owned
 * purchases are kept in the stand-in's SharedPreferences "billingclient_owned" (key: purchase token,
 * value: {"originalJson": ..., "signature": ...}); the purchase query and consuming work on them.
 * Results are delivered on the main looper; what would go to Google Play is logged under
 * "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        /**
         * Unlike Play Billing, whose build() throws IllegalArgumentException when no purchases
         * listener is set or pending purchases were not enabled, this stub builds the client
         * either way.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener, mPendingPurchases);
        }
    }

    private final SharedPreferences mOwned;
    private final PurchasesUpdatedListener mListener;
    private final boolean mPendingPurchases;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener, boolean pendingPurchases) {
        mOwned = context.getSharedPreferences("billingclient_owned", Context.MODE_PRIVATE);
        mListener = listener;
        mPendingPurchases = pendingPurchases;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static Map<String, ProductDetails> catalogue() throws Exception {
        InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
        try {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, ProductDetails> products = new LinkedHashMap<String, ProductDetails>();
            for (int i = 0; i < list.length(); ++i) {
                ProductDetails product = new ProductDetails(list.getJSONObject(i));
                products.put(product.getProductId(), product);
            }
            return products;
        } finally {
            in.close();
        }
    }

    private List<Purchase> owned() {
        List<Purchase> purchases = new ArrayList<Purchase>();
        for (Object value : mOwned.getAll().values()) {
            try {
                JSONObject entry = new JSONObject((String) value);
                purchases.add(new Purchase(entry.getString("originalJson"), entry.getString("signature")));
            } catch (Exception e) {
                Log.w(TAG, "unreadable owned purchase: " + value);
            }
        }
        return purchases;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Unlike Play Billing, which binds to the Play Store's billing service and can report a failed
     * setup, this stub always answers OK on the next pass of the main looper, and isReady stays
     * false until then.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "connect to the Google Play billing service");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "disconnect from the Google Play billing service");
        mReady = false;
    }

    /**
     * Owned purchases are read from billingclient_owned instead of from the Google account, and
     * any product type other than inapp gets an empty list.
     */
    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<Purchase>();
                if (!mReady) {
                    listener.onQueryPurchasesResponse(disconnected(), purchases);
                    return;
                }
                if (ProductType.INAPP.equals(params.mProductType)) {
                    for (Purchase purchase : owned()) {
                        if (mPendingPurchases || purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                            purchases.add(purchase);
                        }
                    }
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /**
     * Consuming here only deletes the token's entry from billingclient_owned, for a purchase in
     * the PURCHASED state, instead of asking Google Play to consume it.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReady) {
                    listener.onConsumeResponse(disconnected(), params.mPurchaseToken);
                    return;
                }
                for (Purchase purchase : owned()) {
                    if (purchase.getPurchaseToken().equals(params.mPurchaseToken)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "consume purchase " + params.mPurchaseToken);
                        mOwned.edit().remove(params.mPurchaseToken).commit();
                        listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.mPurchaseToken);
                        return;
                    }
                }
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "no purchased item with this token"), params.mPurchaseToken);
            }
        });
    }

    /**
     * Each call reads catalogue.json afresh instead of asking Google Play, and a catalogue that
     * cannot be read answers ITEM_UNAVAILABLE with an empty list.
     */
    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> details = new ArrayList<ProductDetails>();
                if (!mReady) {
                    listener.onProductDetailsResponse(disconnected(), details);
                    return;
                }
                Map<String, ProductDetails> catalogue;
                try {
                    catalogue = catalogue();
                } catch (Exception e) {
                    listener.onProductDetailsResponse(result(BillingResponseCode.ITEM_UNAVAILABLE, "catalogue: " + e), details);
                    return;
                }
                for (QueryProductDetailsParams.Product product : params.mProductList) {
                    Log.i(TAG, "query product details of " + product.mProductId);
                    ProductDetails found = catalogue.get(product.mProductId);
                    if (found != null && found.mProductType.equals(product.mProductType)) {
                        details.add(found);
                    }
                }
                listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen opens, so unlike Play Billing, which returns
     * OK once its screen starts, no flow here can end in a purchase. Only the first product in the
     * params is checked, and the same error result is both returned and posted to the purchases
     * listener with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        if (!mReady) {
            result = disconnected();
        } else {
            String productId = params.mProductDetailsParamsList.get(0).mProductDetails.getProductId();
            Log.i(TAG, "purchase flow for " + productId);
            boolean known;
            try {
                known = catalogue().containsKey(productId);
            } catch (Exception e) {
                known = false;
            }
            boolean owned = false;
            for (Purchase purchase : owned()) {
                owned |= purchase.getProducts().contains(productId);
            }
            if (!known) {
                result = result(BillingResponseCode.ITEM_UNAVAILABLE, productId + " is not for sale");
            } else if (owned) {
                result = result(BillingResponseCode.ITEM_ALREADY_OWNED, productId + " is owned and not consumed");
            } else {
                result = result(BillingResponseCode.BILLING_UNAVAILABLE, "no payment can be made on this device");
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }
}
