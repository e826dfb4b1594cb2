/*
 * Response whose res_data holds a list of join applications, each with an apply id, a nickname and
 * an avatar address.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 入队申请列表
 */
public class ApplyListEntity extends BaseEntity {

    public ApplyListData res_data;

    public ApplyListEntity() {
    }

    public static class ApplyListData {
        public List<ApplyItem> list;
    }

    public static class ApplyItem {
        public String apply_id;
        public String nick_name;
        public String avatar_address;
    }
}
