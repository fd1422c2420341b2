/*
 * Copies GPS fixes from the Android location service into fields of a shared Globals object so
 * other code can read the current position. The constructor seeds those fields from the last
 * cached GPS fix. onResume registers this object as a listener, and onPause and onDestroy
 * unregister it. Between those calls, onLocationChanged overwrites the same fields with each new
 * fix and sets LastPosition.
 */
package org.renmelix.pocketgeigertype6.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.renmelix.pocketgeigertype6.Globals;

public class GpsLocation implements LocationListener {
    private LocationManager mLocationManager;
    private Globals mGlobals;

    public GpsLocation(Context context, Globals globals ){ 
    	this.mGlobals = globals;
    	// getSystemService may return null, so every later method checks mLocationManager and
    	// simply does nothing without a location service.
    	mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if( mLocationManager != null )
        {
        	try
        	{
	            // Only the GPS provider is read. If it has no cached fix, Globals keeps whatever
	            // values it already held and LastPosition is left unchanged.
	            Location l = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if( l != null )
	            {
	                // update position
	            	mGlobals.Latitude = l.getLatitude();
	            	mGlobals.Longitude = l.getLongitude();
	            	mGlobals.Accuracy = l.getAccuracy();
	            	mGlobals.Altitude = l.getAltitude();
	            	mGlobals.TimeG = l.getTime();
	            	mGlobals.Speed = l.getSpeed();
	            	mGlobals.Bearing = l.getBearing();
	            	// LastPosition tells readers of Globals that the position fields now hold a
	            	// real fix.
	            	mGlobals.LastPosition = true;
	        	}
			}
        	catch( Exception e )
        	{
        		//Just show a console message and not interrupt
        		e.printStackTrace();
        	}
        }
    }

    public void onResume()
    {
        // request regular position updates
        if( mLocationManager != null )
        {
        	// Android location calls can throw, for example without location permission; the catch
        	// prints the trace and leaves the app running without updates.
        	try
        	{
	            // If GPS is off at this moment, no updates are requested until onResume runs
	            // again.
	            if( mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
	            {
	                this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	                // at most once a second, and only after moving at least one meter
	            }
	        } 
        	catch( Exception e )
        	{
        		//Just show a console message and not interrupt
        		e.printStackTrace();
        	}
        }
    }

    public void onPause() 
    {
        // stop updating
        if( mLocationManager != null )
        {
            mLocationManager.removeUpdates(this);
        }
    }

    public void onDestroy() 
    {
        if( mLocationManager != null )
        {
        	try
        	{
        		// Any exception here is dropped without printing, unlike in onResume.
        		mLocationManager.removeUpdates(this);
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
    }

    public void onLocationChanged(Location l)
    {
        // update position
    	mGlobals.Latitude = l.getLatitude();
    	mGlobals.Longitude = l.getLongitude();
    	mGlobals.Accuracy = l.getAccuracy();
    	mGlobals.Altitude = l.getAltitude();
    	mGlobals.TimeG = l.getTime();
    	mGlobals.Speed = l.getSpeed();
    	mGlobals.Bearing = l.getBearing();
    	// These assignments must stay in step with the constructor's copy of the same fields.
    	mGlobals.LastPosition = true;
    	
    }

    public void onProviderDisabled(String provider)
    {
    }

    public void onProviderEnabled(String provider)
    {
    }

    /**
     * The provider name and extras are ignored; only the raw status code is kept.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
        // remember the provider status
    	mGlobals.Status =  status;
    }

}
