/*
 * Response whose res_data lists nearby users with an id, a nickname, an avatar and an int
 * group_status code.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 附近的人
 */
public class NearUserListEntity extends BaseEntity {

    public NearUserListData res_data;

    public NearUserListEntity() {
    }

    public static class NearUserListData {
        public List<NearUserItem> list;
    }

    public static class NearUserItem {
        public String user_id;
        public String nick_name;
        public String avatar_address;
        /** 1 已邀请，2 已加入 */
        public int group_status;
    }
}
