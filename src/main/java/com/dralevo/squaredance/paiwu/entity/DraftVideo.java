/*
 * Local draft video record. TeamDraftVideoCoachVersionAdapter binds these fields and passes them
 * to VideoUpload when a draft is released.
 */
package com.dralevo.squaredance.paiwu.entity;

import com.dralevo.squaredance.paiwu.bean.BaseDaoBean;

/**
 * 草稿视频（本地数据库 DraftDao）；id 与 longtime（创建时间）来自 BaseDaoBean
 */
public class DraftVideo extends BaseDaoBean {

    public String group_id;
    public String video_name;
    public String video_desc;
    public String video_path;
    public String item_id;
    public String image_path;
}
