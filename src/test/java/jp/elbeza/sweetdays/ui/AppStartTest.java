/*
 * Tests what starting AppActivity and MainApplication sets up. Static fields in Variables are
 * filled, and the activity is registered with JNIInterface and CapClient. Native code receives
 * system information as JSON, a device token and any deep link from the launching intent. Other
 * tests cover how the device id is chosen, deep links that arrive while the app runs, and how
 * showProgressDialog reuses one dialog.
 */
package jp.elbeza.sweetdays.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import jp.elbeza.cap.internal.CapClient;
import jp.elbeza.sweetdays.MainApplication;
import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.Variables;
import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.jni.JNIInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFillsVariablesAndTellsNative() throws Exception {
        // Launched with a VIEW intent so the start-up link is checked on its way to
        // nativePushRequestedOpenUrl.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sweetdays://open/gift?id=7"))).setup().get();
        // Idles so native calls posted during start-up are recorded.
        ShadowLooper.idleMainLooper();

        assertEquals(60005, Variables.APPID);
        assertEquals("R", Variables.PHASE);
        assertEquals("jp.elbeza.sweetdays", Variables.PACKAGE_NAME);
        // EXTERNAL_DIR is the parent of filesDir with a trailing slash.
        assertEquals(activity.getFilesDir().getParent() + "/", Variables.EXTERNAL_DIR);
        assertSame(activity, JNIInterface.getActivity());
        assertSame(activity, CapClient.getInstance().getActivity());

        // The first nativeSetSystemInformation argument is a JSON string; its appid and appuuid
        // must match the Variables fields.
        JSONObject info = new JSONObject(NativeSide.calls("nativeSetSystemInformation").get(0));
        assertEquals(60005, info.getInt("appid"));
        assertEquals(3884, info.getInt("vercode"));
        assertEquals("1.6.00", info.getString("vername"));
        assertEquals(Variables.APPUUID, info.getString("appuuid"));
        // deviceid only has to be non-empty, since its source varies as the next test shows.
        assertFalse(info.getString("deviceid").isEmpty());
        assertEquals(1, NativeSide.calls("nativeSetDeviceToken").size());
        assertEquals(Collections.singletonList("sweetdays://open/gift?id=7"), NativeSide.calls("nativePushRequestedOpenUrl"));
    }

    @Test
    public void deviceIdIsTheTrimmedAndroidIdOrElseTheStoredAppUuid() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Leading and trailing spaces must be stripped before the id is used.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, " 9774d56d682e549c ");
        // onCreate is called again by hand so each ANDROID_ID value is read anew.
        app.onCreate();
        assertEquals("9774d56d682e549c", Variables.DEVICEID);

        // An ANDROID_ID of only spaces trims to empty and is not used; the id stored as apuuid in
        // the MainConfig preferences is used instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "   ");
        app.onCreate();
        String stored = app.getSharedPreferences("MainConfig", 0).getString("apuuid", null);
        // The stored id is digits, an underscore and 32 lowercase hex digits, and it becomes both
        // DEVICEID and APPUUID.
        assertTrue(stored.matches("\\d+_[0-9a-f]{32}"));
        assertEquals(stored, Variables.DEVICEID);
        assertEquals(stored, Variables.APPUUID);
    }

    @Test
    public void deepLinkWhileRunningReachesNativeAndAnIntentWithoutDataSendsNothing() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sweetdays://event/12")));
        // An ACTION_MAIN intent has no data, so only the first URL may reach native.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("sweetdays://event/12"), NativeSide.calls("nativePushRequestedOpenUrl"));
    }

    @Test
    public void progressDialogShowsTheMessageOrLoadingMessageThenHides() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // A null message falls back to the loading_message string.
        activity.showProgressDialog(null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.loading_message), shadowOf(dialog).getMessage().toString());

        activity.showProgressDialog("Saving");
        // A second call updates the same dialog instead of opening another.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Saving", shadowOf(dialog).getMessage().toString());

        activity.hideProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
