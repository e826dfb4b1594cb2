/*
 * Binds group items to item_my_video rows. Each row shows the group name on one line, a count of
 * published videos, and the group picture, loaded with the application's image options and a
 * loading listener tied to the image view.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.listener.JiazaiImageLoadingListener;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class MyVideoAdapter extends MyBaseAdapter<MyGroupEntity.MyGroupItem> {
    public MyVideoAdapter(Context context, List<MyGroupEntity.MyGroupItem> mData) {
        super(context, mData);
    }

    @Override
    public View newView(int position) {
        return mInflater.inflate(R.layout.item_my_video, null);
    }

    @Override
    public void initData(View convertView, MyGroupEntity.MyGroupItem item, int position) {
        ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
        // The margins are rewritten on every bind because a recycled row keeps the params from its
        // previous position; setMargins sets all four sides, so stale values are cleared.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        // Even positions get a 1dp right margin and odd positions a 1dp left margin, so position 0
        // pads its right side and position 1 its left.
        if (position % 2 == 0) {
            layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
        } else {
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
        }
        iv_pic.setLayoutParams(layoutParams);
        tv_name.setText(item.group_name);
        tv_name.setLines(1);
        tv_count.setVisibility(View.VISIBLE);
        // A count of 0 shows the no_video string; otherwise the number is put before the suffix,
        // so 3 gives "3个已发布视频".
        if (item.video_count == 0) {
            tv_count.setText(R.string.no_video);
        } else {
            tv_count.setText(item.video_count + "个已发布视频");
        }
        ImageLoader.getInstance().displayImage(item.group_pic, iv_pic, MyApplication.getInstance().getImageOptions(), new JiazaiImageLoadingListener(iv_pic));
    }
}
