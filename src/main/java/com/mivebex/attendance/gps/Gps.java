/*
 * Immutable latitude/longitude pair; PositionUtil returns its conversion results in one, with
 * latitude first.
 */
package com.mivebex.attendance.gps;

/**
 * 一个经纬度坐标
 */
public class Gps {

	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
