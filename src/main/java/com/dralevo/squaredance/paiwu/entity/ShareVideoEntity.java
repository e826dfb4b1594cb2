/*
 * Response whose res_data carries one url string for sharing a video.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 视频分享地址
 */
public class ShareVideoEntity extends BaseEntity {

    public ShareVideoData res_data;

    public ShareVideoEntity() {
    }

    public static class ShareVideoData {
        public String url;
    }
}
