/*
 * Invites a phone number to a team and closes the screen when the server accepts. The mobile, team
 * id and a suggested nickname come from the intent, and the user may edit the name before one
 * invite request is sent. On rejection the server message is shown and the screen stays open.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.PhoneInfoEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

/**
 * 邀请还没有账号的通讯录好友加入舞队（extra mobile、nickname、team_id）
 */
public class InviteMobileJoinTeamActivity extends ToolbarActivity {

    private String mobile;
    private String team_id;
    private EditText et_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invite_mobile_join_team);
        mToolBar.setDefaultToolbar(null, getString(R.string.invite_mobile_title), null);
        setFinishLeftClick();
        et_name = $(R.id.et_name);
    }

    @Override
    protected void initData() {
        // Mobile and team_id are kept for the request. The nickname extra only fills the editable
        // name field.
        mobile = getIntent().getStringExtra("mobile");
        team_id = getIntent().getStringExtra("team_id");
        ((TextView) $(R.id.tv_mobile)).setText(mobile);
        et_name.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                // A blank name falls back to the mobile number, so the invite carries a name
                // either way.
                if (TextUtils.isEmpty(name)) {
                    name = mobile;
                }
                // The dialog is closed in onSuccess or onFailure.
                showProgressDialog(getString(R.string.invite_mobile_title));
                RequestFactory.getInstance().getUserEngine().inviteMobileJoinTeam(InviteMobileJoinTeamActivity.this, team_id, mobile, name);
            }
        });
    }

    @Override
    public void onFailure(int reqId, String error) {
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // This screen sends only the invite request, so every reply is read as a PhoneInfoEntity
        // without checking reqId.
        dismissProgressDialog();
        PhoneInfoEntity entity = (PhoneInfoEntity) data;
        if (entity.isSuccess()) {
            ToastUtil.showToastShort(this, R.string.invite_mobile_success);
            finish();
        } else {
            ToastUtil.showToastShort(this, entity.msg);
        }
    }
}
