/*
 * Tests the offline-download store, and a full download run through DownloadVideoActivity. An
 * HttpServer on a free local port serves a fixed random video in 8 KB chunks with a 20 ms pause
 * after each, so a transfer lasts long enough to be paused midway. The server honours a Range
 * header and records every request's Range value in ranges. The second test taps the row to pause,
 * checks the stored state, the label and the partial file, then taps again. It expects a resume
 * from the partial length that ends with the exact bytes. idle and idleUntil pump the main looper
 * so the activity's posted work runs between checks.
 */
package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.bean.VideoDownload;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
 * paused and resumed by tapping its row on DownloadVideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadDaoTest {

    /**
     * 240 KB is 30 chunks of 8192 bytes, about 0.6 s at 20 ms a chunk; the fixed seed makes every
     * run send the same bytes.
     */
    private static final byte[] VIDEO = new byte[240 * 1024];

    static {
        new Random(7).nextBytes(VIDEO);
    }

    private final VideoDownloadDao dao = new VideoDownloadDao();
    /**
     * serve appends from the server's thread while the test thread reads, hence a copy-on-write
     * list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        DaoHelper.clean();
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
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
        // A missing header is stored as the text "null", so there is one entry per request either
        // way.
        ranges.add(String.valueOf(range));
        // For "bytes=1000-" the number lies between the six-character "bytes=" prefix and the
        // dash, giving 1000; with no header the body starts at 0.
        int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
        // A start at or past the end, such as "bytes=245760-", gets 416 and no body (length -1).
        if (from >= VIDEO.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (VIDEO.length - 1) + "/" + VIDEO.length);
        }
        // 206 for a ranged request and 200 otherwise; the length is what remains, e.g. 245760 -
        // 1000 = 244760 bytes.
        exchange.sendResponseHeaders(range == null ? 200 : 206, VIDEO.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // Flushing and sleeping after every chunk lets the app's position grow in steps, so a
            // tap can land mid-transfer.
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

    /**
     * Rows are unique by download_url, and findAllVideoDownload lists newest first: a, added
     * before b, is at index 1.
     */
    @Test
    public void rowsAreKeyedByUrlAndKeepTheirProgress() throws InterruptedException {
        VideoDownload a = new VideoDownload();
        a.init("v1", "http://x/a.mp4", 0, 0, "a", "pa");
        assertTrue(dao.addVideoDownload(a));
        // Keeps the two adds apart in time, so b sorts before a.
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
        // Only the three named columns are written; reading the row back shows each value kept.
        assertTrue(dao.updateVideoDownload(stored, "progress", "total", "current"));
        VideoDownload read = dao.findAllVideoDownload().get(1);
        assertEquals(25, read.progress);
        assertEquals(300, read.current);
        assertEquals(1200, read.total);

        // A second delete of the same id returns false, and one row remains.
        assertTrue(dao.deleteVideoDownload(read.id));
        assertFalse(dao.deleteVideoDownload(read.id));
        assertEquals(1, dao.getCount());
    }

    @Test
    public void aRowPausedByATapResumesByRangeAndFinishes() throws Exception {
        VideoDownload row = new VideoDownload();
        row.init("v1", url(), 0, 0, "晨练", "pic");
        dao.addVideoDownload(row);
        // No tap comes before the wait below, so the test expects the stored row to start
        // downloading once the activity is set up.
        DownloadVideoActivity downloads = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
        ListView list = downloads.findViewById(R.id.lv_download);
        idleUntil(() -> dao.findAllVideoDownload().get(0).current > 0);

        // The first tap on a running row pauses it; the extra 300 ms, about 15 chunk intervals,
        // let the transfer stop before the row is read.
        list.getChildAt(0).performClick();
        idle();
        Thread.sleep(300);
        idle();
        VideoDownload paused = dao.findAllVideoDownload().get(0);
        // State 3 and the "继续下载" label are what the paused row shows.
        assertEquals(3, paused.state);
        assertEquals("继续下载", ((TextView) downloads.findViewById(R.id.tv_download_size)).getText().toString());
        // The file sits in a folder named after the video title under the download directory, and
        // takes the MD5 of its URL as its name.
        File target = new File(DanceFileUtil.getFileDir(), "晨练" + File.separator + Utils.getMD5(url()) + ".mp4");
        long partial = target.length();
        // The stored position may trail the bytes on disk but never passes them, and the file is
        // still short of 245760 bytes.
        assertTrue(paused.current > 0 && paused.current <= partial && partial < VIDEO.length);

        list.getChildAt(0).performClick();
        // The second tap resumes; the wait ends when the row reaches state 2 and the finish view
        // is shown.
        idleUntil(() -> dao.findAllVideoDownload().get(0).state == 2 && downloads.findViewById(R.id.ll_download_finish).isShown());
        // The last request asked for bytes from the partial file's length onward, so the resume
        // appends instead of starting over.
        assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(VIDEO, Files.readAllBytes(target.toPath()));
        VideoDownload done = dao.findAllVideoDownload().get(0);
        assertEquals(VIDEO.length, done.current);
        assertEquals(target.getPath(), done.download_path);
    }

    /**
     * Fails with "timed out" once 20 seconds pass without done becoming true.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * The sleep gives other threads time to post results before the main looper runs what is
     * queued.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
