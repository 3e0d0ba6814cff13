/*
 * Holds process-wide device state for the SDK in one lazily created instance: install status, the
 * id of an install-event request in flight, a fingerprint id, the advertising id and the
 * limit-ad-tracking flag. Install status is read from CapSharedDataStore on demand and cached once
 * true, and the in-flight request id uses -1 for none. loadAdvertisingId reads the advertising id
 * through Play services by reflection on a background thread, stores it in this instance and in
 * CapSharedDataStore, then tells the listener whether it succeeded.
 */
package jp.elbeza.cap.internal;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

import jp.elbeza.cap.internal.misc.CapLogUtil;

public class CapDevice {


    /**
     * Called on the background thread with true once the id and flag are stored, or with false if
     * any step threw.
     */
    public interface LoadAdvertisingIdListenser {
        void onComplete(boolean isComplete);
    }


    private static CapDevice sInstance = null;


    private boolean mIsInstalled = false;
    /**
     * -1 means no request in progress; any value of 0 or more counts as in progress.
     */
    private long mInstallEventTrackingRequestId = -1;
    private String fingerprintId = "";


    private boolean mLimitedAdvertisingTracking = false;
    private String mAdvertisingId = "";



    /**
     * CapDevice instance を取得する
     *
     * @return CapDevice
     */
    public static synchronized CapDevice getInstance() throws Exception {
        // The method is synchronized, so concurrent first calls still share a single instance.
        if (sInstance == null) {
            sInstance = new CapDevice();
        }
        return sInstance;
    }


    /**
     * installイベントを送信しているかを返す
     *
     * @return 送信している場合True
     */
    public boolean isInstallEventTracked() {
        // The store is read only while the cache is false, so once a positive stored timestamp is
        // seen it is not read again.
        if(mIsInstalled == false) {
            mIsInstalled = CapSharedDataStore.loadInstalled() > 0;
        }

        return mIsInstalled;

    }

    /**
     * installイベットを送信済みとして設定
     */
    public void setInstallEventTracked() {
        try {
            // The server time in milliseconds serves as the marker; if it throws, nothing is
            // stored and isInstallEventTracked keeps returning false.
            CapSharedDataStore.storeInstalled(CapServerTime.getInstance().getServerTimeMsec());;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Installイベントを送信中かを返す
     *
     * @return 送信中の場合True
     */
    public boolean isInstallEventTrackingInprogress() {
        return mInstallEventTrackingRequestId >= 0;
    }

    /**
     * Installイベントのリクエストを設定する
     *
     * @param requestId リクエストラベル
     */
    public void setInstallEventTrackingRequestId(long requestId) {
        mInstallEventTrackingRequestId = requestId;
    }

    /**
     * Installイベントのリクエストをクリア
     *
     */
    public void clearInstallEventTrackingRequestId() {
        setInstallEventTrackingRequestId(-1);
    }

    /**
     * Installイベントのリクエストを返す
     *
     * @return requestId or -1
     */
    public long getInstallEventTrackingRequestId() {
        return mInstallEventTrackingRequestId;
    }


    public String getLanguage() {

        try {
            // A null or empty lang, or an exception while reaching the config, falls through to
            // "en".
            if(!TextUtils.isEmpty(CapClient.getInstance().getConfig().getLang())) {
                return CapClient.getInstance().getConfig().getLang();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "en";
    }

    public String getDeviceUniqueId() {
        // Empty until loadAdvertisingId succeeds, and empty whenever ad tracking is limited.
        return getAdvertisingId();
    }


    public String getFingerprintId() {
        return fingerprintId;
    }

    public CapDevice setFingerprintId(String fingerprintId) {
        this.fingerprintId = fingerprintId;

        // The in-memory value starts empty each process; only this setter fills it.
        CapSharedDataStore.storeFingerprintId(fingerprintId);

        return this;
    }

    public boolean isLimitedAdvertisingTracking() {
        return mLimitedAdvertisingTracking;
    }

    private CapDevice setIsLimitedAdvertisingTracking(boolean limitedAdTracking) {
        mLimitedAdvertisingTracking = limitedAdTracking;
        return this;
    }


    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public CapDevice setAdvertisingId(String advertisingId) {
        mAdvertisingId = advertisingId;
        return this;
    }

    /**
     * Returns at once; getAdvertisingId keeps its previous value until the thread finishes.
     */
    public  void loadAdvertisingId(final Context context, final LoadAdvertisingIdListenser listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String advertisingId = "";
                boolean isLAT = false;

                try {
                    // Reflection avoids a compile-time dependency on Play services; if the class
                    // is absent, the exception reaches the catch and the listener gets false.
                    Method advertisingIdClientMethod = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", Context.class);

                    if( advertisingIdClientMethod == null ) {
                        throw new NullPointerException();
                    }

                    // getAdvertisingIdInfo is static, so Method.invoke ignores the receiver
                    // argument.
                    Object advertisingIdInfoObj = advertisingIdClientMethod.invoke(advertisingIdClientMethod, context);

                    if( advertisingIdInfoObj == null ) {
                        throw new NullPointerException();
                    }

                    Method getAdIdMethod = advertisingIdInfoObj.getClass().getMethod("getId");
                    Method isLimitAdTrackingEnabledMethod = advertisingIdInfoObj.getClass().getMethod("isLimitAdTrackingEnabled");

                    if( getAdIdMethod == null || isLimitAdTrackingEnabledMethod == null ) {
                        throw new NullPointerException();
                    }


                    advertisingId = (String)getAdIdMethod.invoke(advertisingIdInfoObj);
                    isLAT = (Boolean)isLimitAdTrackingEnabledMethod.invoke(advertisingIdInfoObj);

                    CapDevice.getInstance().setIsLimitedAdvertisingTracking(isLAT);
                    // With tracking limited, both memory and store get "" instead of the real id.
                    if(isLAT) {
                        advertisingId = "";
                    }
                    CapDevice.getInstance().setAdvertisingId(advertisingId);

                    // SharedDataStoreのuuidを更新しておく。
                    if(!CapSharedDataStore.loadUUID().equals(advertisingId)) {
                        CapSharedDataStore.storeUUID(advertisingId);
                    }

                    if(listener != null) {
                        listener.onComplete(true);
                    }

                } catch (Exception e) {
                    // Fields already set before the failure keep their new values.
                    if(listener != null) {
                        listener.onComplete(false);
                    }
                }finally {
                    CapLogUtil.debugLog("CapDeviceUtil.loadAdvertisingId called and result advertisingId: " + advertisingId + " isLAT :" + isLAT);
                }

            }
        }).start();

    }


}
