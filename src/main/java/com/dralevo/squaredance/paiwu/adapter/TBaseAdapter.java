/*
 * Base adapter for lists whose rows all share one layout. getView inflates a row only when none is
 * recycled. It then lets initView register the child ids on a fresh ViewHolder, stores the holder
 * as the row's tag, and calls setViewValue. Recycled rows skip inflation and the id lookups and
 * reuse the tagged holder.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 单一布局的列表适配器：initView 登记子 View，setViewValue 填值
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    private final int itemLayoutRes;

    public TBaseAdapter(Context context, List<T> list, int itemLayoutRes) {
        this.context = context;
        this.list = list;
        this.itemLayoutRes = itemLayoutRes;
    }

    public abstract void initView(ViewHolder holder);

    public abstract void setViewValue(ViewHolder holder, int position);

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            initView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViewValue(holder, position);
        return convertView;
    }

    public static class ViewHolder {

        private final View itemView;
        /**
         * Keyed by view id; SparseArray.get returns null for any id that initView never passed to
         * addView.
         */
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public void addView(int id) {
            views.put(id, itemView.findViewById(id));
        }

        /**
         * The cast throws ClassCastException if the registered view is not a TextView.
         */
        public TextView getTextView(int id) {
            return (TextView) views.get(id);
        }

        public ImageView getImageView(int id) {
            return (ImageView) views.get(id);
        }
    }
}
