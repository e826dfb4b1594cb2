package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service SDK (not served by any registry). The app only reports
 * its screens' resume and pause to it; with no push service here, both do nothing.
 */
public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
