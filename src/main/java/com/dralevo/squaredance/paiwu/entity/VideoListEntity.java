/*
 * A page of videos, each with an id, name, description, long creation time, status and pictures.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 舞队的一页视频
 */
public class VideoListEntity extends BaseEntity {

    public VideoListData res_data;

    public VideoListEntity() {
    }

    public static class VideoListData {
        public List<VideoListItem> list;
    }

    /**
     * Serializable, so a whole item can be put in an Intent or Bundle. For that, video_pic_list
     * must hold Serializable VideoPic entries in a serializable List.
     */
    public static class VideoListItem implements Serializable {
        public String video_id;
        public String video_name;
        public String video_desc;
        public long create_time;
        /** 1 审核中 */
        public int status;
        public List<VideoPic> video_pic_list;
    }
}
