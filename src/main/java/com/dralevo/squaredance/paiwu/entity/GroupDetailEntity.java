/*
 * Response whose res_data describes one team: its name, description, picture, creator, member
 * avatars and videos.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 舞队详情：成员和视频
 */
public class GroupDetailEntity extends BaseEntity {

    public GroupDetailData res_data;

    public GroupDetailEntity() {
    }

    public static class GroupDetailData {
        public String group_id;
        public String group_name;
        public String group_desc;
        public String group_pic;
        public String group_creater;
        public List<GroupMenberItem> member_list;
        public List<GroupVideoItem> video_list;
    }

    /**
     * Each member carries only an avatar address, with no user id or name.
     */
    public static class GroupMenberItem {
        public String avatar_address;
    }

    public static class GroupVideoItem {
        public String video_id;
        public String video_name;
        public String pic_path;
        public long pub_time;
    }
}
