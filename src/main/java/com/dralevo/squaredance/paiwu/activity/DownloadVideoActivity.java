package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 我的下载
 */
public class DownloadVideoActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        mToolBar.setDefaultToolbar(null, getString(R.string.me_download), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
    }
}
