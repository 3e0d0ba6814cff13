/*
 * Checks that LocationService follows the location updates of a shadowed LocationManager once
 * started, and that ending the service resets the stored coordinates to 0 and stops later updates
 * from being stored.
 */
package jp.elbeza.sweetdays;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import jp.elbeza.sweetdays.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void updatesAreFollowedUntilTheServiceEnds() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both location permissions are granted before starting, so the service can register for
        // updates.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));

        LocationService.startLocationService();
        // The simulated fix reaches the service only after the main looper runs, which is why
        // idleMainLooper comes before the assertions.
        locations.simulateLocation(fix(35.6812, 139.7671));
        ShadowLooper.idleMainLooper();
        assertEquals(35.6812, LocationService.getLatitude(), 1e-9);
        assertEquals(139.7671, LocationService.getLongitude(), 1e-9);

        // After ending, latitude reads 0 at once; the next simulated fix is not taken up, so
        // longitude stays 0.
        LocationService.endLocationService();
        assertEquals(0.0, LocationService.getLatitude(), 0.0);
        locations.simulateLocation(fix(34.7025, 135.4959));
        ShadowLooper.idleMainLooper();
        assertEquals(0.0, LocationService.getLongitude(), 0.0);
    }

    /**
     * Builds a fix from the network provider with the given coordinates, time-stamped with the
     * current clock.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
