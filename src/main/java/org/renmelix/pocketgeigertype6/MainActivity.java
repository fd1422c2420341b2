/*
 * Connects the detector to the CSV log. onCreate builds the GPS tracker and the log, opens a file
 * named from the start time, and starts the detector. The detector's onTimer callback copies each
 * reading into Globals and appends a row. GPS updates follow resume and pause, and onDestroy stops
 * the ticks before it closes the log.
 */
package org.renmelix.pocketgeigertype6;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.renmelix.pocketgeigertype6.data.CsvFileManager;
import org.renmelix.pocketgeigertype6.gps.GpsLocation;

/**
 * Measures with the radiation detector and logs each tick, with the GPS position, to a new CSV
 * file for this start.
 */
public class MainActivity extends Activity implements MeasurementNotify {
    private Globals mGlobals;
    private GpsLocation mGpsLocation;
    private CsvFileManager mCsvFileManager;
    private RadiationDetector mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobals = (Globals) getApplication();
        // The request is answered later and setup goes on at once, so without the permission the
        // rows are logged with empty latitude and longitude.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
        mGpsLocation = new GpsLocation(this, mGlobals);
        mCsvFileManager = new CsvFileManager(this);
        // Init comes before the detector starts because LogPut returns false and writes nothing
        // until Init has run.
        mCsvFileManager.Init(System.currentTimeMillis());
        mDetector = new RadiationDetector();
        mDetector.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGpsLocation.onResume();
    }

    @Override
    protected void onPause() {
        mGpsLocation.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDetector.stop();
        // After this, LogPut returns false and writes nothing. The detector is stopped first so
        // that no further tick reaches a closed log.
        mCsvFileManager.IsInit(false);
        mGpsLocation.onDestroy();
        super.onDestroy();
    }

    public void onTimer(double cpm, double doseRate, double doseRate_theta, double doseRateAverage, long counts) {
        mGlobals.cpm = cpm;
        mGlobals.doseRate = doseRate;
        mGlobals.doseRate_theta = doseRate_theta;
        // LogPut reads the Globals fields set just above, so they must be assigned before the row
        // is written.
        mCsvFileManager.LogPut(System.currentTimeMillis());
    }
}
