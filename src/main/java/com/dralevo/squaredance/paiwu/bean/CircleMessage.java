/*
 * Models one square notification about a video: either a like or a comment, with the people
 * involved and a preview of the video. It inherits the stored id and timestamp from BaseDaoBean.
 * isValid decides whether a record is usable, and toString dumps every declared field but leaves
 * out the inherited id and longtime.
 */
package com.dralevo.squaredance.paiwu.bean;

import android.text.TextUtils;

/**
 * 广场消息
 */
public class CircleMessage extends BaseDaoBean {

    //消息ID
    public String msgid;
    //视频ID
    public String dynamic_id;
    //视频发布者ID
    public String user_id;
    public String m_user_id;
    //用户头像
    public String avatar;
    //用户昵称
    public String nickname;
    //评论给谁ID
    public String to_user_id;
    //评论给谁昵称
    public String to_nickname;
    //点赞
    public int like;
    //评论内容
    public String comment_content;
    //评论时间
    public long time;
    public String video_img;
    //视频缩略图
    public String pic;
    //视频内容
    public String dynamic_content;
    //已读/未读,0默认表示未读，1已读
    public int read;

    /**
     * Requires dynamic_id, user_id and m_user_id to be non-empty, and then requires either a like
     * value of at least 1 or some comment text; TextUtils.isEmpty treats null and "" alike.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(dynamic_id) || TextUtils.isEmpty(user_id)
                || TextUtils.isEmpty(m_user_id)) {
            return false;
        }
        // Example: like=0 with comment_content "" is rejected, while like=0 with "nice" passes and
        // so does like=1 with no text.
        if (like < 1 && TextUtils.isEmpty(comment_content)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CircleMessage{" +
                "msgid='" + msgid + '\'' +
                ", dynamic_id='" + dynamic_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", m_user_id='" + m_user_id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", to_user_id='" + to_user_id + '\'' +
                ", to_nickname='" + to_nickname + '\'' +
                ", like=" + like +
                ", comment_content='" + comment_content + '\'' +
                ", time=" + time +
                ", video_img='" + video_img + '\'' +
                ", pic='" + pic + '\'' +
                ", dynamic_content='" + dynamic_content + '\'' +
                ", read=" + read +
                '}';
    }
}
