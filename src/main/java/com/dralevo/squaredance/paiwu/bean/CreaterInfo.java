/*
 * Stores a creator id and a user type on top of BaseDaoBean's id and timestamp.
 */
package com.dralevo.squaredance.paiwu.bean;

public class CreaterInfo extends BaseDaoBean {
    public String user_type;
    public String creater_id;
    /**
     * Leaves both strings null.
     */
    public CreaterInfo() {
    }

    public CreaterInfo(String creater_id, String user_type) {
        this.creater_id = creater_id;
        this.user_type = user_type;
    }
}
