/*
 * Shows team members with an avatar, a name, and a coach marker on the group creator's row. Parts
 * of the name that match the current search text are coloured by Utils.processColor. The search
 * text and the list are both set from outside. setDatas refreshes the rows at once, while a new
 * search text only shows after the next refresh.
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
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class TeamMembersCoachVirsionAdapter extends BaseAdapter {

	private static final String TAG = "TeamMembersCoachVirsionAdapter";
	private Context context;
	private List<SeeTeamMemberEntity.SeeTeamMemberItem> datas;
	private final LayoutInflater mInflater;
	private final DisplayImageOptions options;
	private String searchText;
	/**
	 * User id of the group creator, compared against each item's user_id to decide the marker. It
	 * must be non-null, since getView calls equals on it.
	 */
	public String group_creater;

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * Replacing the list also triggers a redraw, so setting the search text before setDatas makes
	 * both take effect in one pass.
	 */
	public void setDatas(List<SeeTeamMemberEntity.SeeTeamMemberItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public List<SeeTeamMemberEntity.SeeTeamMemberItem> getDatas() {
		return this.datas;
	}

	public TeamMembersCoachVirsionAdapter(final Context context, List<SeeTeamMemberEntity.SeeTeamMemberItem> datas, String group_creater) {
		this.context = context;
		// 初始化数据
		this.datas = datas;
		this.group_creater = group_creater;
		// 为View填充数据
		mInflater = LayoutInflater.from(context);
		// 图片加载参数
		final int emptyImg = R.mipmap.icon_default_head;
		// Avatars fall back to the default head icon while loading, on failure and for an empty
		// address, and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(emptyImg).showImageOnFail(emptyImg).showImageOnLoading(emptyImg).build();
	}



	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public SeeTeamMemberEntity.SeeTeamMemberItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_members_adapter2, null);
		}
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_isCoach = ViewHolder.get(convertView, R.id.tv_isCoach);
		SeeTeamMemberEntity.SeeTeamMemberItem item = datas.get(position);

		ImageLoader.getInstance().displayImage(item.avatar_address, iv_icon, options);
		tv_name.setText(Utils.processColor(item.nick_name, searchText));
		// Rows whose user_id equals group_creater show the marker. Every other row hides it
		// explicitly, so a recycled view does not keep it.
		if (group_creater.equals(item.user_id)) {
			tv_isCoach.setVisibility(View.VISIBLE);
		} else {
			tv_isCoach.setVisibility(View.GONE);
		}
		return convertView;
	}

}
