package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 草稿箱（发布视频部分写完整）
 */
public class DraftVideoActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        mToolBar.setDefaultToolbar(null, getString(R.string.player_draft_title), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
    }
}
