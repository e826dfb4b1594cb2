/*
 * Blurs a bitmap cheaply by shrinking it and scaling it back up with filtering.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.graphics.Bitmap;

/**
 * 毛玻璃效果
 */
public class Fglass {

    /**
     * 模糊：缩小后再放大（带滤波），radius 越大越模糊；reuse 为 true 时回收原图
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean reuse) {
        int width = sentBitmap.getWidth();
        int height = sentBitmap.getHeight();
        // A radius of 20 gives scale 5, so a 400x300 image goes down to 80x60 and back up. Below
        // radius 8 the scale is 1, and the image may come back unchanged.
        int scale = Math.max(1, radius / 4);
        Bitmap small = Bitmap.createScaledBitmap(sentBitmap, Math.max(1, width / scale), Math.max(1, height / scale), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != blurred) {
            small.recycle();
        }
        if (reuse && sentBitmap != blurred) {
            sentBitmap.recycle();
        }
        return blurred;
    }
}
