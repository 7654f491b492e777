/*
 * Keeps one process-wide listener for the system location service. getInstance builds it lazily
 * from the application context. Each getLocation call registers for network and GPS updates and
 * copies each provider's last known fix into the shared location, latitude and longitude fields.
 * Later fixes arrive through onLocationChanged on the main looper and go through the same
 * setLocation, which ignores null. gps2m computes distances on its own and touches none of that
 * state.
 */
package com.mivebex.attendance.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mivebex.attendance.app.AttendanceApp;

import custom.android.util.Config;

/**
 * 当前位置：GPS或网络定位的最近一次结果，并持续接收位置更新。
 */
public class GPSTracker implements LocationListener {

	// 位置更新的最小间隔(毫秒)与最小距离(米)
	private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
	/**
	 * Passed unchanged to the requestLocationUpdates calls for both providers.
	 */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	// 地球半径(米)
	private static final double EARTH_RADIUS = 6378137.0;

	private static GPSTracker mInstance;

	private LocationManager locationManager;
	private Location location;
	private double latitude;
	private double longitude;

	public static GPSTracker getInstance() {
		if (mInstance == null) {
			// The application context is used, so the singleton holds no Activity.
			mInstance = new GPSTracker(AttendanceApp.getContext());
		}
		return mInstance;
	}

	private GPSTracker(Context context) {
		// getSystemService can return null, and the public location methods check for that before
		// each use.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True when the GPS or the network provider is switched on.
	 */
	public boolean canGetLocation() {
		if (locationManager == null) {
			return false;
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Takes the last known fix of the enabled providers (GPS preferred) and keeps listening for
	 * updates. Without the location permission the previous fix stays.
	 */
	public Location getLocation() {
		if (locationManager == null) {
			return location;
		}
		try {
			// GPS is read after network, so when both give a fix the GPS one overwrites the
			// network one.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
				// getLastKnownLocation returns null when there is no fix yet, and setLocation then
				// keeps the earlier values.
				setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
				setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			// A missing permission is only logged, and the previously stored fix (or null) is
			// returned.
			Config.e("没有定位权限: " + e.getMessage());
		}
		return location;
	}

	private void setLocation(Location l) {
		// setLocation is the only writer, so latitude and longitude always change together with
		// location.
		if (l != null) {
			location = l;
			latitude = l.getLatitude();
			longitude = l.getLongitude();
		}
	}

	/**
	 * 0 until a fix is known.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * 两点间的距离(米)，各点以(经度, 纬度)给出
	 */
	public double gps2m(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle. For example, two points 0.001 degrees of latitude apart give
		// 1.745e-5 rad × 6378137, about 111 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Runs on the main looper passed to requestLocationUpdates.
		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
