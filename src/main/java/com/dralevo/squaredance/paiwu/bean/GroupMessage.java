/*
 * Stored group notice, such as a join or leave request, with its approval state and the id of the
 * application or of the removed member. mytype_type, mytype_msg_type and mytype_apply_id are
 * strings that hold the coded values listed beside them. pro_state tracks a local processing
 * state. init fills every declared field except pro_state.
 */
package com.dralevo.squaredance.paiwu.bean;

public class GroupMessage extends BaseDaoBean {


    //消息ID
    public String newsId;
    //消息内容
    public String body;
    //扩展消息类型
    public String mytype;
    //消息类型
    public String type;
    public String _to;
    public String _from;
    //0审批未操作 1同意 2拒绝 3过期处理
    public String mytype_type;
    //0“加入”1“退群申请”2 被踢出群聊
    public String mytype_msg_type;
    //审批申请ID（审批ID,被踢人的ID）
    public String mytype_apply_id;

    /**
     * 0默认加载中，1成功，2失败
     */
    public int pro_state;


    public GroupMessage() {
    }

    /**
     * The argument order differs from the field order: from comes third and to comes fifth, so
     * swapping them at a call mixes up sender and receiver with no error.
     */
    public void init(String newsId, String body, String from, String mytype, String to, String type, String mytype_type, String mytype_msg_type, String mytype_apply_id) {
        this.newsId = newsId;
        this.body = body;
        this._from = from;
        this.mytype = mytype;
        this._to = to;
        this.type = type;

        this.mytype_type = mytype_type;
        this.mytype_msg_type = mytype_msg_type;
        this.mytype_apply_id = mytype_apply_id;
    }

    @Override
    public String toString() {
        // Includes pro_state but not the inherited id or longtime.
        return "GroupMessage{" +
                "newsId='" + newsId + '\'' +
                ", body='" + body + '\'' +
                ", mytype='" + mytype + '\'' +
                ", type='" + type + '\'' +
                ", _to='" + _to + '\'' +
                ", _from='" + _from + '\'' +
                ", mytype_type='" + mytype_type + '\'' +
                ", mytype_msg_type='" + mytype_msg_type + '\'' +
                ", mytype_apply_id='" + mytype_apply_id + '\'' +
                ", pro_state=" + pro_state +
                '}';
    }
}
