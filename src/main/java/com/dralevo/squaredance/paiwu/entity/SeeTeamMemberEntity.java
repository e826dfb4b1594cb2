/*
 * Response whose res_data lists team members with an id, a nickname, a team nickname and an
 * avatar.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 舞队成员
 */
public class SeeTeamMemberEntity extends BaseEntity {

    public SeeTeamMemberData res_data;

    public SeeTeamMemberEntity() {
    }

    public static class SeeTeamMemberData {
        public List<SeeTeamMemberItem> list;
    }

    public static class SeeTeamMemberItem {
        public String user_id;
        public String nick_name;
        public String group_nick_name;
        public String avatar_address;
        /** 删除成员时是否选中，只在本地 */
        public boolean isCheck;
    }
}
