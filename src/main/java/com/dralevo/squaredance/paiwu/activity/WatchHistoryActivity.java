package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 观看历史
 */
public class WatchHistoryActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        mToolBar.setDefaultToolbar(null, getString(R.string.me_watch_history), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
    }
}
