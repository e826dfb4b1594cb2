/*
 * Static helpers that load, resize, rotate, blur, round and re-encode Android bitmaps and write
 * them to files. The compressPicToFile and compressPicToBitmap entry points build on the lower
 * steps. decodeFile downsamples while decoding, using bounds it reads first. zoomBitmap stretches
 * to an exact size, rotateBitmapByExif applies the camera orientation, and compressQualityToFile
 * or compressQualityToBitmap lower the encoder quality in steps of 10 until a byte limit is met.
 * Most entry points catch exceptions, so failure shows up only as a null result or an unwritten
 * file.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import com.dralevo.squaredance.paiwu.data.Size;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 检查SD卡是否通
     */
    public static boolean checkSDCardAvailable() {
        // True only when the external storage state is exactly mounted; a read-only mount counts
        // as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将bitmap 放到 file 位置
     *
     * @param photoBitmap
     * @param photoFile
     */
    public static boolean saveBitmapToFile(Bitmap photoBitmap, File photoFile) {
        // Stays false when storage is unavailable, the bitmap is null, encoding fails or writing
        // throws.
        boolean result = false;

        if (checkSDCardAvailable()) {
            // Any existing file is removed first, so the new PNG fully replaces it.
            if (photoFile.exists()) {
                photoFile.delete();
            }
            File parentDir = photoFile.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // PNG is lossless, so the quality value of 100 does not change the output
                    // size.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                        L.d("存储后大小：" + photoFile.length());
                        result = true;
                    }
                }
            } catch (Exception e) {
                // A partly written file is deleted so no broken image is left behind.
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * 质量压缩方法
     *
     * @param image        Bitmap
     * @param outFile      存储文件
     * @param maxSize      单位b   小于等于0不压缩
     * @param outputFormat 输出文件格式
     */
    public static void compressQualityToFile(Bitmap image, int maxSize, File outFile, Bitmap.CompressFormat outputFormat) {
        L.d("compressQualityToFile format:" + outputFormat);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The image is encoded once at full quality in memory; the file is touched only after the
        // final bytes are chosen.
        image.compress(outputFormat, 100, baos);
        int options = 100;
        // Quality steps down 100, 90, ... to a floor of 20, which is at most eight re-encodes.
        // Example: with maxSize 200000, output of 500000 bytes at 100 and 180000 at 80 stops at
        // quality 80. A maxSize of 0 or less skips the loop and keeps quality 100.
        while (maxSize > 0 && baos.toByteArray().length > maxSize && options > 20) { // 迭代压缩
            baos.reset();// 清空baos
            options -= 10;// 每次减少10%
            image.compress(outputFormat, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        // If quality 20 is still over maxSize, these bytes are written anyway.
        byte[] byteArr = baos.toByteArray();

        try {

            if (outFile.exists()) {
                outFile.delete();
            }

            // Write errors are only printed, so a caller cannot tell from this method whether
            // outFile was written.
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                fos.write(byteArr);

                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 质量压缩方法
     *
     * @param srcBitmap    Bitmap
     * @param sizeByte     单位b
     * @param outputFormat 输出格式
     */
    public static Bitmap compressQualityToBitmap(Bitmap srcBitmap, int sizeByte, Bitmap.CompressFormat outputFormat) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        srcBitmap.compress(outputFormat, 100, baos);
        int options = 100;
        // Same stepped quality search as compressQualityToFile, but with no guard for non-positive
        // limits, so a sizeByte of 0 or less always drives quality down to 20.
        while (baos.toByteArray().length > sizeByte && options > 20) {
            baos.reset();
            options -= 10;
            srcBitmap.compress(outputFormat, options, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The chosen bytes are decoded back, so the returned bitmap has the source pixel
        // dimensions; the byte limit applies to the encoded form, not to the bitmap's memory.
        Bitmap destBitmap = BitmapFactory.decodeStream(isBm, null, null);
        try {
            if (isBm != null) {
                isBm.close();
            }
            if (baos != null) {
                baos.close();
            }
        } catch (Exception e) {

        }
        return destBitmap;
    }


    /**
     * @param file
     * @param width  目标宽度
     * @param height 目标高度
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        Bitmap bitmap = null;
        try {
            String filePath = file.getAbsolutePath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only width and height and allocates no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o); // 获取图像的原始宽度和高度
            int imgWidth = o.outWidth;
            int imgHeight = o.outHeight;

            // 计算一个inSampleSize值,用来按比例缩小图片宽度和高度
            int scale = 1;
            // Ratios are rounded up. Example: a 4000x3000 image for a 1080x1920 target gives
            // scaleX 4 and scaleY 2, so scale becomes 4.
            double scaleX = Math.ceil((float) imgWidth / width);
            double scaleY = Math.ceil((float) imgHeight / height);
            // A factor above 1 is chosen only when both ratios exceed 1. For example, 4000x1000
            // into 1000x1000 gives ratios 4 and 1 and keeps scale at 1.
            if (scaleX >= scaleY && scaleY > 1) {
                scale = (int) scaleX;
            } else if (scaleY >= scaleX && scaleX > 1) {
                scale = (int) scaleY;
            }
            o.inJustDecodeBounds = false;
            // The decoder rounds inSampleSize down to a power of 2, so a scale of 3 decodes at
            // half size and the result can stay larger than the target.
            o.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filePath, o);// 根据o中的参数加载图片
        } catch (Exception e) {
            L.d("decodeFile:" + e);
        }
        // Null when the file cannot be decoded or an exception occurs.
        return bitmap;
    }


    private static boolean isShouldCompress(File file, int width, int height, int sizeByte) {
        boolean isShouldCompress = false;
        try {
            String filePath = file.getAbsolutePath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o); // 获取图像的原始宽度和高度

            int imgWidth = o.outWidth;
            int imgHeight = o.outHeight;

            boolean isCompressByte = false;
            boolean isCompressWidthHeight = false;

            // Compression is needed when either side exceeds the target or the file is larger than
            // sizeByte. Any exception yields false, which sends callers to a plain copy.
            if (imgWidth > width || imgHeight > height) {
                isCompressWidthHeight = true;
            }

            if (file.length() > sizeByte) {
                isCompressByte = true;
            }

            isShouldCompress = isCompressByte || isCompressWidthHeight;

        } catch (Exception e) {
            L.d("decodeFile:" + e);
        }
        return isShouldCompress;
    }


    /**
     * @param bitmap
     * @param width  目标宽度
     * @param height 目标高度
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio is not kept: 200x100 to 100x100 uses
        // factors 0.5 and 1.0.
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);// 利用矩阵进行缩放
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so pixels outside the rounded rectangle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rect was drawn, so the paint's RGB
        // never shows; it serves only as an alpha mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return dstbmp;
    }


    public static void compressPicToFile(File inFile, File outFile, int width, int height, int sizeByte) {
        try {
            // Files already within the size and dimension limits are copied unchanged instead of
            // re-encoded.
            if (isShouldCompress(inFile, width, height, sizeByte)) {
                // Only power-of-2 decode sampling is applied here and no zoom follows, so the
                // output can still exceed width and height.
                Bitmap bitmap = decodeFile(inFile, width, height);
                if (bitmap != null) {
                    // Rotation is applied to the decoded pixels so the re-encoded image appears
                    // upright.
                    bitmap = rotateBitmapByExif(inFile.getAbsolutePath(), bitmap);
                    int imgFormat = FileTypeUtil.getImagesFormat(inFile.getAbsolutePath());
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                    // FORMAT_JPEG selects JPEG. Every other value uses PNG.
                    if (FileTypeUtil.FORMAT_JPEG == imgFormat) {
                        format = Bitmap.CompressFormat.JPEG;
                    }
                    compressQualityToFile(bitmap, sizeByte, outFile, format);
                }
            } else {
                if (outFile.exists()) {
                    outFile.delete();
                }
                FileUtil.copyFile(inFile, outFile);
            }
        } catch (Exception e) {

        }
    }


    public static void compressPicToFile(Bitmap inBitmap, File outFile, int width, int height, int sizeByte,
                                         Bitmap.CompressFormat format) {
        if (null != inBitmap) {
            try {
                // The bitmap is stretched to exactly width by height before the quality search.
                compressQualityToFile(zoomBitmap(inBitmap, width, height), sizeByte, outFile, format);
            } catch (Exception e) {

            }
        }
    }

    public static void compressPicToFile(Bitmap inBitmap, File outFile, int width, int height, int sizeByte) {
        if (null != inBitmap) {
            try {
                // PNG ignores the quality hint, so sizeByte does not change the written bytes
                // here.
                compressQualityToFile(zoomBitmap(inBitmap, width, height), sizeByte, outFile, Bitmap.CompressFormat.PNG);
            } catch (Exception e) {

            }
        }
    }


    public static Bitmap compressPicToBitmap(File inFile, int width, int height, int sizeByte) {
        try {
            // Unlike the file variant, this path always re-encodes and applies no EXIF rotation.
            Bitmap bitmap = decodeFile(inFile, width, height);
            if (bitmap != null) {
                int imgFormat = FileTypeUtil.getImagesFormat(inFile.getAbsolutePath());
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                if (FileTypeUtil.FORMAT_JPEG == imgFormat) {
                    format = Bitmap.CompressFormat.JPEG;
                }
                return compressQualityToBitmap(bitmap, sizeByte, format);
            }
        } catch (Exception e) {

        }
        return null;
    }


    public static Bitmap compressPicToBitmap(Bitmap inBitmap, int width, int height, int sizeByte) {
        if (null != inBitmap) {
            try {
                // The output is PNG, so the quality loop cannot shrink it and sizeByte has no
                // effect on the returned pixels.
                return compressQualityToBitmap(zoomBitmap(inBitmap, width, height), sizeByte, Bitmap.CompressFormat.PNG);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public static Bitmap compressPicToBitmap(Bitmap inBitmap, int width, int height, int sizeByte, Bitmap.CompressFormat format) {
        if (null != inBitmap) {
            try {
                return compressQualityToBitmap(zoomBitmap(inBitmap, width, height), sizeByte, format);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public static Bitmap getFglassBitmap(File file, int width, int height) {
        Bitmap bitmap = decodeFile(file, width, height);
        if (bitmap != null) {
            try {
                // Fglass.doBlur gets the fixed value 60 and the bitmap's mutability flag; any
                // exception returns null.
                return Fglass.doBlur(bitmap, 60, bitmap.isMutable());
            } catch (Exception e) {

            }
        } else {
            // A file that does not decode is deleted before null is returned.
            file.delete();
        }
        return null;
    }


    /**
     * 宽度和高度
     *
     * @param filePath
     * @return
     */
    public static Size getImageSize(String filePath) {
        Size imageSize = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o); // 获取图像的原始宽度和高度
            // An undecodable file still yields a Size, because BitmapFactory reports -1 for both
            // sides in that case.
            imageSize = new Size();
            imageSize.width = o.outWidth;
            imageSize.height = o.outHeight;
        } catch (Exception e) {
        }
        return imageSize;
    }

    /**
     * 根据Exif方向信息旋转图片
     *
     * @param srcPath
     * @param bitmap
     * @return
     */
    public static Bitmap rotateBitmapByExif(String srcPath, Bitmap bitmap) {
        Bitmap returnBm = null;

        // 根据图片的filepath获取到一个ExifInterface的对象
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcPath);
            int degree = 0;
            if (exif != null) {
                // 读取图片中相机方向信息
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations change the image; mirrored and transposed
                // orientations are treated as 0 degrees.
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                    default:
                        degree = 0;
                        break;
                }

                if (degree != 0) {
                    // 旋转图片
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // At 90 and 270 degrees the rotated copy swaps width and height, so 3000x4000
                    // becomes 4000x3000.
                    returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (bitmap != null) {
                        // The input is recycled once it has been rotated, so callers must use only
                        // the returned bitmap afterward.
                        bitmap.recycle();
                        bitmap = null;
                    }
                } else {
                    returnBm = bitmap;
                }
            } else {
                returnBm = bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When EXIF cannot be read, the input bitmap is returned unrotated.
            returnBm = bitmap;
        }

        return returnBm;
    }
}
