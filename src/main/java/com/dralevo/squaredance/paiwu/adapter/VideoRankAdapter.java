/*
 * Draws a fixed twenty rows from adapter_video_rank; the list passed in is not read, and both
 * binding hooks leave each row as inflated.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;

import com.dralevo.squaredance.paiwu.R;

import java.util.List;

public class VideoRankAdapter extends TBaseAdapter<Object> {
	
	public VideoRankAdapter(Context context, List<Object> list) {
		super(context, list, R.layout.adapter_video_rank);
	}
	
	@Override
	public int getCount() {
		return 20;
	}
	
	@Override
	public void initView(ViewHolder holder) {
		
	}
	
	@Override
	public void setViewValue(ViewHolder holder, int position) {
		
	}
}
