/*
 * Pairs a download URL with an int type, both set by the two-argument constructor.
 */
package com.dralevo.squaredance.paiwu.bean;

/** 下载信息 */
public class DownLoadInfo {

    public String url;
    public int type;

    public DownLoadInfo() {
    }

    public DownLoadInfo(String url,int type) {
        this.url=url;
        this.type=type;
    }
}
