/*
 * Main Cocos2d-x activity, which loads its native libraries in a static initializer. In onCreate
 * it registers itself with the login, notification, billing, device, location and CapSDK helpers,
 * initialises the JNI bridge and hands the launch intent's data URI to native code. It also starts
 * AppCenter analytics and crash reporting. While running, it forwards later intent URIs the same
 * way and notifies CapSDK when it returns to the foreground after a pause. Activity results go
 * first to the login manager and then to the share-completion callback. Permission requests keep
 * one pending callback per permission name until the system reports a result.
 */
package jp.elbeza.sweetdays.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elbeza.loginsupport.CLSLoginManager;
import com.elbeza.loginsupport.CLSLoginParameter;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.sweetdays.BillingService;
import jp.elbeza.sweetdays.DeviceService;
import jp.elbeza.sweetdays.LocationService;
import jp.elbeza.sweetdays.NotificationService;
import jp.elbeza.sweetdays.Variables;
import jp.elbeza.sweetdays.jni.JNIInterface;

import org.cocos2dx.lib.Cocos2dxHelper;

/*
 *          メインアクテビティ
 */
public class AppActivity extends BaseActivity {
    static {
        // A static initializer runs once per class load, before any AppActivity instance exists.
        System.loadLibrary("hellosweetdays");
        // CapSDK の共有ライブラリロード
        CapSDK.loadSharedLibrary();
    }

    private static final String TAG = AppActivity.class.getSimpleName();
    private static final String UNITYADS_GAME_ID = "YOUR_UNITYADS_GAME_ID";       //UnityAdsのゲームID
    /**
     * Set in onPause and cleared in onResume, so CapSDK hears about returning to the foreground
     * only on a resume that follows a pause, not on the first resume after creation.
     */
    private boolean paused = false;
    public static final int REQUESTCODE_PERMISSION = 100;
    /**
     * Created lazily and keyed by permission name; a second request for the same permission before
     * the first answer overwrites the earlier callback, which then never runs.
     */
    private Map<String, OnCheckPermissionProcess> checkPermissionProcessMap;

    @Override
    protected void onLoadNativeLibraries() {
        // ネイティブライブラリは static 初期化子でロード済み
    }

    // Java側からCocos2d-xのGLスレッドへメッセージを送る。
    @Override
    public void runOnGLThread(final Runnable r) {
        // Cocos2dxGLSurfaceViewがなければ何もしない
        if (this.getGLSurfaceView() == null) {
            return;
        }
        super.runOnGLThread(r);
    }

    // アクティビティ開始アプリ起動時に呼ばれる
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Portrait is requested only when the activity is recreated from saved state, not on a
        // fresh launch.
        if(bundle != null) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        CLSLoginManager.setup(this, Arrays.asList(CLSLoginParameter.google, CLSLoginParameter.line, CLSLoginParameter.facebook));

        NotificationService.sharedInstance().setAppActivity(this);
        BillingService.sharedInstance().setAppActivity(this);
        //DeviceService progress
        DeviceService.setAppActivity(this);

        //LocationService stuff
        LocationService.setAppActivity(this);

        // True when PHASE is neither "R" nor "B", and it chooses which AppCenter secret is passed
        // below.
        boolean isRelease = !(Variables.PHASE.equals("R") || Variables.PHASE.equals("B")) ;

        CapSDK.setActivity(this,true);

        JNIInterface.init(this);
        // Routing the launch intent through onNewIntent makes a URI that started the app reach
        // native code the same way as one that arrives while it runs; it is called after
        // JNIInterface.init.
        onNewIntent(this.getIntent());

        String appCenterSecret = isRelease ? "YOUR_APPCENTER_APP_SECRET_1" : "YOUR_APPCENTER_APP_SECRET_2";
        AppCenter.start(getApplication(), appCenterSecret,
        Analytics.class, Crashes.class);


        // Read from key "MC_K"; when nothing has been stored, an empty string becomes the
        // AppCenter user id.
        String monsterCode = Cocos2dxHelper.getStringForKey("MC_K","");
        AppCenter.setUserId(monsterCode);

