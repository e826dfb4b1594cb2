/*
 * Renders each download record as a list row and drives its HTTP download, picking one of three
 * panels from the record's state: 0 shows progress and runs a download, 1 shows the failed panel,
 * 2 shows the finished panel, and any other value shows the progress panel with the download
 * stopped. Running handlers live in the application-wide httpHandlerMap keyed by download URL, so
 * a rebinding row finds its transfer again instead of starting another. Each state or progress
 * change is written through videoDownloadDao and followed by notifyDataSetChanged, which sends the
 * row back through getView to pick its new panel.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.bean.VideoDownload;
import com.dralevo.squaredance.paiwu.dao.VideoDownloadDao;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.FileUtils;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadVideoAdapter extends BaseAdapter {


    /**
     * One client serves every download started from this adapter; the constructor sets its cache
     * expiries and thread pool before any row is bound.
     */
    private final HttpUtils httpUtils;

    private Context context;
    private List<VideoDownload> mData;
    private VideoDownloadDao videoDownloadDao = new VideoDownloadDao();

    public DownloadVideoAdapter(Context context, List<VideoDownload> mData) {
        this.context = context;
        this.mData = mData;
        httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering a request from its HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestThreadPoolSize(10);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VideoDownload getItem(int position) {
        return mData.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Four view types are declared, but getItemViewType returns 0 for every row, so all rows share
     * one recycle pool and one layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_video,null);
        }

        // The record is final so the listeners below can change it in place; they work on this
        // same list element.
        final VideoDownload videoDownload = mData.get(position);

        final LinearLayout ll_download_ing = ViewHolder.get(convertView, R.id.ll_download_ing);
        LinearLayout ll_download_error = ViewHolder.get(convertView, R.id.ll_download_error);
        LinearLayout ll_download_finish = ViewHolder.get(convertView, R.id.ll_download_finish);

        TextView tv_video_title = ViewHolder.get(convertView, R.id.tv_video_title);

        ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);

        final TextView tv_progress = ViewHolder.get(convertView, R.id.tv_progress);
        final TextView tv_download_size = ViewHolder.get(convertView, R.id.tv_download_size);
        final ProgressBar progressbar = ViewHolder.get(convertView, R.id.progressbar);

        TextView tv_video_size = ViewHolder.get(convertView, R.id.tv_video_size);
        TextView tv_delete = ViewHolder.get(convertView, R.id.tv_delete);

        TextView tv_delete_error = ViewHolder.get(convertView, R.id.tv_delete_error);
        TextView tv_redownload = ViewHolder.get(convertView, R.id.tv_redownload);

        tv_video_title.setText(videoDownload.video_name);
        ImageLoader.getInstance().displayImage(videoDownload.video_pic, iv_pic, MyApplication.getInstance().getImageOptions());
        // Progress is first drawn from the stored record, which onLoading keeps current, so a
        // rebound row shows the last known value before any new callback.
        tv_progress.setText(""+videoDownload.progress+"%");
        progressbar.setProgress(videoDownload.progress);

        if (videoDownload.state == 0){//正在下载
            ll_download_ing.setVisibility(View.VISIBLE);
            ll_download_error.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);
            // A record without a URL cannot be fetched, so it is stored as state 1, and
            // notifyDataSetChanged brings the row back through the failed branch.
            if(videoDownload.download_url == null){
                videoDownload.state = 1;
                videoDownloadDao.updateVideoDownload(videoDownload, "state");
                notifyDataSetChanged();
            } else {
                // The lookup is keyed by URL, so two records with the same URL share one handler.
                HttpHandler<File> download = MyApplication.getInstance().httpHandlerMap.get(videoDownload.download_url);
                // When nothing is running for this URL, a new download starts and is mapped so
                // later rebinds reuse it.
                if (download == null  ){
                    download = startDownload(videoDownload, tv_download_size, tv_progress, progressbar);
                    MyApplication.getInstance().httpHandlerMap.put(videoDownload.download_url, download);
                } else {
                    // The handler is already running, but this convertView may have been recycled
                    // from another row; swapping the callback makes progress go to this row's
                    // current views.
                    download.setRequestCallBack(getCallback(videoDownload, tv_download_size, tv_progress, progressbar));
                }
                tv_download_size.setText(FileUtils.showFileSize(videoDownload.current) + "/" + FileUtils.showFileSize(videoDownload.total));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a running row stores state 3, cancels and unmaps the handler,
                        // and the rerender takes the last branch.
                        videoDownload.state = 3;
                        videoDownloadDao.updateVideoDownload(videoDownload, "state");
                        MyApplication.getInstance().httpHandlerMap.get(videoDownload.download_url).cancel();
                        MyApplication.getInstance().httpHandlerMap.remove(videoDownload.download_url);
                        notifyDataSetChanged();
                    }
                });
            }
        } else if (videoDownload.state == 1){//下载失败
            ll_download_error.setVisibility(View.VISIBLE);
            ll_download_ing.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);
            // Clears a click listener left on a recycled view by a running, finished or stopped
            // row.
            convertView.setOnClickListener(null);

            tv_delete_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file and the list item go only when the database delete returns true;
                    // the list is refreshed either way.
                    if (videoDownloadDao.deleteVideoDownload(videoDownload.id)){
                        if (videoDownload.download_path != null) {
                            File file = new File(videoDownload.download_path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        mData.remove(videoDownload);
                    }
                    notifyDataSetChanged();
                }
            });

            tv_redownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoDownload.state = 0;
                    videoDownloadDao.updateVideoDownload(videoDownload, "state");
                    notifyDataSetChanged();
                    // Resumes into the same MD5-named target, which startDownload opens with
                    // auto-resume. The handler is mapped so the rebind that notifyDataSetChanged
                    // brings finds it instead of starting a second download.
                    MyApplication.getInstance().httpHandlerMap.put(videoDownload.download_url,
                            startDownload(videoDownload, tv_download_size, tv_progress, progressbar));
                }
            });
        } else if (videoDownload.state == 2) {//下载完成
            ll_download_finish.setVisibility(View.VISIBLE);
            ll_download_ing.setVisibility(View.GONE);
            ll_download_error.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("videoDownload.download_path", "videoDownload.download_path = " + videoDownload.download_path);
                    // Opens the player with the saved file path and the video id as extras.
                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_path", videoDownload.download_path)
                            .putExtra("video_id", videoDownload.video_id));
                }
            });

            // The finished size is the total that the last onLoading call stored.
            tv_video_size.setText(FileUtils.showFileSize(videoDownload.total));
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoDownloadDao.deleteVideoDownload(videoDownload.id)){
                        File file = new File(videoDownload.download_path);
                        if (file.exists()) {
                            file.delete();
                        }
                        mData.remove(videoDownload);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {//暂停
            // Any state other than 0, 1 or 2 lands here; every bind cancels and unmaps a handler
            // still held for the URL, so the transfer stops.
            ll_download_ing.setVisibility(View.VISIBLE);
            ll_download_error.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);
            tv_download_size.setText("继续下载");
            if(MyApplication.getInstance().httpHandlerMap.get(videoDownload.download_url) != null) {
                MyApplication.getInstance().httpHandlerMap.get(videoDownload.download_url).cancel();
                MyApplication.getInstance().httpHandlerMap.remove(videoDownload.download_url);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing state 0 and refreshing sends the row through the first branch, which
                    // finds no handler and calls startDownload; the same target and auto-resume
                    // let it go on from the partial file.
                    videoDownload.state = 0;
                    videoDownloadDao.updateVideoDownload(videoDownload, "state");
                    notifyDataSetChanged();
                }
            });
        }

        // Set for every state. Returning true consumes the long press, so the row's click listener
        // does not also fire.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IDialog.getInstance().showChooseDialog(context, "确认删除", "是否确定删除下载", new DialogCallBack() {
                    @Override
                    public void onClick(int what) {
                        switch (what) {
                            case  Dialog.BUTTON_NEGATIVE:
                                break;
                            case Dialog.BUTTON_POSITIVE:
                                // On confirm, the record is deleted first; only if that succeeds
                                // are the handler cancelled and unmapped, the file removed and the
                                // row dropped. Cancel does nothing.
                                if(videoDownloadDao.deleteVideoDownload(videoDownload.id)){
                                    HttpHandler<File> fileHttpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDownload.download_url);
                                    if (fileHttpHandler != null){
                                        fileHttpHandler.cancel();
                                        MyApplication.getInstance().httpHandlerMap.remove(videoDownload.download_url);
                                    }
                                    if (videoDownload.download_path != null) {
                                        File file = new File(videoDownload.download_path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    mData.remove(videoDownload);
                                    ToastUtil.showToastShort(context, "删除成功");
                                    notifyDataSetChanged();
                                }else{
                                    ToastUtil.showToastShort(context, "删除失败");
                                }
                                break;
                        }
                    }
                });
                return true;
            }
        });
        return convertView;
    }


    /**
     * Builds the target as fileDir/video_name/MD5(url).mp4; with video_name "a" that is
     * fileDir/a/<md5>.mp4, while "../x" resolves outside fileDir, fails isInsideDir and falls back
     * to fileDir/<md5>.mp4.
     */
    public HttpHandler<File> startDownload(final VideoDownload videoDownload, final TextView tv_download_size, final TextView tv_progress, final ProgressBar progressbar) {
        File fileDir = DanceFileUtil.getFileDir();
        String fileName = Utils.getMD5(videoDownload.download_url) + ".mp4";
        String target = fileDir + File.separator + videoDownload.video_name + File.separator + fileName;
        if (!isInsideDir(fileDir, new File(target))) {
            target = fileDir + File.separator + fileName;
        }
        L.d("download", "target = " + target);
        L.d("download", "videoDownload.download_url = " + videoDownload.download_url);
        // The two true flags turn on xUtils auto-resume and auto-rename, so the saved path can
        // differ from target; onSuccess reads the real path from the response.
        return httpUtils.download(videoDownload.download_url, target, true, true, getCallback(videoDownload, tv_download_size, tv_progress, progressbar));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as base "/d/dance" and path "/d/dance2/f" from passing. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = new File(String.valueOf(dir)).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载回调
     */
    private RequestCallBack getCallback(final VideoDownload videoDownload, final TextView tv_download_size, final TextView tv_progress, final ProgressBar progressbar) {
        // Each call makes a new callback bound to the given views and record, which is why getView
        // can rebind a running handler just by swapping in a fresh one.
        return new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                L.d("download", "total =" + total);
                L.d("download", "current =" + current);
                tv_download_size.setText(FileUtils.showFileSize(current)+ "/" + FileUtils.showFileSize(total));
                // Truncated percentage: current 512 of total 2048 gives 0.25 × 100 = 25. With
                // total 0 the double division gives NaN or infinity, which the int cast turns into
                // 0 or Integer.MAX_VALUE.
                int progress = (int) (current * 1.0 / total * 100);
                tv_progress.setText(String.valueOf(progress) + "%");
                progressbar.setProgress(progress);
                videoDownload.progress = progress;
                videoDownload.total = total;
                videoDownload.current = current;
                // Saved on every progress tick, so the stored values feed the next bind and a
                // resumed run.
                videoDownloadDao.updateVideoDownload(videoDownload, "progress", "total", "current");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                L.d("download", "onSuccess");
                videoDownload.state = 2;
                // The path comes from the result file, since auto-rename may have changed it from
                // the target.
                videoDownload.download_path = responseInfo.result.getPath();
                notifyDataSetChanged();
                videoDownloadDao.updateVideoDownload(videoDownload, "state", "download_path");
                // Unmapping here means a later state-0 bind for this URL would start a fresh
                // handler rather than find a finished one.
                MyApplication.getInstance().httpHandlerMap.remove(videoDownload.download_url);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                L.d("download", "onFailure " + msg);
                // The handler stays in the map; the redownload button later replaces that entry
                // with a new one.
                videoDownload.state = 1;
                videoDownloadDao.updateVideoDownload(videoDownload, "state");
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                // Only logs; whoever cancelled has already stored the state and unmapped the
                // handler.
                super.onCancelled();
                L.d("download", "onCancelled");
            }

            @Override
            public void onStart() {
                super.onStart();
                L.d("download", "onStart = " + getRequestUrl());
            }

        };
    }
}
