/*
 * Response whose res_data list gives, for each phone number, an is_register flag together with a
 * user id, a nickname and an avatar.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 手机号查询结果：每个号码是否已注册
 */
public class PhoneInfoEntity extends BaseEntity {

    public PhoneInfoData res_data;

    public PhoneInfoEntity() {
    }

    public static class PhoneInfoData {
        public List<PhoneInfoItem> list;
    }

    public static class PhoneInfoItem {
        public String phone_number;
        /** 1 已注册 */
        public int is_register;
        public String user_id;
        public String nick_name;
        public String avatar_address;
    }
}
