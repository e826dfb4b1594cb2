/*
 * Edits the name and description of a published video that arrives as a serialized VideoListItem.
 * The fields start from that item, and its first picture is shown as a preview. Saving sends the
 * edit request with the item's pictures rebuilt as VideoPicParams. Only a successful
 * REQID_VIDEO_EDIT reply sets RESULT_OK and closes the screen.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.bean.VideoPicParams;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.entity.VideoPic;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑已发布视频的名称和简介（3012），图片原样保留；成功后以 RESULT_OK 返回
 */
public class EditVideoActivity extends ToolbarActivity {

    private ImageView iv_pic;
    private EditText et_video_name;
    private EditText et_video_desc;
    private VideoListEntity.VideoListItem videoListItem;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.edit_video_title), null);
        setFinishLeftClick();
        iv_pic = $(R.id.iv_pic);
        et_video_name = $(R.id.et_video_name);
        et_video_desc = $(R.id.et_video_desc);
    }

    @Override
    protected void initData() {
        // The item under the "videoListItem" extra is required, because every later step reads it.
        videoListItem = (VideoListEntity.VideoListItem) getIntent().getSerializableExtra("videoListItem");
        et_video_name.setText(videoListItem.video_name);
        et_video_desc.setText(videoListItem.video_desc);
        // The first picture in the list is the preview. With no pictures, the image view keeps its
        // layout default.
        if (videoListItem.video_pic_list != null && videoListItem.video_pic_list.size() > 0) {
            ImageLoader.getInstance().displayImage(videoListItem.video_pic_list.get(0).pic_path, iv_pic, MyApplication.getInstance().getImageOptions());
        }
    }

    @Override
    protected void bindEvent() {
        this.<View>$(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_video_name.getText().toString().trim();
                // The name is required after trimming. The description may be left empty.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToastShort(EditVideoActivity.this, "请输入视频名称");
                    return;
                }
                List<VideoPicParams> pics = new ArrayList<>();
                if (videoListItem.video_pic_list != null) {
                    // Each existing picture is sent back with its cover flag, path and id, so the
                    // picture set goes out unchanged.
                    for (VideoPic pic : videoListItem.video_pic_list) {
                        pics.add(new VideoPicParams(pic.is_cover, pic.pic_path, pic.video_pic_id));
                    }
                }
                RequestFactory.getInstance().getVideoEngine().requestVideoEdit(EditVideoActivity.this, videoListItem.video_id, pics,
                        null, null, null, name, et_video_desc.getText().toString().trim());
            }
        });
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_VIDEO_EDIT) {
            MapEntity entity = (MapEntity) data;
            if (entity.isSuccess()) {
                ToastUtil.showToastShort(this, "修改成功");
                // RESULT_OK tells the opener the video changed. A screen closed any other way
                // returns the default canceled result.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showToastShort(this, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        ToastUtil.showToastShort(this, "网络错误");
    }
}
