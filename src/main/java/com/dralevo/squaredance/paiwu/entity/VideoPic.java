/*
 * Picture entry shared by video lists and video details; it is Serializable so VideoListItem can
 * serialize it.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.io.Serializable;

/**
 * 视频图片
 */
public class VideoPic implements Serializable {

    public String pic_path;
    /** 1 为封面 */
    public int is_cover;
    public String video_pic_id;

    public VideoPic() {
    }
}
