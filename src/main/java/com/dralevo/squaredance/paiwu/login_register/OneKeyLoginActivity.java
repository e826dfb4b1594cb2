package com.dralevo.squaredance.paiwu.login_register;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 一键登录（home 部分写完整）
 */
public class OneKeyLoginActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        mToolBar.setDefaultToolbar(null, getString(R.string.player_one_key_login_title), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
    }
}
