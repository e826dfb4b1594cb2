/*
 * Collects small app-wide helpers: network and carrier queries through the application's system
 * services, the device's IPv4 address, an MD5 hex digest, pixel and size arithmetic for images,
 * adding and removing an id suffix, red highlighting of search hits, and a mobile-number check.
 * Every method is static and keeps no state beyond the MK constant. Network helpers report absence
 * as false or an empty string instead of throwing.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.data.Size;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.regex.Pattern;

public class Utils {

    private static final String MK = "@mk";

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    public static boolean checkConnectivity() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Uses the application instance, not a caller's context, so it works from any thread or
     * screen; null means either no ConnectivityManager or no active network.
     */
    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络连接类型：WIFI、MOBILE
     */
    public static String getConnectivityName() {
        NetworkInfo info = getActiveNetwork();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * 运营商名称
     */
    public static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback, so IPv6 addresses are skipped. Returns an empty string when none is
     * found or the enumeration throws.
     */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            L.e("Utils", e.toString());
        }
        return "";
    }

    public static String getMD5(String content) {
        try {
            // Any failure, including a null content, is caught below and rethrown as a
            // RuntimeException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so each byte gives exactly
                // two lowercase hex digits and the digest always becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int dp2px(Context context, int dp) {
        return UIUtil.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWidth(Activity activity) {
        return getScreenWidth(activity);
    }

    /**
     * 按比例缩放，使长边不超过 maxLen；未知尺寸显示为 maxLen 的正方形
     */
    public static Size getShowSize(Size src, int maxLen) {
        if (src == null || src.width <= 0 || src.height <= 0) {
            return new Size(maxLen, maxLen);
        }
        if (src.width <= maxLen && src.height <= maxLen) {
            return new Size(src.width, src.height);
        }
        if (src.width >= src.height) {
            return new Size(maxLen, src.height * maxLen / src.width);
        }
        return new Size(src.width * maxLen / src.height, maxLen);
    }

    /**
     * Appends MK only when it appears nowhere in the id, so repeated calls do not stack it.
     * Example: "123" becomes "123@mk", and "123@mk" stays as it is.
     */
    public static String getWithMK(String id) {
        if (id == null || id.indexOf(MK) >= 0) {
            return id;
        }
        return id + MK;
    }

    public static String getWithoutMK(String id) {
        // Removes every occurrence of MK, not just a trailing one.
        return id == null ? null : id.replace(MK, "");
    }

    /**
     * 高亮 text 中的 search
     */
    public static CharSequence processColor(String text, String search) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(search)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        int index = text.indexOf(search);
        // The next search starts after the end of the current match, so matches never overlap.
        // Example: in "aaa", searching "aa" colours only 0..2.
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.RED), index, index + search.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(search, index + search.length());
        }
        return span;
    }

    public static boolean isMobileNumber(String mobile) {
        // Accepts exactly 11 digits whose first digit is 1; spaces, a plus sign or a country
        // prefix all fail.
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
    }
}
