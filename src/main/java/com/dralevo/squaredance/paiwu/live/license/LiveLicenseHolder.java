/*
 * Process-wide static slot that LiveSdkManager.init fills with the authorization result.
 */
package com.dralevo.squaredance.paiwu.live.license;

/**
 * 直播授权，未授权时为 null
 */
public class LiveLicenseHolder {

    public static String license;
}
