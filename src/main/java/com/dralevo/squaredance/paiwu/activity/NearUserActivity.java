package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;

/**
 * 附近的人
 */

public class NearUserActivity extends BaseActivity {
    @Override
    protected void initView() {
        // Only the layout is set here; initData and bindEvent do nothing.
        setContentView(R.layout.activity_pull_listview);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }
}
