/*
 * Fetches the device's advertising ID off the main thread and passes it to
 * ADIDService.nativeCompletedLoadADID. doInBackground asks Google Play services for the ID and
 * replaces it with "0" when the user limits ad tracking. onPostExecute runs on the UI thread and
 * delivers the result, logging anything the native call throws.
 */
package jp.elbeza.sweetdays;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdIdTask extends AsyncTask<Void, Void, String>
{
        private Context mContext;

        AdIdTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            AdvertisingIdClient.Info idInfo = null;
            // Native code receives this empty string when the lookup throws or returns no info.
            String adId = "";

            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                if (idInfo != null) {
                    adId = idInfo.getId();
                    if( idInfo.isLimitAdTrackingEnabled() ) {
                        // 制限をかけている場合広告IDとして0を表示
                        adId = "0";
                    }
                }
            } catch (Exception e) {
                Log.e("", String.valueOf(e.getLocalizedMessage()) );
            }
            return adId;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                ADIDService.nativeCompletedLoadADID( result );
            }
            catch( Exception e ) {
                Log.e("", String.valueOf(e.getLocalizedMessage()) );
            }

        }
    }
