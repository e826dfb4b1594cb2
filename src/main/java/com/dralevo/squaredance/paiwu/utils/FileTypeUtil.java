package com.dralevo.squaredance.paiwu.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片格式（按文件头判断）
 */
public class FileTypeUtil {

    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_GIF = 3;

    /**
     * 1 JPEG，2 PNG，3 GIF，读不出或其他为 0
     */
    public static int getImagesFormat(String path) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            if (in.read(head) < head.length) {
                return FORMAT_UNKNOWN;
            }
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return FORMAT_JPEG;
        }
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return FORMAT_PNG;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return FORMAT_GIF;
        }
        return FORMAT_UNKNOWN;
    }
}
