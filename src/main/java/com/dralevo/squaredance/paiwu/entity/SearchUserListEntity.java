/*
 * Response whose res_data lists users with an id, a nickname, an avatar and an int group_status,
 * the same shape as NearUserListEntity.NearUserItem.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 用户搜索结果
 */
public class SearchUserListEntity extends BaseEntity {

    public SearchUserListData res_data;

    public SearchUserListEntity() {
    }

    public static class SearchUserListData {
        public List<SearchUserItem> list;
    }

    public static class SearchUserItem {
        public String user_id;
        public String nick_name;
        public String avatar_address;
        /** 1 已邀请，2 已加入 */
        public int group_status;
    }
}
