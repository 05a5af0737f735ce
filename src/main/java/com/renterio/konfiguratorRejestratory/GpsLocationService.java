/*
 * Tracks the device position through the GPS provider and hands each fix to an activity. Updates
 * start as soon as an instance is constructed with a Context, which is also used for the system
 * location manager and the settings dialog. The last latitude and longitude are cached in fields
 * and also pushed to the activity given by setActivity, which must implement CoordinateListener.
 * Callers check isGpsEnabled after construction, show the settings dialog when GPS was off, and
 * call stopLocationUpdates to end delivery.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.renterio.konfigurator.CoordinateListener;

public class GpsLocationService extends Service implements LocationListener{

	private final Context context;
	boolean gpsEnabled = false;
	boolean updatesRunning = false;
	/**
	 * Set true only when the GPS provider was enabled at start, and nothing here resets it. It is
	 * set before the update request, so it stays true even if that request throws.
	 */
	boolean gpsAvailable = false;
	double latitude; // latitude
	double longitude; // longitude
	
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME = 0;
	
	// Declaring a Location Manager
	protected LocationManager locationManager;
	private Activity activity;
	 
	public GpsLocationService(Context context){
		this.context = context;
		// Requests updates right away, so a new instance is already listening when GPS is on.
		startLocationUpdates();
	}
	
	public void startLocationUpdates(){
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
 
			// getting GPS status
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (gpsEnabled){
				gpsAvailable = true;
		        if(gpsEnabled){
		            locationManager.requestLocationUpdates(
		                    LocationManager.GPS_PROVIDER,
		                    MIN_TIME,
		                    MIN_DISTANCE, this);
		        }
			}
        }catch(Exception e){
            // Any failure, for example a denied location permission, is only printed. The instance
            // then reports whatever flags were set before the failure.
            e.printStackTrace();
        }
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public void stopLocationUpdates(){
        // The null check covers a start that failed before the manager was fetched.
        if(locationManager != null){
            locationManager.removeUpdates(GpsLocationService.this);
        }
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public boolean isGpsEnabled() { 
		return gpsAvailable;
	}
	
	 public void showGpsSettingsDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(context.getString(R.string.gps_tytul));
	        builder.setMessage(context.getString(R.string.gps_wiadomosc));
	        builder.setPositiveButton(context.getString(R.string.ustawienia), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				     // Opens the system location settings screen so the user can turn GPS on. This
				     // instance does not restart updates afterwards.
				     context.startActivity(intent);
				}
	        });
	        
	        builder.setNegativeButton(context.getString(R.string.przerwij), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
	        	
	        });
	        builder.show();
	    }

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

	@Override
	public void onLocationChanged(Location location) {
        // Caches the fix before notifying the activity, so getLatitude and getLongitude already
        // match the coordinates it receives.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        ((CoordinateListener) activity).onCoordinates(location.getLatitude(), location.getLongitude());
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		System.out.println("Privider sleep");
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("zmiana statusu gps");
	}

}
