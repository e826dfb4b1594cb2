/*
 * Tracks one video download: source URL, name, video id, cover picture, destination path, a
 * progress percentage, a state, and the bytes downloaded so far and in total. longtime records
 * when the object was created. init sets the identity fields and the starting progress and state.
 * current and total have setters, while download_path and id are set directly.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.io.Serializable;

public class VideoDownload implements Serializable {
    public int id;
    public String download_url;
    public String video_name;
    public String video_id;
    public int progress;//进度百分比
    public int state;//当前状态,等待或下载中
    public long current;//当前已下载长度
    public long  total;//完成总
    public long longtime=System.currentTimeMillis();
    public String video_pic;
    public String download_path;

    /**
     * Leaves id, current, total and download_path at 0 or null.
     */
    public void init(String video_id,String download_url, int progress, int state,String video_name,String video_pic){
        this.video_id=video_id;
        this.download_url=download_url;
        this.progress=progress;
        this.state=state;
        this.video_name=video_name;
        this.video_pic=video_pic;
    }

    /**
     * progress is stored on its own and is not derived here; for example, setting current to 50
     * with total 200 does not change progress to 25.
     */
    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "VideoDownload{" +
                "current=" + current +
                ", id=" + id +
                ", longtime=" + longtime +
                ", download_url='" + download_url + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_id='" + video_id + '\'' +
                ", progress=" + progress +
                ", state=" + state +
                ", video_pic='" + video_pic + '\'' +
                ", total=" + total +
                ", download_path='" + download_path + '\'' +
                '}';
    }

}
