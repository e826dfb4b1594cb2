package com.dralevo.squaredance.paiwu.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CityInfo implements Serializable,Comparable<CityInfo> {
        public String city;
        public String id;
        public String name_py;
        public String name_py_first;//首字拼音
        public String is_activate;//是否有数据 1有

    @Override
    public int compareTo(CityInfo another) {
        // An empty name_py_first sorts before a filled one and two empty ones compare equal;
        // otherwise they are ordered by name_py_first.
        if (TextUtils.isEmpty(name_py_first)||TextUtils.isEmpty(another.name_py_first)){
            return Boolean.compare(!TextUtils.isEmpty(name_py_first), !TextUtils.isEmpty(another.name_py_first));
        }
        return name_py_first.compareTo(another.name_py_first);
    }
}
