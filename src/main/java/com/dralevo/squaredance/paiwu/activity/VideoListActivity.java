/*
 * Shows one home-page section of videos in a grid, chosen by the string extra "type". The type
 * selects the toolbar title and is passed to a single video query of 20 items with no group.
 * Results replace videos, and tapping a cell opens the player with that video's id.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.GroupVideoAdapter;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分区的视频列表，extra "type"："1" 热门推荐，"2" 热门排行，"3" 最新视频
 */
public class VideoListActivity extends ToolbarActivity {

	/**
	 * Indexed by type minus one, so types "1" to "3" map to these titles in order.
	 */
	private static final String[] TITLES = {"热门推荐", "热门排行", "最新视频"};

	private GridView gv_video;
	private GroupVideoAdapter adapter;
	private List<VideoListEntity.VideoListItem> videos = new ArrayList<>();
	private int type;

	@Override
	protected void initView() {
		setContentView(R.layout.layout_video_grid);
		// Parsed here because the title needs it; the same int is later sent as the query type.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		mToolBar.setDefaultToolbar(null, TITLES[type - 1], null);
		setFinishLeftClick();
		gv_video = $(R.id.gv_video);
	}

	@Override
	protected void initData() {
		adapter = new GroupVideoAdapter(this, videos);
		gv_video.setAdapter(adapter);
		RequestFactory.getInstance().getVideoEngine().requestVideoQuery(this, null, 20, null, type);
	}

	@Override
	protected void bindEvent() {
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes videos directly, so the list has to match the adapter's order.
				startActivity(new Intent(VideoListActivity.this, VideoPlayerActivity.class).putExtra("video_id", videos.get(position).video_id));
			}
		});
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		if (reqId == RequestFactory.REQID_VIDEO_QUERY) {
			VideoListEntity entity = (VideoListEntity) data;
			// An unsuccessful reply keeps the old grid and shows the server message, while a
			// success with no list empties the grid.
			if (entity.isSuccess()) {
				videos.clear();
				if (entity.res_data != null && entity.res_data.list != null) {
					videos.addAll(entity.res_data.list);
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToastShort(this, entity.msg);
			}
		}
	}
}
