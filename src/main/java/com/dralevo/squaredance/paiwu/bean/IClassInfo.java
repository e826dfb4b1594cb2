/*
 * Read-only course data: picture, name, price and link, all as strings.
 */
package com.dralevo.squaredance.paiwu.bean;

/**
 * CoachInfoBean.ClassInfo 实现的课程信息接口
 */
public interface IClassInfo {
    String getClassPic();

    String getClassName();

    String getClassPrice();

    String getClassUrl();
}
