/*
 * A user who liked a post.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 点赞的用户；同一用户只算一次
 */
public class LikeItem {

    public String user_id;
    public String nickname;
    public String avatar;

    public LikeItem() {
    }

    public LikeItem(String user_id, String nickname, String avatar) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        // A null user_id makes equals return false for every argument. Otherwise only user_id is
        // compared, and nickname and avatar are ignored.
        return o instanceof LikeItem && user_id != null && user_id.equals(((LikeItem) o).user_id);
    }

    @Override
    public int hashCode() {
        // Hashes user_id alone, matching equals; a null id hashes to 0.
        return user_id == null ? 0 : user_id.hashCode();
    }
}
