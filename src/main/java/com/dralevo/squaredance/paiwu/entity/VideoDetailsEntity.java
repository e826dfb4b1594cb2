/*
 * Response whose res_data describes one video: its links, its team, counters, flags, status,
 * creation time and pictures.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 视频详情
 */
public class VideoDetailsEntity extends BaseEntity {

    public VideoDetailsData res_data;

    public VideoDetailsEntity() {
    }

    public static class VideoDetailsData {
        public String video_id;
        public String video_name;
        public String video_url;
        public String access_url;
        /**
         * Three more links beside access_url, each with a resolution in its field name.
         */
        public String access_url_480;
        public String access_url_720;
        public String access_url_1080;
        public String group_id;
        public String group_name;
        public String group_pic;
        public String item_id;
        public String user_id;
        public int comments_count;
        public int play_count;
        public int like_count;
        public int down_count;
        public int is_like;
        public int is_collect;
        public int status;
        /**
         * A long, like VideoListItem.create_time.
         */
        public long create_time;
        /**
         * Uses the shared Serializable VideoPic type.
         */
        public List<VideoPic> video_pic_list;

        public VideoDetailsData() {
        }
    }
}
