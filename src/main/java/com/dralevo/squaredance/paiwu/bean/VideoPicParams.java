/*
 * Describes one video picture by URL and cover flag. The two-argument constructor leaves
 * video_pic_id null, and the three-argument one sets it.
 */
package com.dralevo.squaredance.paiwu.bean;

public class VideoPicParams {
    public int is_cover;
    public String visit_url;
    public String video_pic_id;

    public VideoPicParams(int is_cover, String visit_url) {
        this.is_cover = is_cover;
        this.visit_url = visit_url;
    }

    public VideoPicParams(int is_cover, String visit_url, String video_pic_id) {
        this.is_cover = is_cover;
        this.visit_url = visit_url;
        this.video_pic_id = video_pic_id;
    }
}
