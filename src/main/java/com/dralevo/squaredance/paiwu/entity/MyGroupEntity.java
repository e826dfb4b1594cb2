/*
 * Response whose res_data lists the user's teams. Each team has ids, a creator, a picture, a name
 * and an int video count.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 我的舞队
 */
public class MyGroupEntity extends BaseEntity {

    public MyGroupData res_data;

    public MyGroupEntity() {
    }

    public static class MyGroupData {
        public List<MyGroupItem> list;
    }

    public static class MyGroupItem {
        public String group_id;
        public String group_creater;
        public String m_group_id;
        public String group_pic;
        public String group_name;
        public int video_count;
    }
}
