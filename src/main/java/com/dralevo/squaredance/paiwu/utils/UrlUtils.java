package com.dralevo.squaredance.paiwu.utils;

import com.dralevo.squaredance.paiwu.data.Size;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具
 */
public class UrlUtils {

    /**
     * 去除url的参数
     *
     * @param url
     * @return
     */
    public static String parseMyUrl(String url) {
        if (url != null) {
            // Cuts at the last '?', so "a/b.jpg?w=10&h=20" gives "a/b.jpg". Null comes back as
            // null. A URL starting with '?' (index 0) is returned unchanged.
            int index = url.lastIndexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
        }
        return url;
    }

    /**
     * 分析URL中包含的图片信息
     *
     * @param url
     * @return
     */
    public static Size parseImageSize(String url) {
        int widgth, heigth;
        // Any failure, including a null url, is swallowed; the result is then null, the same as no
        // match.
        try {
            // Reads the format written by createMyUrl: "x?w=640&h=480" gives 640 x 480. One word
            // character must precede '='. Up to 7 digits keeps parseInt inside int range. Matching
            // is case-insensitive.
            String strRegex = "\\w=(\\d{1,7})&h=(\\d{1,7})";
            Pattern patten = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = patten.matcher(url);

            if (matcher.find()) {
                widgth = Integer.parseInt(matcher.group(1));
                heigth = Integer.parseInt(matcher.group(2));
                return new Size(widgth, heigth);
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * 设置自己系统的URL规则
     *
     * @param url
     * @param width
     * @param heigth
     * @return
     */
    public static String createMyUrl(String url, int width, int heigth) {
        // Appends without checking for an existing query: createMyUrl("x", 640, 480) gives
        // "x?w=640&h=480".
        return url + "?w=" + width + "&h=" + heigth;
    }
    /**
     *
     * @param url
     * @param width
     * @param heigth
     * @return
     * imageView2/{mode}/w/{<Width>}/h/{<Height>}/q/{<Quality>}/format/{<Format>}/interlace/{<Interlace>}
    参数
    参数名称	必选	类型	描述
    mode	是	int	缩略模式
    <Width>	w或h选填一个	int	最大宽度
    <Height>
    <Quality>	否	int	缩略质量。值为1-100
    <Format>	否	string	输出格式，值为 png、tif。枚举型，不区分大小写
    <Interlace>	否	int	支持渐进显示，值为 0-1
     */
    public static String createQiniuImageUrl(String url, int width, int heigth) {
        // Example: ("x", 100, 50) gives "x?imageView2/1/w/100/h/50".
        return url + "?imageView2/1/w/" + width + "/h/" + heigth;
    }

    /**
     * 等比缩放，限定高度。生成的缩略图的高(h)固定为指定的值，宽(w)按照原图宽高比（原图宽/原图高）×目标高度h进行缩放。
     * @param url
     * @param heigth
     * @return
     */
    public static String createQiniuImageScaleH(String url, int heigth) {
        return url + "?imageView2/2/h/" + heigth;
    }

    /**
     * 等比缩放，限定款度。生成的缩略图的宽(w)固定为指定的值，高(h)按照原图宽高比（原图宽/原图高）×目标宽度w进行缩放。
     * @param url
     * @param width
     * @return
     */
    public static String createQiniuImageScaleW(String url, int width) {
        return url + "?imageView2/2/w/" + width ;
    }

    /**
     * 分析groupid
     *
     * @param url
     * @return
     */
    public static String parseGroupId(String url) {
        try {
            // Uses only the segment after the last '/': it is URL-decoded, then decrypted. No '/'
            // past position 0, or any failure, gives null.
            int index = url.lastIndexOf("/");
            if (index > 0) {
                String result_str = url.substring(index + 1);
                result_str = URLDecoder.decode(result_str);
                result_str = AESOperator.getInstance().decrypt(result_str);
                return result_str;
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
