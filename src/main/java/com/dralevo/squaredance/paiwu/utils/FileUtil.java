/*
 * Provides file helpers: resolving a Uri to a filesystem path, copying one file to another, and
 * taking the extension from a URL or a file name.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * content:// 或 file:// 的 Uri 转为文件路径，无法转换时为 null
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are resolved through the content resolver's DATA column. A null cursor or an
        // empty result gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reads up to 8 KB at a time until read returns -1. The destination file is created,
            // or truncated, when it is opened.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * url 最后一段的扩展名（不含点），忽略参数；没有时为 ""
     */
    public static String getFileUrlExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        // For a URL path of /a/b.mp4 with query ?t=1, the last segment b.mp4 gives mp4. A URL
        // without a path gives "".
        return getFileExtension(path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * 文件名的扩展名（不含点）；没有时为 ""
     */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Only the last dot counts: archive.tar.gz gives gz, "a." gives "", and README gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
