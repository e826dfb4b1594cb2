package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 占位：只显示标题（其所属的任务会写完整的页面）
 */
public class DraftVideoActivity extends ToolbarActivity {

	@Override
	protected void initView() {
		mToolBar.setDefaultToolbar(null, "草稿箱", null);
		setFinishLeftClick();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindEvent() {
	}
}
