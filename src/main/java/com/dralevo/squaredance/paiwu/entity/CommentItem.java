/*
 * Plain holder for one comment, filled either field by field or through the full constructor.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 动态的评论或回复
 */
public class CommentItem {

    public String comm_id;
    public String user_id;
    public String m_user_id;
    public String nickname;
    public String to_user_id;
    public String to_nickname;
    public String content;
    public String avatar;
    public String creatime;
    /** 表情转换后的内容 */
    public String faceContent;

    public CommentItem() {
    }

    /**
     * The parameter order differs from the field order. faceContent comes right after content and
     * before avatar and creatime, so callers passing positional strings must follow this order.
     */
    public CommentItem(String comm_id, String user_id, String m_user_id, String nickname, String to_user_id,
                       String to_nickname, String content, String faceContent, String avatar, String creatime) {
        this.comm_id = comm_id;
        this.user_id = user_id;
        this.m_user_id = m_user_id;
        this.nickname = nickname;
        this.to_user_id = to_user_id;
        this.to_nickname = to_nickname;
        this.content = content;
        this.faceContent = faceContent;
        this.avatar = avatar;
        this.creatime = creatime;
    }
}
