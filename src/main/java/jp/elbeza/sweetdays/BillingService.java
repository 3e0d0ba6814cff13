/*
 * Connects Google Play Billing to a native layer for one-time in-app products. Each static request
 * method first checks that an activity was set, then posts work to the UI thread on the single
 * shared instance. Results go back through responseProductList, responseBuyProduct and
 * sendErroLog, which post native calls to the GL thread. setAppActivity must run before anything
 * else, because otherwise every static entry point returns silently. startBilling must run before
 * a product query, and a product query must succeed before requestBuyProduct, because buyProduct
 * only searches the details that query stored. The instance holds the billing client, the stored
 * product details and a flag that is set while an owned purchase is still pending.
 */
package jp.elbeza.sweetdays;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.cap.internal.misc.CapJsonUtil;
import jp.elbeza.sweetdays.billing.BillUtil;
import jp.elbeza.sweetdays.ui.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the BillingClient's purchase listener, so every purchase-flow result arrives in
 * onPurchasesUpdated on this shared instance.
 */
public class BillingService implements PurchasesUpdatedListener{

    private BillingClient billingClient;

    public final static int REQ_CODE = 1001;

    private boolean billcheck = false;
    //ペンディング状態判断フラグ
    private boolean isDeferredPayment = false;
    /**
     * One entry in the product-list JSON sent to native code; pricedisp is the store-formatted
     * price string and price is the amount in whole currency units, converted from micros.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SkProductM implements Serializable {
        private static final long serialVersionUID = 0x00000001L;
        public String productid;
        public String pricedisp;
        public double price;
        public String pricecurrency;
    }

    /**
     * Envelope serialized for responseProductList; success is set true only on the path that sends
     * the list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResSkProductList implements Serializable {
        private static final long serialVersionUID = 0x00000002L;
        public boolean success;
        public ArrayList<SkProductM> data;
    }

    /**
     * Product ids from the latest getProductList request, all typed as INAPP.
     */
    private List<QueryProductDetailsParams.Product> mSkuList;
    /**
     * Details from the last product query that returned OK; buyProduct searches only this list, so
     * it stays null until such a query completes.
     */
    private List<ProductDetails> skuDetails;

    private static final String TAG = "BillingService";
    /**
     * Static but set through an instance method; it is the context the BillingClient is built with
     * and the target of every thread hop, and each static entry point does nothing while it is
     * null.
     */
    private static AppActivity sActivity = null;

    /**
     * onPurchasesUpdated fills only androidVerification (order id, signature and original purchase
     * JSON), so the other fields keep their defaults when serialized.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SkBillingCoinChargeData implements Serializable {
        private static final long serialVersionUID = 0x00000003L;

        public String         chargeNo;
        public int            productNo;
        public String         productId;
        public int            ageType;
        public long           plusFirstCoin;

        public Verification androidVerification;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Verification implements Serializable {
            private static final long serialVersionUID = 0x00000004L;
            public String orderNo;
            public String signeddata;
            public String signature;
        }

    }

    private String mChargeNo;
    private String purchasedXcno;
    private String purchasingSKU;

    public void setAppActivity( AppActivity activity ) {
        sActivity = activity;
    }
    public static BillingService _instance;
    /**
     * Lazily creates the one instance without locking; the static entry points reach it from
     * runnables posted to the UI thread.
     */
    public static BillingService sharedInstance() {
        if ( _instance == null ) {
            _instance = new BillingService();
        }
        return _instance;
    }



