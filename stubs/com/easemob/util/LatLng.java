/*
 * Stand-in for the EaseMob chat SDK's util (not served): a point on the earth.
 */
package com.easemob.util;

public class LatLng {

	public double latitude;
	public double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
