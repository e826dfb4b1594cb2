/*
 * Response whose res_data carries three video lists of the same item type plus a banner list.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 首页：推荐、排行、最新和轮播
 */
public class VideoHomeEntity extends BaseEntity {

    public VideoHomeData res_data;

    public VideoHomeEntity() {
    }

    public static class VideoHomeData {
        public List<VideoHomeItems> hot_reco_list;
        public List<VideoHomeItems> hot_rank_list;
        public List<VideoHomeItems> new_list;
        public List<BannerItem> banner_list;
    }

    public static class VideoHomeItems {
        public String video_id;
        public String video_name;
        public String pic_path;
    }

    /**
     * Not the same as BannerEntity.BannerItem, which has only posters_pic; code that uses both
     * must qualify the name.
     */
    public static class BannerItem {
        public String pic_url;
        public String video_id;
        public String banner_url;
    }
}
