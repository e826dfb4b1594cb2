/*
 * Lists a team's videos in two parts fed to one adapter: local upload records read once from
 * VideoDao at start, and published videos fetched from the server. The published part is fetched
 * again when the adapter calls back or when an edit screen started with UPLOAD_VIDEO_EDIT returns
 * RESULT_OK. Each fetch refills videoList in place and notifies the adapter, while uploadingList
 * is not reloaded.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.UploadVideoAdapter;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞队的上传列表：上方是本地正在上传的视频（VideoDao），下方是已发布的视频（3013）
 */
public class UploadVideoActivity extends ToolbarActivity implements UploadVideoAdapter.OnRefreshDataCallback {

    private ListView lv_upload;
    private UploadVideoAdapter adapter;
    private String group_id;
    /**
     * Filled only in initData; later changes to the local upload records are not read again here.
     */
    private List<VideoUpload> uploadingList = new ArrayList<>();
    /**
     * Cleared and refilled in place, never reassigned, so the list object handed to the adapter is
     * the one that gets updated.
     */
    private List<VideoListEntity.VideoListItem> videoList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.upload_video_title), null);
        setFinishLeftClick();
        lv_upload = $(R.id.lv_upload);
    }

    @Override
    protected void initData() {
        group_id = getIntent().getStringExtra("group_id");
        uploadingList.addAll(new VideoDao().findGroupVideo(group_id));
        adapter = new UploadVideoAdapter(this, uploadingList, videoList);
        adapter.setOnRefreshDataCallback(this);
        lv_upload.setAdapter(adapter);
        requestVideoList();
    }

    @Override
    protected void bindEvent() {

    }

    private void requestVideoList() {
        RequestFactory.getInstance().getVideoEngine().requestVideoQuery(this, group_id, 1000, null, 0);
    }

    @Override
    public void onRefreshDataCallback() {
        requestVideoList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UploadVideoAdapter.UPLOAD_VIDEO_EDIT && resultCode == RESULT_OK) {
            requestVideoList();
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_VIDEO_QUERY) {
            VideoListEntity entity = (VideoListEntity) data;
            // A failed or empty response leaves the previous list on screen and shows no message.
            if (entity.isSuccess() && entity.res_data != null && entity.res_data.list != null) {
                videoList.clear();
                videoList.addAll(entity.res_data.list);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
