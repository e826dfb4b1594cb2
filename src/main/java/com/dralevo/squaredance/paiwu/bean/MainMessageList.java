/*
 * One row of the main conversation list: source type, display name and avatar, last text, the
 * target user or group id, pin time and unread count. init sets only the four display fields, and
 * the rest, including on_top, update_time and msg_count, stay at their defaults.
 */
package com.dralevo.squaredance.paiwu.bean;

public class MainMessageList extends BaseDaoBean {
    //消息ID
    public String newsId;
    //通知
    public String notice;
    //通知时间
    public String time;
    //类型
    public String adapterType;
    public String _to;
    //来源类型
    public String from_type;
    //普通消息目标ID（私聊时为uid，群聊时为gid）
    public String user_id;
    //群主
    public String group_creater;
    //群聊ID
    public String group_id_2;
    //头像
    public String avatar;
    //昵称
    public String nick;

    public String body;
    //置顶时间
    public long on_top;
    //最后时间
    public long update_time;
    //未读消息数目
    public int msg_count;

    public MainMessageList() {
    }

    public void init(String from_type, String adapterType, String avatar, String nick) {
        this.from_type = from_type;
        this.adapterType = adapterType;
        this.avatar = avatar;
        this.nick = nick;
    }
}
