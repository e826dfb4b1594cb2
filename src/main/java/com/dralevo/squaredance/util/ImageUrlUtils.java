/*
 * Builds and takes apart image addresses whose query part carries thumbnail options. stripQuery
 * cuts the query off, appendSizeParams writes a w/h pair that parseSizeFromUrl reads back, and
 * appendThumbnailParams, buildThumbnailUrl and ensureImageFormat add an imageView2 resize-to-jpg
 * segment. decodeUrlFileName URL-decodes the last path segment and passes it to EncryptUtils to
 * decrypt. All methods are static and keep no state.
 */
package com.dralevo.squaredance.util;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.entity.ImageSize;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {

    /**
     * 删除代表缩略图的query部分
     */
    public static String stripQuery(String originalUrl) {
        String result = originalUrl;
        if (originalUrl != null) {
            // Cuts at the last '?', so 'a.jpg?w=100&h=50' becomes 'a.jpg'. A '?' only at position
            // 0, or no '?' at all, leaves the string unchanged, and null is returned as null.
            int index = result.lastIndexOf("?");
            if (index > 0) {
                // 此原图地址，去掉query缩略图参数
                result = result.substring(0, index);
            }
        }
        return result;
    }

    /**
     * 七牛图片尺寸为动态生成，不在协议中体现，通过规则解析出来
     */
    public static ImageSize parseSizeFromUrl(String originalUrl) {
        try {
            // The \w before '=' matches any single word character and case is ignored, so
            // 'W=300&H=200' gives 300x200. find() takes the first match, and seven digits always
            // fit an int. A null URL throws inside the try and, like a failed match, yields null.
            Matcher matcher = Pattern.compile("\\w=(\\d{1,7})&h=(\\d{1,7})", Pattern.CASE_INSENSITIVE).matcher(originalUrl);
            if (matcher.find()) {
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));
                return new ImageSize(width, height);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 原图地址拼接需要的缩略图参数
     */
    public static String appendSizeParams(String originalUrl, int width, int height) {
        StringBuilder sb = new StringBuilder();
        sb.append(originalUrl);
        sb.append("?w=");
        sb.append(width);
        sb.append("&h=");
        sb.append(height);
        return sb.toString();
    }

    /**
     * 原图地址拼接需要的缩略图参数
     */
    public static String appendThumbnailParams(String originalUrl, int width) {
        String result = originalUrl;
        if (result != null) {
            /**
             * 缩放参数：imageView2/<mode>/w/<Width>
             * mode=2 只限定宽度
             */
            if (result.contains("?")) {
                // Addresses containing both 'video' and 'vframe' are returned untouched. Otherwise
                // the separator is '&' when a query exists and '?' when it does not, so 'p.png'
                // with width 360 becomes 'p.png?imageView2/2/w/360/format/jpg'.
                if (!(originalUrl.contains("video") && originalUrl.contains("vframe"))) {
                    result += "&imageView2/2/w/" + width + "/format/jpg";
                }
            } else {
                if (!(originalUrl.contains("video") && originalUrl.contains("vframe"))) {
                    result += "?imageView2/2/w/" + width + "/format/jpg";
                }
            }
        }
        return result;
    }

    /**
     * 按尺寸类型拼接缩略图参数
     */
    public static String buildThumbnailUrl(String originalUrl, int sizeType) {
        int imgWidthDp = NetworkUtils.getImageWidth(MyApplication.getContext(), sizeType);
        return appendThumbnailParams(originalUrl, imgWidthDp);
    }

    public static String ensureImageFormat(String originalUrl) {
        String result = originalUrl;
        if (result != null && result.startsWith("http")) {
            if (result.contains("?")) {
                if (!result.contains("imageView2")) {
                    result += "&imageView2/2/w/720/format/jpg";
                }
            } else {
                if (!result.contains("imageView2")) {
                    result += "?imageView2/2/w/720/format/jpg";
                }
            }

            // This second pass checks the jpg format separately. An address ending in
            // '?imageView2/1/w/100' passes the first check unchanged, then lacks '/format/jpg' and
            // gets '&imageView2/2/w/720/format/jpg' appended. Null, and addresses not starting
            // with 'http', are returned as is.
            if (result.contains("?")) {
                if (!result.contains("/format/jpg")) {
                    result += "&imageView2/2/w/720/format/jpg";
                }
            } else {
                if (!result.contains("/format/jpg")) {
                    result += "?imageView2/2/w/720/format/jpg";
                }
            }
        }
        return result;
    }

    public static String decodeUrlFileName(String url) {
        try {
            int last = url.lastIndexOf("/");
            if (last > 0) {
                // The one-argument URLDecoder.decode uses the platform default charset. Null comes
                // back when there is no '/' after position 0, or when decoding or decrypting
                // throws any exception.
                String fileName = URLDecoder.decode(url.substring(last + 1));
                return EncryptUtils.getInstance().decrypt(fileName);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
