package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 舞队的上传列表（extra group_id）
 */
public class UploadVideoActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        mToolBar.setDefaultToolbar(null, getString(R.string.upload_video_title), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
    }
}
