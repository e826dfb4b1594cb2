/*
 * Removes duplicate elements from a list in place. Null entries compare equal to each other.
 */
package com.dralevo.squaredance.paiwu.utils;

import java.util.List;

public class ListUtil {

    /**
     * 原地去重（按 equals），保留第一次出现的元素
     */
    public static <T> List<T> removeRepeat(List<T> list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            // j runs from the end downward, so a removal never shifts an index that is still to be
            // checked. For example, [a, b, a, c, b] becomes [a, b, c].
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i) == null ? list.get(j) == null : list.get(i).equals(list.get(j))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
}
