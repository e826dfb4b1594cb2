/*
 * Response whose res_data list holds video comments, each with a nickname, an avatar and a record
 * id.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 视频评论列表
 */
public class CommentQueryEntity extends BaseEntity {

    public CommentQueryData res_data;

    public CommentQueryEntity() {
    }

    public static class CommentQueryData {
        public List<CommentQueryItem> list;
    }

    public static class CommentQueryItem {
        /** 翻页时作为下一页的起点 */
        public String record_id;
        public String nick_name;
        public String comment_content;
        public String avatar_address;
        /**
         * This time is parsed as a long, unlike the string time fields in several other entities
         * here.
         */
        public long comm_time;
    }
}
