/*
 * Stores a watched video as a flat serializable row and converts it to and from
 * VideoDetailsEntity.VideoDetailsData. init copies the scalar fields and keeps only the first
 * picture's path. getVideoDetailsData rebuilds a data object whose picture list holds one entry
 * marked as the cover. A round trip therefore keeps only the first picture.
 */
package com.dralevo.squaredance.paiwu.bean;

import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;
import com.dralevo.squaredance.paiwu.entity.VideoPic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoWatch  implements  Serializable{

    public int id;
    /**
     * Set when the row is created; neither init nor getVideoDetailsData reads or writes id or
     * longtime.
     */
    public long longtime=System.currentTimeMillis();

    public String access_url;
    public int comments_count;
    public long create_time;
    public int down_count;
    public String group_id;
    public String item_id;
    public String pic_path;
    public int like_count;
    public int play_count;
    public int status;
    public String user_id;
    public String video_id;
    public String video_name;
    public String video_url;

    public void init(VideoDetailsEntity.VideoDetailsData data){
        // data must be non-null, since every field is read from it directly.
        access_url=data.access_url;
        comments_count=data.comments_count;
        create_time=data.create_time;
        down_count=data.down_count;
        group_id=data.group_id;
        item_id=data.item_id;
        like_count=data.like_count;
        // With a null or empty picture list, pic_path keeps its previous value instead of being
        // cleared, and that value is null on a fresh object.
        if (data.video_pic_list!=null&&data.video_pic_list.size()>0){
            pic_path=data.video_pic_list.get(0).pic_path;
        }
        play_count=data.play_count;
        status=data.status;
        user_id=data.user_id;
        video_id=data.video_id;
        video_name=data.video_name;
        video_url=data.video_url;
    }

    public VideoDetailsEntity.VideoDetailsData getVideoDetailsData(){
        VideoDetailsEntity.VideoDetailsData data=new VideoDetailsEntity.VideoDetailsData();
        data.access_url=access_url;
        data.comments_count=comments_count;
        data.create_time=create_time;
        data.down_count=down_count;
        data.group_id=group_id;
        data.item_id=item_id;
        data.like_count=like_count;

        // Always builds exactly one VideoPic, even when pic_path is null; for example, a row saved
        // from three pictures comes back with one picture marked is_cover=1.
        List<VideoPic> list=new ArrayList<>();
        VideoPic videoPic=new VideoPic();
        videoPic.pic_path=pic_path;
        videoPic.is_cover=1;

        list.add(videoPic);
        data.video_pic_list=list;

        data.play_count=play_count;
        data.status=status;
        data.user_id=user_id;
        data.video_id=video_id;
        data.video_name=video_name;
        data.video_url=video_url;

        return data;
    }

    @Override
    public String toString() {
        // Prints every stored field, including id and longtime.
        return "VideoWatch{" +
                "access_url='" + access_url + '\'' +
                ", id=" + id +
                ", longtime=" + longtime +
                ", pic_path='" + pic_path + '\'' +
                ", user_id='" + user_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", item_id='" + item_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", video_url='" + video_url + '\'' +
                ", like_count=" + like_count +
                ", create_time=" + create_time +
                ", comments_count=" + comments_count +
                ", down_count=" + down_count +
                ", play_count=" + play_count +
                ", status=" + status +
                '}';
    }
}
