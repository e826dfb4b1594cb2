/*
 * Response to the create-live request, carrying only a live room id.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 创建直播
 */
public class CreateLiveEntity extends BaseEntity {

    public CreateLiveData res_data;

    public CreateLiveEntity() {
    }

    public static class CreateLiveData {
        public String live_room_id;
    }
}
