package com.dralevo.squaredance.paiwu.r;

import com.dralevo.squaredance.paiwu.utils.L;

/**
 * 日志（XmppConnectionReceiver 用）
 */
public class LogUtil {

    public static void log(String msg) {
        L.d(msg);
    }
}
