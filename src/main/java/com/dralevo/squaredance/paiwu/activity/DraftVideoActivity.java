/*
 * Lists saved drafts, each row with a thumbnail, title, save time and buttons to delete or
 * publish. initDraftVideo reloads the drafts list from DraftDao; it runs after setup and after
 * every confirmed delete. Publishing copies a draft into a VideoUpload record through VideoDao and
 * then opens UploadVideoActivity for the draft's group. The draft itself is not removed here.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.MyBaseAdapter;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 草稿箱：列出 DraftDao 中的草稿，可删除，或发布到上传列表（同舞队页的草稿条目）
 */
public class DraftVideoActivity extends ToolbarActivity {

    private ListView lv_draft;
    /**
     * The adapter is built over this list, and initDraftVideo refills it in place instead of
     * replacing it.
     */
    private List<DraftVideo> drafts = new ArrayList<>();
    private MyBaseAdapter<DraftVideo> adapter;
    /**
     * Save times are shown on a 24-hour clock and formatted with the device's default locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void initView() {
        setContentView(R.layout.activity_draft_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.draft_video_title), null);
        setFinishLeftClick();
        lv_draft = $(R.id.lv_draft);
    }

    @Override
    protected void initData() {
        adapter = new MyBaseAdapter<DraftVideo>(this, drafts) {
            @Override
            public View newView(int position) {
                // The row is inflated with a null parent, so the row layout's root layout
                // parameters are not applied.
                return mInflater.inflate(R.layout.item_teaminfo_draft_video, null);
            }

            @Override
            public void initData(View convertView, final DraftVideo draftVideo, int position) {
                ((TextView) ViewHolder.get(convertView, R.id.tv_title)).setText(draftVideo.video_name);
                ((TextView) ViewHolder.get(convertView, R.id.tv_time)).setText(format.format(new Date(draftVideo.longtime)));
                ImageLoader.getInstance().displayImage("file://" + draftVideo.image_path, (ImageView) ViewHolder.get(convertView, R.id.iv_video),
                        MyApplication.getInstance().getImageOptions());
                // Listeners are set again on every bind because rows are recycled. Each one must
                // capture the draft bound this time, not the one the row showed first.
                ViewHolder.get(convertView, R.id.tv_draft_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDraft(draftVideo);
                    }
                });
                ViewHolder.get(convertView, R.id.tv_draft_release).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releaseDraft(draftVideo);
                    }
                });
            }
        };
        lv_draft.setAdapter(adapter);
        initDraftVideo();
    }

    @Override
    protected void bindEvent() {

    }

    public void initDraftVideo() {
        drafts.clear();
        drafts.addAll(new DraftDao().findAllDraft());
        adapter.notifyDataSetChanged();
        // The empty hint is updated after every reload, including a delete that removes the last
        // draft.
        this.<View>$(R.id.tv_empty).setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteDraft(final DraftVideo draftVideo) {
        IDialog.getInstance().showChooseDialog(this, "确认删除", "是否删除该视频", "取消", "确认", new DialogCallBack() {
            @Override
            public void onClick(int what) {
                // Only the confirm button deletes. Cancelling leaves the list untouched.
                if (IDialog.YES == what) {
                    if (new DraftDao().deleteDraft(draftVideo.id)) {
                        ToastUtil.showToastShort(DraftVideoActivity.this, "视频删除成功");
                    } else {
                        ToastUtil.showToastShort(DraftVideoActivity.this, "视频删除失败");
                    }
                    // The list is reloaded even when deletion failed, so it shows DraftDao's
                    // contents after the attempt.
                    initDraftVideo();
                }
            }
        });
    }

    private void releaseDraft(DraftVideo draftVideo) {
        VideoUpload videoUpload = new VideoUpload();
        videoUpload.initData(draftVideo.group_id, System.currentTimeMillis(), 0, draftVideo.video_desc, draftVideo.video_name, draftVideo.video_path,
                0, draftVideo.item_id, draftVideo.image_path, 0);
        // A false result is taken to mean the video is already queued. The upload screen opens
        // either way.
        if (!new VideoDao().addVideoInfo(videoUpload)) {
            ToastUtil.showToastShort(this, "视频已在上传列表中");
        }
        startActivity(new Intent(this, UploadVideoActivity.class).putExtra("group_id", draftVideo.group_id));
    }
}
