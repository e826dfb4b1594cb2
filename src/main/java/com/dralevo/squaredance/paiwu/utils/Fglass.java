package com.dralevo.squaredance.paiwu.utils;

import android.graphics.Bitmap;

/**
 * 毛玻璃效果：横竖两遍均值模糊
 */
public class Fglass {

    /**
     * @param reuse true 时在原图上模糊（原图须可改），否则复制一份
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean reuse) {
        Bitmap bitmap = reuse ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blur(pix, tmp, w, h, radius, 1, w);
        blur(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向求 2r+1 个像素的均值：len 为该方向长度，lines 为行数，step 为该方向相邻像素的下标差，lineStep 为相邻行的下标差
     */
    private static void blur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int c = in[base + i * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int leave = i - r;
                if (leave >= 0) {
                    int c = in[base + leave * step];
                    a -= c >>> 24;
                    red -= (c >> 16) & 0xFF;
                    g -= (c >> 8) & 0xFF;
                    b -= c & 0xFF;
                    count--;
                }
                int enter = i + r + 1;
                if (enter < len) {
                    int c = in[base + enter * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
            }
        }
    }
}
