/*
 * Response whose res_data list groups articles. Each NewsActivityItem has an article_id and a
 * sublist of NewsActivities, each with a title, picture, link and publish time.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 资讯活动
 */
public class NewsActivitiesEntity extends BaseEntity {

    public NewsActivitiesData res_data;

    public NewsActivitiesEntity() {
    }

    public static class NewsActivitiesData {
        public List<NewsActivityItem> list;
    }

    public static class NewsActivityItem {
        public String article_id;
        public List<NewsActivities> sublist;
    }

    public static class NewsActivities {
        public String title;
        public String pic_url;
        public String info_url;
        /** 毫秒 */
        public String pub_time;
    }
}
