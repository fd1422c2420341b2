/*
 * Callback that receives the periodic measurement readings and accumulated count.
 */
package org.renmelix.pocketgeigertype6;

public interface MeasurementNotify {
public void onTimer(double cpm, double doseRate, double doseRate_theta, double doseRateAverage, long counts);
}
