/*
 * Converts dp to pixels and measures distances between coordinates, turning the distance from the
 * device's stored location to a "longitude,latitude" string into display text.
 */
package com.pelmevio.camel.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.pelmevio.camel.DemoApplication;
import com.easemob.util.LatLng;

public class Util {
	// 转换dp为px
	public static int dpToPx(Resources res, int dp) {
		// The float result is truncated, so 1.5 dp at density 1.5 becomes 2 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}
	
	
	/**
	 * 获取距离信息
	 */
	public static String getDistance(String latLng){
		String[] parts = latLng.split(",");
		String distance;
		LatLng scan = new LatLng(0.0,0.0);
		// Longitude comes first, then latitude; with fewer than two parts both stay 0, which the
		// next check reports as unknown, and a non-numeric part throws NumberFormatException.
		if(parts.length >= 2){
			scan.longitude = Double.parseDouble(parts[0]);
			scan.latitude = Double.parseDouble(parts[1]);
		}
		// Any coordinate at or below zero, including the 0 defaults, yields "未知", which also
		// applies to points west of Greenwich or south of the equator.
		if(DemoApplication.longitude <= 0 || DemoApplication.latitude <= 0 || scan.longitude <= 0 || scan.latitude <= 0){
			distance = "未知";
		}else{
			LatLng my = new LatLng(DemoApplication.latitude,DemoApplication.longitude);
			double meters = getDistance(scan ,my);
			// Meters are truncated to an int before formatting.
			distance = StrUtils.formatDistance((int)meters);
		}
		return distance;
	}
	
	/**
	 * 获取距离 单位是米
	 */
	public static double getDistance(LatLng start, LatLng end) {
		double lat1 = (Math.PI / 180) * start.latitude;
		double lat2 = (Math.PI / 180) * end.latitude;

		double lon1 = (Math.PI / 180) * start.longitude;
		double lon2 = (Math.PI / 180) * end.longitude;

		double R = 6371;

		// Spherical law of cosines with radius 6371 km gives kilometers, which the return converts
		// to meters.
		double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(lon2 - lon1))
				* R;

		return d * 1000;
	}
}
