/*
 * A download runs as run() on a pool thread and sends every callback through post(), which drops
 * it on the main thread if cancelled is set by then; only onCancelled, posted straight from
 * cancel(), gets past that check. Progress goes out on the first chunk, then at most once per 200
 * ms, and once more after the last byte.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for xUtils 2's HttpHandler (xUtils is not served by any registry): one download
 * over HttpURLConnection, run on HttpUtils' threads, reporting to its RequestCallBack on the main
 * thread. With autoResume, bytes already in the target file are kept and the rest is asked for
 * with a Range header (a 416 reply means the file is complete). cancel() stops it (the partial
 * file stays for a later resume) and reports onCancelled; nothing else is reported after that.
 * With autoRename, a finished file takes the name of the reply's Content-Disposition filename.
 */
public class HttpHandler<T> implements Runnable {

    private static final long LOADING_INTERVAL = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        setRequestCallBack(callBack);
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        callBack.setRequestUrl(url);
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long start = autoResume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && autoResume) {
                success(file);
                return;
            }
            if (code >= 300) {
                final HttpException error = new HttpException(code + " " + conn.getResponseMessage());
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, error.getMessage());
                    }
                });
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? 0 : start + length;
            long current = start;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= LOADING_INTERVAL) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            loading(total, current);
            String disposition = conn.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                File renamed = new File(file.getParentFile(), new File(name).getName());
                if (!renamed.exists() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            success(file);
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e), e.getMessage());
                }
            });
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void success(File file) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    /** Runs r on the main thread unless the download was cancelled by then. */
    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
