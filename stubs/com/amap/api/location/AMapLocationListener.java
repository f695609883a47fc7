// Stand-in for the AMap (高德) location SDK, which no registry serves: the listener that receives fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
