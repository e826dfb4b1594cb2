package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's HttpException (xUtils is not served by any registry): the error
 * handed to RequestCallBack.onFailure when a download fails.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
