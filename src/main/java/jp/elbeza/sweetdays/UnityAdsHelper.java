/*
 * Static bridge to Unity Ads. Initialization stores the activity and listener in static fields,
 * and unityAdsShow reuses that activity, so showing an ad depends on an earlier initialize. The
 * readiness check and show target the given placement, or the default one when the id is null or
 * empty.
 */
package jp.elbeza.sweetdays;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import jp.elbeza.sweetdays.jni.UnityAdsListener;

public class UnityAdsHelper {

    public static Activity mActivity;
    public static UnityAdsListener mUnityAdsListener;

    // インタフェース（リワードの付与）
    private static native void nativeUnityAdsRewardPlayer(String placementId);

    public static void unityAdsRewardPlayer(String placementId) {
        nativeUnityAdsRewardPlayer(placementId);
    }

    // アクティビティと、初期化するゲームのIDを渡すだけ
    public static void unityAdsInitialize(Activity activity, UnityAdsListener listener, String gameId, boolean  debug) {
        // A null or empty game id skips initialization entirely and leaves the stored activity and
        // listener unchanged.
        if (gameId != null && !gameId.isEmpty()) {
            mActivity = activity;
            mUnityAdsListener = listener;
            UnityAds.initialize(mActivity, gameId, mUnityAdsListener, debug);
        }
    }

    // 広告が準備できているかを判定
    public static boolean unityAdsIsReady (String placementId) {
        if (placementId != null && !placementId.isEmpty()) {
            return UnityAds.isReady(placementId);
        } else {
            return UnityAds.isReady();
        }
    }

    // 広告を表示
    public static void unityAdsShow(String placementId) {
        if (placementId != null && !placementId.isEmpty()) {
            UnityAds.show(mActivity, placementId);
        } else {
            UnityAds.show(mActivity);
        }
    }

}
