/*
 * Stand-in for the radiation detector (hardware on the phone's audio jack) and its measurement
 * library, which can't be had here. Whoever plays the detector gives it a reading with
 * setReading; once started it reports the last reading given to onTimer once a second on the
 * main looper. It computes no values of its own.
 */
package org.renmelix.pocketgeigertype6;

import android.os.Handler;
import android.os.Looper;

public class RadiationDetector {
    private static double sCpm, sDoseRate, sDoseRate_theta, sDoseRateAverage;
    private static long sCounts;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MeasurementNotify mNotify;

    private final Runnable mTick = new Runnable() {
        public void run() {
            mNotify.onTimer(sCpm, sDoseRate, sDoseRate_theta, sDoseRateAverage, sCounts);
            mHandler.postDelayed(this, 1000);
        }
    };

    /** What the detector measures now; the next ticks report it. */
    public static void setReading(double cpm, double doseRate, double doseRate_theta, double doseRateAverage, long counts) {
        sCpm = cpm;
        sDoseRate = doseRate;
        sDoseRate_theta = doseRate_theta;
        sDoseRateAverage = doseRateAverage;
        sCounts = counts;
    }

    public void start(MeasurementNotify notify) {
        mNotify = notify;
        mHandler.postDelayed(mTick, 1000);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
