/*
 * Runs the app's engines end to end against a StandInServer loaded from stubs/server/seed.json,
 * and against bare HttpServers for transport cases. Before each test the server starts and
 * useServer points MyApplication at it. useServer also clears the static request queue, and the
 * user is signed in as 10002. Each engine call is given a Reply; its await pumps the main looper
 * until a callback fires, then returns the parsed entity. Assertions check that entity, the raw
 * result text, the URLs the queue finished, or the rows the server recorded.
 */
package com.dralevo.squaredance.paiwu.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.bean.VideoPicParams;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.ApplyListEntity;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.CommentQueryEntity;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.server.StandInServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The engines' calls against the stand-in server seeded from stubs/server/seed.json. */
@RunWith(RobolectricTestRunner.class)
public class EngineServerTest {

    private StandInServer server;

    /** collects one engine reply; the upload callbacks report through the same methods */
    static class Reply implements OnUploadCallback {
        int reqId;
        String result;
        Object data;
        /**
         * done is what await polls; onFailure leaves data unset and puts "failure " plus the
         * message into result.
         */
        boolean done;

        @Override
        public void onSuccess(int reqId, String result, Object data) {
            this.reqId = reqId;
            this.result = result;
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int reqId, String msg) {
            this.reqId = reqId;
            this.result = "failure " + msg;
            done = true;
        }

        @Override
        public void onUpLoading(double percentage) {
        }

        /** waits for the reply (delivered on the main looper); returns the parsed entity */
        @SuppressWarnings("unchecked")
        <T> T await() throws InterruptedException {
            // Up to 500 rounds of idle plus 20 ms, about 10 seconds, before the assertion below
            // fails.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("a reply came", done);
            // The caller's type argument picks the entity class; a wrong one fails only at the
            // caller's assignment, with a ClassCastException.
            return (T) data;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        useServer(server.url());
        // The seeded user 10002 with its seeded token, so signed requests pass from the start.
        loginAs("10002", "seedtoken10002");
    }

