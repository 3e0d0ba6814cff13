/*
 * Keeps the device's latest network-provider location in static fields, which callers read through
 * static getters. setAppActivity must run before startLocationService. startLocationService posts
 * to that activity's UI thread, which fetches the LocationManager and registers the shared
 * listener. Every fix overwrites both coordinates. endLocationService unregisters the listener and
 * zeroes them, so 0.0/0.0 means there is no fix yet or updates have stopped.
 */
package jp.elbeza.sweetdays;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import jp.elbeza.sweetdays.ui.AppActivity;

public class LocationService {

    /**
     * Stays null until the first start has run on the UI thread; endLocationService uses this to
     * tell whether updates were ever requested.
     */
    public static LocationManager mLocationManager = null;
    private static AppActivity sActivity = null;
    public static void setAppActivity(AppActivity activity) {
        sActivity = activity;
    }
    public AppActivity getAppActivity(){
        return sActivity;
    }

    private static void onStartLocationService() {
        mLocationManager = (LocationManager) sActivity.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 asks for every update the network provider produces.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
    }

    /**
     * Both coordinates stay at 0.0 until the first onLocationChanged callback arrives.
     */
    public static double mLatitude = 0.0;
    public static double mLongitude = 0.0;


    public static LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            mLatitude = loc.getLatitude();
            mLongitude = loc.getLongitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Updates are requested on the UI thread, whose looper delivers them to mLocationListener.
     */
    public static void startLocationService() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartLocationService();
            }
        });
    }

    /**
     * Does nothing if the service was never started, because the manager is still null then.
     */
    public static void endLocationService() {
        // 위치 정보 업데이트 제거
        if(mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);

            // 측정한 위도,경도 정보 초기화
            mLatitude = 0.0;
            mLongitude = 0.0;
        }

    }

    public static double getLatitude() {
        return mLatitude;
    }

    public static double getLongitude() {
        return mLongitude;
    }
}
