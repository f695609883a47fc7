// Stand-in for the AMap (高德) search SDK, which no registry serves: the answer to an address-to-point query, which
// the app never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
