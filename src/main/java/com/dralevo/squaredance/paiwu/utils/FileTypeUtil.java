/*
 * Detects JPEG, PNG or GIF from a file's first four bytes and returns one of the FORMAT constants.
 */
package com.dralevo.squaredance.paiwu.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeUtil {

    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_GIF = 3;

    /**
     * 按文件头判断图片格式：1 JPEG，2 PNG，3 GIF，0 其他
     */
    public static int getImagesFormat(String path) {
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(path);
            try {
                // A file shorter than four bytes counts as unknown, the same as a read error.
                if (in.read(head) < head.length) {
                    return FORMAT_UNKNOWN;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        }
        // Bytes are signed in Java, so masking with 0xff is needed before comparing with values
        // above 0x7f, such as 0xff or 0x89.
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return FORMAT_JPEG;
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return FORMAT_PNG;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return FORMAT_GIF;
        }
        return FORMAT_UNKNOWN;
    }
}
