/*
 * Shows a list of message entries, each row with the avatar from the stored user info, the entry's
 * nickname, content and time, and a right-side picture that opens an image pager when it is
 * tapped. The user info is read through SPEngine on every bind. The right-side picture address is
 * kept in a field shared by all rows, so a tap opens whatever address that field holds when it is
 * tapped. setDatas swaps the list and redraws it.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.FileImageInfo;
import com.dralevo.squaredance.paiwu.entity.MsgListEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FileImageInfo> imageItem;
    /**
     * Maps each right-side image view to the position it was last bound to; a recycled view
     * overwrites its own entry, so there is one entry per row view.
     */
    HashMap<View, Integer> map = new HashMap<View, Integer>();
    private List<MsgListEntity.MsgListItem> datas;
    private List<MsgListEntity.MsgListItem> tempData;
    /**
     * The empty-image icon is shown while loading, for an empty address and on failure, with
     * memory and disk caching.
     */
    private final DisplayImageOptions options;
    private String right_pic;
    private String avatar_address;


    public MsgListAdapter(Context context, List<MsgListEntity.MsgListItem> datas) {
        this.context = context;
        this.datas = datas;

        int icEmpty = R.mipmap.ic_empty;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(icEmpty).showImageOnFail(icEmpty).showImageOnLoading(icEmpty).build();

    }

    public List<MsgListEntity.MsgListItem> getDatas() {
        return datas;
    }

    /**
     * Keeps the caller's list reference and redraws; a null list shows no rows, because getCount
     * treats it as zero.
     */
    public void setDatas(List<MsgListEntity.MsgListItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null check, so it must only be called while a list is set.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All rows share one layout, so any recycled convertView already holds every id looked up
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_items, null);
        }
        ImageView iv_touxiang = ViewHolder.get(convertView, R.id.iv_touxiang);
        TextView tv_nickname = ViewHolder.get(convertView, R.id.tv_nickname);

        ImageView iv_dianzan_xin = ViewHolder.get(convertView, R.id.iv_dianzan_xin);

        TextView tv_msg_content = ViewHolder.get(convertView, R.id.tv_msg_content);
        TextView tv_send_time = ViewHolder.get(convertView, R.id.tv_send_time);
        ImageView iv_right_pic = ViewHolder.get(convertView, R.id.iv_right_pic);

        final MsgListEntity.MsgListItem item = datas.get(position);
        tv_nickname.setText(item.nick_name);
        tv_msg_content.setText(item.content);
        tv_send_time.setText(item.time);


        map.put(iv_right_pic, position);

        // A new listener is attached on every bind, replacing the one left from the row's previous
        // position. It opens the pager at index 0 with a one-element list holding right_pic.
        iv_right_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToastLong(context, "位置为map：" + position);
                List<String> list = new ArrayList();
                list.add(right_pic);
                ImagePagerActivity.showImages(context, (ArrayList) list, 0);

            }
        });


        // The avatar address is read from the stored user info on each bind, not from the entry,
        // so every row shows the same avatar.
        avatar_address = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
        ImageLoader.getInstance().displayImage(avatar_address, iv_touxiang, MyApplication.getInstance().getImageOptions());

        right_pic ="http://cdn.example/images/Ab79c3a0c953e6dcaf1e48b413c9ffa7b.png?w=960&h=1280";
        // right_pic is assigned before this load, so the image shown and the address a later tap
        // opens are the same.
        ImageLoader.getInstance().displayImage(right_pic, iv_right_pic, options);
        return convertView;
    }

    private void seeBigPic(int position) {
        ArrayList<String> mData = new ArrayList<String>();
        imageItem = new ArrayList<FileImageInfo>();
        if (imageItem.size() != 0) {
            for (int i = 0; i < imageItem.size() - 1; i++) {
                FileImageInfo fileImageInfo = imageItem.get(i);
                mData.add("file://" + fileImageInfo.filePath);
            }
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", mData);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
