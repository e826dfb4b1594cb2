/*
 * Response whose res_data lists videos. Each has an id, a name and a list of SearchVideoPic
 * entries that hold only a visit_url.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 视频搜索结果
 */
public class SearchVideoEntity extends BaseEntity {

    public SearchVideoData res_data;

    public SearchVideoEntity() {
    }

    public static class SearchVideoData {
        public List<SearchVideoItem> list;
    }

    public static class SearchVideoItem {
        public String video_id;
        public String video_name;
        public List<SearchVideoPic> video_pic_list;
    }

    public static class SearchVideoPic {
        public String visit_url;
    }
}
