package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served by any registry): one
 * position fix as the device's LocationManager reported it, in degrees.
 */
public class BDLocation {

    /** A fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network (or any provider other than GPS). */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    public BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
