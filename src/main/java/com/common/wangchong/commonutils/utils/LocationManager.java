/*
 * Sends each fix from a single, lazily made client to every registered callback. startLocation
 * adds the callback and builds and registers the client when none exists; stopLocation removes the
 * callback and tears the client down once no callbacks are left.
 */
package com.common.wangchong.commonutils.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.common.wangchong.commonutils.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One location client for the app: every started callback gets each result, and the client stops
 * when the last callback is stopped.
 */
public class LocationManager {
	private static final LocationManager instance = new LocationManager();
	private final List<LocationCallBack> callBacks = new ArrayList<>();
	private LocationClient client;

	private final BDAbstractLocationListener listener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Iterates a copy, so a callback may stop itself while a fix is being delivered.
			for (LocationCallBack callBack : new ArrayList<>(callBacks)) {
				callBack.onLocationResult(location);
			}
		}
	};

	public interface LocationCallBack {
		void onLocationResult(BDLocation loc);
	}

	public static LocationManager getInstance() {
		return instance;
	}

	public void startLocation(LocationCallBack callBack) {
		if (!callBacks.contains(callBack)) {
			callBacks.add(callBack);
		}
		// Built with the application instance, so BaseApplication.onCreate must have run first.
		if (client == null) {
			client = new LocationClient(BaseApplication.getInstance());
			client.registerLocationListener(listener);
		}
		// start is called on every request, also when the client is already running.
		client.start();
	}

	public void stopLocation(LocationCallBack callBack) {
		callBacks.remove(callBack);
		if (callBacks.isEmpty() && client != null) {
			client.unRegisterLocationListener(listener);
			client.stop();
			client = null;
		}
	}
}