        Crashes.setEnabled(true);
        // ALWAYS_SEND uploads pending crash reports without asking the user.
        Crashes.notifyUserConfirmation(Crashes.ALWAYS_SEND);

        // The enabled state is logged for every PHASE except "R", and the result arrives
        // asynchronously through the consumer.
        if(!Variables.PHASE.equals("R")) {
            AppCenter.isEnabled().thenAccept(new AppCenterConsumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    Log.d("MyApp", "AppCenter.isEnabled=" + aBoolean);
                }
            });
        }
    }

    // アプリが起動しているときにIntentを受け取る
    @Override
    public void onNewIntent(final Intent intent) {
        if (intent != null) {
            // getDataString is null for an intent without a data URI, such as a plain launcher
            // start, and then nothing is sent to native code.
            String uri = intent.getDataString();
            if (uri != null) {
                JNIInterface.pushRequestedOpenUrl(uri);
            }
        }
        super.onNewIntent(intent);
    }

    // フォーカス、およびウィンドウを保有する/失う場合に呼ばれる
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate finds paused false, so the foreground notice is skipped.
        if (paused) {
            paused = false;
            CapSDK.onApplicationWillEnterForeground();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    // アプリ終了時に呼ばれる
    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hides the keyboard for the given view's window if a view is given, then sets the window so
     * the keyboard also stays hidden the next time it gains focus.
     */
    private void hideSoftKeyBoardOnTabClicked(final View v) {
        //ソフトキーボードを非表示としたい場合には
        if (v != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * The share request code: any result carrying it is reported to DeviceService as a completed
     * share, whatever resultCode is.
     */
    private static final int RESULT_CODE_SHARE = 1251; //識別したい任意の値

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The login manager gets the first look; when it returns true, the result belonged to a
        // login flow and nothing else runs, including super.
        if(CLSLoginManager.onActivityResult(requestCode, resultCode, data)){
            return;
        }
        if (requestCode == RESULT_CODE_SHARE) {
            DeviceService.atUIThread_nativeCompletedShare(DeviceService.COMPLETED_SHARE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission
     */

    public interface OnCheckPermissionProcess {
        public void onGranted();
        public void onDenied();
    };

    /**
     * An already-granted permission calls onGranted synchronously. Otherwise the callback is
     * stored and the system dialog is shown, and the answer arrives later through
     * onRequestPermissionsResult.
     */
    public void procCheckPermission(final String permission, final OnCheckPermissionProcess process){
        if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
            process.onGranted();
        }else{
            if(checkPermissionProcessMap == null){
                checkPermissionProcessMap = new HashMap<String, OnCheckPermissionProcess>();
            }
            checkPermissionProcessMap.put(permission, process);
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUESTCODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only results for REQUESTCODE_PERMISSION are dispatched to stored callbacks; other
        // request codes go to the base class.
        switch (requestCode) {
            case REQUESTCODE_PERMISSION:
            {
                onPermissionsResult(permissions, grantResults);
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    private void onPermissionsResult(final String[] permissions, final int[] grantResults){
        // permissions and grantResults are parallel arrays of equal length. If the request was
        // interrupted, both are empty, nothing is delivered and the callbacks stay pending.
        for(int i = 0; i < permissions.length; ++i){
            onResultPermission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void onResultPermission(final String permission, final boolean result){
        // The map is null if procCheckPermission never had to ask, so a result has nowhere to go.
        if(checkPermissionProcessMap == null){
            return;
        }
        OnCheckPermissionProcess process = checkPermissionProcessMap.get(permission);
        if(process == null){
            Log.d(TAG, "Unknown permission:" + permission + ", granted:" + result);
            return;
        }
        // The entry is removed before the callback runs, so each callback fires at most once and
        // can store a fresh entry if it asks for the same permission again.
        checkPermissionProcessMap.remove(permission);

        if(result){
            process.onGranted();
        }else{
            process.onDenied();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
