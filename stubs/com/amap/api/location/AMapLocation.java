// Stand-in for the AMap (高德) location SDK, which no registry serves: a device fix with the AMap provider name,
// city and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;
	private final String address;

	AMapLocation(Location fix, String provider, String city, String address) {
		super(fix);
		setProvider(provider);
		this.city = city;
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	/** Only fixes the device gave are handed out, so the error code is 0 (none). */
	public AMapException getAMapException() {
		return new AMapException(0);
	}
}