    /**
     * Delivers a product-list result to native code on the GL thread; the result is dropped if no
     * activity is set.
     */
    public static  void responseProductList(final boolean success, final String json)
    {
        DebugManager.printLog("JNIInterface::responseProductList : "+json);
        if( sActivity == null )
            return;

        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeResponseProductList( success , json);
            }
        });
    }

    /**
     * Sends an error text to native code on the GL thread; used by the billing callbacks below for
     * failed queries, purchases and consumes.
     */
    public static  void sendErroLog( final String log )
    {
        DebugManager.printLog("JNIInterface::sendErroLog : "+log);
        if( sActivity == null )
            return;

        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSendErrorLog(log);
            }
        });

    }




    /**
     * Native callbacks. The response and error-log methods are called only from GL-thread
     * runnables, while isDeferredPayment, reloadCoinProcutList and sendDeferredPayment are called
     * directly from billing callbacks with no thread hop.
     */
    private static native   void nativeResponseProductList( boolean success , String result);
    private static native  void nativeResponseBuyProduct( boolean success ,String response, String signature);
    private static native   boolean isDeferredPayment(String orderNo);
    private static native   void innerCompleteBuyDeferred();
    private static native String getDefferedChargeNo(String orderNo);
    private static native void nativeSendErrorLog( String log );

    private static native void reloadCoinProcutList( String productId, String orderNo, String signature, String signeddata );
    private static native void saveUpdatedBuyProductFromCommonResAndroid( String productId, String orderNo, String signature, String signeddata );
    private static native void sendDeferredPayment();
    private static native void startPurchaseService();


    /**
     * The third argument is a status tag on some paths rather than a signature: "success" for a
     * completed buy, "IAP_ALERT_FAMILYSHARE_DEFERRED_PENDING" for a pending one, and empty on
     * errors.
     */
    public static  void responseBuyProduct( final boolean success ,final String response, final String signature)
    {
        DebugManager.printLog("JNIInterface::nateiveResponseBuyProduct : "+response);
        if( sActivity == null )
            return;

        sActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                nativeResponseBuyProduct( success ,response, signature );
            }
        });
    }

    /**
     * Closes the connection on the UI thread; a later startBilling then builds a fresh client.
     */
    public static void endBilling()
    {
        if( sActivity == null )
            return;

        sActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                sharedInstance().destroyBillingClient();
            }
        });

    }

    /**
     * Builds and connects the client on the UI thread; createBillingClient returns early if a
     * ready client already exists.
     */
    public static void startBilling()
    {
        if( sActivity == null )
            return;

        sActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                sharedInstance().createBillingClient();
            }
        });
    }

    /**
     * Runs a consume pass first and queries product details only from its callback. If the client
     * is not ready, the callback still fires, and getProductList then fails inside its try block
     * and reports failure through responseProductList.
     */
    public static void requestGetProductList( final String products )
    {
        DebugManager.printLog("JNIInterface::requestGetProductList : "+products);
        if( sActivity == null )
            return;

        sActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                sharedInstance().checkConsumeList(true , new OnCheckConsumeFinishListener() {
                    @Override
                    public void onFinish() {
                        sharedInstance().getProductList(products);
                    }
                });
            }
        });

    }

    /**
     * The charge number is passed to buyProduct, which stores it before starting the purchase
     * flow.
     */
    public static void requestBuyProduct( final String product , final String chargstr )
    {
        DebugManager.printLog("JNIInterface::requestBuyProduct : "+product + " : "+chargstr );
        if( sActivity == null )
            return;

        sActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                sharedInstance().buyProduct( product , chargstr );
            }
        });
    }



    /**
     * Callback for checkConsumeList, which invokes it once per call on each path: client not
     * ready, no owned purchases, or after the loop over purchases.
     */
    public interface OnCheckConsumeFinishListener {
        public void onFinish();
    }

    /**
     * Returns early when a ready client exists; otherwise it builds a new client, replacing any
     * unready one, with pending purchases enabled and this object as the purchase listener.
     */
    public void createBillingClient() {

        if (billingClient != null && billingClient.isReady() ) {
            return;
        }
        billingClient = BillingClient.newBuilder(sActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start the setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int responseCode = result.getResponseCode();
                // After a successful setup, a consume pass with an empty callback processes
                // purchases left over from earlier sessions.
                if (responseCode == BillingClient.BillingResponseCode.OK ) {
                    // The BillingClient is ready. You can query purchases here.
                    BillUtil.makeFile("billing / Setup successful. Querying inventory.");

                    checkConsumeList( false , new OnCheckConsumeFinishListener() {
                        @Override
                        public void onFinish() {

                        }
                    });


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillUtil.makeFile( "billing / Problem setting up in-app billing" );

                // The long toast is skipped while the activity is finishing or while a pending
                // purchase is known, so a pending payment does not show a setup error.
                boolean ispen = sharedInstance().isDeferredPayment;
                if( sActivity.isFinishing() == false && !ispen ) {
                    String	buf = sActivity.getString(R.string.IapSetupFail);
                    Toast.makeText(sActivity,buf,Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        // On OK, each purchase is packed into verification JSON; on any other code a single
        // failure is reported for the whole update.
        if( responseCode == BillingClient.BillingResponseCode.OK) {
            BillUtil.makeFile("billing/Purchase from google successful.");
            for (Purchase purs : purchases) {
                try {
                    SkBillingCoinChargeData tmpdata = new SkBillingCoinChargeData();
                    tmpdata.androidVerification = new SkBillingCoinChargeData.Verification();
                    tmpdata.androidVerification.orderNo = purs.getOrderId();
                    tmpdata.androidVerification.signature = purs.getSignature();
                    tmpdata.androidVerification.signeddata = purs.getOriginalJson();
                    String tmdata = CapJsonUtil.stringify(tmpdata);
                    String orderNo = purs.getOrderId();
                    String signature = purs.getSignature();
                    String signeddata = purs.getOriginalJson();
                    // Only the first product id of each purchase is used.
                    String productid = purs.getProducts().get(0);


                    // A pending purchase is not consumed: native code is told a deferred payment
                    // exists, and the buy is reported as failed with the pending tag.
                    if( purs.getPurchaseState() == Purchase.PurchaseState.PENDING ) {
                        sendDeferredPayment();
                        responseBuyProduct(false, tmdata, "IAP_ALERT_FAMILYSHARE_DEFERRED_PENDING");
                    }
                    else {
                        // For a completed purchase, the native isDeferredPayment check, given the
                        // product id, picks the path. If it is true, the purchase data goes to
                        // reloadCoinProcutList instead of responseBuyProduct. Both paths then
                        // consume the purchase so the product can be bought again.
                        if( this.isDeferredPayment(productid) ) {
                            reloadCoinProcutList( productid, orderNo, signature, signeddata );
                            consumePurchase(purs);
                        }
                        else
                        {
                            responseBuyProduct(true, tmdata, "success");
                            consumePurchase(purs);
                        }

                    }

                } catch (Exception e) {
                    // An exception for one purchase is only printed, and the loop continues with
                    // the next one.
                    e.printStackTrace();
                }
            }

        }
        else {
            // Handle any other error codes.
            String errmsg = "購入できない状態です。";
            // Example: response code 3 produces the message "購入できない状態です。[3]", and the same code
            // with the debug message goes to sendErroLog.
            String errcode = "["+responseCode+"]";
            responseBuyProduct( false,errmsg + errcode ,"");
            BillUtil.makeFile( "billing / onActivityResult handled by IABUtil." );

            sendErroLog("billing error onPurchasesUpdated " + errcode + " : " + result.getDebugMessage() );
        }
    }




    /**
     * Queries owned INAPP purchases. Each completed purchase is consumed, after the native
     * deferred check where it applies, and any pending one sets isDeferredPayment before the
     * callback runs.
     */
    public void checkConsumeList( final boolean inner ,final OnCheckConsumeFinishListener callback) {
        if( billingClient == null || !billingClient.isReady() ) {
            callback.onFinish();
            return;
        }

        QueryPurchasesParams queryPurchases = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(
                queryPurchases,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                        // An empty result returns here before the flag reset, so a flag left true
                        // by an earlier query stays true.
                        if( purchases.isEmpty() ) {
                            callback.onFinish();
                            return;
                        }

                        // Recomputed from scratch on each non-empty query: true only if at least
                        // one returned purchase is pending.
                        sharedInstance().isDeferredPayment = false;
                        for (int i = 0 ; i < purchases.size() ; ++i) {
                            Purchase purs = purchases.get(i);
                            int pstate = purs.getPurchaseState();
                            // Purchases in states other than PURCHASED and PENDING are skipped.
                            if (pstate == Purchase.PurchaseState.PURCHASED) {
                                String productid = purs.getProducts().get(0);
                                if( isDeferredPayment(productid) ) {
                                    reloadCoinProcutList( productid, purs.getOrderId(), purs.getSignature(), purs.getOriginalJson() );
                                    consumePurchase(purs);
                                }
                                else
                                    consumePurchase(purs);
                            }
                            else if( pstate == Purchase.PurchaseState.PENDING )
                            {
                                sharedInstance().isDeferredPayment = true;
                            }
                        }


                        callback.onFinish();
                    }

                });

    }

    /**
     * Consumes by purchase token; the asynchronous result is only logged, and a failure is also
     * sent through sendErroLog. It needs a non-null billingClient.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                BillUtil.makeFile( "billing /Consume finished. Purchase: ["+purchaseToken + "], / result: "+ billingResult.getResponseCode() );

                if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                    BillUtil.makeFile( "billing /Consume successful. Provisioning.");

                }
                else {
                    // handle error
                    BillUtil.makeFile( "billing / Error while consuming [ errorcode ] :"+ billingResult.getDebugMessage() );

                    String errmsg = billingResult.getDebugMessage();

                    sendErroLog( "billing error consumePurchase [" + billingResult.getResponseCode() + "] : " + errmsg );
                }
                BillUtil.makeFile("billing /End consumption flow." );
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Nulling the field makes createBillingClient build a new client rather than reuse the closed
     * one.
     */
    public void destroyBillingClient() {
        if (billingClient != null ) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Expects JSON like {"list":["coin_a","coin_b"]}; each string becomes an INAPP product in the
     * details query.
     */
    public void getProductList( String productjson ) {
        try {
            mSkuList = null;
            mSkuList = new ArrayList< >();

            JSONObject	json_		= new JSONObject(productjson);
            JSONArray plist_ =  json_.getJSONArray( "list" );
            int len_ = plist_.length();
            for( int n = 0 ; n < len_ ; ++n )
            {
                String product_ = plist_.getString(n);
                mSkuList.add( QueryProductDetailsParams.Product.newBuilder()
                        .setProductId( product_ ) .setProductType(BillingClient.ProductType.INAPP).build()  );

            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(mSkuList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                                ResSkProductList prolist	= new ResSkProductList();
                                prolist.data = new ArrayList<>();

                                // Replaced only when the query returns OK, so a failed query
                                // leaves the previous details for buyProduct.
                                skuDetails = null;
                                skuDetails = new ArrayList< >();

                                for ( ProductDetails productDetails: productDetailsList ) {
                                    if( productDetails != null ) {
                                        DebugManager.printLog( "PRODUCT : "+productDetails.getProductId() );
                                        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
                                        SkProductM skProduct = new SkProductM();
                                        skProduct.productid = productDetails.getProductId();
                                        skProduct.pricedisp   = oneTime.getFormattedPrice();

                                        // Micros to currency units: 120000000 micros becomes
                                        // 120.0.
                                        skProduct.price       = oneTime.getPriceAmountMicros()/1000000.0d;
                                        skProduct.pricecurrency = oneTime.getPriceCurrencyCode();
                                        prolist.data.add(skProduct);
                                        skuDetails.add( productDetails );
                                    }
                                }

                                // A response with no usable products is reported as a failure with
                                // ecode 1000 instead of an empty list.
                                if ( prolist.data.isEmpty() ) {
                                    responseProductList(false, "{\"ecode\":1000,\"msg\":\"商品がありません。\"}");
                                    return;
                                }

                                try {
                                    {
                                        prolist.success = true;
                                        String prolistjson =  CapJsonUtil.stringify(prolist);
                                        responseProductList(true, prolistjson );
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String	buf = "{\"ecode\":1000,\"msg\":\"商品情報に問題があります。\"}";
                                    responseProductList( false,buf );
                                    return;
                                }
                            }
                            else
                            {
                                BillUtil.makeFile( "billing / Failed to query inventory: " + billingResult.getDebugMessage() );

                                String	buf = "{\"ecode\":1000,\"msg\":\"通信に失敗しました。\\n電波の良いところでもう一度お試しください。\"}";
                                responseProductList( false,buf );
                                // The numeric response code and debug message go to native code as
                                // an error log after the user-facing failure JSON.
                                String errcode = ""+billingResult.getResponseCode();
                                String errmsg = billingResult.getDebugMessage();

                                sendErroLog("billing error getProductList [" + errcode + "] : " + errmsg );
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when the request JSON cannot be parsed or the query cannot be started, for
            // example with no client; the failure goes to native code both as a product-list
            // response and as an error log.
            String	buf = "{\"ecode\":1000,\"msg\":\"データの送信に失敗しました。\n"
                    +"しばらく待ってから\n"
                    +"もう一度お試しください。\"}";
            responseProductList( false,buf );
            e.printStackTrace();

            sendErroLog("billing error getProductList [exception] : " + e.toString() );
        }
    }

    /**
     * Launches the purchase screen for the first stored details entry whose id matches. The
     * outcome arrives later in onPurchasesUpdated. If no entry matches, the method returns without
     * reporting anything.
     */
    public void buyProduct( String productId, String chargeNo ) {
        try {
            mChargeNo = chargeNo;
            for (ProductDetails product : skuDetails ) {
                if ( product.getProductId().equals(productId) ) {

                    List list =  new ArrayList<BillingFlowParams.ProductDetailsParams>();
                    list.add( BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .build()
                    );



                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList( list )
                            .build();

                    // This call only opens the flow; success, cancel and error codes come back
                    // through onPurchasesUpdated.
                    billingClient.launchBillingFlow( sActivity, billingFlowParams);

                    return;
                }

            }


        } catch (Exception e) {
            // Reached when skuDetails is null or the launch throws; native code gets a failed buy
            // with an empty tag.
            String buf = "購入に失敗しました。";
            responseBuyProduct( false, buf,"");


            e.printStackTrace();
        }
    }
}
