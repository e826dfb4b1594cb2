/*
 * Backs a ListView with two sections: local videos still uploading and videos already on the
 * server, each preceded by a header row that appears only when its list is non-empty. The two
 * lists are shared with the caller and changed in place here, so positions are recomputed from
 * their current sizes on every call. Each uploading row is bound to a VideoUploadManager kept in
 * an application-wide map keyed by video path; binding a row starts or cancels that manager
 * according to the row's saved state. Upload callbacks write progress and state to VideoDao and
 * call notifyDataSetChanged, which rebinds rows and so drives the next start or pause.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.EditVideoActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.net.VideoUploadManager;
import com.dralevo.squaredance.paiwu.utils.FileUtils;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class UploadVideoAdapter extends BaseAdapter {

    /**
     * View type values must stay within 0..3, because getViewTypeCount returns 4 and list
     * recycling indexes by type.
     */
    private static final int ITEM_DAO_VIDEO = 0;
    /**
     * Header row for the server section.
     */
    private static final int ITEM_VIDEO_UPLOADED = 1;
    /**
     * Header row for the local section. Despite its name, this type is not used for the upload
     * rows themselves.
     */
    private static final int ITEM_VIDEO_UPLOADING = 2;
    private static final int ITEM_UPLOAD_VIDEO = 3;
    /**
     * Request code passed to startActivityForResult when opening the edit screen. It is not a view
     * type.
     */
    public static final int UPLOAD_VIDEO_EDIT = 4;
    /**
     * Local videos awaiting or performing upload. The list is shown in section one and edited here
     * on delete or success.
     */
    private List<VideoUpload> uploadingList;
    /**
     * Videos returned by the server, shown in section two. Entries are removed here after a
     * successful delete request.
     */
    private List<VideoListEntity.VideoListItem> mData;
    private Context context;
    private VideoDao videoDao;
    /**
     * Uses the default locale. It formats create_time, which is treated as epoch milliseconds,
     * into a day such as 2020-01-31.
     */
    private SimpleDateFormat format;
    private OnRefreshDataCallback onRefreshDataCallback;

    public UploadVideoAdapter(Context context, List<VideoUpload> uploadingList, List<VideoListEntity.VideoListItem> mData) {
        this.videoDao = new VideoDao();
        this.format = new SimpleDateFormat("yyyy-MM-dd");
        this.context = context;
        this.mData = mData;
        this.uploadingList = uploadingList;
    }

    @Override
    public int getCount() {
        // Each non-empty list adds its rows plus one header. For example, 2 uploading and 3
        // uploaded give 3 + 4 = 7. Two empty lists give 0.
        int size = 0;
        if (uploadingList.size() != 0) {
            //正在上传的视频
            size += uploadingList.size() + 1;
        }
        if (mData.size() != 0) {
            //已经上传的视频
            size += mData.size() + 1;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Rows look up their data from the two lists by position, so no item object or id is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Works out the header positions first, then classifies the remaining rows by range. With
        // 2 uploading and 3 uploaded, position 0 is the local header, 1–2 are local rows, 3 is the
        // server header and 4–6 are server rows. When the local list is empty, its header index
        // stays -1 and its count stays 0. Every position then fails the local-row test, and the
        // server header sits at 0.
        boolean uploadingShow = uploadingList.size() > 0;
        boolean uploadedShow = mData.size() > 0;
        int uploading_title_index = -1;
        int uploaded_title_index = -1;
        int uploading_title_count = 0;
        int uploaded_title_count = 0;
        if (uploadingShow) {
            uploading_title_index = 0;
            uploading_title_count++;
        }
        if (uploadedShow) {
            uploaded_title_count++;
            if (uploadingShow) {
                uploaded_title_index = uploadingList.size() + 1;
            } else {
                uploaded_title_index = 0;
            }
        }
        int itemType;
        if (position == uploading_title_index) {
            itemType = ITEM_VIDEO_UPLOADING;
        } else if (position == uploaded_title_index) {
            itemType = ITEM_VIDEO_UPLOADED;
        } else if (position < uploadingList.size() + uploading_title_count) {
            itemType = ITEM_DAO_VIDEO;
        } else if (position < uploadingList.size() + mData.size() + uploading_title_count + uploaded_title_count) {
            itemType = ITEM_UPLOAD_VIDEO;
        } else {
            itemType = ITEM_UPLOAD_VIDEO;
        }
        return itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh on every call instead of reusing convertView. Their
        // layouts' root must be a TextView for the casts below.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_DAO_VIDEO:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_dao_video, null);
                }
                ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
                TextView tv_title = ViewHolder.get(convertView, R.id.tv_video_title);
                View ll_upload_error = ViewHolder.get(convertView, R.id.ll_upload_error);
                View ll_upload_ing = ViewHolder.get(convertView, R.id.ll_upload_ing);
                ProgressBar progress_upload = ViewHolder.get(convertView, R.id.progress_upload);
                TextView tv_progress = ViewHolder.get(convertView, R.id.tv_progress);
                TextView tv_reupload = ViewHolder.get(convertView, R.id.tv_reupload);
                TextView tv_delete = ViewHolder.get(convertView, R.id.tv_delete);
                TextView tv_size = ViewHolder.get(convertView, R.id.tv_size);
                TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
                // Subtracts one for the local header, which is always at position 0 when this type
                // occurs.
                final VideoUpload videoUpload = uploadingList.get(position - 1);

                // video_state: 0 上传中, 1 上传失败, 2 暂停
                if (videoUpload.video_state == 0 || videoUpload.video_state == 2) {
                    ll_upload_error.setVisibility(View.GONE);
                    ll_upload_ing.setVisibility(View.VISIBLE);
                    File file = new File(videoUpload.video_path);
                    if (file.exists()) {
                        long length = file.length();
                        // Shows the uploaded amount as the file length scaled by the percent. For
                        // example, a 10 MB file at progress 40 shows about 4 MB/10 MB. Nothing is
                        // written when the file is missing.
                        tv_size.setText(FileUtils.showFileSize((long) (length * (videoUpload.progress * 1.0 / 100))) + "/" + FileUtils.showFileSize(length));
                    }
                } else if (videoUpload.video_state == 1) {
                    ll_upload_ing.setVisibility(View.GONE);
                    ll_upload_error.setVisibility(View.VISIBLE);
                }

                // Fetches or creates the shared manager and points its callback at this adapter,
                // so progress from an already running upload reaches this list.
                final VideoUploadManager videoUploadManager = getVideoUploadManager(videoUpload);
                if (videoUpload.video_state == 0) {
                    tv_progress.setText(videoUpload.progress + "%");
                    tv_state.setText("上传中");
                    L.d("videoUploadManager", "videoUploadManager = " + videoUploadManager);
                    L.d("videoUploadManager", "videoUploadManager.isStart() = " + videoUploadManager.isStart());
                    // Binding is what starts an upload. The isStart check keeps repeated rebinds,
                    // such as those from every progress callback, from starting it again.
                    if (!videoUploadManager.isStart()) {
                        videoUploadManager.startUploadVideo();
                    }
                } else if (videoUpload.video_state == 2) {
                    tv_progress.setText(videoUpload.progress + "%");
                    tv_state.setText("暂停中");
                    // A paused row cancels its manager on each bind. Resuming flips the state back
                    // to 0, and the next bind calls startUploadVideo.
                    videoUploadManager.cancel();
                }
                progress_upload.setProgress(videoUpload.progress);

                tv_title.setText(videoUpload.video_name);
                ImageLoader.getInstance().displayImage("file://" + videoUpload.image_path, iv_pic, MyApplication.getInstance().getImageOptions());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles only between uploading and paused. A failed row (state
                        // 1) is left unchanged and resumes through the reupload button instead.
                        // The state is saved before refreshing, so getView acts on the new value.
                        if (videoUpload.video_state == 0) {
                            videoUpload.video_state = 2;
                        } else if (videoUpload.video_state == 2) {
                            videoUpload.video_state = 0;
                        }
                        videoDao.updateVideoInfo(videoUpload, "video_state");
                        notifyDataSetChanged();
                    }
                });
                tv_reupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any state becomes uploading. The refresh rebinds the row, which starts
                        // the manager if it is not started.
                        videoUpload.video_state = 0;
                        videoDao.updateVideoInfo(videoUpload, "video_state");
                        notifyDataSetChanged();
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the video from storage, the list and the manager map, and stops
                        // its transfer. A later bind for the same path would therefore create a
                        // fresh manager.
                        videoDao.deleteVideoForPath(videoUpload.video_path);
                        uploadingList.remove(videoUpload);
                        videoUploadManager.cancel();
                        MyApplication.getInstance().uploadManagerHashMap.remove(videoUpload.video_path);
                        notifyDataSetChanged();
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same removal as the delete button, but it runs only when the dialog
                        // answers IDialog.YES.
                        IDialog.getInstance().showChooseDialog(context, "确认删除", "是否确定删除下载", new DialogCallBack() {
                            @Override
                            public void onClick(int what) {
                                if (what == IDialog.YES) {
                                    videoDao.deleteVideoForPath(videoUpload.video_path);
                                    uploadingList.remove(videoUpload);
                                    videoUploadManager.cancel();
                                    MyApplication.getInstance().uploadManagerHashMap.remove(videoUpload.video_path);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        // Returning true consumes the long press, so the row's tap toggle does not
                        // also fire.
                        return true;
                    }
                });
                break;

            case ITEM_VIDEO_UPLOADED:
                // The header text is set in code here rather than taken from the layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_downloaded, null);
                ((TextView) convertView).setText("已上传的视频");
                break;

            case ITEM_VIDEO_UPLOADING:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_downloading, null);
                ((TextView) convertView).setText("正在上传的视频（点击视频可以暂停上传/继续上传）");
                break;

            case ITEM_UPLOAD_VIDEO:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_video, null);
                }
                // Skips the server header. When local rows exist, it also skips them and their
                // header. For example, with 2 uploading, position 4 gives 4 - 1 - 2 - 1 = 0.
                int uploadItemPosition = position - 1;
                if (uploadingList.size() > 0) {
                    uploadItemPosition = uploadItemPosition - uploadingList.size() - 1;
                }
                final VideoListEntity.VideoListItem videoListItem = mData.get(uploadItemPosition);
                ImageView iv_uploaded_pic = ViewHolder.get(convertView, R.id.iv_pic);
                TextView tv_uploaded_title = ViewHolder.get(convertView, R.id.tv_video_title);
                TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
                ViewHolder.get(convertView, R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> arrays = new ArrayList<>();
                        arrays.add("编辑视频信息");
                        arrays.add("删除视频");
                        // Menu index 0 opens the editor and index 1 deletes on the server. The
                        // index matches the order of the strings added above.
                        IDialog.getInstance().showItemDialog(context, null, arrays, new DialogCallBack() {
                            @Override
                            public void onClick(int what) {
                                if (what == 0) {
                                    ((Activity) context).startActivityForResult(new Intent(context, EditVideoActivity.class)
                                            .putExtra("videoListItem", videoListItem), UPLOAD_VIDEO_EDIT);
                                } else if (what == 1) {
                                    List<String> video_ids = new ArrayList<>();
                                    video_ids.add(videoListItem.video_id);
                                    // The row is removed from mData only after the server reports
                                    // success. A network failure or a rejected request leaves the
                                    // list unchanged and shows a toast.
                                    RequestFactory.getInstance().getVideoEngine().requestVideoDelete(new OnRequestCallBack() {
                                        @Override
                                        public void onFailure(int reqId, String error) {
                                            ToastUtil.showToastShort(context, "网络错误");
                                        }

                                        @Override
                                        public void onSuccess(int reqId, String result, Object data) throws JSONException {
                                            MapEntity mapEntity = (MapEntity) data;
                                            if (mapEntity.isSuccess()) {
                                                mData.remove(videoListItem);
                                                notifyDataSetChanged();
                                                ToastUtil.showToastShort(context, "删除成功");
                                            } else {
                                                // Shows the server's own message when the delete is
                                                // refused.
                                                ToastUtil.showToastShort(context, mapEntity.msg);
                                            }
                                        }
                                    }, video_ids);
                                }
                            }
                        });
                    }
                });
                // The first picture is the cover. With no pictures, the image view shows the empty
                // placeholder.
                if (videoListItem.video_pic_list != null && videoListItem.video_pic_list.size() > 0) {
                    ImageLoader.getInstance().displayImage(videoListItem.video_pic_list.get(0).pic_path, iv_uploaded_pic, MyApplication.getInstance().getImageOptions());
                } else {
                    ImageLoader.getInstance().displayImage(null, iv_uploaded_pic, MyApplication.getInstance().getImageOptions());
                }
                // The date is written first and may be replaced below by a review-status label.
                tv_time.setText(format.format(new Date(videoListItem.create_time)));
                tv_uploaded_title.setText(videoListItem.video_name);

                // A tap plays the video by id. This listener is installed on every bind and then
                // cleared for statuses 1 and 3, so recycled rows never keep a stale handler.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", videoListItem.video_id));
                    }
                });
                int status = videoListItem.status;
                // Status 1 (pending review) and status 3 (review failed) show a label in the
                // primary colour and cannot be played.
                if (status == 1) {
                    //审核中
                    tv_time.setText("待审核");
                    convertView.setOnClickListener(null);
                    tv_time.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else if (status == 3) {
                    //审核失败
                    tv_time.setText("审核失败");
                    convertView.setOnClickListener(null);
                    tv_time.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    // The colour is reset for every other status because a recycled view may still
                    // carry the highlight from a reviewed row.
                    tv_time.setTextColor(context.getResources().getColor(R.color.bg_gray_3));
                }
                break;
        }
        return convertView;
    }

    /**
     * Looks up the application-wide map by video_path and returns the manager registered there.
     * The log lines only list the current keys.
     */
    public VideoUploadManager getVideoUploadManager(VideoUpload uploading_video) {
        int size = MyApplication.getInstance().uploadManagerHashMap.size();
        Set<String> videoPaths = MyApplication.getInstance().uploadManagerHashMap.keySet();
        L.d("getVideoUploadManager", "uploadManagerHashMap_size = " + size);
        for (String video_path : videoPaths) {
            L.d("getVideoUploadManager", "uploadManagerHashMap_video_path = " + video_path);
        }
        VideoUploadManager videoUploadManager = MyApplication.getInstance().uploadManagerHashMap.get(uploading_video.video_path);
        // The first bind for a path creates and registers the manager. Later binds reuse it but
        // replace its callback, so updates go to whichever adapter bound the row most recently.
        if (videoUploadManager == null) {
            videoUploadManager = new VideoUploadManager(uploading_video, getCallback(uploading_video));
            MyApplication.getInstance().uploadManagerHashMap.put(uploading_video.video_path, videoUploadManager);
        } else {
            videoUploadManager.setCallback(getCallback(uploading_video));
        }
        return videoUploadManager;
    }

    /**
     * Builds the listener that keeps the row, the database and the list in step with one upload.
     */
    public OnUploadCallback getCallback(final VideoUpload uploading_video) {
        return new OnUploadCallback() {

            @Override
            public void onUpLoading(double progress) {
                // Truncates the reported progress to a whole percent, for example 45.9 to 45. The
                // value is saved so it survives a restart and then redrawn.
                uploading_video.progress = (int) progress;
                videoDao.updateVideoInfo(uploading_video, "progress");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int reqId, String error) {
                // Any failure marks the row as failed (state 1), which shows the reupload and
                // delete controls.
                uploading_video.video_state = 1;
                videoDao.updateVideoInfo(uploading_video, "video_state");
                L.d("OnUploadCallback", "error = " + error);
                // The stored video_token is kept only when the error string is exactly "-2". Every
                // other error clears it and saves the null.
                if (!(error.equals(String.valueOf(-2)))) {
                    L.d("OnUploadCallback", "uploading_video.video_token set = " + (uploading_video.video_token != null));
                    uploading_video.video_token = null;
                    L.d("OnUploadCallback", "uploading_video.video_token = " + uploading_video.video_token);
                    videoDao.updateVideoInfo(uploading_video, "video_token");
                }
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int reqId, String result, Object data) throws JSONException {
                MapEntity mapEntity = (MapEntity) data;
                // On success, the local record, the list entry and the map entry are dropped. The
                // owner is then asked to reload, so the video can reappear in the server list.
                if (mapEntity.isSuccess()) {
                    ToastUtil.showToastShort(context, "视频发布成功");
                    videoDao.deleteVideoForPath(uploading_video.video_path);
                    uploadingList.remove(uploading_video);
                    MyApplication.getInstance().uploadManagerHashMap.remove(uploading_video.video_path);
                    if (onRefreshDataCallback != null) {
                        onRefreshDataCallback.onRefreshDataCallback();
                    }
                } else {
                    ToastUtil.showToastShort(context, "视频发布失败");
                    // A rejected publish is treated like a failure, but video_token is left as it
                    // is.
                    uploading_video.video_state = 1;
                    videoDao.updateVideoInfo(uploading_video, "video_state");
                }
                notifyDataSetChanged();
            }

        };
    }

    public void setOnRefreshDataCallback(OnRefreshDataCallback onRefreshDataCallback) {
        this.onRefreshDataCallback = onRefreshDataCallback;
    }

    public interface OnRefreshDataCallback {
        void onRefreshDataCallback();
    }

    /**
     * Cancels every manager in the application map, including ones not shown by this adapter. The
     * managers stay registered, so a later bind reuses them.
     */
    public void cancelAllUpload() {
        Set<Map.Entry<String, VideoUploadManager>> entries = MyApplication.getInstance().uploadManagerHashMap.entrySet();
        for (Map.Entry<String, VideoUploadManager> entry : entries) {
            entry.getValue().cancel();
        }
    }
}
