/*
 * Answers three device questions: whether the microphone permission is granted, which kind of
 * network is active, and whether text uses only allowed character classes.
 */
package com.dralevo.squaredance.paiwu.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.dralevo.squaredance.paiwu.MyApplication;

/**
 * 设备状态
 */
public class DeviceUtil {

    /**
     * 是否可以录音（已授予麦克风权限）
     */
    public static boolean isMicrophoneAvailable() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 移动网络
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active connected network, both give 0. Any
        // connected non-WiFi type counts as 2.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 文字是否合法：只含文字、数字、标点和空格；表情、符号和控制字符算非法字符
     */
    public static boolean isValidText(String text) {
        // The * lets an empty string pass. "1+1" fails because + is a math symbol, and a null text
        // throws NullPointerException.
        return text.matches("[\\p{L}\\p{N}\\p{P}\\p{Zs}]*");
    }
}
