/*
 * Launches a crop screen for an image through an implicit crop intent. The result arrives in the
 * activity's onActivityResult under requestCode.
 */
package com.dralevo.squaredance.paiwu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁切
 */
public class PhotoUtil {

    /**
     * 用系统裁切页按 aspectX:aspectY 裁切 source，结果写到 output；没有裁切页时抛出 ActivityNotFoundException
     */
    public static void cropImage(Activity activity, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // With returnData true, the cropped bitmap is also requested in the result extras, besides
        // the file written to output.
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
