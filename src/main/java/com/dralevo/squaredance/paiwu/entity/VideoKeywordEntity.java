package com.dralevo.squaredance.paiwu.entity;

public class VideoKeywordEntity extends BaseEntity {

    public VideoKeywordEntity() {
    }
}
