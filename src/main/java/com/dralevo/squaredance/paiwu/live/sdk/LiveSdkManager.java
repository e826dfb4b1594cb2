/*
 * Authorizes the live recorder SDK for one user through a lazily created singleton and publishes
 * the result in the static LiveLicenseHolder field. Every init call replaces the previously stored
 * result.
 */
package com.dralevo.squaredance.paiwu.live.sdk;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.dralevo.squaredance.paiwu.live.license.LiveLicenseHolder;

/**
 * 趣拍直播 SDK 的初始化：为该用户授权，授权结果放在 LiveLicenseHolder
 */
public class LiveSdkManager {

    private static LiveSdkManager instance;

    public static LiveSdkManager getInstance() {
        if (instance == null) {
            instance = new LiveSdkManager();
        }
        return instance;
    }

    public void init(String appKey, String appSecret, String userId) {
        LiveLicenseHolder.license = LiveRecorderManager.authorize(appKey, appSecret, userId);
    }
}
