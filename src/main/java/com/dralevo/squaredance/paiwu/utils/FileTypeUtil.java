package com.dralevo.squaredance.paiwu.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头判断图片格式
 */
public class FileTypeUtil {

    /**
     * 1 JPEG，2 PNG，0 其他或读取失败
     */
    public static int getImagesFormat(String path) {
        byte[] head = new byte[4];
        int read;
        try {
            InputStream in = new FileInputStream(path);
            try {
                read = in.read(head);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
        if (read >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return 1;
        }
        if (read >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return 2;
        }
        return 0;
    }
}
