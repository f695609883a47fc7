// Stand-in for the AMap (高德) location SDK, which no registry serves. It hands on the fix that Android's
// LocationManager holds: a GPS fix as provider "gps" (the app reverse-geocodes it), a network fix as "lbs" with the
// plain address GeocodeSearch makes from the point.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Locates once (the app passes minTime -1): the device's last fix, else its next one. minTime and minDistance
	 * matter only for repeated updates, which the stand-in does not make.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String source = gpsEnable ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		Location fix = locationManager.getLastKnownLocation(source);
		if (fix == null && gpsEnable) {
			source = LocationManager.NETWORK_PROVIDER;
			fix = locationManager.getLastKnownLocation(source);
		}
		if (fix != null) {
			deliver(fix, listener);
		} else {
			locationManager.requestSingleUpdate(source, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					deliver(location, listener);
				}
			}, Looper.getMainLooper());
		}
	}

	private static void deliver(Location fix, AMapLocationListener listener) {
		if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
			listener.onLocationChanged(new AMapLocation(fix, "gps", null, null));
		} else {
			String address = GeocodeSearch.plainAddress(new LatLonPoint(fix.getLatitude(), fix.getLongitude()));
			listener.onLocationChanged(new AMapLocation(fix, "lbs", "", address));
		}
	}
}
