/*
 * Holds a coach profile for display: bio text and HTML, follow, fan and dance counts, rank
 * strings, cover and video media, and a list of classes. Each class is a ClassInfo whose four
 * strings are set at construction and read back through the IClassInfo getters. Code can therefore
 * read a class's picture, name, price and link without depending on this type.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.util.List;
import java.util.Map;

public  class CoachInfoBean{
        public String about;
        public String about_html_data;
        public int attention_number;
        /**
         * Starts as null, because nothing here creates the list.
         */
        public List<ClassInfo> classInfoList;
        public String cover_url;
        public int dance_number;
        public int fans_number;
        public String gcw_rank;
        public String gcw_rank2;
        public String head_url;
        public boolean isAttention;
        public boolean isShowLive;
        public String location;
        public String nick_name;
        public String pw_rank;
        public String pw_rank2;
        public Map<String, String> rankMap;
        public String video_pic;
        public String video_url;

        /**
         * Fields are package-private and set in the constructor; other packages read them only
         * through the IClassInfo getters.
         */
        public static class ClassInfo implements IClassInfo{
            String classPic;
            String className;
            String classPrice;
            String classUrl;

            /**
             * Stores the four strings as given, with no null or format checks; the price stays a
             * string.
             */
            public ClassInfo(String classPic, String className, String classPrice, String classUrl) {
                this.classPic = classPic;
                this.className = className;
                this.classPrice = classPrice;
                this.classUrl = classUrl;
            }

            /**
             * Each getter returns the stored reference unchanged.
             */
            @Override
            public String getClassPic() {
                return classPic;
            }

            @Override
            public String getClassName() {
                return className;
            }

            @Override
            public String getClassPrice() {
                return classPrice;
            }

            @Override
            public String getClassUrl() {
                return classUrl;
            }
        }
    }
