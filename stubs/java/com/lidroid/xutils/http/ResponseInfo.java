package com.lidroid.xutils.http;

/**
 * Replacement for xUtils 2's ResponseInfo (xUtils is not served by any registry): what
 * RequestCallBack.onSuccess gets; for a download, result is the downloaded file.
 */
public final class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
