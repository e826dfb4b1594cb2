/*
 * Supplies the row count and row views to WheelView, which always calls getItem with a null
 * convertView.
 */
package com.dralevo.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public abstract class AbstractWheelAdapter {

    public AbstractWheelAdapter() {
    }

    public abstract int getItemsCount();

    /**
     * 超出范围时可返回 null
     */
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
