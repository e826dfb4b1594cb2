package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for xUtils 2's HttpUtils (xUtils is not served by any registry), with only the
 * download part the app calls: files are fetched over HttpURLConnection on a shared pool of
 * background threads (3 unless configRequestThreadPoolSize says otherwise); see HttpHandler.
 * Nothing is cached, so the cache expiry settings have nothing to change.
 */
public class HttpUtils {

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        synchronized (EXECUTOR) {
            if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
                EXECUTOR.setCorePoolSize(threadPoolSize);
            } else {
                EXECUTOR.setCorePoolSize(threadPoolSize);
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(url, target, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
