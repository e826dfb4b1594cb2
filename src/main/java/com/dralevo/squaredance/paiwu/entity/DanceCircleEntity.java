/*
 * Response whose res_data list holds DanceCircleItem posts, the same type CircleDetailEntity
 * returns singly.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 舞友圈动态列表
 */
public class DanceCircleEntity extends BaseEntity {

    public DanceCircleData res_data;

    public DanceCircleEntity() {
    }

    public static class DanceCircleData {
        public List<DanceCircleItem> list;
    }
}
