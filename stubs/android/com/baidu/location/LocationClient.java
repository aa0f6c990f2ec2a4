/*
 * Stand-in for Baidu's location SDK (served by no registry): only the members the app calls.
 * There is no location device here: requestLocation hands the registered listeners a location
 * whose city is the system property location.city, and no location when it is unset.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		String city = System.getProperty("location.city");
		if (!started || city == null) {
			return 1;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(city));
		}
		return 0;
	}
}
