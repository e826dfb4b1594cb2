/*
 * Response type with no res_data field; its nested BannerItem carries one poster picture.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 海报
 */
public class BannerEntity extends BaseEntity {

    public BannerEntity() {
    }

    public static class BannerItem {
        public String posters_pic;

        public BannerItem() {
        }
    }
}
