/*
 * Obtains the device location through the AMap location proxy and keeps the latest result cached
 * in AppContext. Network ("lbs") fixes carry their own address and city and are stored at once;
 * "gps" fixes save their coordinates in geoLat/geoLng and start an asynchronous reverse geocode
 * whose callback builds the same result from those fields. Both paths trim the address with
 * calibrationAddress, swap the new result into AppContext, and push it to the server through
 * IMTCoreManager only when a user is logged in and the new point is more than 1000 from the
 * previous one.
 */
package com.vellenia.immeet.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.mode.LocationResultModel;

/**
 * ClassName: LocationService
 * Function:     定位服务，使用高德定位并对GPS坐标做逆地理编码
 */
public class LocationService extends Service implements GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

	 /**
	  * Tag used only by calibrationAddress; the other log calls pass their own literal tags.
	  */
	 private String TAG = "LocationService";
	 
	 public static double distance = 3;
	 
    private NotificationManager notificationManager; // 状态栏通知
    
    private LocationManager locationManager;
    private GeocodeSearch geocoderSearch;
    private Context context;
    /**
     * Coordinates of the latest gps fix, written before the reverse-geocode request and read back
     * in onRegeocodeSearched; a second gps fix arriving before that callback overwrites them.
     */
    private Double geoLat;
    private Double geoLng;
    
    /**
     * Source of AMap fixes; it is created in onCreate, which Android runs before the first
     * onStartCommand that uses it.
     */
    private LocationManagerProxy mLocationManagerProxy;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound, so it runs only through startService,
        // which delivers onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // 初始化地址编码查询对象，并设置监听器
        geocoderSearch = new GeocodeSearch(this);
        // Registering this service routes asynchronous reverse-geocode results to
        // onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);
        
		 // 初始化定位

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		//gps定位生效
		mLocationManagerProxy.setGpsEnable(true);
    }
  

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// 请求网络定位，-1表示只定位一次，距离阈值1000米
		mLocationManagerProxy.requestLocationData("lbs", -1,1000, this);
    	// Each start command issues another request on the proxy; its fixes arrive in
    	// onLocationChanged(AMapLocation).
    	return super.onStartCommand(intent, flags, startId);
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // The query carries only the point, so the callback cannot recover the coordinates from
        // the result and relies on geoLat/geoLng instead.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.GPS);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地址转换成坐标的监听接口实现方法
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    	// Only logs; this service never issues a forward geocode request.
    	Log.d("LocationService", "--->onGeocodeSearched: 被调用");
    }

    /**
     * 坐标转换成地址的监听接口实现方法
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result,
                                     int rCode) {
    	Log.d("LocationService", "--->onRegeocodeSearched: rCode="+rCode);
    	
        // Only rCode 0 with a non-null formatted address is processed; any other code or a missing
        // address leaves the cache and the server unchanged.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
            	
            	String city = result.getRegeocodeAddress().getCity();
            	
                String addressName = result.getRegeocodeAddress().getFormatAddress();// ===城市+街道 完整地址
            	
            	addressName = calibrationAddress(addressName);
                
		        //存入更新后的经纬度****
                LocationResultModel locationResult = new LocationResultModel();
                locationResult.setLat(geoLat);
                locationResult.setLng(geoLng);
                locationResult.setCity(city);
                locationResult.setAddr(addressName);
                
                // 本地缓存之前位置
            	AppContext appContext = AppContext.getInstance();
                // The previous result is read before it is replaced, so the distance below is
                // measured from the old point to the new one.
                final LocationResultModel oldLocationResult = appContext.getLocationResult();
                // 将新位置保存到缓存
                appContext.setLocationResult(locationResult);
                
                boolean isLogined = IMTCoreManager.shareManager().isUserLogined();// 判断是否已登录
                final float l_dis = Utils.calculateDistance(oldLocationResult.getLat(), oldLocationResult.getLng(), geoLat, geoLng);
                Log.d("LocationService", "--->当前使用的是GPS定位：lat="+geoLat+", lng="+geoLng+", 与上次定位地点相聚"+l_dis+"米");
				// The comparison is strict: a distance of exactly 1000 sends nothing, while 1000.5
				// triggers the server update.
				if (isLogined && l_dis > 1000) { // 判断是否登录并且本次位置与之前位置大于1000米时将本次位置更新至服务端
					int u_req = AppContext.getInstance().getReq();
					
					// The value from AppContext.getReq() is passed along with the new location
					// result.
					IMTCoreManager.shareManager().updateUserLocation(u_req, locationResult);
					
				}
            }
        }
    }

	/**
	 * Callbacks from the plain Android listener interface; they only log and take no part in the
	 * location flow.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		Log.d("LocationService", "--->onLocationChanged: Location 被调用");
	}

	@Override
	public void onProviderDisabled(String arg0) {
		Log.d("LocationService", "--->onProviderDisabled: 被调用");
	}

	@Override
	public void onProviderEnabled(String arg0) {
		Log.d("LocationService", "--->onProviderEnabled: 被调用");
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		Log.d("TAG", "--->onStatusChanged: 被调用");
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.d("LocationService", "--->onLocationChanged: AMapLocation 被调用");
		
		// Fixes whose AMap error code is non-zero are dropped, as are providers other than "lbs"
		// and "gps".
		if(amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0){
			//获取位置信息
			Double l_latitude = amapLocation.getLatitude();
			Double l_longitude = amapLocation.getLongitude();
			
			//获取当前使用的定位方式
			final String locationProvider = amapLocation.getProvider();
			
			// Network fixes already include an address and city, so this branch repeats the
			// cache-and-push steps of onRegeocodeSearched without a geocode round trip.
			if("lbs".equals(locationProvider)){  // 网络定位，直接使用返回的地址
				String addressName = amapLocation.getAddress();// ===城市+街道 完整地址
            	
				addressName = calibrationAddress(addressName);
	                
			    //存入更新后的经纬度****
            	LocationResultModel locationResult = new LocationResultModel();
            	locationResult.setLat(l_latitude);
            	locationResult.setLng(l_longitude);
            	locationResult.setCity(amapLocation.getCity());
            	locationResult.setAddr(addressName);
            	
            	// 本地缓存之前位置
            	AppContext appContext = AppContext.getInstance();
                final LocationResultModel oldLocationResult = appContext.getLocationResult();
            	// 将新位置保存到缓存
            	appContext.setLocationResult(locationResult);
            	
            	boolean isLogined = IMTCoreManager.shareManager().isUserLogined();// 判断是否已登录
                final float l_dis = Utils.calculateDistance(oldLocationResult.getLat(), oldLocationResult.getLng(), l_latitude, l_longitude);
                Log.d("TAG", "--->当前使用的是网络定位：lat="+l_latitude+", lng="+l_longitude+", 与上次定位地点相聚"+l_dis+"米");
				// Same rule as the GPS path: push only when logged in and strictly more than 1000
				// from the cached point.
				if (isLogined && l_dis > 1000) { // 判断是否登录并且本次位置与之前位置大于1000米时将本次位置更新至服务端
					int u_req = AppContext.getInstance().getReq();
					
					IMTCoreManager.shareManager().updateUserLocation(u_req, locationResult);
				}
			}else if ("gps".equals(locationProvider)){ // GPS定位，需要逆地理编码获取地址
				Log.d("LocationService", "--->当前使用的是GPS定位：lat="+l_latitude+", lng="+l_longitude);
				
				// 保存坐标，供逆地理编码回调使用
				geoLat = l_latitude;
				geoLng = l_longitude;
				LatLonPoint latLonPoint = new LatLonPoint(l_latitude, l_longitude);
				getAddress(latLonPoint);
			}
		}
	}

	/**
	 * Cuts the address at the first "靠近" and keeps only the text before it; a marker at index 8
	 * keeps the first 8 characters, one at index 0 leaves an empty string, and without the marker
	 * the address is returned unchanged. The address must be non-null, since indexOf is called on
	 * it directly.
	 */
	public String calibrationAddress(String address) {
		int index = address.indexOf("靠近");
		if (index != -1) {
			address = address.substring(0, index);
		}
		
		Log.d(TAG, "--->calibrationAddress: address="+address);
		
		return address;
	}
	
}
