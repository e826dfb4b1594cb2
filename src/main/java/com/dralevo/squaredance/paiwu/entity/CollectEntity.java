package com.dralevo.squaredance.paiwu.entity;

public class CollectEntity extends BaseEntity {

    public CollectEntity() {
    }
}
