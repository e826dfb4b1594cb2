package com.dralevo.squaredance.paiwu.utils;

import java.text.DecimalFormat;

/**
 * 文件大小显示
 */
public class FileUtils {

    /**
     * 字节数显示为 B、KB、MB 或 GB，如 40.0MB
     */
    public static String showFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
