/*
 * Checks that DeviceService.isUseAppPlayer answers from the device build and that
 * AppPlayerCheckLog's report lists build fields and process names, ending with an emulator marker
 * only when the check is true.
 */
package jp.elbeza.sweetdays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: DeviceService.isUseAppPlayer and AppPlayerCheckLog. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckTest {
    @Test
    public void theDeviceBuildDecides() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The default Robolectric build (model "robolectric") is not treated as an emulator, so
        // the report has no isEmulator line.
        assertFalse(DeviceService.isUseAppPlayer());
        String report = DeviceService.AppPlayerCheckLog();
        assertTrue(report.contains("Build.MODEL : robolectric\n\n"));
        assertTrue(report.contains("---------processName---------\n"));
        assertFalse(report.contains("isEmulator"));

        // Setting the fingerprint of an emulator system image is enough for the check to become
        // true and for the report to show that fingerprint and end with the marker.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        assertTrue(DeviceService.isUseAppPlayer());
        report = DeviceService.AppPlayerCheckLog();
        assertTrue(report.contains("Build.FINGERPRINT : generic/sdk_gphone_x86/"));
        assertTrue(report.endsWith("\n\nisEmulator!!!!!!!!!!!!"));
    }
}
