/*
 * Base list adapter that leaves row creation and binding to subclasses. getView asks newView for a
 * row only when the ListView offers no recycled one, then always calls initData with the item at
 * that position. Rows are reused, so initData must set every piece of row state on each call.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器：newView 创建条目，initData 绑定数据
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    protected List<T> mData;

    public MyBaseAdapter(Context context, List<T> mData) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
    }

    public abstract View newView(int position);

    public abstract void initData(View convertView, T item, int position);

    @Override
    public int getCount() {
        // mData must be non-null from construction on, and the count follows whatever the list
        // holds at the moment.
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(position);
        }
        initData(convertView, mData.get(position), position);
        return convertView;
    }
}
