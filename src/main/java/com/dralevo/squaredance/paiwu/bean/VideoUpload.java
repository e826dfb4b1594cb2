/*
 * Persists the progress of one video upload: local video and image paths, descriptive text, group
 * and item ids, and the keys, prefixes and token used while sending files. video_state records the
 * step reached, from waiting through video and image upload to publishing, or failure. The full
 * constructor and initData assign the same ten fields, so a row can be built fresh or refilled in
 * place. Neither of them touches id or the five key, prefix and token strings, which must be set
 * directly.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.io.Serializable;

public class VideoUpload implements Serializable {
    public int id;
    /**
     * Unlike the other beans, this starts at 0; it is set only by initData or by direct
     * assignment.
     */
    public long longtime;
    public int progress;
    public int video_res;          // 0手机 1云台

    public String group_id;//视频分组ID
    public String video_path;//视频路径
    public String video_name;//视频名称
    public String video_desc;//视频简介
    public String item_id;//组ID
    public String image_path;//图片路径
    //0等待上传，1视频上传视频ID获取完成，2视频上传完成，3上传图片获取key,4图片上传完成,5发布完成，6上传失败
    public int video_state;
    //图片key获取
    public String image_prefix;
    public String video_prefix;
    public String video_key;
    public String image_key;
    public String video_token;


    public VideoUpload() {
    }

    public VideoUpload(String group_id, long longtime, int progress, String video_desc, String video_name, String video_path, int video_state, String item_id, String image_path,int video_res) {
        // Delegates to initData, so construction and a later refill assign fields in exactly the
        // same way.
        initData(group_id,longtime,progress,video_desc,video_name,video_path,video_state,item_id,image_path,video_res);
    }
    /**
     * The parameters keep the constructor's order, which differs from the field order; for
     * example, video_desc comes before video_name and video_path.
     */
    public void initData(String group_id, long longtime, int progress, String video_desc, String video_name, String video_path, int video_state, String item_id, String image_path,int video_res){
        this.group_id = group_id;
        this.longtime=longtime;
        this.progress=progress;
        this.video_desc=video_desc;
        this.video_name=video_name;
        this.video_path=video_path;
        this.video_state=video_state;
        this.item_id=item_id;
        this.image_path=image_path;
        this.video_res=video_res;
    }

    @Override
    public String toString() {
        return "VideoUpload{" +
                "id=" + id +
                ", longtime=" + longtime +
                ", progress=" + progress +
                ", video_res=" + video_res +
                ", group_id='" + group_id + '\'' +
                ", video_path='" + video_path + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_desc='" + video_desc + '\'' +
                ", item_id='" + item_id + '\'' +
                ", image_path='" + image_path + '\'' +
                ", video_state=" + video_state +
                ", image_prefix='" + image_prefix + '\'' +
                ", video_prefix='" + video_prefix + '\'' +
                ", video_key='" + video_key + '\'' +
                ", image_key='" + image_key + '\'' +
                ", video_token='" + video_token + '\'' +
                '}';
    }
}
