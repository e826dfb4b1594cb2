/*
 * Response whose res_data holds user records in a list named user_ids, where each entry is a full
 * UserInfo object.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 用户信息列表
 */
public class UserInfoListEntity extends BaseEntity {

    public UserInfoListData res_data;

    public UserInfoListEntity() {
    }

    public static class UserInfoListData {
        public List<UserInfo> user_ids;
    }

    /**
     * Every field is a string, the counts and the birthday included, so numeric values must be
     * parsed before any arithmetic.
     */
    public static class UserInfo {
        public String nick_name;
        public String phone_number;
        public String user_type;
        public String avatar_address;
        public String birthday;
        public String gender;
        public String name;
        public String rank;
        public String group_count;
        public String member_count;
        public String col_count;
        public String city_name;
        public String province_name;
        public String district_name;
        public String m_user_id;
        public String m_pwd;
    }
}
