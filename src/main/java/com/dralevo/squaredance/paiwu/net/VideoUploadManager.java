/*
 * Carries one VideoUpload record through a chain of asynchronous steps: get an image token, upload
 * the cover image, get a video token, upload the video through a QiniuUploadManager, then publish
 * the video with the cover and video URLs. Each step writes what it got into the record and saves
 * those fields through VideoDao. startUploadVideo checks those fields to skip steps that are
 * already done, so a restart picks up at the first missing piece. Progress is scaled so the cover
 * image fills 0 to 5 and the video 5 to 100 of one overall figure. cancel() saves a cancelled
 * state and signals the running video upload.
 */
package com.dralevo.squaredance.paiwu.net;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.bean.VideoPicParams;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VideoUploadManager {

    private static final String TAG = "VideoUploadManager";

    /**
     * Changed in place; its prefixes, keys, token and state are both the saved resume point and
     * the publish payload.
     */
    private VideoUpload uploading_video;
    private OnUploadCallback callback;
    private VideoDao videoDao;
    /**
     * Set only once a video upload has started, and set back to null after a real failure; while
     * set, startUploadVideo resumes that upload instead of running the chain again.
     */
    private QiniuUploadManager qiniuUploadManager;
    /**
     * True while a step is in flight. Every failure path that sends a callback also clears it.
     */
    private boolean isStart;

    public VideoUploadManager(VideoUpload uploading_video, OnUploadCallback callback) {
        this.uploading_video = uploading_video;
        this.callback = callback;
        videoDao = new VideoDao();
    }

    /**
     * Steps are tested in order. A record missing either cover field starts at the image token.
     * One with a cover but no video prefix or token starts at getVideoToken. One with a token but
     * no video_key uploads the video. One with every field set goes straight to publishing.
     */
    public void startUploadVideo() {
        L.d(TAG, "startUploadVideo uploading_video = " + uploading_video);
        if (qiniuUploadManager == null) {
            // uploadImage and uploadVideo act only while video_state is 0, so it is set and saved
            // before any step runs.
            uploading_video.video_state = 0;
            isStart = true;
            videoDao.updateVideoInfo(uploading_video, "video_state");
            if (TextUtils.isEmpty(uploading_video.image_prefix) || TextUtils.isEmpty(uploading_video.image_key)) {
                RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(new OnRequestCallBack() {

                    @Override
                    public void onFailure(int reqId, String error) {
                        L.d(TAG, "获取图片上传token  onFailure " + error);
                        callback.onFailure(reqId, error);
                        isStart = false;
                    }

                    @Override
                    public void onSuccess(int reqId, String result, Object data) throws JSONException {
                        L.d(TAG, "获取图片上传token  onSuccess " + result);
                        MapEntity mapEntity = (MapEntity) data;
                        if (mapEntity.isSuccess()) {
                            Map<String, String> res_data = mapEntity.res_data;
                            String image_token = res_data.get("upload_token");
                            String image_prefix_url = res_data.get("access_prefix_url");
                            // Both values are needed: the token for the upload, and the prefix
                            // that releaseVideo joins with image_key to form the cover URL.
                            if (TextUtils.isEmpty(image_token) || TextUtils.isEmpty(image_prefix_url)) {
                                callback.onFailure(reqId, "服务器异常");
                                isStart = false;
                            } else {
                                // The prefix is saved before the upload but image_key only after
                                // success, so an interrupted cover upload fails the check at the
                                // start and begins again from the token.
                                uploading_video.image_prefix = image_prefix_url;
                                videoDao.updateVideoInfo(uploading_video, "image_prefix");
                                uploadImage(image_token);
                            }
                        } else {
                            isStart = false;
                            callback.onFailure(reqId, mapEntity.msg);
                        }
                    }
                }, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
            } else if (TextUtils.isEmpty(uploading_video.video_prefix) || TextUtils.isEmpty(uploading_video.video_token)) {
                getVideoToken();
            } else if (TextUtils.isEmpty(uploading_video.video_key)) {
                uploadVideo(uploading_video.video_token);
            } else {
                releaseVideo();
            }
        } else {
            isStart = true;
            // Resumes the existing upload with its own token and stored key; its callbacks are
            // still the ones set up in uploadVideo.
            qiniuUploadManager.startUploadVideo();
        }
    }

    private void uploadImage(String image_token) {
        // When video_state is not 0, for example after cancel(), nothing runs and no callback is
        // sent.
        if (uploading_video.video_state == 0) {
            L.d(TAG, "上传图片");
            File img_file = new File(uploading_video.image_path);
            // A missing file ends the upload with a failure.
            if (!img_file.exists()) {
                isStart = false;
                callback.onFailure(RequestFactory.REQID_QINIU_UPLOAD_IMAGE, "封面图片不存在");
            } else {
                isStart = true;
                RequestFactory.getInstance().getPublicEngine().requestUploadImage(new OnUploadCallback() {
                    @Override
                    public void onUpLoading(double percent) {
                        L.d(TAG, "上传图片 onUpLoading = " + percent);
                        // the cover image accounts for the first 5% of the overall progress
                        int progress = (int) (percent * 100 * 0.05);
                        L.d("onUpLoading", "percent = " + percent);
                        L.d("onUpLoading", "progress = " + progress);
                        callback.onUpLoading(progress);
                    }

                    @Override
                    public void onFailure(int reqId, String error) {
                        callback.onFailure(reqId, error);
                        isStart = false;
                        L.d(TAG, "上传图片 onFailure");
                    }

                    @Override
                    public void onSuccess(int reqId, String result, Object data) {
                        L.d(TAG, "上传图片 onSuccess");
                        // The result string from the image upload becomes image_key, and the chain
                        // goes straight on to the video token.
                        uploading_video.image_key = result;
                        videoDao.updateVideoInfo(uploading_video, "image_key");
                        getVideoToken();
                    }
                }, img_file, image_token);
            }
        }
    }

    private void getVideoToken() {
        L.d(TAG, "获取视频上传token");
        // Set here as well because startUploadVideo can call this method directly, without the
        // image step.
        isStart = true;
        RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(new OnRequestCallBack() {
            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
                isStart = false;
                L.d(TAG, "获取视频上传token onFailure");
            }

            @Override
            public void onSuccess(int reqId, String result, Object data) throws JSONException {
                MapEntity mapEntity = (MapEntity) data;
                L.d(TAG, "获取视频上传token onSuccess");
                if (mapEntity.isSuccess()) {
                    Map<String, String> res_data = mapEntity.res_data;
                    String video_token = res_data.get("upload_token");
                    String video_prefix_url = res_data.get("access_prefix_url");
                    if (TextUtils.isEmpty(video_token) || TextUtils.isEmpty(video_prefix_url)) {
                        callback.onFailure(reqId, "服务器异常");
                        isStart = false;
                    } else {
                        uploading_video.video_prefix = video_prefix_url;
                        uploading_video.video_token = video_token;
                        // Prefix and token are saved together, so a restart finds both and goes
                        // directly to uploading the video.
                        videoDao.updateVideoInfo(uploading_video, "video_prefix", "video_token");
                        uploadVideo(video_token);
                    }
                } else {
                    callback.onFailure(reqId, mapEntity.msg);
                    isStart = false;
                }
            }
        }, SPEngine.getSPEngine().getUserInfo().getUid(), "2", "0", null);
    }

    private void uploadVideo(String video_token) {
        if (uploading_video.video_state == 0) {
            L.d(TAG, "上传视频");
            File video_file = new File(uploading_video.video_path);
            if (!video_file.exists()) {
                isStart = false;
                callback.onFailure(RequestFactory.REQID_QINIU_UPLOAD, "视频文件不存在");
            } else {
                isStart = true;
                // video_key is null on a first attempt, so QiniuUploadManager creates the key. On
                // a retry after a real failure the kept key is passed back in.
                qiniuUploadManager = RequestFactory.getInstance().getPublicEngine().requestUploadVideo(new OnUploadCallback() {

                    @Override
                    public void onUpLoading(double percent) {
                        L.d(TAG, "上传视频 onUpLoading " + percent);
                        // the video covers the remaining 95% after the cover image
                        int progress = (int) (5 + percent * 100 * 0.95);
                        L.d("onUpLoading", "percent = " + percent);
                        L.d("onUpLoading", "progress = " + progress);
                        callback.onUpLoading(progress);
                    }

                    @Override
                    public void onFailure(int reqId, String error) {
                        L.d(TAG, "上传视频 onFailure " + error);
                        isStart = false;
                        // -2 is the status reported for a cancelled upload, which can be resumed
                        if (!error.equals(String.valueOf(ResponseInfo.Cancelled))) {
                            callback.onFailure(reqId, error);
                            // After a real failure the token and manager are dropped. The next
                            // start then fetches a new token and uploads again under the kept
                            // video_key.
                            uploading_video.video_token = null;
                            qiniuUploadManager = null;
                        }
                    }

                    @Override
                    public void onSuccess(int reqId, String result, Object data) {
                        L.d(TAG, "上传视频 onSuccess " + result);
                        // Replaced with the key the completion reports, then saved, which marks
                        // the upload as done for any restart.
                        uploading_video.video_key = result;
                        videoDao.updateVideoInfo(uploading_video, "video_key");
                        releaseVideo();
                    }
                }, video_file, video_token, uploading_video.video_key);
                // The key is kept as soon as the upload starts, so a later fresh upload reuses
                // the same key instead of a new one. It is saved only on success: a saved key
                // sends a restart straight to publishing.
                uploading_video.video_key = qiniuUploadManager.getKey();
                L.d(TAG, "上传视频 video_key " + uploading_video.video_key);
            }
        }
    }

    private void releaseVideo() {
        L.d(TAG, "发布视频");
        List<VideoPicParams> video_pic_params = new ArrayList<>();
        // One picture entry with the cover URL formed from image_prefix and image_key; the video
        // URL below is video_prefix joined with video_key.
        VideoPicParams video_pic = new VideoPicParams(1, uploading_video.image_prefix + uploading_video.image_key);
        video_pic_params.add(video_pic);

        isStart = true;
        RequestFactory.getInstance().getVideoEngine().requestVideoPub(new OnRequestCallBack() {

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
                isStart = false;
                L.d(TAG, "发布视频 onFailure");
            }

            @Override
            public void onSuccess(int reqId, String result, Object data) throws JSONException {
                // An unsuccessful publish gives the caller onFailure only.
                BaseEntity baseEntity = (BaseEntity) data;
                L.d(TAG, "发布视频 onSuccess");
                // Cleared before the branch, so the in-flight state ends whether the server
                // accepts the publish or not.
                isStart = false;
                if (baseEntity.isSuccess()) {
                    callback.onSuccess(reqId, result, data);
                    if (uploading_video.video_res != 0) {
                        ToastUtil.showToastShort(MyApplication.getInstance(),"视频上传成功，请等待入围结果");
                    }
                } else {
                    ToastUtil.showToastShort(MyApplication.getInstance(),baseEntity.msg);
                    callback.onFailure(reqId, baseEntity.msg);
                }
            }
        }, video_pic_params, uploading_video.video_prefix + uploading_video.video_key, uploading_video.item_id, uploading_video.group_id, uploading_video.video_name, uploading_video.video_desc, String.valueOf(uploading_video.video_res));
    }

    public void cancel() {
        // Has an effect only after a video upload has started; while a token request or the cover
        // upload is running this does nothing.
        if (qiniuUploadManager != null) {
            uploading_video.video_state = 2;
            videoDao.updateVideoInfo(uploading_video, "video_state");
            // The upload then completes with a cancelled status, which uploadVideo's onFailure
            // passes over, keeping the manager so the next start resumes it.
            qiniuUploadManager.cancell();
            isStart = false;
        }
    }

    public boolean isStart() {
        return isStart;
    }

    public OnUploadCallback getCallback() {
        return callback;
    }

    public void setCallback(OnUploadCallback callback) {
        // The step callbacks read this field when they fire, so results from a step already
        // running go to the callback set most recently.
        this.callback = callback;
    }
}
