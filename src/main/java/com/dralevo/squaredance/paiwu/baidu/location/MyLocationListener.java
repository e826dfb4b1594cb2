/*
 * Forwards latitude and longitude from Baidu location callbacks to a single
 * GetLatitudeOrLongitudeListener.
 */
package com.dralevo.squaredance.paiwu.baidu.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dralevo.squaredance.paiwu.listener.GetLatitudeOrLongitudeListener;

/**
 * 定位回调：成功的定位把经纬度交给 GetLatitudeOrLongitudeListener
 */
public class MyLocationListener implements BDLocationListener {
	private GetLatitudeOrLongitudeListener listener;

	public void setGetLatitudeOrLongitudeListener(GetLatitudeOrLongitudeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Callbacks that arrive before a listener is set are dropped.
		if (location == null || listener == null) {
			return;
		}
		// Only GPS and network fixes are forwarded. Every other location type is ignored and
		// triggers no callback.
		if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
			listener.onReceiveLocationInfo(location.getLatitude(), location.getLongitude());
		}
	}
}
