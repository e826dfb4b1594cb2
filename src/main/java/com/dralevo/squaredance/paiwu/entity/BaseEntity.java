/*
 * Common response fields that every entity here extends.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 服务器返回的公共部分：{"code","msg","res_data"}
 */
public class BaseEntity {

    /** 成功的返回码，服务器与客户端共用 */
    public static final String SUCCESS_CODE = "000000";

    public String code;
    public String msg;

    public BaseEntity() {
    }

    public boolean isSuccess() {
        // Written as constant.equals(code), so a null code gives false instead of an exception.
        return SUCCESS_CODE.equals(code);
    }
}
