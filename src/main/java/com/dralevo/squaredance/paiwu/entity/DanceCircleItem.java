/*
 * One post with its pictures, likes and comments; the helper methods treat a null list the same as
 * an empty one.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 舞友圈动态
 */
public class DanceCircleItem {

    public String dynamic_id;
    public String user_id;
    public String m_user_id;
    public String nickname;
    public String avatar;
    public String content;
    /** 毫秒 */
    public String creatime;
    public String video_id;
    public String video_img;
    public List<String> pic_list;
    public List<LikeItem> like_list;
    public List<CommentItem> comm_list;
    /** 表情转换后的内容 */
    public String faceContent;

    public boolean hasLike() {
        return like_list != null && !like_list.isEmpty();
    }

    public boolean hasComment() {
        return comm_list != null && !comm_list.isEmpty();
    }

    /**
     * Scans like_list for a LikeItem whose user_id equals uid, and returns false for a null uid or
     * an empty list. With uid "u1" and likes from "u2" then "u1", it returns true on the second
     * item.
     */
    public boolean isCurUserLike(String uid) {
        if (hasLike() && uid != null) {
            for (LikeItem item : like_list) {
                if (uid.equals(item.user_id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
