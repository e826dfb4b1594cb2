/*
 * Converts Chinese text to pinyin initials or full pinyin one character at a time, using
 * pinyin4j's toneless lowercase output.
 */
package com.dralevo.squaredance.paiwu.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：非汉字原样保留
 */
public class PinyinUtil {

    /**
     * 首字母，大写，如 "张三" -> "ZS"
     */
    public static String getPY(String chinese) throws BadHanyuPinyinOutputFormatCombination {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format());
            // For a character with several readings, the first reading is used. Non-Chinese
            // characters, for which pinyin4j gives null, are appended as they are and then
            // uppercased too, so "a张" gives "AZ".
            sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 全拼，小写，如 "张三" -> "zhangsan"
     */
    public static String getPingYin(String chinese) throws BadHanyuPinyinOutputFormatCombination {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format());
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
        }
        // Lowercasing applies to everything, so "Tom张" gives "tomzhang".
        return sb.toString().toLowerCase();
    }

    /**
     * A new format object is built for each character.
     */
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        return format;
    }
}
