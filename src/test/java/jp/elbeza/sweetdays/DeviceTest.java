/*
 * Calls DeviceService entry points on a launched AppActivity and checks their effect through
 * Robolectric shadows: system info JSON, SIM country, started intents, clipboard, orientation,
 * finishing, launcher icon aliases and the phone-state permission flow. Permission answers are
 * read from NativeSide's record of nativeCompletedPermission calls after the main looper is idled.
 */
package jp.elbeza.sweetdays;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * READ_PHONE_STATE is the permission that gates the SIM country and that the permission tests
     * request.
     */
    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Each test starts from a freshly created, started and resumed activity.
     */
    private static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void systemInformationCarriesVersionAndSimCountry() throws Exception {
        AppActivity activity = launch();
        JSONObject info = new JSONObject(DeviceService.getSystemInfomation());
        // The JSON carries the app id 60005 and the version name "1.6.00_3884".
        assertEquals(60005, info.getInt("appid"));
        assertEquals("1.6.00_3884", info.getString("vername"));
        // without the permission the locale's country stands in
        assertEquals(Variables.COUNTRY_CODE.toUpperCase(Locale.US), info.getString("sim_country"));

        shadowOf(activity.getApplication()).grantPermissions(PHONE_STATE);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // A two-letter SIM country is upper-cased ("jp" becomes "JP"); a three-letter value like
        // "jpn" yields an empty string.
        shadowOf(telephony).setSimCountryIso("jp");
        assertEquals("JP", DeviceService.getSimCountryCode());
        shadowOf(telephony).setSimCountryIso("jpn");
        assertEquals("", DeviceService.getSimCountryCode());
    }

    @Test
    public void appControlReachesTheSystem() {
        AppActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Going to the background is done by starting the home screen, checked by the HOME
        // category on the started intent.
        DeviceService.atGLThread_gotoBackground();
        assertTrue(shadow.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        DeviceService.atGLThread_openWebbrowser("https://example.com/news");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // Permission settings open the app-details screen for this package, given as a package:
        // URI.
        DeviceService.goAndroidPermissionSetting();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:jp.elbeza.sweetdays", settings.getDataString());

        DeviceService.copyToClipboard("FRIEND-CODE-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("FRIEND-CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each orientation call sets the activity's requested orientation: sensor landscape,
        // portrait or unspecified.
        DeviceService.atGLThread_setDeviceOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        DeviceService.atGLThread_setDeviceOrientationPortrat();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        DeviceService.atGLThread_setDeviceOrientationUnSpecified();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        DeviceService.atGLThread_finishApplication();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeIconEnablesTheChosenAliasAndDisablesTheOthers() {
        AppActivity activity = launch();
        // A fresh launch does not report the default icon.
        assertFalse(DeviceService.isDefaultIconCheck());

        // changeIcon ends the process; the test keeps it alive
        SecurityManager previous = System.getSecurityManager();
        // The permissive checkPermission lets everything else proceed, including restoring the
        // previous manager; checkExit turns System.exit into a SecurityException carrying the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            DeviceService.changeIcon("classic");
            // Reaching this line means changeIcon returned without exiting, which fails the test.
            fail("changeIcon returned");
        } catch (SecurityException exited) {
            // The process is asked to exit with status 0.
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }

        PackageManager packageManager = activity.getPackageManager();
        // Only the chosen alias icon_classic is enabled; the other aliases and AppActivity itself
        // are disabled, and the activity is finishing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(component("icon_classic")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(component("icon_default")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(component("icon_sanriovote24")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(component("AppActivity")));
        assertTrue(activity.isFinishing());
    }

    private static ComponentName component(String name) {
        // The icon aliases are components in the ui package of jp.elbeza.sweetdays.
        return new ComponentName("jp.elbeza.sweetdays", "jp.elbeza.sweetdays.ui." + name);
    }

    @Test
    public void phoneStatePermissionGrantedOnRequest() {
        AppActivity activity = launch();
        DeviceService.atGLThread_doCheckReadStatePermission();
        // The request must use AppActivity.REQUESTCODE_PERMISSION, because the result is matched
        // by that code.
        assertEquals(AppActivity.REQUESTCODE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(PHONE_STATE);
        activity.onRequestPermissionsResult(AppActivity.REQUESTCODE_PERMISSION, new String[]{PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DeviceService.atGLThread_GetReadStatePermissionState();
        ShadowLooper.idleMainLooper();

        // The granted result and the later state query each report "1".
        assertEquals(Arrays.asList("1", "1"), NativeSide.calls("nativeCompletedPermission"));
    }

    @Test
    public void phoneStatePermissionStatesAndRefusals() {
        AppActivity activity = launch();
        String[] permissions = {PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Without the permission and with no rationale flag, the state query reports "2"; the
        // denied result that follows reports "-2".
        DeviceService.atGLThread_GetReadStatePermissionState();
        DeviceService.atGLThread_doCheckReadStatePermission();
        // refused, and the system will not ask again
        activity.onRequestPermissionsResult(AppActivity.REQUESTCODE_PERMISSION, permissions, denied);

        // With the rationale flag set, the state query reports "3" and a denial reports "-1".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE, true);
        DeviceService.atGLThread_GetReadStatePermissionState();
        DeviceService.atGLThread_doCheckReadStatePermission();
        activity.onRequestPermissionsResult(AppActivity.REQUESTCODE_PERMISSION, permissions, denied);
        // a result nobody asked for is ignored
        activity.onRequestPermissionsResult(AppActivity.REQUESTCODE_PERMISSION, permissions, denied);
        ShadowLooper.idleMainLooper();

        // The unrequested third result adds nothing, so exactly four answers arrive in this order.
        assertEquals(Arrays.asList("2", "-2", "3", "-1"), NativeSide.calls("nativeCompletedPermission"));
    }
}
