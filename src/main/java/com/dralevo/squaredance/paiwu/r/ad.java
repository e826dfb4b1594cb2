package com.dralevo.squaredance.paiwu.r;

/**
 * 字符串判空（CityInfo 排序用）
 */
public class ad {

    /**
     * @return true 为 null 或空串
     */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
