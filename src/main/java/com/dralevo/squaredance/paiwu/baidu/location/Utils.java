/*
 * Holds location constants: a five-entry weight table and the coordinate type strings for Baidu
 * BD-09 latitude/longitude, Baidu Mercator and GCJ-02.
 */
package com.dralevo.squaredance.paiwu.baidu.location;

public class Utils {

	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f }; // 地理位置权重

	/** 百度地图默认坐标 */
	public static final String CoorType_BD09LL = "bd09ll";
	/** 百度墨卡托坐标 */
	public static final String CoorType_BD09MC = "bd09";
	/** 国测局坐标 */
	public static final String CoorType_GCJ02 = "gcj02";

}
