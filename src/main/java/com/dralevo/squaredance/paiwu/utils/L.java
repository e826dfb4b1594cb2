/*
 * Wraps android.util.Log with a default tag, and appends lines to a text file in the app's
 * internal files directory.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.util.Log;

import com.dralevo.squaredance.paiwu.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "paiwu";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 追加到应用目录下的 log.txt
     */
    public static void writeToFile(String msg) {
        File file = new File(MyApplication.getInstance().getFilesDir(), "log.txt");
        try {
            // The writer opens in append mode, so each call adds one line. An IOException is only
            // logged.
            FileWriter writer = new FileWriter(file, true);
            writer.write(msg + "\n");
            writer.close();
        } catch (IOException e) {
            e(TAG, e.toString());
        }
    }
}
