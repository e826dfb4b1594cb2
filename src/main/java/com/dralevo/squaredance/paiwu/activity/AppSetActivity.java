/*
 * Offers a single logout button. A click shows a progress dialog and sends the logout request. The
 * local session is cleared and the screen closed only after the server reports success; a refusal
 * or a failed request leaves the user logged in and shows a toast.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.Button;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

/**
 * 设置：退出登录
 */
public class AppSetActivity extends ToolbarActivity implements View.OnClickListener {

    Button btn_logout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_set);
        mToolBar.setDefaultToolbar(null, getString(R.string.me_settings), null);
        setFinishLeftClick();
        btn_logout = $(R.id.btn_logout);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The progress dialog stays up until onSuccess or onFailure dismisses it.
        if (v.getId() == R.id.btn_logout) {
            showProgressDialog(getString(R.string.me_loading));
            RequestFactory.getInstance().getUserEngine().requestLogout(this);
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        dismissProgressDialog();
        if (reqId == RequestFactory.REQID_LOGOUT) {
            BaseEntity entity = (BaseEntity) data;
            if (entity.isSuccess()) {
                // false marks a logout the user chose, so no login-invalid toast is shown.
                MyApplication.getInstance().logout(false);
                finish();
            } else {
                ToastUtil.showToastShort(this, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Base handling runs first, then the dialog is closed and a generic failure toast is
        // shown.
        super.onFailure(reqId, error);
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.me_fail);
    }
}
