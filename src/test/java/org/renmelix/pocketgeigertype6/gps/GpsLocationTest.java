/*
 * Drives GpsLocation against Robolectric's location manager. The constructor copies the last known
 * fix into Globals, and onResume registers for updates only while the GPS provider is enabled.
 * onPause removes that registration, and a delivered fix ends up in the next CSV row.
 */
package org.renmelix.pocketgeigertype6.gps;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.pocketgeigertype6.Globals;
import org.renmelix.pocketgeigertype6.data.CsvFileManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) globals.getSystemService(Context.LOCATION_SERVICE));

    /**
     * MainActivityTest also uses this to seed the last known fix.
     */
    public static Location fix(double latitude, double longitude) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void constructorCopiesTheLastKnownFix() {
        locationManager.setLastKnownLocation(GPS_PROVIDER, fix(35.5, 139.25));
        // Globals serves as both the context and the shared state here.
        new GpsLocation(globals, globals);
        assertTrue(globals.LastPosition);
        assertEquals(35.5, globals.Latitude, 0);
        assertEquals(139.25, globals.Longitude, 0);
    }

    @Test
    public void updatesAreAskedOnlyWhileGpsIsOnAndRemovedOnPause() {
        GpsLocation gps = new GpsLocation(globals, globals);
        locationManager.setProviderEnabled(GPS_PROVIDER, false);
        // With the provider off, onResume registers no listener.
        gps.onResume();
        assertTrue(locationManager.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());

        locationManager.setProviderEnabled(GPS_PROVIDER, true);
        // Only this second resume registers, so exactly one listener is present.
        gps.onResume();
        assertEquals(1, locationManager.getLocationUpdateListeners(GPS_PROVIDER).size());
        // onStatusChanged copies the status code into Globals.Status, and 2 is just a value to
        // compare against.
        gps.onStatusChanged(GPS_PROVIDER, 2, null);
        assertEquals(2, globals.Status);

        gps.onPause();
        assertTrue(locationManager.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aLiveFixIsLoggedWithItsPosition() throws Exception {
        locationManager.setProviderEnabled(GPS_PROVIDER, true);
        new GpsLocation(globals, globals).onResume();
        locationManager.simulateLocation(fix(35.5, 139.25));
        // The update is delivered through the main looper, so idle must run before Globals holds
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        CsvFileManager csv = new CsvFileManager(globals);
        csv.Init(0);
        // Init(0) names the file from time zero. The row takes the live fix's coordinates from
        // Globals, printed with six decimals.
        assertTrue(csv.LogPut(0));
        String text = new String(Files.readAllBytes(Paths.get(csv.FilePath())), "SJIS");
        assertTrue(text, text.contains(",35.500000,139.250000,"));
    }
}
