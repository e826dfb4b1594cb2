/*
 * Exercises VideoPlayerActivity and the download, history, collection, share and study screens it
 * leads to, against a StandInServer loaded from seed.json. Tests check three things: the text on
 * screen, rows in the local watch and download DAOs, and the server's record tables. setUp empties
 * the local database, starts the server and points the app at it, clears the static request queue,
 * and leaves the user logged out. Tests log in through loginAs, or through LoginActivity where the
 * login itself matters. Because server replies arrive on other threads, each wait goes through
 * await, which alternates idling the main looper with short sleeps until a condition holds or the
 * time runs out.
 */
package com.dralevo.squaredance.paiwu.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevo.squaredance.paiwu.MainActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.VideoDownload;
import com.dralevo.squaredance.paiwu.bean.VideoWatch;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.dao.VideoDownloadDao;
import com.dralevo.squaredance.paiwu.dao.VideoWatchDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.login_register.LoginActivity;
import com.dralevo.squaredance.server.StandInServer;
import com.dralevo.view.MCheckDance;
import com.dralevo.view.PwdLinearLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** The player screen and the lists it leads to, on the videos seeded in the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A fresh server per test, built in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Empties the local database, so the watch and download lists start with no rows; the
        // exact counts and the get(0) calls below rely on this.
        DaoHelper.clean();
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // Clears the static queue field by reflection, so no queue built against an earlier test's
        // server is reused.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Drops any stored user and marks the app logged out, so a test is logged in only if it
        // calls loginAs or passes through LoginActivity.
        SPEngine.getSPEngine().clearUserInfo();
        SPEngine.getSPEngine().setLoginState(false);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Closes any IM connection a test opened, such as the one built in the study test, before
        // the looper is drained below.
        XMPPUtils.logout();
        // what the IM posted for EventBus's main thread is delivered: a post dropped with the looper stalls its poster for good
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        server.stop();
    }

    /**
     * Writes the token, uid and login flag straight into SPEngine without visiting the login
     * screen. Nothing is sent to the server here.
     */
    private static void loginAs(String uid, String token) {
        SPEngine.getSPEngine().setToken(token);
        SPEngine.getSPEngine().getUserInfo().setUid(uid);
        SPEngine.getSPEngine().setLoginState(true);
    }

    /**
     * Checks the condition before each round and runs at most 1500 rounds of idling the main
     * looper and sleeping 20 ms, about 30 seconds in all. A final check then fails the test with
     * the given message if the condition still does not hold.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Returns null when the view is missing, so callers compare with name.equals(...) and a
     * missing view simply reads as "not yet".
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static boolean shows(View view) {
        return view != null && view.isShown();
    }

    /**
     * The description matching the video's name shows that the details reply from the server has
     * been applied.
     */
    private VideoPlayerActivity openPlayer(String videoId, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_id", videoId);
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        await("the details show", () -> name.equals(text(player, R.id.tv_player_des)));
        return player;
    }

    /**
     * Fails unless the last started activity is of the expected class. It then builds that
     * activity from the same intent and sets it up, so extras pass through as the app sent them.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** the word on an MImageTextView button (its second child) */
    private static String label(Activity activity, int id) {
        // Assumes the button is a ViewGroup whose second child is a TextView.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void playerShowsDetailsPlaysTheStreamAndRecordsTheWatch() throws Exception {
        VideoPlayerActivity player = openPlayer("30001", "小苹果");
        // The play count, group name and stream address all come from the server's seeded record
        // for video 30001.
        assertEquals("播放：321", text(player, R.id.tv_player_count));
        assertEquals("朝阳公园舞队", text(player, R.id.tv_group_name));
        VideoView video = player.findViewById(R.id.video_view);
        // The stream address is built from the server URL plus the video's file path.
        assertEquals(server.url() + "/files/video/30001.mp4", shadowOf(video).getVideoURIString());
        List<VideoWatch> watched = new VideoWatchDao().findAllVideoWatch();
        // Opening the player records one local watch entry for the video.
        assertEquals(1, watched.size());
        assertEquals("30001", watched.get(0).video_id);
        // the seeded comment is listed under the two header rows
        await("the comment shows", () -> player.listView.getAdapter().getCount() == 3);
    }

    @Test
    public void likeCollectAndCommentGoToTheServer() throws Exception {
        // Logged in as user 10002, so the like, collect and comment calls below are accepted
        // instead of redirected to login.
        loginAs("10002", "seedtoken10002");
        final VideoPlayerActivity player = openPlayer("30003", "荷塘月色");
        player.findViewById(R.id.mitv_dianzan).performClick();
        await("liked", () -> "点赞：1".equals(text(player, R.id.tv_player_zan)));
        assertEquals("已点赞", label(player, R.id.mitv_dianzan));
        // The server keeps likes in the likes table, keyed by the column like_id.
        assertEquals(1, server.records().where("likes", "like_id", "30003").size());

        player.findViewById(R.id.mitv_shouchang).performClick();
        await("collected", () -> "已收藏".equals(label(player, R.id.mitv_shouchang)));
        assertEquals(1, server.records().where("collect", "source_id", "30003").size());
        // A second tap on collect removes the record the first tap made, so the toggle is checked
        // both ways.
        player.findViewById(R.id.mitv_shouchang).performClick();
        await("uncollected", () -> "收藏".equals(label(player, R.id.mitv_shouchang)));
        assertTrue(server.records().where("collect", "source_id", "30003").isEmpty());

        EditText input = player.findViewById(R.id.et_input);
        input.setText("慢四步真好看");
        // Sending from the keyboard action posts the comment. The input is then cleared, and the
        // list reaches 3 rows: the two header rows plus the new comment.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await("the comment is listed", () -> player.listView.getAdapter().getCount() == 3);
        assertEquals("", input.getText().toString());
        assertEquals("慢四步真好看", server.records().where("comments", "original_id", "30003").get(0).get("content").getAsString());
    }

    @Test
    public void commentsPageOnAtTheEndOfTheList() throws Exception {
        // Adds twelve comments to video 30004; the server's add fills in the comm_id and
        // create_time fields.
        for (int i = 0; i < 12; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("type", "1");
            comment.addProperty("original_id", "30004");
            comment.addProperty("user_id", "10001");
            comment.addProperty("content", "评论" + i);
            server.records().add("comments", "comm_id", "create_time", comment);
        }
        final VideoPlayerActivity player = openPlayer("30004", "健身操第一套");
        final ListView list = player.listView;
        // The first page leaves the list at 12 rows.
        await("the first page", () -> list.getAdapter().getCount() == 12);
        // Selecting the last row brings the list's end into view, which makes the player ask for
        // the next page. The count rising from 12 to 14 shows that two more rows were appended.
        list.setSelection(list.getAdapter().getCount() - 1);
        await("the second page", () -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void aLoggedOutUserIsSentToLoginAndBackSeesTheirState() throws Exception {
        VideoPlayerActivity player = openPlayer("30001", "小苹果");
        // Logged out, the collect tap sends the user to LoginActivity for a result instead of
        // calling the server.
        player.findViewById(R.id.mitv_shouchang).performClick();
        Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries current_index 4.
        assertEquals(4, login.getIntExtra("current_index", 0));
        // The single collect row for 30001 is the seeded one; the logged-out tap added none.
        assertEquals("nothing is collected before login", 1, server.records().where("collect", "source_id", "30001").size());

        // 李阿姨 logs in and comes back: the video shows as collected by her
        loginAs("10002", "seedtoken10002");
        // A RESULT_OK from login makes the player load its state again for the now logged-in user.
        // The seeded collect row then shows the video as collected.
        shadowOf(player).receiveResult(login, Activity.RESULT_OK, null);
        await("collected by her", () -> "已收藏".equals(label(player, R.id.mitv_shouchang)));
    }

    @Test
    public void downloadAtAChosenQualityFinishesAndPlaysTheLocalFile() throws Exception {
        loginAs("10002", "seedtoken10002");
        VideoPlayerActivity player = openPlayer("30002", "最炫民族风");
        player.findViewById(R.id.mitv_xiazai).performClick();
        Dialog qualities = ShadowDialog.getLatestDialog();
        ListView items = qualities.findViewById(R.id.lv_menu);
        // The quality dialog offers three choices; position 1 is picked.
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 1, 0); // 高清

        final DownloadVideoActivity downloads = follow(player, DownloadVideoActivity.class);
        final VideoDownloadDao dao = new VideoDownloadDao();
        // Waits until the stored download reaches state 2 and the list shows the row in its
        // finished layout.
        await("finished", () -> dao.findAllVideoDownload().get(0).state == 2 && shows(downloads.findViewById(R.id.ll_download_finish)));
        VideoDownload done = dao.findAllVideoDownload().get(0);
        // The whole file served for this quality, 16384 bytes, was written to the stored path, and
        // progress ends at 100.
        assertEquals(16384, new File(done.download_path).length());
        assertEquals(100, done.progress);

        ListView list = downloads.findViewById(R.id.lv_download);
        // Tapping the finished row plays the local file: its path is passed as video_path and set
        // as the video's URI.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(done.download_path, play.getStringExtra("video_path"));
        VideoPlayerActivity local = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(done.download_path, shadowOf((VideoView) local.findViewById(R.id.video_view)).getVideoURIString());

        // Deleting removes both the DAO row and the file on disk.
        downloads.findViewById(R.id.tv_delete).performClick();
        assertTrue(dao.findAllVideoDownload().isEmpty());
        assertFalse(new File(done.download_path).exists());

        // each quality is a download of its own
        player.findViewById(R.id.mitv_xiazai).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 0, 0); // 标清
        player.findViewById(R.id.mitv_xiazai).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 2, 0); // 超清
        // After the delete, qualities 0 and 2 each add their own row, giving 2 rows for the same
        // video.
        assertEquals(2, dao.findAllVideoDownload().size());
    }

    @Test
    public void aFailedDownloadShowsFailedAndARetryDownloadsItOnce() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // A local file server on a free port. Its first request gets a 500 with no body (length
        // -1); every later request gets 200 with 4096 zero bytes.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = new byte[4096];
            int status = requests.incrementAndGet() == 1 ? 500 : 200;
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    out.write(body);
                }
            }
        });
        files.start();
        try {
            VideoDownload video = new VideoDownload();
            // The download row is stored directly in the DAO rather than started from a player.
            // Opening the download screen is what starts it.
            video.init("30005", "http://127.0.0.1:" + files.getAddress().getPort() + "/30005.mp4", 0, 0, "套马杆", null);
            final VideoDownloadDao dao = new VideoDownloadDao();
            dao.addVideoDownload(video);
            final DownloadVideoActivity first = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
            await("shows failed", () -> shows(first.findViewById(R.id.ll_download_error)));
            // A failed download is stored in state 1.
            assertEquals(1, dao.findAllVideoDownload().get(0).state);

            // the app is opened again later: the failed download is listed as failed and retried
            MyApplication.getInstance().httpHandlerMap.clear();
            final DownloadVideoActivity again = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
            await("still failed", () -> shows(again.findViewById(R.id.ll_download_error)));
            again.findViewById(R.id.tv_redownload).performClick();
            await("finished", () -> dao.findAllVideoDownload().get(0).state == 2 && shows(again.findViewById(R.id.ll_download_finish)));
            // Extra looper rounds after the finish give any stray second retry time to reach the
            // file server before the requests are counted.
            for (int i = 0; i < 10; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("one request to fail, one for the retry", 2, requests.get());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void thePlayerBroughtBackTakesOverTheDownloadItStarted() throws Exception {
        final CountDownLatch more = new CountDownLatch(1);
        final CountDownLatch rest = new CountDownLatch(1);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends three chunks of 4096 bytes. After the first chunk it blocks until `more` is
        // released, and after the second until `rest` is released, with at most 30 s per wait. The
        // test can therefore hold the download part-way.
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3 * 4096);
            try (OutputStream out = exchange.getResponseBody()) {
                for (CountDownLatch next : new CountDownLatch[]{more, rest}) {
                    out.write(new byte[4096]);
                    out.flush();
                    next.await(30, TimeUnit.SECONDS);
                }
                out.write(new byte[4096]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        files.start();
        try {
            // Points video 30001 at the local file server by editing the server's record in place,
            // before the player loads it.
            server.records().find("videos", "video_id", "30001").addProperty("video_url", "http://127.0.0.1:" + files.getAddress().getPort() + "/30001.mp4");
            loginAs("10001", "seedtoken10001");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_id", "30001");
            ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
            final VideoPlayerActivity player = controller.get();
            await("the details show", () -> "小苹果".equals(text(player, R.id.tv_player_des)));
            player.findViewById(R.id.mitv_xiazai).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 2, 0); // 超清
            // The download list is closed at once, so only the player is left on screen to show
            // the download's progress.
            follow(player, DownloadVideoActivity.class).finish();
            final VideoDownloadDao dao = new VideoDownloadDao();
            // Progress above 0 means the first chunk has arrived and the server is now waiting on
            // `more`.
            await("the download runs", () -> dao.findAllVideoDownload().get(0).progress > 0);

            // back in the player while the download runs
            controller.pause().resume();
            // Lets the resumed player finish its main-thread work and the other threads catch up
            // before the second chunk is released. The label can then change while the download is
            // still part-way.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(250);
            more.countDown();
            await("the header shows the progress", () -> "下载中".equals(label(player, R.id.mitv_xiazai)));
            rest.countDown();
            await("the header shows it done", () -> "下载完成".equals(label(player, R.id.mitv_xiazai)));
            await("my downloads list it as done", () -> dao.findAllVideoDownload().get(0).state == 2);
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void theLikeCountFollowsTheLikeAlsoWhenTheHeaderIsBoundAgain() throws Exception {
        loginAs("10001", "seedtoken10001");
        final VideoPlayerActivity player = openPlayer("30001", "小苹果");
        // The seeded data gives this video one like before user 10001 likes it.
        assertEquals("点赞：1", text(player, R.id.tv_player_zan));
        player.findViewById(R.id.mitv_dianzan).performClick();
        await("liked", () -> "已点赞".equals(label(player, R.id.mitv_dianzan)));
        assertEquals("点赞：2", text(player, R.id.tv_player_zan));

        // a posted comment refreshes the list, which binds the header again
        EditText input = player.findViewById(R.id.et_input);
        input.setText("跟着跳");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Four rows here are the two header rows, the seeded comment and the new one. Rebinding
        // the header must keep the count the like produced, rather than the count from when the
        // page first loaded.
        await("the comment is listed", () -> player.listView.getAdapter().getCount() == 4);
        assertEquals("点赞：2", text(player, R.id.tv_player_zan));

        player.findViewById(R.id.mitv_dianzan).performClick();
        await("unliked", () -> "点赞".equals(label(player, R.id.mitv_dianzan)));
        // Unliking lowers the count from 2 back to 1.
        assertEquals("点赞：1", text(player, R.id.tv_player_zan));
    }

    @Test
    public void watchHistoryListsWatchedVideosNewestFirstAndOpensThem() throws Exception {
        openPlayer("30001", "小苹果");
        // The short pause gives the two watch records different times, so newest-first order is
        // fixed: 30003, then 30001.
        Thread.sleep(5);
        openPlayer("30003", "荷塘月色");
        WatchHistoryActivity history = Robolectric.buildActivity(WatchHistoryActivity.class).setup().get();
        GridView grid = history.findViewById(R.id.gv_video);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("荷塘月色", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Position 1 is the older watch, video 30001.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("30001", shadowOf(history).getNextStartedActivity().getStringExtra("video_id"));
    }

    @Test
    public void collectionListsTheUsersCollectedVideosAndOpensThem() throws Exception {
        loginAs("10002", "seedtoken10002");
        final MyShouCangActivity collected = Robolectric.buildActivity(MyShouCangActivity.class).setup().get();
        final GridView grid = collected.findViewById(R.id.gv_video);
        // The child count is checked too, so the grid has laid out its row before getChildAt(0) is
        // used.
        await("listed", () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("小苹果", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("30001", shadowOf(collected).getNextStartedActivity().getStringExtra("video_id"));
    }

    @Test
    public void shareToWechatAndToTheCircle() throws Exception {
        loginAs("10002", "seedtoken10002");
        // Adding a package under WeChat's package name makes the app treat WeChat as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        final HashMap<String, Object> shared = new HashMap<>();
        // Collects the parameters of a completed share, so the test can read the URL and title the
        // app sent.
        ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                shared.putAll(res);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        VideoPlayerActivity player = openPlayer("30002", "最炫民族风");
        player.findViewById(R.id.mitv_fenxiang).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.mitv_weixin).performClick();
        await("shared to a WeChat friend", () -> shared.containsKey("url"));
        // The shared link is the server URL plus /share/ and the video id.
        assertEquals(server.url() + "/share/30002", shared.get("url"));
        assertEquals("最炫民族风", shared.get("title"));

        player.findViewById(R.id.mitv_fenxiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mitv_wuyouquan).performClick();
        final ShareVideoActivity share = follow(player, ShareVideoActivity.class);
        ((EditText) share.findViewById(R.id.et_content)).setText("一起来跳");
        share.findViewById(R.id.btn_send).performClick();
        // A share to the circle posts a dynamics record with the video id and the logged-in user's
        // id, and then the share screen closes.
        await("posted to the circle", share::isFinishing);
        JsonObject posted = server.records().where("dynamics", "content", "一起来跳").get(0);
        assertEquals("30002", posted.get("video_id").getAsString());
        assertEquals("10002", posted.get("user_id").getAsString());

        // the uploader deleted the video meanwhile: the server refuses the share, and the wait ends
        server.records().table("videos").removeIf(v -> "30002".equals(v.get("video_id").getAsString()));
        player.findViewById(R.id.mitv_fenxiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mitv_weixin).performClick();
        final Dialog opening = ShadowDialog.getLatestDialog();
        assertTrue(opening.isShowing());
        // Once the video is removed, the server refuses the share. The waiting dialog must then
        // close, and the refusal text must be shown as a toast.
        await("the wait ends", () -> !opening.isShowing());
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyAndShareOpenForAVideoWithoutPictures() throws Exception {
        loginAs("10002", "seedtoken10002");
        JsonObject video = JsonParser.parseString("{\"user_id\":\"10001\",\"group_id\":\"20001\",\"video_name\":\"新编扇子舞\","
                + "\"status\":\"2\",\"video_pic_list\":[]}").getAsJsonObject();
        // The server's add returns the stored record with its generated video_id, which the test
        // then opens.
        String id = server.records().add("videos", "video_id", "create_time", video).get("video_id").getAsString();
        VideoPlayerActivity player = openPlayer(id, "新编扇子舞");
        player.findViewById(R.id.mitv_xuexi).performClick();
        // A video with an empty picture list still opens the study screen and the share screen
        // with its id.
        assertEquals(id, follow(player, StudyVideoActivity.class).getIntent().getStringExtra("video_id"));
        player.findViewById(R.id.mitv_fenxiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mitv_wuyouquan).performClick();
        assertEquals(id, follow(player, ShareVideoActivity.class).getIntent().getStringExtra("video_id"));
    }

    @Test
    public void aStudySentRightAfterALoginAtThePlayersGateReachesTheTeam() throws Exception {
        // 王老师 had the app open with the IM connected, and logged out
        loginAs("10001", "seedtoken10001");
        // The IM id and password let MainActivity connect user 10001 to the IM.
        SPEngine.getSPEngine().getUserInfo().setImId("10001@mk");
        SPEngine.getSPEngine().getUserInfo().setMPwd("im10001");
        Robolectric.buildActivity(MainActivity.class).setup();
        await("connected", XMPPUtils::isConnected);
        // Logging out disconnects the IM, so any study message later sent to user 10001 cannot be
        // delivered live.
        MyApplication.getInstance().logout(false);
        assertFalse(XMPPUtils.isConnected());

        // 李阿姨 logs in at the player's gate and sends the video to her team at once
        VideoPlayerActivity player = openPlayer("30001", "小苹果");
        player.findViewById(R.id.mitv_xuexi).performClick();
        // Logged out, the study tap opens LoginActivity; its intent is kept so the result can be
        // sent back to the player.
        Intent gate = shadowOf(player).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        ((PwdLinearLayout) login.findViewById(R.id.pll_pwd)).getEdittext().setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        await("logged in", login::isFinishing);
        // Returning RESULT_OK to the player stands for coming back from login; a second study tap
        // then goes straight to the study screen.
        shadowOf(player).receiveResult(gate, Activity.RESULT_OK, null);
        player.findViewById(R.id.mitv_xuexi).performClick();
        final StudyVideoActivity study = follow(player, StudyVideoActivity.class);
        final ViewGroup teams = study.findViewById(R.id.ll_team);
        // The logged-in user's teams are listed as one checkable row each; exactly one team is
        // expected.
        await("my teams listed", () -> teams.getChildCount() == 1);
        MCheckDance row = (MCheckDance) teams.getChildAt(0);
        assertEquals("朝阳公园舞队", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertTrue(row.isChecked());
        study.findViewById(R.id.btn_send).performClick();
        await("sent", study::isFinishing);
        // The send stores one studies record for video 30001 and team 20001.
        List<JsonObject> studies = server.records().where("studies", "video_id", "30001");
        assertEquals(1, studies.size());
        assertEquals("20001", studies.get(0).get("group_id").getAsString());

        // the message was kept for 王老师, who gets it when he connects again
        HttpURLConnection im = (HttpURLConnection) new URL(server.url() + "/im/connect?jid=10001%40mk&pwd=im10001").openConnection();
        im.setReadTimeout(30000);
        BufferedReader lines = new BufferedReader(new InputStreamReader(im.getInputStream(), "UTF-8"));
        String got;
        // Reads lines until one mentions studyvideo; earlier lines are other messages and are
        // skipped.
        while (!(got = lines.readLine()).contains("studyvideo")) {
            // other messages
        }
        // The kept message names the video and comes from user 10002's IM id.
        assertTrue(got, got.contains("小苹果") && got.contains("10002@mk"));
    }
}
