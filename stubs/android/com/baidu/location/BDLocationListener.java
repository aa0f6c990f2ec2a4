/*
 * Stand-in for Baidu's location SDK (served by no registry): only the members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
