package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (the SDK is not served by any registry). The
 * stand-in client reports the device's own coordinates, so the coordinate type is only kept.
 */
public class LocationClientOption {

    String coorType = "gcj02";
    int scanSpan = 0;
    boolean openGps = false;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes asked of the device (1000 at least). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether the GPS provider is asked besides the network and passive ones. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
