/*
 * Shows team members as rows with an avatar, loaded by the shared ImageLoader, and the member's
 * group nickname. Avatars use this adapter's own display options. These cache in memory and on
 * disk and fall back to an empty icon while loading, on failure, or when the address is empty.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class TeamMembersAdapter extends BaseAdapter {

	private Context context;
    private List<SeeTeamMemberEntity.SeeTeamMemberItem> datas;
	private LayoutInflater mInflater;
	private HashMap<View, Integer> map = new HashMap<View, Integer>();
	private final DisplayImageOptions options;

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged afterwards for the rows to
	 * change.
	 */
	public void setDatas(List<SeeTeamMemberEntity.SeeTeamMemberItem> datas) {
		this.datas = datas;
	}

	public TeamMembersAdapter(final Context context, List<SeeTeamMemberEntity.SeeTeamMemberItem> datas) {
		this.context = context;
		// 初始化数据
		this.datas = datas;
		// 为View填充数据
		mInflater = LayoutInflater.from(context);
		// 图片加载参数
		final int emptyImg = R.mipmap.ic_empty;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(emptyImg).showImageOnFail(emptyImg).showImageOnLoading(emptyImg).build();
	}



	@Override
	public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives
        // without getItem or getView touching the list.
        return datas!=null? datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_members_adapter, null);
		}
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_nick_name = ViewHolder.get(convertView, R.id.tv_nick_name);
		SeeTeamMemberEntity.SeeTeamMemberItem item = datas.get(position);

		// A null or empty avatar_address shows the empty icon through showImageForEmptyUri.
		ImageLoader.getInstance().displayImage(item.avatar_address, iv_icon, options);
		 tv_nick_name.setText(item.group_nick_name);
		return convertView;
	}

}
