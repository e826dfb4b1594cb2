package com.dralevo.squaredance.paiwu.entity;

public class CircleDetailEntity extends BaseEntity {

    public CircleDetailEntity() {
    }
}
