/*
 * Runs MainActivity through its real setup while the detector stub plays two readings one second
 * apart. It then reads back the single CSV file that the start produced, once with a GPS fix and
 * the permission granted, and once without the location permission.
 */
package org.renmelix.pocketgeigertype6;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.pocketgeigertype6.gps.GpsLocationTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Test
    public void startLogsEachReadingWithTheFix() throws Exception {
        shadowOf(globals).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) globals.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        // The GpsLocation constructor copies this fix into Globals, so both rows carry it without
        // any live update.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, GpsLocationTest.fix(35.5, 139.25));

        String[] lines = startAndMeasureTwice();
        // Coordinates print with six decimals, and cpm, dose rate and error with two, so 12.5
        // becomes 12.50 and 35.5 becomes 35.500000.
        assertTrue(lines[1], lines[1].endsWith(",35.500000,139.250000,12.50,0.08,0.01"));
        assertTrue(lines[2], lines[2].endsWith(",35.500000,139.250000,30.00,0.20,0.03"));
    }

    @Test
    public void startsAndLogsWithoutLocationPermission() throws Exception {
        String[] lines = startAndMeasureTwice();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With no fix the two coordinate fields stay empty, which leaves three commas between the
        // time and the cpm.
        assertTrue(lines[1], lines[1].endsWith(",,,12.50,0.08,0.01"));
    }

    /** Plays the detector through two readings and returns the lines of the start's one CSV file. */
    private String[] startAndMeasureTwice() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadiationDetector.setReading(12.5, 0.08, 0.01, 0.07, 10);
        // The stub posts its first tick 1000 ms after start, so idling one second fires exactly
        // one onTimer with the reading just set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RadiationDetector.setReading(30, 0.2, 0.03, 0.1, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<Path> files;
        // The file sits in a date folder under the data directory, so the tree is walked rather
        // than listed.
        try (Stream<Path> walk = Files.walk(Paths.get(globals.ApplicationDataDir))) {
            files = walk.filter(p -> p.toString().endsWith(".csv")).collect(Collectors.toList());
        }
        assertEquals(1, files.size());
        // The log is Shift_JIS text with CRLF line endings.
        String[] lines = new String(Files.readAllBytes(files.get(0)), "SJIS").split("\r\n");
        // The file holds the header plus one row per tick, so a fourth line would mean an extra
        // tick.
        assertEquals(3, lines.length);
        assertEquals("DATE,TIME,Latitude,Longitude,cpm,uSv/h,Err", lines[0]);
        return lines;
    }
}
