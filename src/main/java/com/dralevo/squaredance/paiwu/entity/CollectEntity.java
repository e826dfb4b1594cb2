/*
 * The list reuses VideoListEntity.VideoListItem, so collected videos and team videos share one
 * item type.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

/**
 * 我的收藏
 */
public class CollectEntity extends BaseEntity {

    public CollectData res_data;

    public CollectEntity() {
    }

    public static class CollectData {
        public List<VideoListEntity.VideoListItem> list;
    }
}