    /**
     * Sets the server-address property and nulls MyApplication's private static queue by
     * reflection, so later requests do not go through the queue that existed before this call.
     */
    private static void useServer(String url) throws Exception {
        System.setProperty(MyApplication.SERVER_PROPERTY, url);
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** a server that answers every request with body; uri[0] is the last request's path and query */
    private static HttpServer plainServer(String body, String[] uri) throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // getPath and getQuery return decoded text, so a test compares against "李 阿姨" rather
            // than an encoded form.
            uri[0] = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
            byte[] reply = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        plain.start();
        // The app is repointed here as well, and the caller must stop the returned server.
        useServer("http://127.0.0.1:" + plain.getAddress().getPort());
        return plain;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Tests call this again to switch user; loginAs(null, null) clears uid and token before a
     * fresh login.
     */
    private static void loginAs(String uid, String token) {
        SPEngine.getSPEngine().setToken(token);
        SPEngine.getSPEngine().getUserInfo().setUid(uid);
        SPEngine.getSPEngine().setLoginState(true);
    }

    @Test
    public void homeListsComeFromTheSeededVideos() throws Exception {
        Reply reply = new Reply();
        new VideoEngine().requestVideoHome(reply);
        VideoHomeEntity home = reply.await();
        assertTrue(home.isSuccess());
        // 3021 is the reqId the home request reports.
        assertEquals(3021, reply.reqId);
        // newest first, and the video still under review (北京的金山上) is left out
        assertEquals("套马杆", home.res_data.new_list.get(0).video_name);
        assertEquals(4, home.res_data.new_list.size());
        assertEquals("最炫民族风", home.res_data.hot_rank_list.get(0).video_name);
        assertEquals(3, home.res_data.hot_reco_list.size());
        assertEquals(2, home.res_data.banner_list.size());
        // Picture paths are built on this run's server URL under /files/, so they point at the
        // right port.
        assertTrue(home.res_data.new_list.get(0).pic_path.startsWith(server.url() + "/files/"));
    }

    @Test
    public void publishedCommentShowsInTheCommentQuery() throws Exception {
        Reply published = new Reply();
        new SocialEngine().publishComment(published, "跟着学会了", "1", "30003", null);
        MapEntity record = published.await();
        assertTrue(record.isSuccess());

        Reply query = new Reply();
        new SocialEngine().requestCommentQuery(query, "30003", 10, null);
        CommentQueryEntity comments = query.await();
        assertEquals(1, comments.res_data.list.size());
        assertEquals("跟着学会了", comments.res_data.list.get(0).comment_content);
        assertEquals("李阿姨", comments.res_data.list.get(0).nick_name);

        // the next page after that comment is empty
        Reply next = new Reply();
        // The record_id from the publish is the paging cursor: the page after it is empty.
        new SocialEngine().requestCommentQuery(next, "30003", 10, record.res_data.get("record_id"));
        assertTrue(next.<CommentQueryEntity>await().res_data.list.isEmpty());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheAppOut() throws Exception {
        Reply logout = new Reply();
        new UserEngine().requestLogout(logout);
        assertTrue(logout.<BaseEntity>await().isSuccess());

        // the same token now signs a request that needs one: code 100006, no callback, local logout
        Reply circle = new Reply();
        new SocialEngine().getMyDanceCircle(circle, 10, null);
        // No callback arrives, so the loop polls the login flag for up to 100 rounds of about 20
        // ms instead of calling await.
        for (int i = 0; i < 100 && SPEngine.getSPEngine().isLoginState(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(SPEngine.getSPEngine().isLoginState());
        assertNull(SPEngine.getSPEngine().getToken());
        assertFalse(circle.done);
    }

    @Test
    public void uploadedCoverAndVideoAreServedAndThePublishedVideoPlays() throws Exception {
        Reply tokenReply = new Reply();
        new PublicEngine().requestGetUploadToken(tokenReply, "10002", "1", "0", null);
        MapEntity token = tokenReply.await();
        // Every uploaded key is appended to this prefix to form the URL that serves it.
        String prefix = token.res_data.get("access_prefix_url");

        File cover = File.createTempFile("cover", ".png");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        Reply coverUpload = new Reply();
        new PublicEngine().requestUploadImage(coverUpload, cover, token.res_data.get("upload_token"));
        coverUpload.await();
        // Image uploads report reqId 3015 and put the stored key in result; fetching prefix plus
        // key returns the same three bytes.
        assertEquals(3015, coverUpload.reqId);
        String coverKey = coverUpload.result;
        assertArrayEquals(new byte[]{1, 2, 3}, get(prefix + coverKey));

        // past the SDK's 512 KB threshold the upload goes block by block
        byte[] movie = new byte[700 * 1024];
        new Random(1).nextBytes(movie);
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), movie);
        Reply videoUpload = new Reply();
        // The caller chooses the key "video/A1.mp4", and result echoes it back.
        new PublicEngine().requestUploadVideo(videoUpload, video, token.res_data.get("upload_token"), "video/A1.mp4");
        videoUpload.await();
        assertEquals("video/A1.mp4", videoUpload.result);
        assertArrayEquals(movie, get(prefix + "video/A1.mp4"));

        Reply pub = new Reply();
        // Publishes with the served cover and video URLs; the detail query must return those same
        // URLs and the name of team 20001.
        new VideoEngine().requestVideoPub(pub, Collections.singletonList(new VideoPicParams(1, prefix + coverKey)),
                prefix + "video/A1.mp4", "1", "20001", "新舞", null, null);
        String videoId = pub.<MapEntity>await().res_data.get("video_id");
        Reply detail = new Reply();
        new VideoEngine().requestVideoQueryDetail(detail, videoId);
        VideoDetailsEntity.VideoDetailsData data = detail.<VideoDetailsEntity>await().res_data;
        assertEquals(prefix + "video/A1.mp4", data.access_url);
        assertEquals(prefix + coverKey, data.video_pic_list.get(0).pic_path);
        assertEquals("朝阳公园舞队", data.group_name);
    }

    @Test
    public void aSecondApplicationIsRefusedWithCode7AndTheLeaderAcceptsTheFirst() throws Exception {
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Added before the login, so every finished request's URL is collected.
        MyApplication.getQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        loginAs(null, null);
        Reply login = new Reply();
        new UserEngine().requestLogin(login, "13800000004", "123456", "1");
        MapEntity session = login.await();
        assertTrue(session.isSuccess());
        // The rest of this user's requests are signed with the token from the login reply.
        loginAs("10004", session.res_data.get("token"));

        Reply apply = new Reply();
        new SocialEngine().requestMemberAdd(apply, Collections.singletonList("10004"), "20001", null);
        assertTrue(apply.<BaseEntity>await().isSuccess());
        Reply again = new Reply();
        new SocialEngine().requestMemberAdd(again, Collections.singletonList("10004"), "20001", null);
        // A second application by the same member to the same team is refused with code "7".
        assertEquals("7", again.<BaseEntity>await().code);

        // The team leader 10001 lists the applications and agrees to the first, passing "3".
        loginAs("10001", "seedtoken10001");
        Reply applications = new Reply();
        new SocialEngine().requestApplyList(applications, "20001");
        ApplyListEntity list = applications.await();
        assertEquals("刘教练", list.res_data.list.get(0).nick_name);
        Reply agree = new Reply();
        new SocialEngine().requestMemberInvitation(agree, Collections.singletonList(list.res_data.list.get(0).apply_id), "3");
        assertTrue(agree.<BaseEntity>await().isSuccess());

        Reply detail = new Reply();
        new SocialEngine().requestGroupDetail(detail, "20001");
        // The accepted applicant brings the team to three members.
        assertEquals(3, detail.<GroupDetailEntity>await().res_data.member_list.size());
        // the login and the team requests go over https (dance.server only swaps the host)
        assertEquals(6, urls.size());
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    @Test
    public void theWatchListHoldsWatchedVideosNotDownloads() throws Exception {
        Reply watched = new Reply();
        new VideoEngine().requestWatchAdd(watched, Collections.singletonList("30003"));
        watched.await();
        Reply downloaded = new Reply();
        new VideoEngine().requestDownloadAdd(downloaded, Collections.singletonList("30001"));
        downloaded.await();

        Reply list = new Reply();
        new VideoEngine().requestWatchList(list, 10, null, 1);
        list.await();
        // The watch list carries 30003 with a watch_time and leaves out 30001, which was added
        // only as a download.
        assertTrue(list.result, list.result.contains("\"video_id\":\"30003\"") && list.result.contains("watch_time"));
        assertFalse(list.result, list.result.contains("\"video_id\":\"30001\""));
    }

    @Test
    public void aVideoLikeIsRecorded() throws Exception {
        Reply like = new Reply();
        new VideoEngine().requestVideoLikes(like, "30003", "1");
        assertTrue(like.<MapEntity>await().isSuccess());
        // where filters the server's likes table; exactly one row pairs video 30003 with the
        // signed-in user 10002.
        assertEquals(1, server.records().where("likes", l -> "30003".equals(l.get("like_id").getAsString())
                && "10002".equals(l.get("user_id").getAsString())).size());
    }

    @Test
    public void anEventNamesTheConnectionTypeAndTheCarrierEachInItsField() throws Exception {
        Context app = MyApplication.getInstance();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name "WIFI" by reflection; the event is expected to report it as its
        // connection type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Reply event = new Reply();
        new PublicEngine().requestEvent(event, "play", new JSONObject(), "PlayerActivity", null, "click");
        event.await();
        // The first recorded event holds the connection type and the carrier each in its own
        // field.
        JsonObject sent = server.records().table("events").get(0);
        assertEquals("WIFI", sent.get("connect_type").getAsString());
        assertEquals("中国移动", sent.get("carrieroperator").getAsString());
    }

    @Test
    public void aGetSendsItsParametersInTheQuery() throws Exception {
        String[] uri = new String[1];
        HttpServer plain = plainServer("ok", uri);
        try {
            Reply reply = new Reply();
            // The URL names another host, yet the request reaches the plain server, so only the
            // path and query are compared.
            new HttpManager(reply).get(1, "https://api.dance-app.example/v1/ping", Collections.singletonMap("name", "李 阿姨"));
            reply.await();
            assertEquals("/v1/ping?name=李 阿姨", uri[0]);
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void aReplyThatIsNoJsonIsReportedAsAFailure() throws Exception {
        HttpServer plain = plainServer("<html>502 Bad Gateway</html>", new String[1]);
        try {
            Reply reply = new Reply();
            new VideoEngine().requestVideoHome(reply);
            reply.await();
            // A body that is not JSON goes to onFailure, whose result begins with "failure".
            assertTrue(reply.result, reply.result.startsWith("failure"));
        } finally {
            plain.stop(0);
        }
    }

    /**
     * Reads the whole body over a plain URL connection, outside the app's queue; the loop stops
     * when read returns -1 at the end of the stream.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
