/*
 * One-to-one chat with the user whose IM account is chatImId. Each outgoing message is first saved
 * through PersonalChatDao, the conversation row in MainMessageListDao is updated, and the list is
 * reloaded from storage. Text is then sent straight away over XMPP. Images and voice clips wait in
 * pending until the upload-token reply reaches onSuccess; the file is then uploaded, the remote
 * URL is stored, and only after that is the message sent. EventBus, registered in initData and
 * unregistered in onDestroy, reloads the list on incoming messages from this peer and on
 * send-success events, and a pull-down at the top prepends one earlier page.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dralevo.record.AudioRecorder;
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
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.net.QiniuUploadManager;
import com.dralevo.squaredance.paiwu.params.UserParams;
import com.dralevo.squaredance.paiwu.utils.BitmapUtils;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;

import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 私聊：extras user_id、m_user_id（对方 IM 账号）、avatar、nick
 */
public class PersonalChatActivity extends ToolbarActivity implements PersonalChatAdapter.DeletePersonChatMSGListener {

    /**
     * Number of rows in a first load and in each earlier page.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_IMAGE = 1;

    private ListView lv_chat;
    private EditText et_input;
    private Button btn_send;
    private Button btn_image;
    private Button btn_voice;
    private SwipeRefreshLayout srl_chat;
    private AudioRecorder recorder = new AudioRecorder();
    /** 等上传凭证的图片或语音 */
    private PersonalChatMessage pending;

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
        btn_image = $(R.id.btn_image);
        btn_voice = $(R.id.btn_voice);
        srl_chat = $(R.id.srl_chat);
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
        // Registration lets onEventMainThread receive chat events until onDestroy unregisters it.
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
        btn_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalChatActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        // holdToRecord returns the touch listener; when recording ends it hands back the file path
        // and the duration in seconds.
        btn_voice.setOnTouchListener(recorder.holdToRecord(new AudioRecorder.OnRecordedListener() {
            @Override
            public void onRecorded(String path, int seconds) {
                sendVoice(path, seconds);
            }
        }));
        srl_chat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEarlier();
            }
        });
    }

    /**
     * 最近的消息，未读数清零
     */
    private void loadChat() {
        // Reloads at least as many rows as are shown now plus one, so earlier pages already pulled
        // in stay and a newly saved message fits. For example, 45 rows shown reload 46, and 3 rows
        // shown reload 20.
        int size = Math.max(PAGE_SIZE, chatList.size() + 1);
        chatList.clear();
        chatList.addAll(PersonalChatDao.getMostRecent(chatImId, size));
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message at the bottom.
        lv_chat.setSelection(chatList.size() - 1);
        // Opening or refreshing the chat resets this peer's unread count.
        if (MainMessageListDao.setCount(chatImId, 0) == 0) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
        }
    }

    /**
     * 列表在顶部下拉：再取一页更早的消息
     */
    private void loadEarlier() {
        // Fetches up to PAGE_SIZE rows before the first shown message and puts them in front.
        // Selecting index earlier.size() keeps the former top row in view; for example, 20 earlier
        // rows select index 20. With an empty list nothing is fetched.
        if (!chatList.isEmpty()) {
            List<PersonalChatMessage> earlier = PersonalChatDao.getBeforeOrAfter(chatImId, chatList.get(0), PAGE_SIZE, "<");
            chatList.addAll(0, earlier);
            adapter.notifyDataSetChanged();
            lv_chat.setSelection(earlier.size());
        }
        // The refresh spinner is stopped on both paths.
        srl_chat.setRefreshing(false);
    }

    private void sendText() {
        // The input is trimmed, so empty or blank input sends nothing.
        String body = et_input.getText().toString().trim();
        if (body.length() == 0) {
            return;
        }
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        String time = System.currentTimeMillis() + "";
        PersonalChatMessage chat = new PersonalChatMessage();
        chat.init(IMEngine.createMessageId(), chatImId, body, userInfo.getImid(), userInfo.getNickName(), userInfo.getAvatar_address(), "text", time, true);
        chat.uid = userInfo.getUid();
        // Saved locally before sending, so the row shows even if sending fails. The same newsId is
        // used for the local row and the outgoing message.
        PersonalChatDao.addPersonalChatMessage(chat);

        updateList(body, time);
        sendMessage(chat.newsId, "text", body, null, null);
        et_input.setText("");
        // Reloading after clearing the input brings the new row into the list.
        loadChat();
    }

    /**
     * 图片：先存一条待发送的行（imgUrl_local 带宽高），取上传凭证（13）后上传，再作为图片消息发出
     */
    private void sendImage(String path) {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        Size size = BitmapUtils.getImageSize(path);
        String time = System.currentTimeMillis() + "";
        pending = new PersonalChatMessage();
        pending.init(IMEngine.createMessageId(), chatImId, "", userInfo.getImid(), userInfo.getNickName(), userInfo.getAvatar_address(), "image", time, true);
        pending.uid = userInfo.getUid();
        // Packs the local path together with the image width and height into one URL string.
        // onSuccess later reads the size back from it and recovers the file path with parseMyUrl.
        pending.imgUrl_local = UrlUtils.createMyUrl(path, size.width, size.height);
        PersonalChatDao.addPersonalChatMessage(pending);
        updateList("[图片]", time);
        loadChat();
        // The reply comes back to onSuccess, which then uploads the file held in pending.
        RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, userInfo.getUid(), "1", "0", null);
    }

    /**
     * 语音：先存一条待发送的行（audioUrl_local、audiotime），取上传凭证（13）后上传，再作为语音消息发出
     */
    private void sendVoice(String path, int seconds) {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        String time = System.currentTimeMillis() + "";
        pending = new PersonalChatMessage();
        pending.init(IMEngine.createMessageId(), chatImId, "", userInfo.getImid(), userInfo.getNickName(), userInfo.getAvatar_address(), "audio", time, true);
        pending.uid = userInfo.getUid();
        pending.audioUrl_local = path;
        pending.audiotime = seconds + "";
        PersonalChatDao.addPersonalChatMessage(pending);
        updateList("[语音]", time);
        loadChat();
        RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, userInfo.getUid(), "1", "0", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // Single-select mode, so the first result entry is the chosen image.
            sendImage(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT).get(0));
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        MapEntity mapEntity = (MapEntity) data;
        // Replies that are not an upload token, or that failed, are ignored. The pending row then
        // keeps only its local file.
        if (reqId != RequestFactory.REQID_GET_UPLOAD_TOKEN || mapEntity == null || !mapEntity.isSuccess()) {
            return;
        }
        // Captured now, so the upload callback works on this message even if pending is replaced
        // before the upload finishes.
        final PersonalChatMessage chat = pending;
        final String prefixUrl = mapEntity.res_data.get("access_prefix_url");
        OnUploadCallback uploaded = new OnUploadCallback() {
            @Override
            public void onUpLoading(double percentage) {
            }

            @Override
            public void onFailure(int reqId, String error) {
            }

            @Override
            public void onSuccess(int reqId, String key, Object obj) {
                // A message with newstype "audio" gets audioUrl; any other type is treated as an
                // image.
                if ("audio".equals(chat.newstype)) {
                    chat.audioUrl = prefixUrl + key;
                    PersonalChatDao.updateChatAudioUrl(chat);
                    sendMessage(chat.newsId, "audio", "", chat.audioUrl, chat.audiotime);
                    return;
                }
                // The remote URL reuses the size from the local one, so a local 800×600 image is
                // sent with 800×600 too.
                Size size = UrlUtils.parseImageSize(chat.imgUrl_local);
                chat.imgUrl = UrlUtils.createMyUrl(prefixUrl + key, size.width, size.height);
                PersonalChatDao.updateChatImgUrl(chat);
                sendMessage(chat.newsId, "image", "", chat.imgUrl, null);
            }
        };
        if ("audio".equals(chat.newstype)) {
            // The key is "audio/A" plus the MD5 of the uid and a random UUID plus ".amr", so each
            // upload gets a new key. Voice goes straight through QiniuUploadManager, while images
            // go through requestUploadImage with the plain file path.
            String key = "audio/A" + Utils.getMD5(chat.uid + UUID.randomUUID()) + ".amr";
            new QiniuUploadManager(uploaded, new File(chat.audioUrl_local), key, mapEntity.res_data.get("upload_token")).startUpload();
        } else {
            RequestFactory.getInstance().getPublicEngine().requestUploadImage(uploaded, new File(UrlUtils.parseMyUrl(chat.imgUrl_local)), mapEntity.res_data.get("upload_token"));
        }
    }

    private void updateList(String body, String time) {
        MainMessageList mainMessageList = new MainMessageList();
        // Writes this peer's conversation summary: the body is the text or a "[图片]"/"[语音]"
        // placeholder. Only the named columns are updated.
        mainMessageList.init(chatImId, "ADAPTER_TYPE_CHAT", avatar, nick);
        mainMessageList.user_id = userId;
        mainMessageList.body = body;
        mainMessageList.time = time;
        mainMessageList.update_time = System.currentTimeMillis();
        MainMessageListDao.updateMessage(mainMessageList, "adapterType", "from_type", "body", "time", "avatar", "nick", "update_time", "user_id");
    }

    private void sendMessage(String newsId, String newstype, String body, String url, String audiotime) {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        BaseMessage custom = new BaseMessage();
        custom.newstype = newstype;
        custom.body = body;
        custom.url = url;
        custom.audiotime = audiotime;
        custom.user = new UserParams();
        custom.user.uid = userInfo.getUid();
        custom.user.nick = userInfo.getNickName();
        custom.user.avatar = userInfo.getAvatar_address();
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setNewsId(newsId);
        message.setFrom(Utils.getWithMK(userInfo.getImid()));
        message.setTo(chatImId);
        // "&" is escaped first, so the "&" in the "&lt;" and "&gt;" made afterwards is not escaped
        // a second time.
        message.setCustom(custom.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        XMPPUtils.sendMessage(message);
    }

    public void onEventMainThread(EventEntity eventEntity) {
        // A chat event reloads the list only when its sender matches chatImId, so messages from
        // other peers are ignored here. A send-success event reloads the list whatever message it
        // refers to.
        if ("EVENT_KEY_CHAT".equals(eventEntity.key) && chatImId.equals(((PersonalChatMessage) eventEntity.value)._from)) {
            loadChat();
        } else if ("EVENT_KEY_SEND_SUCCESS".equals(eventEntity.key)) {
            loadChat();
        }
    }

    @Override
    public void deletePersonChatMSG() {
        // Reloads only when a deletion has left the list empty.
        if (chatList.isEmpty()) {
            loadChat();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery, releases media playback and stops the recorder before the activity
        // is torn down.
        EventBus.getDefault().unregister(this);
        MediaManager.release();
        recorder.stop();
        super.onDestroy();
    }
}
