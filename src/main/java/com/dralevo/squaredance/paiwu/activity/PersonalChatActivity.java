package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dralevo.record.MediaManager;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.PersonalChatAdapter;
import com.dralevo.squaredance.paiwu.bean.BaseMessage;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.dao.PersonalChatDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.params.UserParams;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊：extras user_id、m_user_id（对方 IM 账号）、avatar、nick
 */
public class PersonalChatActivity extends ToolbarActivity implements PersonalChatAdapter.DeletePersonChatMSGListener {

    private static final int PAGE_SIZE = 20;

    private ListView lv_chat;
    private EditText et_input;
    private Button btn_send;

    private String userId;
    private String chatImId;
    private String avatar;
    private String nick;

    private List<PersonalChatMessage> chatList = new ArrayList<PersonalChatMessage>();
    private PersonalChatAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        lv_chat = $(R.id.lv_chat);
        et_input = $(R.id.et_input);
        btn_send = $(R.id.btn_send);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("user_id");
        chatImId = getIntent().getStringExtra("m_user_id");
        avatar = getIntent().getStringExtra("avatar");
        nick = getIntent().getStringExtra("nick");
        mToolBar.setDefaultToolbar(null, nick, null);
        setFinishLeftClick();
        adapter = new PersonalChatAdapter(this, chatList, chatImId);
        adapter.setDeletePersonChatMSGListener(this);
        lv_chat.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadChat();
    }

    @Override
    protected void bindEvent() {
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    /**
     * 最近的消息，未读数清零
     */
    private void loadChat() {
        int size = Math.max(PAGE_SIZE, chatList.size() + 1);
        chatList.clear();
        chatList.addAll(PersonalChatDao.getMostRecent(chatImId, size));
        adapter.notifyDataSetChanged();
        lv_chat.setSelection(chatList.size() - 1);
        if (MainMessageListDao.setCount(chatImId, 0) == 0) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
        }
    }

    private void sendText() {
        String body = et_input.getText().toString().trim();
        if (body.length() == 0) {
            return;
        }
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        String time = System.currentTimeMillis() + "";
        PersonalChatMessage chat = new PersonalChatMessage();
        chat.init(IMEngine.createMessageId(), chatImId, body, userInfo.getImid(), userInfo.getNickName(), userInfo.getAvatar_address(), "text", time, true);
        chat.uid = userInfo.getUid();
        PersonalChatDao.addPersonalChatMessage(chat);

        MainMessageList mainMessageList = new MainMessageList();
        mainMessageList.init(chatImId, "ADAPTER_TYPE_CHAT", avatar, nick);
        mainMessageList.user_id = userId;
        mainMessageList.body = body;
        mainMessageList.time = time;
        mainMessageList.update_time = System.currentTimeMillis();
        MainMessageListDao.updateMessage(mainMessageList, "adapterType", "from_type", "body", "time", "avatar", "nick", "update_time", "user_id");

        BaseMessage custom = new BaseMessage();
        custom.newstype = "text";
        custom.body = body;
        custom.user = new UserParams();
        custom.user.uid = userInfo.getUid();
        custom.user.nick = userInfo.getNickName();
        custom.user.avatar = userInfo.getAvatar_address();
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setNewsId(chat.newsId);
        message.setFrom(Utils.getWithMK(userInfo.getImid()));
        message.setTo(chatImId);
        message.setCustom(custom.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        XMPPUtils.sendMessage(message);

        et_input.setText("");
        loadChat();
    }

    public void onEventMainThread(EventEntity eventEntity) {
        if ("EVENT_KEY_CHAT".equals(eventEntity.key) && chatImId.equals(((PersonalChatMessage) eventEntity.value)._from)) {
            loadChat();
        } else if ("EVENT_KEY_SEND_SUCCESS".equals(eventEntity.key)) {
            loadChat();
        }
    }

    @Override
    public void deletePersonChatMSG() {
        if (chatList.isEmpty()) {
            loadChat();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MediaManager.release();
        super.onDestroy();
    }
}
