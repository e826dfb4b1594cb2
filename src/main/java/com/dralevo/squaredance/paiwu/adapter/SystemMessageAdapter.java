/*
 * Lists system messages as rows of content text and send time, reading straight from a public,
 * replaceable list. The caller may swap the list with setmData and must then call
 * notifyDataSetChanged itself, since the setter does not. Tapping a message's content only logs
 * its position.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.SystemMessageEntity;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

    private static final String TAG = "SystemMessageAdapter";
    public List<SystemMessageEntity.SystemMessageItem> mData;
    private Context context;
    private final LayoutInflater mInflater;

    HashMap<View, Integer> map = new HashMap<View, Integer>();

    public SystemMessageAdapter(Context context, List<SystemMessageEntity.SystemMessageItem> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = LayoutInflater.from(context);
    }

    public List<SystemMessageEntity.SystemMessageItem> getmData() {
        return mData;
    }

    public void setmData(List<SystemMessageEntity.SystemMessageItem> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // mData must be non-null here; getCount, getItem and getView all dereference it without a
        // check.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message_adapter, null);
        }
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        final SystemMessageEntity.SystemMessageItem item = mData.get(position);

        tv_content.setText(item.content);
        // sent_time is a numeric string parsed as a long before formatting. A non-numeric value
        // makes Long.parseLong throw NumberFormatException during getView.
        tv_time.setText(DateUtil.getDate(Long.parseLong(item.sent_time)));

        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the position captured at bind time; the listener is replaced on each bind,
                // so a recycled row reports its current position.
                L.d(TAG, "content位置为：" + position);
            }
        });

        return convertView;
    }

}
