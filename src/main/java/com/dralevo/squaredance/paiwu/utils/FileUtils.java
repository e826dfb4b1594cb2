/*
 * Formats a byte count with binary units and one decimal place, always using a dot as the decimal
 * separator.
 */
package com.dralevo.squaredance.paiwu.utils;

import java.util.Locale;

public class FileUtils {

    /**
     * 文件大小显示，如 "512 B"、"1.5 KB"、"40.0 MB"
     */
    public static String showFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            // 1536 bytes gives 1536 / 1024.0 = 1.5, shown as 1.5 KB.
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024 * 1024));
    }
}
