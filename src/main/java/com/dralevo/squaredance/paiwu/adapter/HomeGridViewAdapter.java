/*
 * Grid adapter that always reports four cells and builds each one from the home_gridview layout,
 * reusing a recycled cell when the grid offers one.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;

    public HomeGridViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    private List<Integer> imageList;

    @Override
    public int getCount() {
        // Rebuilt on every call with four copies of the same placeholder image id, so the count is
        // always 4 and imageList never holds anything else.
        imageList = new ArrayList<>();
        imageList.add(R.mipmap.image_morenjiazaitupian);
        imageList.add(R.mipmap.image_morenjiazaitupian);
        imageList.add(R.mipmap.image_morenjiazaitupian);
        imageList.add(R.mipmap.image_morenjiazaitupian);

        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when the grid has no view to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_gridview, null);
        }

        ImageView iv_gridview = ViewHolder.get(convertView, R.id.iv_gridview);
        TextView tv_gridview_name = ViewHolder.get(convertView, R.id.tv_gridview_name);

        return convertView;
    }
}
