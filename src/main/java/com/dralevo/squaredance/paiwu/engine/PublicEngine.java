/*
 * Groups the app's shared server calls with its Qiniu file uploads. The HTTP methods each build an
 * optional JSON body, post it through a fresh HttpManager under a request id and print any
 * exception raised while building it, in which case the callback is not called. The upload methods
 * name the stored object from a hash of the user id and a random UUID, pass the caller's token to
 * Qiniu's UploadManager and report progress, success or failure to an OnUploadCallback; the keyed
 * video overload hands the whole job to QiniuUploadManager instead.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.net.QiniuUploadManager;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicEngine {

    /**
     * Base address; each method appends its relative path.
     */
    private final String domin = "https://api.dance-platform.example/v1/";

    public void requestGetTime(OnRequestCallBack callBack) {
        try {
            String url = domin + "gettime";
            HttpManager httpManager = new HttpManager(callBack);
            // Posted with no body and no token.
            httpManager.post(RequestFactory.REQID_GET_TIME, url, MapEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void longitude_and_latitude(OnRequestCallBack callBack, String user_id, String lat, String lng) {
        try {
            String url = domin + "synch/geoginfo";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);

            HttpManager httpManager = new HttpManager(callBack);
            // The location sync is the only call in this class sent with the user's token.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_LONGITUDE_AND_LATITUDE, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestGetUploadToken(OnRequestCallBack callBack, String user_id, String type, String cover_upload, String file_name) {
        try {
            String url = domin + "get_upload_token";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            // user_id and file_name are left out when empty; type and cover_upload are always put.
            if (!TextUtils.isEmpty(user_id)) {
                jsonObject.put("user_id", user_id);
            }
            jsonObject.put("type", type);
            jsonObject.put("cover_upload", cover_upload);

            if (!TextUtils.isEmpty(file_name)) {
                jsonObject.put("file_name", file_name);
            }

            httpManager.post(RequestFactory.REQID_GET_UPLOAD_TOKEN, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUploadImage(OnUploadCallback callBack, File file, String token) {
        // A new UploadManager is built per call from the application's shared Qiniu config.
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        // The key is "images/A", then the MD5 of uid plus a random UUID, then ".png", so repeated
        // uploads by one user land under different keys; the extension is fixed whatever the
        // file's real format.
        String key = "images/A" + Utils.getMD5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".png";
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                L.d("uploadManager complete", "key = " + key);
                L.d("uploadManager complete", "info = " + info);
                L.d("uploadManager complete", "res = " + res);
                // Success hands the key and Qiniu's response JSON to the callback; failure passes
                // the key in the error argument.
                if (info.isOK()) {
                    try {
                        callBack.onSuccess(RequestFactory.REQID_QINIU_UPLOAD_IMAGE, key, res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onFailure(RequestFactory.REQID_QINIU_UPLOAD_IMAGE, key);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                L.i("uploadManager", key + ": " + percent);
                // Each progress event is forwarded with Qiniu's percent value as is, without
                // rounding or throttling.
                callBack.onUpLoading(percent);
            }
        }, null));
    }

    public void requestUploadVideo(OnUploadCallback callBack, File file, String token) {
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        // Same naming scheme as images but under "video/A" with ".mp4"; completion and progress
        // handling mirror requestUploadImage except for the request id.
        String key = "video/A" + Utils.getMD5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".mp4";
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                L.d("uploadManager complete", "key = " + key);
                L.d("uploadManager complete", "info = " + info);
                L.d("uploadManager complete", "res = " + res);
                if (info.isOK()) {
                    try {
                        callBack.onSuccess(RequestFactory.REQID_QINIU_UPLOAD_VIDEO, key, res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onFailure(RequestFactory.REQID_QINIU_UPLOAD_VIDEO, key);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                L.i("uploadManager", key + ": " + percent);
                callBack.onUpLoading(percent);
            }
        }, null));
    }

    /**
     * Unlike the overload above, the caller chooses the key, and the returned QiniuUploadManager
     * has already been started, giving the caller a handle to the running upload.
     */
    public QiniuUploadManager requestUploadVideo(OnUploadCallback callBack, File file, String token, String key) {
        QiniuUploadManager qiniuUploadManager = new QiniuUploadManager(callBack, file, key, token);
        qiniuUploadManager.startUploadVideo();
        return qiniuUploadManager;
    }

    public void requestArea(OnRequestCallBack callBack, String version) {
        try {
            String url = domin + "area/get_nation_list";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            // Without a version the body is an empty JSON object.
            if (!TextUtils.isEmpty(version)) {
                jsonObject.put("version", version);
            }
            httpManager.post(RequestFactory.REQID_GET_AREA, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a client event: the caller's fields plus whatever device and user context is
     * available, each optional item added only when non-empty.
     */
    public void requestEvent(OnRequestCallBack callBack, String event_code, JSONObject data_json, String interface_name, String widget_name, String action) {
        try {
            String url = domin + "event/sub";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_code", event_code);
            jsonObject.put("data_json", data_json);
            jsonObject.put("interface_name", interface_name);
            if (!TextUtils.isEmpty(widget_name)) {
                jsonObject.put("widget_name", widget_name);
            }
            jsonObject.put("action", action);

            String ip = Utils.getIp();
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
            }

            double latitude = MyApplication.getInstance().latitude;
            // Exactly 0 is treated as no location, so a stored 0.0 coordinate is left out;
            // latitude 31.2 is sent as "31.2".
            if (latitude != 0) {
                jsonObject.put("lat", String.valueOf(latitude));
            }

            double longitude = MyApplication.getInstance().longitude;
            if (longitude != 0) {
                jsonObject.put("lng", String.valueOf(longitude));
            }
            String connect_type = Utils.getConnectivityName();
            if (!TextUtils.isEmpty(connect_type)) {
                jsonObject.put("connect_type", connect_type);
            }
            String carrieroperator = Utils.getOperatorName();
            if (!TextUtils.isEmpty(carrieroperator)) {
                jsonObject.put("carrieroperator", carrieroperator);
            }
            String user_id = SPEngine.getSPEngine().getUserInfo().getUid();
            if (!TextUtils.isEmpty(user_id)) {
                jsonObject.put("user_id", user_id);
            }

            // A fresh hash of a random UUID on each call gives every event its own id.
            jsonObject.put("uuid", Utils.getMD5(UUID.randomUUID().toString()));

            String phone_mumber = SPEngine.getSPEngine().getUserInfo().getMobile();
            if (!TextUtils.isEmpty(phone_mumber)) {
                jsonObject.put("phone_mumber", phone_mumber);
            }

            // event_time is the device clock in milliseconds since the epoch, taken just before
            // posting.
            jsonObject.put("event_time", System.currentTimeMillis());
            HttpManager httpManager = new HttpManager(callBack);
            // The request id is the literal 2005 rather than a RequestFactory constant.
            httpManager.post(2005, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
