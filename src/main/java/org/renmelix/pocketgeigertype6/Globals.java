/*
 * Holds the latest GPS fix, detector reading and data folder as plain public fields with no
 * locking. GpsLocation and MainActivity.onTimer write them, and CsvFileManager reads them for each
 * row it logs.
 */
package org.renmelix.pocketgeigertype6;

import android.app.Application;

/**
 * App-wide values shared by the GPS tracker, the measurement and the CSV log.
 */
public class Globals extends Application {
    public String ApplicationDataDir = "";
    public double Latitude;
    public double Longitude;
    public double Altitude;
    public float Accuracy;
    public float Speed;
    public float Bearing;
    public long TimeG;
    public int Status;
    /**
     * The GpsLocation constructor sets this true when it copies the provider's last known fix.
     */
    public boolean LastPosition = false;
    public double cpm;
    public double doseRate;
    public double doseRate_theta;

    @Override
    public void onCreate() {
        super.onCreate();
        // CsvFileManager joins this without a separator, so it ends with "/".
        ApplicationDataDir = getExternalFilesDir(null).getAbsolutePath() + "/";
    }
}
