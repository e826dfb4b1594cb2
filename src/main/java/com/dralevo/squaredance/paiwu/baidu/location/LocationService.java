/*
 * Wraps one Baidu LocationClient bound to the application context. Listeners registered here
 * receive fixes between start and stop. start and stop check isStarted first, so repeated calls do
 * nothing.
 */
package com.dralevo.squaredance.paiwu.baidu.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：应用内共用一个 LocationClient（MyApplication.locationService）
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption mOption;

	public LocationService(Context context) {
		client = new LocationClient(context.getApplicationContext());
		client.setLocOption(getDefaultLocationClientOption());
	}

	public void registerListener(BDLocationListener listener) {
		if (listener != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 运行中的定位先停下再换参数
	 */
	public void setLocationOption(LocationClientOption option) {
		if (option != null) {
			if (client.isStarted()) {
				client.stop();
			}
			// A client that was running is left stopped, so callers must call start again to
			// resume.
			client.setLocOption(option);
		}
	}

	/**
	 * 默认参数：百度经纬度坐标，打开GPS，每3秒定位一次
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached, so every call returns the same object, and changes a caller makes
		// to it carry into later calls.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setCoorType(Utils.CoorType_BD09LL);
			mOption.setScanSpan(3000);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	public LocationClient getClient() {
		return client;
	}

	public void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
