package com.dralevo.squaredance.paiwu.entity;

public class PhoneInfoEntity extends BaseEntity {

    public PhoneInfoEntity() {
    }
}
