/*
 * Stand-in for Baidu's location SDK (served by no registry): only the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
	private String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
