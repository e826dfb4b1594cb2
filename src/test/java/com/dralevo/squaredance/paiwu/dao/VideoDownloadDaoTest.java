package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralevo.squaredance.paiwu.bean.VideoDownload;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Offline downloads: the VideoDownloadDao rows, and a download from a loopback server that is
 * paused and resumed by Range through the xUtils download calls the app makes (the adapter's and
 * DanceFileUtil's), with the row's state kept as DownloadVideoAdapter keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadDaoTest {

    private static final byte[] VIDEO = new byte[240 * 1024];

    static {
        new Random(7).nextBytes(VIDEO);
    }

    private final VideoDownloadDao dao = new VideoDownloadDao();
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        DaoHelper.clean();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends the video slowly, from the Range start if one is asked for. */
    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= VIDEO.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (VIDEO.length - 1) + "/" + VIDEO.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, VIDEO.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < VIDEO.length; i += 8192) {
                out.write(VIDEO, i, Math.min(8192, VIDEO.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // the app paused the download
        }
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
    }

    @Test
    public void rowsAreKeyedByUrlAndKeepTheirProgress() throws InterruptedException {
        VideoDownload a = new VideoDownload();
        a.init("v1", "http://x/a.mp4", 0, 0, "a", "pa");
        assertTrue(dao.addVideoDownload(a));
        Thread.sleep(2);
        VideoDownload again = new VideoDownload();
        again.init("v1", "http://x/a.mp4", 0, 0, "a", "pa");
        assertFalse("the same URL is one download", dao.addVideoDownload(again));
        VideoDownload b = new VideoDownload();
        b.init("v2", "http://x/b.mp4", 0, 0, "b", "pb");
        assertTrue(dao.addVideoDownload(b));
        assertEquals(2, dao.getCount());

        VideoDownload stored = dao.findAllVideoDownload().get(1);
        assertEquals("http://x/a.mp4", stored.download_url);
        stored.progress = 25;
        stored.current = 300;
        stored.total = 1200;
        assertTrue(dao.updateVideoDownload(stored, "progress", "total", "current"));
        VideoDownload read = dao.findAllVideoDownload().get(1);
        assertEquals(25, read.progress);
        assertEquals(300, read.current);
        assertEquals(1200, read.total);

        assertTrue(dao.deleteVideoDownload(read.id));
        assertFalse(dao.deleteVideoDownload(read.id));
        assertEquals(1, dao.getCount());
    }

    @Test
    public void pausedDownloadResumesByRangeAndEndsFinished() throws Exception {
        VideoDownload row = new VideoDownload();
        row.init("v1", url(), 0, 0, "晨练", "pic");
        dao.addVideoDownload(row);
        VideoDownload video = dao.findAllVideoDownload().get(0);
        // The adapter's target: fileDir/<video_name>/<md5>.mp4, in a folder that is not there yet.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                video.video_name + File.separator + Utils.getMD5(video.download_url) + ".mp4");

        Progress first = new Progress(video);
        HttpHandler<File> handler = new HttpUtils().download(video.download_url, target.getPath(), true, true, first);
        idleUntil(() -> video.current > 0);
        assertTrue(first.started);

        // The pause click of DownloadVideoAdapter.
        video.state = 3;
        dao.updateVideoDownload(video, "state");
        handler.cancel();
        idle();
        assertTrue(first.cancelled);
        Thread.sleep(300);
        idle();
        long paused = target.length();
        Thread.sleep(200);
        assertEquals("nothing is written after the pause", paused, target.length());
        VideoDownload stored = dao.findAllVideoDownload().get(0);
        assertEquals(3, stored.state);
        assertEquals(VIDEO.length, stored.total);
        assertTrue(stored.current > 0 && paused < VIDEO.length);
        assertFalse(first.done);

        // Resumed into the same file, the way DanceFileUtil calls it.
        video.state = 0;
        dao.updateVideoDownload(video, "state");
        Progress second = new Progress(video);
        new HttpUtils().download(video.download_url, target.getPath(), true, second);
        idleUntil(() -> second.done);
        assertEquals("bytes=" + paused + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(VIDEO, Files.readAllBytes(target.toPath()));
        stored = dao.findAllVideoDownload().get(0);
        assertEquals(2, stored.state);
        assertEquals(100, stored.progress);
        assertEquals(VIDEO.length, stored.current);
        assertEquals(target.getPath(), stored.download_path);

        // A retry of a finished file is answered 416 and still ends in success.
        Progress retry = new Progress(video);
        new HttpUtils().download(video.download_url, target.getPath(), true, retry);
        idleUntil(() -> retry.done);
        assertEquals(VIDEO.length, target.length());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What DownloadVideoAdapter's callback stores for each event. */
    private class Progress extends RequestCallBack<File> {
        private final VideoDownload video;
        boolean started;
        boolean cancelled;
        boolean done;

        Progress(VideoDownload video) {
            this.video = video;
        }

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            video.progress = (int) (current * 1.0 / total * 100);
            video.total = total;
            video.current = current;
            dao.updateVideoDownload(video, "progress", "total", "current");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            video.state = 2;
            video.download_path = responseInfo.result.getPath();
            dao.updateVideoDownload(video, "state", "download_path");
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            throw new AssertionError(msg);
        }
    }
}
