/*
 * Response whose res_data is read as a flat map from string keys to string values.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.Map;

/**
 * res_data 为简单键值的返回
 */
public class MapEntity extends BaseEntity {

    public Map<String, String> res_data;

    public MapEntity() {
    }
}
