/*
 * Binds a list of strings into rows inflated from a search-member layout through MyBaseAdapter's
 * newView and initData hooks. When tapped, each row's join-in text view shows a short toast with
 * its row position.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class SearchMemberListAdapter extends MyBaseAdapter<String> {

	/**
	 * Maps each join-in text view to the position it was last bound to. Because initData puts the
	 * entry again on every bind, a view first bound at 0 and later reused for position 7 toasts 7.
	 */
	HashMap<View, Integer>map = new HashMap<View, Integer>();
	
	public SearchMemberListAdapter(Context context, List<String> mData) {
		super(context, mData);
	}

	@Override
	public View newView(int position) {
		return mInflater.inflate(R.layout.item_search_member_list_adapter, null);
	}


	@Override
	public void initData(final View convertView, String item, final int position) {
		final TextView tv_join_in = ViewHolder.get(convertView, R.id.tv_join_in);
		
		//把textView和其位置加入到map中
		map.put(tv_join_in, position);
		//给textview添加点击事件
		tv_join_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示textView的位置
				int viewPosition = map.get(tv_join_in);
				ToastUtil.showToastShort(context, "点击位置："+viewPosition);
			}
		});
	}
}
