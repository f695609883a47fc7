// Stand-in for the AMap (高德) search SDK, which no registry serves: a reverse-geocode query for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	/** The stand-in answers with the point itself, so the radius and coordinate type change nothing. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
