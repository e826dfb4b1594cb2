/*
 * Shares DanceCircleItem with the list response DanceCircleEntity.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 动态详情：res_data 为一条动态
 */
public class CircleDetailEntity extends BaseEntity {

    public DanceCircleItem res_data;

    public CircleDetailEntity() {
    }
}
