/*
 * Binds watch-history videos into item_my_video rows, showing each video's name and loading its
 * picture through Universal Image Loader with the application's shared display options.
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
import com.dralevo.squaredance.paiwu.bean.VideoWatch;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class WatchHistoryAdapter extends MyBaseAdapter<VideoWatch> {

	public WatchHistoryAdapter(Context context, List<VideoWatch> mData) {
		super(context, mData);
	}

	@Override
	public View newView(int position) {
		return mInflater.inflate(R.layout.item_my_video, null);
	}

	@Override
	public void initData(View convertView, VideoWatch item, int position) {
		ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		// Even positions get a 1dp right margin and odd positions a 1dp left margin, so two
		// neighbouring items placed side by side have 2dp between them.
		if (position % 2 == 0) {
			layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
		} else {
			layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
		}
		// Setting the params back makes the view take the changed margins on its next layout.
		iv_pic.setLayoutParams(layoutParams);

		tv_name.setText(item.video_name);
		ImageLoader.getInstance().displayImage(item.pic_path, iv_pic,
				MyApplication.getInstance().getImageOptions());
	}
}
