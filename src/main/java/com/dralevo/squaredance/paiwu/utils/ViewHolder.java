/*
 * Caches child views of a list item in a SparseArray stored as the item view's tag, so repeated
 * lookups by id skip findViewById. The item's tag must be either unset or this SparseArray; any
 * other tag object makes the cast fail.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子 View 缓存，存放在 convertView 的 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A null result is stored but reads back as null, so a missing id is looked up again
            // on every call.
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
