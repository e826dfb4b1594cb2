/*
 * Builds and sends XMPP chat messages: a study-video notice to a group and a comment-or-like
 * notice to one user. Both read the sender from the SPEngine user info, take a fresh id from
 * createMessageId, put their payload into the custom field and hand the message to
 * XMPPUtils.sendMessage.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.params.StudyParams;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;

import java.util.UUID;

import org.json.JSONObject;

public class IMEngine {

    // 创建消息Id
    public static String createMessageId() {
        // A new random UUID is hashed on every call, so ids are not reused between messages in
        // practice.
        return Utils.getMD5(UUID.randomUUID().toString());
    }

    public static void sendStudyMessage(String group_id, String video_name) {
        // The label defaults to "common" and becomes "coash" only for a coach account; it travels
        // in StudyParams with the nickname and uid.
        String identity = "common";
        if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
            identity = "coash";
        }
        StudyParams.StudyUser studyUser = new StudyParams.StudyUser(identity, SPEngine.getSPEngine().getUserInfo().getNickName(), SPEngine.getSPEngine().getUserInfo().getUid());
        StudyParams params = new StudyParams(video_name, "studyvideo", studyUser);
        Message message = new Message();
        message.setNewsId(IMEngine.createMessageId());
        // Group messages go to the fixed "group.mk" address; the target group is chosen by
        // setGroupId, not by the recipient.
        message.setTo("group.mk");
        message.setType(Message.Type.chat);
        message.setGroupId(group_id);
        message.setCustom(params.toString());
        XMPPUtils.sendMessage(message);
    }

    /**
     * 动态评论，点赞
     */
    public static void sendCircleDynamic(String to_m_user_id, String dynamic_id, String comm_content, int like, String video_img, String pic, String dynamic_content, String to_user_id, String to_nickname) {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        L.d("from:" + userInfo.getImid() + ",to_m_user_id:" + to_m_user_id + ",nick:" + userInfo.getNickName() + ",dynamic_id:" + dynamic_id + ",comm_content:" + comm_content + ",like:" + like + ",video_img:" + video_img + ",pic:" + pic + ",dynamic_content:" + dynamic_content);
        // Without a recipient, an own IM id or a dynamic id, nothing is sent and the method
        // returns silently.
        if (TextUtils.isEmpty(to_m_user_id) || TextUtils.isEmpty(userInfo.getImid()) || TextUtils.isEmpty(dynamic_id)) {
            return;
        }
        Message message = new Message();
        message.setType(Message.Type.chat);
        String from = userInfo.getImid();
        // Bare ids get the "@mk" suffix, e.g. "1001" becomes "1001@mk"; an id that already
        // contains it is left as is.
        if (from.indexOf("@mk") < 0) {
            from = from + "@mk";
        }
        message.setFrom(from);
        String to = to_m_user_id;
        if (to.indexOf("@mk") < 0) {
            to = to + "@mk";
        }
        message.setTo(to);
        message.setNewsId(IMEngine.createMessageId());
        JSONObject jsonObj = new JSONObject();
        // If any put throws, the fields added so far are kept and the message is still sent with
        // that partial JSON.
        try {
            jsonObj.put("dynamic_id", dynamic_id);
            jsonObj.put("newstype", "circle_dynamic_notice");
            if (!TextUtils.isEmpty(comm_content)) {
                jsonObj.put("comment_content", comm_content);
            }
            // A negative like, e.g. -1, leaves the key out so a pure comment notice carries no
            // like value; 0 is still included.
            if (like >= 0) {
                jsonObj.put("like", like);
            }
            if (!TextUtils.isEmpty(video_img)) {
                jsonObj.put("video_img", video_img);
            }
            if (!TextUtils.isEmpty(pic)) {
                jsonObj.put("pic", pic);
            }
            if (!TextUtils.isEmpty(dynamic_content)) {
                jsonObj.put("dynamic_content", dynamic_content);
            }
            if (!TextUtils.isEmpty(userInfo.getNickName())) {
                jsonObj.put("nickname", userInfo.getNickName());
            }
            if (!TextUtils.isEmpty(userInfo.getAvatar_address())) {
                jsonObj.put("avatar", userInfo.getAvatar_address());
            }
            jsonObj.put("user_id", userInfo.getUid());
            jsonObj.put("m_user_id", userInfo.getMUserId());
            if (!TextUtils.isEmpty(to_user_id)) {
                jsonObj.put("to_user_id", to_user_id);
            }
            if (!TextUtils.isEmpty(to_nickname)) {
                jsonObj.put("to_nickname", to_nickname);
            }
        } catch (Exception e) {
        }
        // The stanza-level newstype is cleared; the notice type travels as the "newstype" key
        // inside the custom JSON instead.
        message.setNewstype(null);
        // The JSON is XML-escaped before it goes into the message stanza. "&" is replaced first so
        // the entities added for "<" and ">" are not escaped a second time, e.g. "a<b" becomes
        // "a&lt;b".
        message.setCustom(jsonObj.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        L.d("message:" + message.toXML());
        XMPPUtils.sendMessage(message);

    }

}
