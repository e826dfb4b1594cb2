/*
 * Binds team video items to rows inflated from item_my_video. Each row shows the item's video_name
 * as text and loads its pic_path into the image through the shared ImageLoader singleton. At most
 * four rows are reported, whatever the list size.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class MyTeamVideoAdapter extends MyBaseAdapter<GroupDetailEntity.GroupVideoItem> {
	public MyTeamVideoAdapter(Context context, List<GroupDetailEntity.GroupVideoItem> mData) {
		super(context, mData);
	}

	@Override
	public int getCount() {
		// Caps the row count at four: a list of 7 items gives 4 rows, and a list of 3 gives 3.
		return mData.size() <= 4 ? mData.size() : 4;
	}

	private LinearLayout.LayoutParams linearParams;

	@Override
	public View newView(int position) {
		return mInflater.inflate(R.layout.item_my_video, null);
	}

	@Override
	public void initData(View convertView, GroupDetailEntity.GroupVideoItem item, int position) {
		ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(item.video_name);
		ImageLoader.getInstance().displayImage(item.pic_path, iv_pic);
	}

}
