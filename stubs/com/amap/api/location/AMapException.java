// Stand-in for the AMap (高德) location SDK, which no registry serves: the error a fix carries.
package com.amap.api.location;

public class AMapException {
	private final int errorCode;

	AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
