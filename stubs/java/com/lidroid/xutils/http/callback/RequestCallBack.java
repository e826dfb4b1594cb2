package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Replacement for xUtils 2's RequestCallBack (xUtils is not served by any registry). HttpHandler
 * calls each of these on the main thread: onStart, onLoading as bytes arrive (total 0 when the
 * size is unknown), then onSuccess or onFailure; onCancelled after HttpHandler.cancel().
 */
public abstract class RequestCallBack<T> {

    private String requestUrl;

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
