/*
 * Callback that receives a single location fix as latitude and longitude.
 */
package com.dralevo.squaredance.paiwu.listener;

public interface GetLatitudeOrLongitudeListener {
    public void onReceiveLocationInfo(double latitude, double longitude);
}
