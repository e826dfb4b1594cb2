/*
 * Routes one incoming XMPP message into local storage and UI events. parseMessage normalizes the
 * ids and picks a timestamp: the delay stamp read as UTC, or else the current time. It reads
 * newstype and body from the JSON custom payload. A group-operation signal from "group.mk" is
 * handled first, outside the type-based chain that follows, so the same message can also reach one
 * of its branches. The branches cover system notices, one-to-one chat, group chat and send
 * acknowledgements from "mk"; each bumps a per-key unread count, saves through a DAO and posts
 * EventBus events.
 */
package com.dralevo.squaredance.paiwu.parse;

import android.util.Base64;

import com.google.gson.Gson;
import com.loovee.common.xmpp.packet.Message;
import com.dralevo.squaredance.paiwu.bean.BaseMessage;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.GroupChatMessage;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;
import com.dralevo.squaredance.paiwu.bean.SystemMessage;
import com.dralevo.squaredance.paiwu.dao.CircleMessageDao;
import com.dralevo.squaredance.paiwu.dao.GroupChatDao;
import com.dralevo.squaredance.paiwu.dao.GroupValiDao;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.dao.PersonalChatDao;
import com.dralevo.squaredance.paiwu.dao.SystemMessageDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.params.StudyParams;
import com.dralevo.squaredance.paiwu.params.UserParams;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.StringUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class MessageParse {

    private static final String TAG = "[ MessageParse ]";

    /**
     * One shared formatter; getDelayDate sets its zone to UTC on every call before parsing, and
     * the trailing Z is matched only as literal text.
     */
    private static SimpleDateFormat delayStampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Any parse failure, including a null stamp, is caught and returns null, and the caller then
     * falls back to the current time.
     */
    public static Date getDelayDate(String delayStamp) {
        try {
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            delayStampFormat.setTimeZone(timeZone);
            return delayStampFormat.parse(delayStamp);
        } catch (Exception e) {
            return null;
        }

    }

    public static void parseMessage(Message message) {
        Message.Type type = message.getType();
        String newsId = message.getNewsId();
        String to = message.getTo();
        String from = message.getFrom();
        String groupId = message.getGroupId();
        String myType = message.getMyType();
        String custom = message.getCustom();
        L.d("type: " + type.toString());
        L.d("newsId: " + newsId);
        L.d("from: " + from);
        L.d("to: " + to);
        L.d("groupId: " + groupId);
        L.d("myType: " + myType);
        L.d("custom: " + custom);
        // Group ids are keyed through getWithoutMK and user ids through getWithMK; the DAO lookups
        // and the comparisons with myImId below depend on these same forms.
        String myGroupId = Utils.getWithoutMK(groupId);
        String myTo = Utils.getWithMK(to);
        String myFrom = Utils.getWithMK(from);
        long myTime = 0;
        if (message.isDelay()) {
            Date delayDate = getDelayDate(message.getStamp());
            if (delayDate != null) {
                myTime = delayDate.getTime();
            } else {
                myTime = System.currentTimeMillis();
            }
        } else {
            myTime = System.currentTimeMillis();
        }
        L.d("myTo: " + myTo);
        L.d("myFrom: " + myFrom);
        L.d("myTime: " + myTime);
        L.d("myGroupId: " + myGroupId);

        String newstype = null;
        String body = null;
        JSONObject jsonObject = null;
        // If custom is not valid JSON, newstype and body stay null; optString gives "" for a
        // missing key. The chat branches later replace both values with the Gson parse.
        try {
            jsonObject = new JSONObject(custom);
            newstype = jsonObject.optString("newstype");
            body = jsonObject.optString("body");
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d("newstype  " + newstype);
        L.d("body  " + body);

        String myImId = Utils.getWithMK(SPEngine.getSPEngine().getUserInfo().getImid());

        // 群操作信号: myType 为 Base64 编码的 JSON
        if ("group.mk".equals(from) && groupId != null && !StringUtil.isEmpty(myType)) {
            String operationType = null;
            try {
                // jsonObject is replaced here by the decoded myType, so the user_id read in the
                // quitgroup case comes from this object, not from custom.
                String myTypeJson = new String(Base64.decode(myType, Base64.DEFAULT));
                jsonObject = new JSONObject(myTypeJson);
                operationType = jsonObject.getString("newstype");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only these three operations are stored. Any other value, or a myType that fails to
            // decode, leaves operationType unmatched and nothing is saved here.
            if ("creategroup".equals(operationType) || "joingroup".equals(operationType) || "quitgroup".equals(operationType)) {
                boolean toSaveMsg = true;
                // When the user who quit is the current user, the group's list row is deleted and
                // no message is saved. A missing user_id is swallowed, and the message is then
                // saved as usual.
                if ("quitgroup".equals(operationType)) {
                    try {
                        String user_id = jsonObject.getString("user_id");
                        user_id = Utils.getWithMK(user_id);
                        if (user_id.equals(myImId)) {
                            MainMessageListDao.deleteMessageForTo(myGroupId);
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_IS_QUIT_CHAT", ""));
                            toSaveMsg = false;
                        }
                    } catch (Exception e) {
                    }
                }
                if (toSaveMsg) {
                    String messageBody = message.getBody();
                    // The unread count for this group key goes up by one: an old count of 3 is
                    // stored as 4.
                    int oldCount = MainMessageListDao.findCountByFromType(myGroupId);
                    MainMessageList mainMessageList = new MainMessageList();
                    mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                    mainMessageList.from_type = myGroupId;
                    mainMessageList.body = messageBody;
                    mainMessageList.time = myTime + "";
                    mainMessageList.msg_count = ++oldCount;
                    mainMessageList.update_time = System.currentTimeMillis();
                    GroupChatMessage gchat = new GroupChatMessage();
                    // The signal text is stored as a group chat row with null where the group-chat
                    // branch passes the sender and empty strings for the next three fields. Its
                    // time is the current time, not myTime.
                    gchat.init(newsId, myGroupId, messageBody, null, "", "", "", System.currentTimeMillis() + "", false);
                    saveGroupMessage(mainMessageList, gchat);
                }
            }
        }

        // 解析消息
        if (type == Message.Type.system) {

            // getString throws at the first missing key, so later fields stay null: if "type" is
            // absent, mytype_type and mytype_apply_id are both null, and the message then takes
            // the else branch.
            String mytype_msg_type = null, mytype_type = null, mytype_apply_id = null;
            String messageBody = message.getBody();
            try {
                String myTypeJson = new String(Base64.decode(myType, Base64.DEFAULT));
                jsonObject = new JSONObject(myTypeJson);
                mytype_msg_type = jsonObject.getString("msg_type");
                mytype_type = jsonObject.getString("type");
                mytype_apply_id = jsonObject.getString("apply_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            L.d("mytype_msg_type  " + mytype_msg_type);
            L.d("mytype_type  " + mytype_type);
            L.d("mytype_apply_id  " + mytype_apply_id);

            // Join requests are collected under the single fixed key FROM_TYPE_VERIFICATION rather
            // than per group.
            if ("joingroup".equals(mytype_msg_type)) {
                GroupMessage groupMessage = new GroupMessage();
                groupMessage.init(newsId, messageBody, from, myType, to, type.toString(), mytype_type, mytype_msg_type, mytype_apply_id);

                int addResult = GroupValiDao.add(groupMessage);
                MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.from_type = "FROM_TYPE_VERIFICATION";
                mainMessageList.adapterType = "ADAPTER_TYPE_VERIFICATION";
                mainMessageList.body = messageBody;
                mainMessageList.time = myTime + "";
                int oldCount = MainMessageListDao.findCountByFromType("FROM_TYPE_VERIFICATION");
                // Both 1 and 0 add one to the count. For any other result the row is still written,
                // keeping the count it had.
                if (addResult == 1) {// 更新
                    mainMessageList.msg_count = ++oldCount;
                } else if (addResult == 0) {// 新增
                    if (oldCount == 0) {
                        mainMessageList.msg_count = ++oldCount;
                    } else {
                        mainMessageList.msg_count = ++oldCount;
                    }
                } else {
                    mainMessageList.msg_count = oldCount;
                }
                mainMessageList.update_time = System.currentTimeMillis();
                MainMessageListDao.updateMessage(mainMessageList, "from_type", "adapterType", "msg_count", "body", "time", "update_time");
                // addResult 2 still updates the list row but posts no events.
                if (addResult != 2) {
                    EventBus.getDefault().post(new EventEntity(mytype_msg_type, groupMessage));
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", groupMessage));
                }
            } else {
                // 其他通知信息
                int oldCount = MainMessageListDao.findCountByFromType("FROM_TYPE_SYSTEM_NEWS");
                MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.from_type = "FROM_TYPE_SYSTEM_NEWS";
                mainMessageList.adapterType = "ADAPTER_TYPE_SYSTEM_NEWS";
                mainMessageList.body = messageBody;
                mainMessageList.time = myTime + "";
                ++oldCount;
                mainMessageList.msg_count = oldCount;
                mainMessageList.update_time = System.currentTimeMillis();
                MainMessageListDao.updateMessage(mainMessageList, "from_type", "adapterType", "msg_count", "body", "time", "update_time");
                SystemMessage systemMessage = new SystemMessage();
                systemMessage.init(newsId, messageBody, from, myType, to, type.toString(), mytype_type, mytype_msg_type, mytype_apply_id);
                if (SystemMessageDao.addSystemMessage(systemMessage)) {
                    EventBus.getDefault().post(new EventEntity(mytype_msg_type, systemMessage));
                }
            }
        } else if (type == Message.Type.chat && !from.equals("mk") && StringUtil.isEmpty(groupId)) {// 私聊
            // Here newstype still holds the org.json value read from custom at the top.
            if ("circle_dynamic_notice".equals(newstype)) {// 舞友动态
                try {
                    // Fields given a null default are null when absent; like is -1 when absent;
                    // the others become "".
                    JSONObject jsonBody = new JSONObject(custom);

                    CircleMessage circleMessage = new CircleMessage();
                    circleMessage.msgid = message.getNewsId();
                    circleMessage.dynamic_id = jsonBody.optString("dynamic_id", null);
                    circleMessage.comment_content = jsonBody.optString("comment_content", null);
                    circleMessage.like = jsonBody.optInt("like", -1);
                    circleMessage.video_img = jsonBody.optString("video_img", null);
                    circleMessage.pic = jsonBody.optString("pic", null);
                    circleMessage.dynamic_content = jsonBody.optString("dynamic_content", null);
                    circleMessage.nickname = jsonBody.optString("nickname");
                    circleMessage.avatar = jsonBody.optString("avatar");
                    circleMessage.to_user_id = jsonBody.optString("to_user_id");
                    circleMessage.to_nickname = jsonBody.optString("to_nickname");
                    circleMessage.m_user_id = jsonBody.optString("m_user_id");
                    circleMessage.user_id = jsonBody.optString("user_id");

                    circleMessage.time = myTime;

                    L.d(circleMessage.toString());
                    // This return leaves parseMessage entirely, so EVENT_KEY_UPDATE_MSG_COUNT is
                    // not posted. An exception in this block is only logged and does reach that
                    // final event.
                    if(!circleMessage.isValid()){
                        L.d("非法的舞友圈信息");
                        return;
                    }

                    boolean ret = CircleMessageDao.addCircleMessage(circleMessage);
                    L.d("新增舞友圈消息：" + ret);
                    if (ret) {
                        EventBus.getDefault().post(new EventEntity("circle_dynamic_notice", circleMessage));
                    }
                } catch (Exception e) {
                    L.d("舞友圈动态消息异常:" + e);
                }
            } else {

                String url = null, audiotime = null;
                UserParams user = null;
                try {
                    // If Gson throws, newstype and body keep their org.json values and user stays
                    // null, so the check below returns early without posting the final count
                    // event.
                    BaseMessage customMessage = new Gson().fromJson(custom, BaseMessage.class);
                    newstype = customMessage.newstype;
                    body = customMessage.body;
                    url = customMessage.url;
                    audiotime = customMessage.audiotime;
                    user = customMessage.user;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (user == null) {
                    L.d("非法的私聊信息");
                    return;
                }
                // The list row is keyed by the sender. Image and audio show placeholder text
                // there, while the chat row below keeps the real body.
                int oldCount = MainMessageListDao.findCountByFromType(myFrom);
                MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_CHAT";
                mainMessageList.from_type = myFrom;

                mainMessageList.time = myTime + "";
                ++oldCount;
                mainMessageList.msg_count = oldCount;
                mainMessageList.avatar = user.avatar;
                mainMessageList.nick = user.nick;
                mainMessageList.user_id = user.uid;
                if ("image".equals(newstype)) {
                    mainMessageList.body = "[图片]";
                } else if ("audio".equals(newstype)) {
                    mainMessageList.body = "[语音]";
                } else {
                    mainMessageList.body = body;
                }
                mainMessageList.update_time = System.currentTimeMillis();
                // A return value of 2 from updateMessage suppresses the chat event further down.
                int mainMessageListDaoReturn = MainMessageListDao.updateMessage(mainMessageList, "adapterType", "from_type", "body", "time", "avatar", "nick", "msg_count", "update_time", "user_id");
                PersonalChatMessage pchat = new PersonalChatMessage();
                pchat.init(newsId, myTo, body, myFrom, user.nick, user.avatar, newstype, System.currentTimeMillis() + "", false);
                pchat.uid = user.uid;
                if ("image".equals(newstype)) {
                    pchat.imgUrl = url;
                } else if ("audio".equals(newstype)) {
                    pchat.audioUrl = url;
                    pchat.audiotime = audiotime;
                    // The audio file is downloaded as soon as the message arrives, before the chat
                    // row is saved.
                    DanceFileUtil.downloadAudio(url);
                }

                // EVENT_KEY_CHAT needs both a successful add and a list-update result other than
                // 2.
                if (PersonalChatDao.addPersonalChatMessage(pchat)) {
                    if (mainMessageListDaoReturn != 2) {
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_CHAT", pchat));
                    }
                }
            }
        } else if (type == Message.Type.chat && !from.equals("mk") && !StringUtil.isEmpty(groupId)) {// 群聊

            String url = null, audiotime = null;
            UserParams user = null;
            try {
                BaseMessage customMessage = new Gson().fromJson(custom, BaseMessage.class);
                newstype = customMessage.newstype;
                body = customMessage.body;
                url = customMessage.url;
                user = customMessage.user;
                audiotime = customMessage.audiotime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A message with no user is skipped here, but a noticeMSG is still handled below
            // whether or not user is set.
            if (user != null && !"noticeMSG".equals(newstype) && !"studyvideo".equals(newstype)) {
                // 公告和学习视频不走这里
                int oldCount = MainMessageListDao.findCountByFromType(myGroupId);
                MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                mainMessageList.from_type = myGroupId;
                if ("image".equals(newstype)) {
                    mainMessageList.body = "[图片]";
                } else if ("audio".equals(newstype)) {
                    mainMessageList.body = "[语音]";
                } else {
                    mainMessageList.body = body;
                }
                mainMessageList.time = myTime + "";
                ++oldCount;
                mainMessageList.msg_count = oldCount;
                mainMessageList.update_time = System.currentTimeMillis();
                MainMessageListDao.updateMessage(mainMessageList, "from_type", "body", "time", "msg_count", "adapterType", "update_time");
                GroupChatMessage gchat = new GroupChatMessage();
                gchat.init(newsId, myGroupId, body, myFrom, user.nick, user.avatar, newstype, System.currentTimeMillis() + "", false);
                gchat.uid = user.uid;
                if ("image".equals(newstype)) {
                    gchat.imgUrl = url;
                } else if ("audio".equals(newstype)) {
                    gchat.audioUrl = url;
                    gchat.audiotime = audiotime;
                    DanceFileUtil.downloadAudio(url);
                }

                if (GroupChatDao.addMessage(gchat)) {
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_GROUP_CHAT", gchat));
                }
            }
            // A notice writes only the group row's notice and update_time. The unread count and
            // last body are left unchanged, and the release event is skipped when the update
            // returns 2.
            if ("noticeMSG".equals(newstype)) {
                MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                mainMessageList.from_type = myGroupId;
                mainMessageList.notice = body;
                mainMessageList.update_time = System.currentTimeMillis();

                int updateResult = MainMessageListDao.updateMessage(mainMessageList, "from_type", "adapterType", "update_time", "notice");
                if (updateResult != 2) {
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_RELEASE_NOTICE", myGroupId));
                }
            }

            // Study videos are only parsed and logged; nothing is stored for them.
            if ("studyvideo".equals(newstype)) {
                parseStudyvideo(message);
            }
        } else if ("mk".equals(from) && myImId.equals(myTo) && type == Message.Type.chat) {// 状态反馈
            boolean personalUpdated = false, groupUpdated = false;
            PersonalChatMessage chat = new PersonalChatMessage();
            chat.newsId = newsId;
            chat.send_state = 1;
            personalUpdated = PersonalChatDao.updateSendState(chat, myImId);

            GroupChatMessage gchat = new GroupChatMessage();
            gchat.newsId = newsId;
            gchat.send_state = 1;
            groupUpdated = GroupChatDao.updateSendState(gchat, myImId);
            if (personalUpdated || groupUpdated) {
                EventBus.getDefault().post(new EventEntity("EVENT_KEY_SEND_SUCCESS", newsId));
            }
        }

        // 刷新未读消息
        EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
    }

    /**
     * Unlike the other parses, this fromJson call has no try block, so a Gson exception propagates
     * out of parseMessage before the final count event.
     */
    private static void parseStudyvideo(Message message) {
        String custom = message.getCustom();
        StudyParams studyParams = new Gson().fromJson(custom, StudyParams.class);
        L.d("parseStudyvideo", "studyParams = " + studyParams);
    }


    /**
     * Uses the same column set as the group-chat branch, and posts EVENT_KEY_GROUP_CHAT only when
     * the row is newly added.
     */
    private static void saveGroupMessage(MainMessageList mainMessageList, GroupChatMessage gchat) {
        MainMessageListDao.updateMessage(mainMessageList, "from_type", "body", "time", "msg_count", "adapterType", "update_time");
        if (GroupChatDao.addMessage(gchat)) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_GROUP_CHAT", gchat));
        }
    }
}
