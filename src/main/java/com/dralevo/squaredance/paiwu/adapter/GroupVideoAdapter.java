/*
 * Fills each item_my_video row with the entry's name and first picture, and gives the picture a
 * 1dp margin on one side depending on whether its position is even or odd.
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
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class GroupVideoAdapter extends MyBaseAdapter<VideoListEntity.VideoListItem> {



    public GroupVideoAdapter(Context context, List<VideoListEntity.VideoListItem> data) {
        super(context, data);
    }

    /**
     * Inflates without a parent; rows are built and reused through MyBaseAdapter.
     */
    @Override
    public View newView(int position) {
        return mInflater.inflate(R.layout.item_my_video, null);
    }

    @Override
    public void initData(View convertView, VideoListEntity.VideoListItem item,final int position) {
        ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        // Even positions take the d_1dp margin on the right and odd ones on the left: position 4
        // gets right, 5 gets left. All four margins are set each time, which clears the side a
        // recycled row used before.
        if(position % 2 == 0){
            layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
        } else {
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
        }
        // The margins apply only once the changed params are set back on the view.
        iv_pic.setLayoutParams(layoutParams);

        tv_name.setText(item.video_name);
        // Only the first picture is shown. With a null or empty list, iv_pic shows the empty
        // placeholder, not the picture a recycled row held.
        if (item.video_pic_list != null && item.video_pic_list.size() >0){
            ImageLoader.getInstance().displayImage(item.video_pic_list.get(0).pic_path, iv_pic, MyApplication.getInstance().getImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(null, iv_pic, MyApplication.getInstance().getImageOptions());
        }
    }



}
