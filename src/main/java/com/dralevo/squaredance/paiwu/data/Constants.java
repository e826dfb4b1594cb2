/*
 * Gathers the app's shared constant values: the server base address and path prefix, intent and
 * event key strings, adapter and source type tags, status and type codes for applications, groups,
 * comments, likes, uploads and users, plus time and byte size units. As interface fields they are
 * implicitly public, static and final, so callers read them as Constants.X, or unqualified after
 * implementing the interface.
 */
package com.dralevo.squaredance.paiwu.data;

public interface Constants {
    /**
     * Held as a string, so it matches a returned code only through equals against a string such as
     * "0", not through an int comparison.
     */
    String ERROR_NONE = "0";
    boolean isDebug = false;
    /**
     * Ends with a slash, and public_host has none at its start, so appending public_host directly
     * gives exactly one separator.
     */
    String domin = "https://api.dance-service.example/";
    String public_host = "v1/";
    String vali_code = "vali_code";
    String old_vali_code = "old_vali_code";
    String check_code_type_pwd = "2";
    String AVATAR_DOWNLOADED = "AVATAR_DOWNLOADED";
    String DANCE_CIRCLE_CHANGE = "DANCE_CIRCLE_CHANGE";
    String AVATAR_FGLASS = "AVATAR_FGLASS";
    String DYNAMIC_CIRCLE_DELETE = "DYNAMIC_CIRCLE_DELETE";

    String INTENT_TEAM_ID = "team_id";

    String INTENT_KEY_TYPE = "key_type";
    String INTENT_CHAT_TYPE = "chat_type";
    String CHAT_ID = "chat_id";
    String MESSAGE_ID = "message_id";
    String INTENT_M_USER_ID = "m_user_id";
    String INTENT_USER_ID = "user_id";
    String INTENT_VIDEO_ID = "video_id";
    String INTENT_DYNAMIC_ID = "dynamic_id";
    String INTENT_AVATAR = "avatar";
    String INTENT_NICKNAME = "nickname";
    String INTENT_MOBILE = "mobile";
    String INTENT_TYPE = "type";


    String WUJIAOXING = "☆";
    String CHENG_HAO = "×";
    String ADAPTER_TYPE_CHAT = "ADAPTER_TYPE_CHAT";
    String ADAPTER_TYPE_GRUOP = "ADAPTER_TYPE_GRUOP";
    String ADAPTER_TYPE_VERIFICATION = "ADAPTER_TYPE_VERIFICATION";
    String ADAPTER_TYPE_NEWS = "ADAPTER_TYPE_NEWS";

    String ADAPTER_TYPE_SYSTEM_NEWS = "ADAPTER_TYPE_SYSTEM_NEWS";

    String FROM_TYPE_VERIFICATION = "FROM_TYPE_VERIFICATION";
    String FROM_TYPE_NEWS = "FROM_TYPE_NEWS";
    String FROM_TYPE_SYSTEM_NEWS = "FROM_TYPE_SYSTEM_NEWS";

    //申请
    int APPLY_STATUS_ASK = 1;
    //拒绝
    int APPLY_STATUS_REFUSE = 2;
    //同意
    int APPLY_STATUS_ARGEE = 3;
    //忽略
    int APPLY_STATUS_IGNORE = 4;

    /**
     * Action codes are a separate set from the APPLY_STATUS_ codes above, even though both start
     * at 1.
     */
    int APPLY_ACTION_ASK = 1;
    int APPLY_ACTION_INVITE = 2;


    int GROUP_STATUS_UNKOWN = 0;
    int GROUP_STATUS_INVITED = 1;
    int GROUP_STATUS_JOINED = 2;
    /**
     * Because it shares the value 1 with GROUP_STATUS_INVITED, the two cannot appear as separate
     * case labels in one switch.
     */
    int GROUP_STATUS_APPLY = 1;//已申请与已邀请同为待处理 1
    String NEWS_TYPE_TEXT = "text";
    String NEWS_TYPE_IMG = "image";
    String NEWS_TYPE_AUDIO = "audio";
    String EVENT_KEY_RELEASE_NOTICE = "EVENT_KEY_RELEASE_NOTICE";
    String EVENT_KEY_UPDATE_MSG_COUNT = "EVENT_KEY_UPDATE_MSG_COUNT";
    String EVENT_KEY_CHAT = "EVENT_KEY_CHAT";
    String EVENT_KEY_GROUP_CHAT = "EVENT_KEY_GROUP_CHAT";
    String EVENT_KEY_IS_QUIT_CHAT = "EVENT_KEY_IS_QUIT_CHAT";
    String EVENT_KEY_REQ_NET_INFO = "EVENT_KEY_REQ_NET_INFO";
    String EVENT_KEY_SEND_SUCCESS = "EVENT_KEY_SEND_SUCCESS";
    String EVENT_KEY_DELETE_TEAM_CHAT_MSG = "EVENT_KEY_DELETE_TEAM_CHAT_MSG";
    String EVENT_KEY_DELETE_PERSONAL_CHAT_MSG = "EVENT_KEY_DELETE_PERSONAL_CHAT_MSG";

    String LOGIN_SUCCESS = "login_success";
    String CIRCLE_DYNAMIC_NOTICE = "circle_dynamic_notice";
    /**
     * 60,000 ms per minute, 3,600,000 per hour and 86,400,000 per day all fit in int, but
     * DAY_MILLIS times 25 or more exceeds 2,147,483,647 in int arithmetic.
     */
    int MINUTE_MILLIS = 60 * 1000;
    int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    int DAY_MILLIS = 24 * HOUR_MILLIS;

    int TYPE_PUBLISH_COMMENT = 0;
    int TYPE_REPLY_COMMENT = 1;
    /**
     * Comment, like and upload types are string codes, while TYPE_PUBLISH_COMMENT and
     * TYPE_REPLY_COMMENT above are ints.
     */
    String COMMENT_TYPE_VIDEO = "1";
    String COMMENT_TYPE_DYNAMIC = "2";
    String COMMENT_TYPE_REPLY = "3";
    String LIKE_TYPE_VIDEO = "1";
    String LIKE_TYPE_DYNAMIC = "2";

    String TYPE_UPLOAD_IMAGE = "1";
    String TYPE_UPLOAD_VIDEO = "2";

    /**
     * SPEngine.UserInfo stores user_type as one of these strings, and its isCoach() compares
     * against USER_TYPE_LEADER.
     */
    String USER_TYPE_MEMBER = "1";
    String USER_TYPE_APPLY_LEADER = "2";
    String USER_TYPE_LEADER = "3";
    String MOBILE_FLAG_NOREGIST = "1";
    String MOBILE_FLAG_REGISTED = "2";
    //已经加入过自己的群
    String MOBILE_FLAG_JOINED_TEAM = "3";

    int LIKE_ADD = 1;
    int LIKE_CANCEL = 0;
    int LIKE_HEAD_SIZE = 40;

    int MSG_CAPTCHA = 1;
    int CHAT_TYPE_GROUP = 1;
    int CHAT_TYPE_SINGLE = 2;

    int VIEW_STATE_NORMAL = 1;
    int VIEW_STATE_TEXT_INPUT = 2;
    int VIEW_STATE_FACE_INPUT = 3;

    /**
     * Declared long, so the products are computed in long arithmetic: GB_SIZE is 1,073,741,824,
     * and multiplying it by a file count stays in long.
     */
    long KB_SIZE = 1024;
    long MB_SIZE = KB_SIZE * KB_SIZE;
    long GB_SIZE = KB_SIZE * KB_SIZE * KB_SIZE;

}
