/*
 * Runs the phone-and-password login screen. A button click validates both fields, shows a progress
 * dialog and fires the login request. The request engine answers through onSuccess or onFailure,
 * and both dismiss that dialog. A successful reply goes through saveUser, which writes the user to
 * SPEngine and PublicSpEngine, calls DaoHelper.clean and logs in to IM, and the screen then
 * finishes with RESULT_OK. saveUser is package-private and static, so the one-key login screen
 * reuses the same storage path.
 */
package com.dralevo.squaredance.paiwu.login_register;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.view.PwdLinearLayout;
import com.loovee.common.xmpp.utils.XMPPUtils;

import java.util.Map;

/**
 * 手机号和密码登录；成功后把用户存入 SPEngine，返回 RESULT_OK
 */
public class LoginActivity extends ToolbarActivity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_pwd;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		mToolBar.setDefaultToolbar(null, getString(R.string.login), null);
		setFinishLeftClick();
		et_phone = $(R.id.et_phone);
		et_pwd = ((PwdLinearLayout) $(R.id.pll_pwd)).getEdittext();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindEvent() {
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// The phone number is trimmed but the password is taken as typed, so leading or
				// trailing spaces stay part of the password.
				String phone = et_phone.getText().toString().trim();
				String pwd = et_pwd.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToastShort(this, R.string.login_phone_empty);
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToastShort(this, R.string.login_pwd_empty);
				} else {
					showProgressDialog(getString(R.string.login_logging));
					RequestFactory.getInstance().getUserEngine().requestLogin(this, phone, pwd, "1");
				}
				break;
		}
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		// Replies to other request ids are ignored here, leaving the progress dialog untouched.
		if (reqId == RequestFactory.REQID_LOGIN) {
			dismissProgressDialog();
			MapEntity entity = (MapEntity) data;
			if (entity.isSuccess()) {
				saveUser(entity.res_data);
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

	/**
	 * 登录返回的用户存入 SPEngine（及与教练端共用的 PublicSpEngine），之后的页面由此读取；
	 * 数据库改用该用户的，IM 以该用户连接
	 */
	static void saveUser(Map<String, String> user) {
		// Keys missing from the reply map are stored as null, since Map.get returns null for them.
		// The login flag is set only after every SPEngine user field is written.
		SPEngine spEngine = SPEngine.getSPEngine();
		SPEngine.UserInfo userInfo = spEngine.getUserInfo();
		spEngine.setToken(user.get("token"));
		userInfo.setUid(user.get("user_id"));
		userInfo.setNickName(user.get("nick_name"));
		userInfo.setAvatar_address(user.get("avatar_address"));
		userInfo.setMobile(user.get("phone_number"));
		userInfo.setUser_type(user.get("user_type"));
		userInfo.setImId(user.get("im_id"));
		userInfo.setMUserId(user.get("m_user_id"));
		userInfo.setMPwd(user.get("m_pwd"));
		spEngine.setLoginState(true);
		PublicSpEngine publicSpEngine = PublicSpEngine.getInstance();
		publicSpEngine.setToken(user.get("token"));
		publicSpEngine.setUser_id(user.get("user_id"));
		publicSpEngine.setNick_name(user.get("nick_name"));
		publicSpEngine.setAvatar_address(user.get("avatar_address"));
		DaoHelper.clean();
		// IM login comes last, after both preference stores hold the new user.
		XMPPUtils.login(MyApplication.getInstance(), user.get("im_id"), user.get("m_pwd"));
	}
}
