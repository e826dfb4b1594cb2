/*
 * Stored playback position for one video id, kept on top of BaseDaoBean's id and timestamp. init
 * sets both fields, and toString shows only these two.
 */
package com.dralevo.squaredance.paiwu.bean;

public class VideoPosition extends BaseDaoBean {
    public long position;
    public String video_id;


    public void init(long position,String video_id){
        this.position=position;
        this.video_id=video_id;
    }

    @Override
    public String toString() {
        return "VideoPosition{" +
                "position=" + position +
                ", video_id='" + video_id + '\'' +
                '}';
    }

}
