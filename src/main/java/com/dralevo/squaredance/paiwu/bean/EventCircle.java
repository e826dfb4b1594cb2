/*
 * Serializable payload for a comment action on a circle post: who is answered, the reply text, the
 * post and comment ids, and a delete flag. Every field is public and also has a getter and setter
 * pair. The boolean's accessors are named isDele and setIsDele, and the comment type's are
 * getmCommentType and setmCommentType.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.io.Serializable;

public class EventCircle implements Serializable {
    public int mCommentType;// 0:评论其他人 1:评论 自己
    public String toUserid; // 点评人的id
    public String toNickName;
    public String replyText;// 评论内容
    public String m_dynamic_id;
    public String comm_id;
    public boolean isDele;



    public int getmCommentType() {
        return mCommentType;
    }

    /**
     * Stores any int; only 0 and 1 carry meaning according to the field comment, and nothing here
     * checks the range.
     */
    public void setmCommentType(int mCommentType) {
        this.mCommentType = mCommentType;
    }

    public String getToUserid() {
        return toUserid;
    }

    public void setToUserid(String toUserid) {
        this.toUserid = toUserid;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getM_dynamic_id() {
        return m_dynamic_id;
    }

    public void setM_dynamic_id(String m_dynamic_id) {
        this.m_dynamic_id = m_dynamic_id;
    }

    public boolean isDele() {
        return isDele;
    }

    /**
     * Named setIsDele, not setDele, so it does not pair with isDele() under the JavaBeans naming
     * rules.
     */
    public void setIsDele(boolean isDele) {
        this.isDele = isDele;
    }

    public String getComm_id() {
        return comm_id;
    }

    public void setComm_id(String comm_id) {
        this.comm_id = comm_id;
    }
}
