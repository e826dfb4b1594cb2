package com.dralevo.squaredance.paiwu.c;

/**
 * CoachInfoBean.ClassInfo 实现的课程信息接口
 */
public class c_2 {

    public interface a_2 {
        String getClassPic();

        String getClassName();

        String getClassPrice();

        String getClassUrl();
    }
}
