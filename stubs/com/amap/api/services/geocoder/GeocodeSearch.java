// Stand-in for the AMap (高德) search SDK, which no registry serves. With no map data it answers a reverse-geocode
// query with a plain address made from the point, and no city; result code 0 is success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
	public static final String GPS = "gps";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(plainAddress(query.point), "")), 0);
			}
		});
	}

	public static String plainAddress(LatLonPoint point) {
		return String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
