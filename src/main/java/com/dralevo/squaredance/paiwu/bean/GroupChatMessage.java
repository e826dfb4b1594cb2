/*
 * Stored record of one group chat message: the message id, text or media URLs and their local
 * copies, sender details, and local read and send-state flags. Call init after the no-arg
 * constructor to fill the routing and display fields. uid, the media fields, send_state and the
 * inherited id are left for the caller to set.
 */
package com.dralevo.squaredance.paiwu.bean;

public class GroupChatMessage extends BaseDaoBean {


    //消息ID
    public String newsId;
    //消息内容
    public String body;
    //用户头像
    public String avatar;
    //用户昵称
    public String nick;
    //消息类型
    public String newstype;
    //消息发送时间
    public String time;
    //消息发送人用户ID
    public String uid;
    //消息类型资源文件URL
    public String audioUrl;
    public String imgUrl;
    //消息音频时长
    public String audiotime;
    public String _from;
    public String _to;

    //本地文件地址
    public String audioUrl_local;
    public String imgUrl_local;
    //自己是否已经读取此消息
    public boolean already_seen;
    //消息发送成功失败状态
    public int send_state;

    public GroupChatMessage() {
    }

    /**
     * Keeps time as the given string without parsing it; from goes to _from and to goes to _to.
     */
    public void init(String newsId, String to, String body, String from, String nick, String avatar, String newstype, String time, boolean already_seen) {
        this.newsId = newsId;
        this._to = to;
        this.body = body;
        this._from = from; //发送者id
        this.nick = nick;
        this.avatar = avatar;
        this.newstype = newstype;
        this.time = time;
        this.already_seen = already_seen;
    }
}
