/*
 * Response whose res_data lists system messages, each with content and a sent_time string.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageEntity extends BaseEntity {

    public SystemMessageData res_data;

    public SystemMessageEntity() {
    }

    public static class SystemMessageData {
        public List<SystemMessageItem> list;
    }

    public static class SystemMessageItem {
        public String content;
        /** 毫秒 */
        public String sent_time;
    }
}
