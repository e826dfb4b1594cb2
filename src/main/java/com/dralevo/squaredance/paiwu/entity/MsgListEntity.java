/*
 * Response type with no res_data field; MsgListItem holds one message's nickname, content and
 * time.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 消息列表
 */
public class MsgListEntity extends BaseEntity {

    public MsgListEntity() {
    }

    public static class MsgListItem {
        public String nick_name;
        public String content;
        public String time;
    }
}
