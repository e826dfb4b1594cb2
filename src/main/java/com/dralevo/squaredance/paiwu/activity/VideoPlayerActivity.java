package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 占位：只显示标题（其所属的任务会写完整的页面）
 */
public class VideoPlayerActivity extends ToolbarActivity {

	@Override
	protected void initView() {
		mToolBar.setDefaultToolbar(null, "视频播放", null);
		setFinishLeftClick();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindEvent() {
	}
}
