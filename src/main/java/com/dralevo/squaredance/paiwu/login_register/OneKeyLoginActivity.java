/*
 * Logs in with the other-side user id and token kept in PublicSpEngine, without asking for a
 * password. The reply is handled like the password login: success stores the user through
 * LoginActivity.saveUser and finishes with RESULT_OK, and failure shows a toast. The other-login
 * link replaces this screen with LoginActivity but keeps the caller's result route.
 */
package com.dralevo.squaredance.paiwu.login_register;

import android.content.Intent;
import android.view.View;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

/**
 * 一键登录：用教练端保存的用户和 token 登录；成功后把用户存入 SPEngine，返回 RESULT_OK
 */
public class OneKeyLoginActivity extends ToolbarActivity implements View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_one_key_login);
		mToolBar.setDefaultToolbar(null, getString(R.string.one_key_login), null);
		setFinishLeftClick();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindEvent() {
		findViewById(R.id.btn_one_key_login).setOnClickListener(this);
		findViewById(R.id.tv_other_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_one_key_login:
				showProgressDialog(getString(R.string.login_logging));
				PublicSpEngine publicSpEngine = PublicSpEngine.getInstance();
				RequestFactory.getInstance().getUserEngine().requestOneKeyLogin(this, publicSpEngine.getOtherUserId(), publicSpEngine.getOtherToken());
				break;
			case R.id.tv_other_login:
				// FLAG_ACTIVITY_FORWARD_RESULT, together with this screen finishing right away,
				// makes LoginActivity's setResult reach the activity that started this one. The
				// original intent extras are copied along.
				startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent()).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				finish();
				break;
		}
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		// Only the one-key login reply is handled. Other request ids leave the progress dialog
		// showing.
		if (reqId == RequestFactory.REQID_ONEKEYLOGIN) {
			dismissProgressDialog();
			MapEntity entity = (MapEntity) data;
			if (entity.isSuccess()) {
				LoginActivity.saveUser(entity.res_data);
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showToastShort(this, entity.msg);
			}
		}
	}

	@Override
	public void onFailure(int reqId, String error) {
		super.onFailure(reqId, error);
		dismissProgressDialog();
		ToastUtil.showToastShort(this, R.string.login_fail);
	}
}
