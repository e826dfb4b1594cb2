/*
 * Response whose res_data lists teams with an id, a creator, a creation time, a name, a picture
 * and an int group_status.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 舞队搜索结果（附近或按名称）
 */
public class SearchTeamEntity extends BaseEntity {

    public SearchTeamData res_data;

    public SearchTeamEntity() {
    }

    public static class SearchTeamData {
        public List<SearchTeamItem> list;
    }

    public static class SearchTeamItem {
        public String group_id;
        public String group_creater;
        /**
         * A string here, while VideoListItem.create_time is a long.
         */
        public String create_time;
        public String group_name;
        public String group_pic;
        /** 1 已申请，2 已加入 */
        public int group_status;
    }
}
