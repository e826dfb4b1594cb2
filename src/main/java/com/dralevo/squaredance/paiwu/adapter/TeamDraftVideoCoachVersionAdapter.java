/*
 * Binds local draft videos for a team page and shows at most two rows. Each row gets a thumbnail
 * sized from the width Utils.getWidth gives for the host Activity, plus a title and a creation
 * time. A delete action confirms through IDialog and removes the draft through DraftDao. A release
 * action queues the draft with VideoDao and opens UploadVideoActivity for its group. After a
 * confirmed delete it calls MyDanceTeamCoachVersionActivity.initDraftVideo, so the adapter must be
 * built with that activity as its context.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.MyDanceTeamCoachVersionActivity;
import com.dralevo.squaredance.paiwu.activity.UploadVideoActivity;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 草稿视频适配器，最多显示两条
 */
public class TeamDraftVideoCoachVersionAdapter extends MyBaseAdapter<DraftVideo> {

    /**
     * Shared by every row and uses the device's default locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * One LayoutParams object is shared by every thumbnail row.
     */
    private LinearLayout.LayoutParams linearParams;

    public TeamDraftVideoCoachVersionAdapter(Context context, List<DraftVideo> mData) {
        super(context, mData);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        int width = Utils.getWidth((Activity) context);
        linearParams.width = width / 2;
        // Integer division happens first. A width of 1080 gives 1080/2 = 540 wide and (1080/32)*9
        // = 33*9 = 297 high, slightly below the exact 9/16 of 540, which is 303.75.
        linearParams.height = (width / 32) * 9;
    }

    @Override
    public int getCount() {
        // Shows at most two drafts however many are in the list: 5 drafts give 2 rows, 1 gives 1,
        // none gives 0.
        return mData.size() <= 2 ? mData.size() : 2;
    }

    @Override
    public View newView(int position) {
        // Inflating with a null root ignores the root's layout_ attributes, so the row takes
        // whatever params the ListView assigns.
        return mInflater.inflate(R.layout.item_teaminfo_draft_video, null);
    }

    @Override
    public void initData(View convertView, final DraftVideo mDraftVideo, int position) {
        ImageView iv_video = ViewHolder.get(convertView, R.id.iv_video);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

        iv_video.setLayoutParams(linearParams);
        // The listeners are set on every bind, not only when the row is created, so a recycled row
        // acts on the draft it now shows.
        ViewHolder.get(convertView, R.id.tv_draft_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(mDraftVideo);
            }
        });
        ViewHolder.get(convertView, R.id.tv_draft_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDao videoDao = new VideoDao();
                VideoUpload videoUpload = new VideoUpload();
                // Built from the draft's own fields, with the current time and zeros for the
                // remaining numeric arguments.
                videoUpload.initData(mDraftVideo.group_id, System.currentTimeMillis(), 0, mDraftVideo.video_desc, mDraftVideo.video_name, mDraftVideo.video_path,
                        0, mDraftVideo.item_id, mDraftVideo.image_path, 0);
                // A false result only triggers the toast. The upload screen opens in both cases,
                // so the user lands on the list that already holds this video.
                if (!videoDao.addVideoInfo(videoUpload)) {
                    ToastUtil.showToastShort(context, "视频已在上传列表中");
                }
                // group_id is the only extra handed to the upload screen.
                context.startActivity(new Intent(context, UploadVideoActivity.class).putExtra("group_id", mDraftVideo.group_id));
            }
        });

        tv_title.setText(mDraftVideo.video_name);
        // longtime is passed to Date, so it is read as epoch milliseconds.
        tv_time.setText(format.format(new Date(mDraftVideo.longtime)));
        ImageLoader.getInstance().displayImage("file://" + mDraftVideo.image_path, iv_video, MyApplication.getInstance().getImageOptions());

    }

    private void showDeleteDialog(final DraftVideo mDraftVideo) {
        IDialog.getInstance().showChooseDialog(context, "确认删除", "是否删除该视频", "取消", "确认", new DialogCallBack() {
            @Override
            public void onClick(int what) {
                // Only IDialog.YES is treated as confirmation. Any other value leaves the draft alone.
                if (IDialog.YES == what) {
                    DraftDao draftDao = new DraftDao();
                    // The row leaves mData only after the database delete succeeds.
                    if (draftDao.deleteDraft(mDraftVideo.id)) {
                        mData.remove(mDraftVideo);
                        ToastUtil.showToastShort(context, "视频删除成功");
                    } else {
                        ToastUtil.showToastShort(context, "视频删除失败");
                    }
                    ((MyDanceTeamCoachVersionActivity) context).initDraftVideo();
                }
            }
        });
    }
}
