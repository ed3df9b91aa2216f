/*
 * Computes the great-circle distance in meters from the location held in DemoApplication's static
 * fields to a given point, using the haversine formula on degree inputs that are converted to
 * radians by rad.
 */
package com.pelmevio.camel.utils;

import com.pelmevio.camel.DemoApplication;

public class DigitUtils {

	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Takes longitude first, then latitude.
	 */
	public static double getDistance(double longitude1, double latitude1) {

		double lat1 = rad(DemoApplication.latitude);
		double lat2 = rad(latitude1);
		double a = lat1 - lat2;
		double b = rad(DemoApplication.longitude) - rad(longitude1);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places: 1234.567891 becomes 12345678.91, rounds to 12345679, then
		// divides back to 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

}
