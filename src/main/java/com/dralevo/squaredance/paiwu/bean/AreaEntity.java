/*
 * Holds one name and id pair, both set by the only constructor.
 */
package com.dralevo.squaredance.paiwu.bean;

/** 省份地址 */
public class AreaEntity {
    public String name;
    public String id;

    public AreaEntity(String name, String id) {
        this.name = name;
        this.id = id;
    }

}
