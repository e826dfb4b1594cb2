/*
 * Uploads one local file to Qiniu storage under a key and upload token, passing progress, success
 * and failure on to an OnUploadCallback. Each start method builds a new SDK UploadManager from the
 * application's Qiniu config and hands it an UploadOptions whose cancellation signal reads the
 * shared isCancelled flag, so cancell() stops an upload that is already running. The image and
 * video variants fill in a generated key when none was given, store it in the field and return it
 * right away, while the SDK finishes the put on its own. startUpload reports failures with the
 * key, but the other two report the HTTP status code as text.
 */
package com.dralevo.squaredance.paiwu.net;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class QiniuUploadManager {

    private OnUploadCallback callBack;
    private File file;
    private String key;
    private String token;
    /**
     * Volatile because the SDK's cancellation signal reads it during the upload while cancell()
     * writes it from the caller.
     */
    private volatile boolean isCancelled = false;

    /**
     * key may be null; startUploadImage and startUploadVideo then create one and keep it here.
     */
    public QiniuUploadManager(OnUploadCallback callBack, File file, String key, String token) {
        this.callBack = callBack;
        this.file = file;
        this.key = key;
        this.token = token;
    }

    public void startUpload() {
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                try {
                    L.d("uploadManager complete", "key = " + key);
                    L.d("uploadManager complete", "info = " + info);
                    L.d("uploadManager complete", "res = " + res);
                    // Only info.isOK() counts as success; the key handed to onSuccess is the one
                    // the SDK reports for the finished put.
                    if (info.isOK()) {
                        callBack.onSuccess(RequestFactory.REQID_QINIU_UPLOAD, key, res);
                    } else {
                        callBack.onFailure(RequestFactory.REQID_QINIU_UPLOAD, key);
                    }
                } catch (Exception e) {
                    // Exceptions thrown from the callback are printed and stop here, so they never
                    // reach the SDK's completion handler.
                    e.printStackTrace();
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("uploadManager", key + ": " + percent);
                        // percent is passed on unscaled; VideoUploadManager multiplies it by 100,
                        // so it is handled as a fraction from 0 to 1.
                        callBack.onUpLoading(percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        }));
    }

    public String startUploadImage() {

        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        if (key == null) {
            // The key is "images/A" plus the MD5 of the user id joined with a random UUID, plus
            // ".png", so two calls by the same user get different keys. It is written to the
            // field, so a later call on this instance reuses it.
            key = "images/" + "A" + Utils.getMD5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".png";
        }
        // Reset first so that starting again after cancell() is not cancelled as soon as the SDK
        // polls the flag.
        isCancelled = false;
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                try {
                    L.d("uploadManager complete", "key = " + key);
                    L.d("uploadManager complete", "info = " + info);
                    L.d("uploadManager complete", "res = " + res);
                    if (info.isOK()) {
                        callBack.onSuccess(RequestFactory.REQID_QINIU_UPLOAD, key, res);
                    } else {
                        // The status code goes out as text; VideoUploadManager compares it with
                        // ResponseInfo.Cancelled to tell a cancel apart from a real failure.
                        callBack.onFailure(RequestFactory.REQID_QINIU_UPLOAD, String.valueOf(info.statusCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("uploadManager", key + ": " + percent);
                        callBack.onUpLoading(percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        }));
        // Returned once the put has been handed to the SDK, before the upload finishes.
        return key;
    }

    public String startUploadVideo() {

        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        if (key == null) {
            // Same scheme as the image key, with the "video/" prefix and the ".mp4" suffix.
            key = "video/" + "A" + Utils.getMD5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".mp4";
        }
        isCancelled = false;
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                try {
                    L.d("uploadManager", "key = " + key);
                    L.d("uploadManager", "info = " + info);
                    L.d("uploadManager", "res = " + res);
                    if (info.isOK()) {
                        callBack.onSuccess(RequestFactory.REQID_QINIU_UPLOAD, key, res);
                    } else {
                        callBack.onFailure(RequestFactory.REQID_QINIU_UPLOAD, String.valueOf(info.statusCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("uploadManager", key + ": " + percent);
                        callBack.onUpLoading(percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The SDK polls this repeatedly during the upload, so this logs once per poll.
                L.d("uploadManager", "isCancelled = " + isCancelled);
                return isCancelled;
            }
        }));
        return key;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void cancell() {
        // Only sets the flag; the running upload stops when the SDK next polls the signal and then
        // completes with a cancelled status.
        isCancelled = true;
    }

    public String getKey() {
        return key;
    }
}
