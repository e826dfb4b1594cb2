/*
 * Publishes a team notice and then announces it in the team's chat group. The toolbar send button
 * checks the content and posts title, content and the current uid to the server for group_id. Only
 * when that reply succeeds does sendNotice push a custom noticeMSG message to the IM group
 * im_group_id, after which the screen closes.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.view.View;
import android.widget.EditText;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.bean.BaseMessage;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.params.UserParams;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;

/**
 * 发通知（2002）：extras group_id、im_group_id；发布后以 noticeMSG 发到舞队群
 */
public class ReleaseNoticeActivity extends ToolbarActivity {

    private EditText et_title;
    private EditText et_content;
    private String groupId;
    private String imGroupId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_notice);
        // The right-hand toolbar text is the send button, looked up as tvTitleRight in bindEvent.
        mToolBar.setDefaultToolbar(null, getString(R.string.release_notice), getString(R.string.release_notice_send));
        setFinishLeftClick();
        et_title = $(R.id.et_title);
        et_content = $(R.id.et_content);
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("group_id");
        imGroupId = getIntent().getStringExtra("im_group_id");
    }

    @Override
    protected void bindEvent() {
        mToolBar.findViewById(R.id.tvTitleRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // Content that is empty after trimming is rejected before any request; the title
                // may be empty.
                if (content.length() == 0) {
                    ToastUtil.showToastShort(ReleaseNoticeActivity.this, R.string.release_notice_empty);
                    return;
                }
                showProgressDialog(null);
                RequestFactory.getInstance().getMessageEngine().requestReleaseNotice(ReleaseNoticeActivity.this, groupId,
                        et_title.getText().toString().trim(), content, SPEngine.getSPEngine().getUserInfo().getUid());
            }
        });
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_PUB_GROUP_NOTICE) {
            dismissProgressDialog();
            MapEntity entity = (MapEntity) data;
            if (entity.isSuccess()) {
                // The content is read again from the field at this point, not kept from the click.
                sendNotice(et_content.getText().toString().trim());
                ToastUtil.showToastShort(this, R.string.release_notice_success);
                // The screen closes only after success; a failed reply leaves the text in place
                // for another try.
                finish();
            } else {
                ToastUtil.showToastShort(this, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        // Any failure ends the dialog and shows the network error toast, on top of the base
        // handling.
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    /**
     * 群成员收到 noticeMSG 后显示为该舞队的公告
     */
    private void sendNotice(String content) {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        // The payload carries the notice body plus the sender's uid, nickname and avatar, all
        // taken from the stored login info.
        BaseMessage custom = new BaseMessage();
        custom.newstype = "noticeMSG";
        custom.body = content;
        custom.user = new UserParams();
        custom.user.uid = userInfo.getUid();
        custom.user.nick = userInfo.getNickName();
        custom.user.avatar = userInfo.getAvatar_address();
        Message message = new Message();
        message.setType(Message.Type.chat);
        // Each message gets a fresh id from IMEngine.createMessageId.
        message.setNewsId(IMEngine.createMessageId());
        message.setFrom(Utils.getWithMK(userInfo.getImid()));
        message.setTo("group.mk");
        message.setGroupId(imGroupId);
        // The payload string is escaped for XML before sending, and & must be replaced first. For
        // example, "a<b" becomes "a&lt;b"; replacing & last would turn the new entity into
        // "a&amp;lt;b".
        message.setCustom(custom.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        XMPPUtils.sendMessage(message);
    }
}
