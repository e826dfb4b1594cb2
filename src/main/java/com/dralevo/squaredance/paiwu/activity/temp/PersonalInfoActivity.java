/*
 * Shows another user's nickname and avatar and offers a private chat with them. initData requests
 * the profile for the user_id extra. The reply stores the first returned UserInfo in user, fills
 * the views, and reveals the chat button unless isFromChat is set. The chat button forwards both
 * ids from the extras, plus the loaded avatar and nickname, to PersonalChatActivity.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.activity.PersonalChatActivity;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.UserInfoListEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料：extras user_id、m_user_id（IM 账号）、isFromChat（从私聊打开时不再显示发消息）
 */
public class PersonalInfoActivity extends ToolbarActivity {

    private ImageView riv_head;
    private TextView tv_nick;
    private View btn_chat;
    private String userId;
    private String mUserId;
    /**
     * Assigned only by a successful profile reply; the chat click reads its avatar and nickname.
     */
    private UserInfoListEntity.UserInfo user;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_info);
        mToolBar.setDefaultToolbar(null, getString(R.string.personal_info), null);
        setFinishLeftClick();
        riv_head = $(R.id.riv_head);
        tv_nick = $(R.id.tv_nick);
        btn_chat = $(R.id.btn_chat);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("user_id");
        mUserId = getIntent().getStringExtra("m_user_id");
        RequestFactory.getInstance().getUserEngine().requestUserInfo(this, userId);
    }

    @Override
    protected void bindEvent() {
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, PersonalChatActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("m_user_id", mUserId);
                // The button is made visible only in onSuccess, after user has been assigned.
                intent.putExtra("avatar", user.avatar_address);
                intent.putExtra("nick", user.nick_name);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_GET_USER_INFO) {
            UserInfoListEntity entity = (UserInfoListEntity) data;
            // A reply that fails or returns no users leaves the screen as it is, and the chat
            // button is not shown from here.
            if (entity.isSuccess() && entity.res_data != null && entity.res_data.user_ids != null && !entity.res_data.user_ids.isEmpty()) {
                user = entity.res_data.user_ids.get(0);
                tv_nick.setText(user.nick_name);
                ImageLoader.getInstance().displayImage(user.avatar_address, riv_head, MyApplication.getInstance().getHeadOptions());
                // Defaults to false, so the button appears unless the caller sets isFromChat to
                // true.
                if (!getIntent().getBooleanExtra("isFromChat", false)) {
                    btn_chat.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
