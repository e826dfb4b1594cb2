/*
 * Robolectric tests that drive the circle feed tab of MainActivity and the screens it opens,
 * checking both what the views show and what the seeded local server has stored afterwards. setUp
 * resets the DAO store, starts the server, points the application at it through a system property
 * and clears the application's static request queue. It then logs in user 10002 through SPEngine
 * and empties the cached feed so the first tab start fetches from the server. Tests act through
 * helpers: main and loadedFeed open the tab, row scrolls a post into view, drag sends synthetic
 * touches, settle advances the main looper's clock, and await polls until replies delivered on the
 * main looper make a condition true. tearDown pauses, stops and destroys every controller built
 * through start, then stops the server.
 */
package com.dralevo.squaredance.paiwu.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.QueryOnlyProvider;
import com.dralevo.squaredance.paiwu.MainActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.CircleDetailActivity;
import com.dralevo.squaredance.paiwu.activity.CircleMessageActivity;
import com.dralevo.squaredance.paiwu.activity.SendDynamicActivity;
import com.dralevo.squaredance.paiwu.activity.UserCircleActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleAdapter;
import com.dralevo.squaredance.paiwu.adapter.CircleDetailAdapter;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.dao.CircleMessageDao;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.data.DanceCirclePrefs;
import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.server.StandInServer;
import com.dralevo.view.CircleRefreshView;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.faceview.StaticRichEditText;
import com.dralevo.view.faceview.FaceEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The Circle tab and the screens it opens, run as the user 李阿姨 (10002) against the stand-in
 * server seeded from stubs/server/seed.json: her feed holds her picture post 40001 (liked and
 * commented by 王老师) and 王老师's video post 40002.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /**
     * Rebuilt from the seed file for every test; its records() are what the assertions read to see
     * what the app actually sent.
     */
    private StandInServer server;
    /**
     * Each controller built through start is added here so tearDown can run its remaining
     * lifecycle; screens built any other way are not torn down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before anything is built, so DAO state such as stored notices does not carry over
        // from an earlier test; the notice test counts rows and unread messages.
        DaoHelper.clean();
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // The server URL is random per run, so the property is set before any screen is built and
        // sends its first request.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // Nulls MyApplication's static queue by reflection so that a queue left from an earlier
        // test is not reused for this test's requests.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Token and ids of user 10002: the server acts on requests as that user, and the helpers
        // likes and row menus rely on the id "10002".
        SPEngine.getSPEngine().setToken("seedtoken10002");
        SPEngine.getSPEngine().setLoginState(true);
        SPEngine.UserInfo me = SPEngine.getSPEngine().getUserInfo();
        me.setUid("10002");
        me.setNickName("李阿姨");
        me.setMUserId("10002");
        me.setImId("u10002");
        // Clearing the running info and the cached item list makes the first main() load the feed
        // from the server; the first test's cache check depends on starting from nothing.
        RunningInfo.getInstance().reset();
        DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
    }

    @After
    public void tearDown() {
        // pause, stop and destroy run in lifecycle order for each started screen, including the
        // second MainActivity of the feed test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Stopped after the screens are destroyed, so requests still sent during their teardown
        // reach a running server.
        server.stop();
    }

    /**
     * Covers paging, the prefs cache, pull-to-refresh and the picture and video taps in one flow,
     * since each step starts from the state the one before left.
     */
    @Test
    public void feedLoadsPagesIsCachedRefreshesAndOpensPicturesAndVideo() throws Exception {
        // Six extra posts by 10001, 1 to 6 seconds before 1700900000000 (i=1 gives ...899000, i=6
        // gives ...894000); with the two seeded posts the feed holds 8, which the test expects as
        // one page of 5 and a later page of 3.
        for (int i = 1; i <= 6; i++) {
            dynamic("10001", "第" + i + "条", 1700900000000L - i * 1000);
        }
        ActivityController<MainActivity> first = main();
        final CircleAdapter feed = adapter(first.get());
        // The first page is expected to hold exactly 5 of the 8 posts.
        await(() -> feed.getDatas() != null && feed.getDatas().size() == 5);
        // The seeded video post sorts ahead of the six added posts.
        assertEquals("40002", feed.getDatas().get(0).dynamic_id);

        // dragging to the end of the list loads the next page after the last post
        ListView list = list(first.get());
        // Up to 20 upward drags of 280 px, each followed by a 50 ms real sleep so the page request
        // has time to reach the server; the loop stops as soon as more than 7 items are loaded.
        for (int i = 0; i < 20 && feed.getDatas().size() < 8; i++) {
            drag(list, 300, 20);
            Thread.sleep(50);
        }
        // All 8 posts: 5 from the first page plus 3 from the next.
        await(() -> feed.getDatas().size() == 8);
        // Lets the footer update after the last page before its text is read.
        settle();
        assertEquals("没有更多数据", ((TextView) first.get().findViewById(R.id.tv_desc_bottom)).getText().toString());

        // leaving the tab keeps the feed; a new start shows it, comments included, before any reply
        first.pause();
        assertEquals(8, DanceCirclePrefs.getInstance().getDanceCircleItemList().size());
        // Stamps the circle update time with now before the second start; the assertions right
        // after it expect the 8 cached items straight after setup, with no wait for a reply.
        RunningInfo.getInstance().setCircleUpdateTime(System.currentTimeMillis());
        ActivityController<MainActivity> second = main();
        CircleAdapter cached = adapter(second.get());
        assertEquals(8, cached.getDatas().size());
        // Comments of post 40001 are already shown from the cache, read from the first row of its
        // comment list.
        View mine = row(second.get(), "40001");
        assertEquals("今天跳得真开心！", text(mine, R.id.srtv_content));
        ListView comments = (ListView) mine.findViewById(R.id.commentList);
        assertEquals("王老师: 跳得好！", ((TextView) comments.getChildAt(0)).getText().toString());

        // pulling the list down asks for the newest posts
        dynamic("10001", "刚发的", System.currentTimeMillis());
        CircleRefreshView refresh = (CircleRefreshView) second.get().findViewById(R.id.listview);
        // The list must be at its top for a downward pull to be taken as a refresh rather than a
        // scroll.
        list(second.get()).setSelection(0);
        settle();
        // Pulls down 440 px, from y 60 to y 500, over the refresh layout itself.
        drag(refresh, 60, 500);
        assertTrue(refresh.isRefreshing());
        // The refresh listener is invoked by hand; see refreshed.
        refreshed(refresh);
        final CircleAdapter refreshed = adapter(second.get());
        // Fetches the adapter again because the refresh may have replaced the one seen before.
        await(() -> "刚发的".equals(refreshed.getDatas().get(0).content));

        // a picture opens the image pager, a video post the player
        mine = row(second.get(), "40001");
        ((ViewGroup) mine.findViewById(R.id.multiImageView)).getChildAt(0).performClick();
        // Tapping the first picture of post 40001 starts the image pager with the picture URLs
        // under "imgs".
        Intent pager = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // Picture paths are served from the server's /files/images/ path, so the URL begins with
        // the server URL.
        assertEquals(server.url() + "/files/images/cover2.png", pager.getStringArrayListExtra("imgs").get(0));
        // The video area of post 40002 starts the player with the post's video id.
        row(second.get(), "40002").findViewById(R.id.rl_video).performClick();
        Intent player = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("30001", player.getStringExtra("video_id"));
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    /**
     * Each action is checked both on the server records and on the adapter's item, so a change
     * shown only locally or stored only remotely fails.
     */
    @Test
    public void likeCommentReplyAndDeleteGoToTheServer() throws Exception {
        MainActivity activity = loadedFeed();

        // like and unlike 王老师's video post
        row(activity, "40002").findViewById(R.id.tv_like).performClick();
        // likes counts like records of user 10002 on the post; the label switches together with
        // the record, and unliking reverses both.
        await(() -> likes("40002") == 1 && "已赞".equals(text(row(activity, "40002"), R.id.tv_like)));
        row(activity, "40002").findViewById(R.id.tv_like).performClick();
        await(() -> likes("40002") == 0 && "点赞".equals(text(row(activity, "40002"), R.id.tv_like)));

        // a comment on it is stored and listed with the time it was made
        row(activity, "40002").findViewById(R.id.tv_comment).performClick();
        // Lets the bottom input bar appear before its visibility and hint are read.
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("评论", input(activity).getHint().toString());
        input(activity).setText("好视频");
        activity.findViewById(R.id.btn_reply_submit).performClick();
        // Waits for both the stored comment and the adapter's copy of it, since the reply updates
        // them at different moments.
        await(() -> comment("40002", "好视频") != null && adapter(activity).getCircleItem("40002").hasComment());
        DanceCircleItem video = adapter(activity).getCircleItem("40002");
        assertEquals("好视频", video.comm_list.get(0).faceContent);
        // getShowTime has to yield non-empty text for the server's creation time of the new
        // comment.
        assertFalse(CircleAdapter.getShowTime(video.comm_list.get(0).creatime).isEmpty());

        // tapping 王老师's comment on my post answers him
        ListView comments = (ListView) row(activity, "40001").findViewById(R.id.commentList);
        // The first comment under post 40001 is by user 10001, so tapping it starts a reply to
        // that user.
        comments.getChildAt(0).performClick();
        settle();
        assertEquals("回复 王老师:", input(activity).getHint().toString());
        input(activity).setText("一起跳");
        activity.findViewById(R.id.btn_reply_submit).performClick();
        await(() -> comment("40001", "一起跳") != null);
        // The stored reply names 10001 as its addressee.
        assertEquals("10001", comment("40001", "一起跳").get("to_user_id").getAsString());

        // my own comment offers 删除
        comments = (ListView) row(activity, "40001").findViewById(R.id.commentList);
        // The second comment is user 10002's own; in the menu dialog the item at position 1
        // deletes it.
        comments.getChildAt(1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        // The list shrinks back to 2 after the earlier reply was added and this comment removed.
        await(() -> comment("40001", "谢谢王老师") == null && adapter(activity).getCircleItem("40001").comm_list.size() == 2);

        // and my post goes after the confirmation
        row(activity, "40001").findViewById(R.id.tv_delete).performClick();
        // Deleting a post asks first; the positive button of the alert confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The post leaves both the server table and the adapter.
        await(() -> server.records().find("dynamics", "dynamic_id", "40001") == null && adapter(activity).getCircleItem("40001") == null);
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        MainActivity activity = loadedFeed();
        int before = server.records().table("comments").size();
        row(activity, "40002").findViewById(R.id.tv_comment).performClick();
        input(activity).setText("   ");
        activity.findViewById(R.id.btn_reply_submit).performClick();
        settle();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Sleeps 300 ms of real time and settles again, so a request sent by mistake would have
        // had time to be stored before the count is compared.
        Thread.sleep(300);
        settle();
        assertEquals(before, server.records().table("comments").size());
        assertFalse(adapter(activity).getCircleItem("40002").hasComment());
    }

    @Test
    public void aCommentTheServerRefusesIsToldAndItsTextKept() throws Exception {
        MainActivity activity = loadedFeed();
        // 王老师 deletes his video post while 李阿姨 comments on it
        server.records().table("dynamics").remove(server.records().find("dynamics", "dynamic_id", "40002"));
        row(activity, "40002").findViewById(R.id.tv_comment).performClick();
        input(activity).setText("好视频");
        activity.findViewById(R.id.btn_reply_submit).performClick();
        await(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the item without a comment, and reopening the input shows the text
        // typed before.
        assertFalse(adapter(activity).getCircleItem("40002").hasComment());
        row(activity, "40002").findViewById(R.id.tv_comment).performClick();
        assertEquals("好视频", input(activity).getText().toString());
    }

    @Test
    public void myAvatarOpensMyCircle() throws Exception {
        dynamic("10002", "只给自己看的", 1700000000000L);
        MainActivity activity = loadedFeed();
        // The avatar in the feed header starts UserCircleActivity with the logged-in user's id.
        activity.findViewById(R.id.fl_touxiang).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCircleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002", intent.getStringExtra("user_id"));

        // Built from the intent the tap started, so it queries the server for that user's posts.
        UserCircleActivity circle = start(UserCircleActivity.class, intent).get();
        final CircleAdapter posts = (CircleAdapter) ((ListView) circle.findViewById(R.id.lv_user_circle)).getAdapter();
        await(() -> posts.getDatas() != null && posts.getDatas().size() == 2);
        assertEquals("40001", posts.getDatas().get(0).dynamic_id);
        View first = ((ListView) circle.findViewById(R.id.lv_user_circle)).getChildAt(0);
        assertEquals("李阿姨", text(first, R.id.tv_nick_name));
        assertEquals("今天跳得真开心！", text(first, R.id.srtv_content));
    }

    @Test
    public void aPostWithAPickedPictureIsUploadedPublishedAndShownInTheFeed() throws Exception {
        File picture = new File(MyApplication.getInstance().getFilesDir(), "dance.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is built, since query reads this static field.
        DeviceImages.path = picture.getAbsolutePath();
        Robolectric.buildContentProvider(DeviceImages.class).create(MediaStore.AUTHORITY);

        MainActivity activity = loadedFeed();
        activity.findViewById(R.id.ivTitleRight).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        SendDynamicActivity post = start(SendDynamicActivity.class, send).get();

        // the add cell opens the picker, which lists the device's images and returns the picked one
        GridView grid = (GridView) post.findViewById(R.id.gv_pics);
        // The first cell is the add cell; tapping it starts the picker for a result, allowing up
        // to 9 images.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, pick).get();
        // The picker's grid and its done button are found by type and label, not by id.
        GridView images = findGrid(picker);
        images.performItemClick(images.getChildAt(0), 0, 0);
        findButton(picker, "完成").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to the post screen as its activity result.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        // 2 cells: the picked picture plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        ((TextView) post.findViewById(R.id.et_content)).setText("公园新舞步");
        post.findViewById(R.id.btn_send).performClick();
        // The screen finishes once upload and publish have replied.
        await(post::isFinishing);
        JsonObject stored = server.records().find("dynamics", "content", "公园新舞步");
        String url = stored.getAsJsonArray("pic_list").get(0).getAsString();
        // The uploaded image URL carries the picture's size, w=40 and h=30 from the bitmap written
        // above.
        assertTrue(url, url.startsWith(server.url() + "/files/images/") && url.endsWith("?w=40&h=30"));

        final CircleAdapter feed = adapter(activity);
        // The new post shows at the top of the already open feed.
        await(() -> "公园新舞步".equals(feed.getDatas().get(0).content));
    }

    @Test
    public void noticesShowInTheBarAndOpenThePostDetail() throws Exception {
        MainActivity activity = loadedFeed();
        notice("m1", "40001", "张大妈", "好看", 0);
        // a notice for a post that is not in the loaded pages only updates the bar
        notice("m2", "49999", "张大妈", "在吗", 0);
        // Lets the event handler update the notice bar.
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_toast).getVisibility());
        // Both notices are counted in the bar, even the one for a post that is not loaded.
        assertEquals("收到2条信息，点击查看", text(activity.getWindow().getDecorView(), R.id.tv_toast));
        // The comment of the notice for post 40001 is appended to that item, after its two
        // existing comments.
        assertEquals("好看", adapter(activity).getCircleItem("40001").comm_list.get(2).faceContent);

        activity.findViewById(R.id.ll_toast).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The bar starts the message screen with type 0.
        assertEquals(0, intent.getIntExtra("type", -1));
        CircleMessageActivity messages = start(CircleMessageActivity.class, intent).get();
        ListView rows = (ListView) messages.findViewById(R.id.lv_circle_msg);
        assertEquals(2, rows.getAdapter().getCount());
        // Opening the message list leaves no unread messages.
        assertEquals(0, CircleMessageDao.getUnReadCount());

        // The test does not fix the row order, so it takes the row of post 40001 from the first
        // read message the DAO returns.
        int row = "40001".equals(CircleMessageDao.findAllReadedCircleMessage().get(0).dynamic_id) ? 0 : 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals("40001", open.getStringExtra("dynamic_id"));
        CircleDetailActivity detail = start(CircleDetailActivity.class, open).get();
        ListView post = (ListView) detail.findViewById(R.id.lv_circle_detail);
        final CircleDetailAdapter one = (CircleDetailAdapter) post.getAdapter();
        // The detail screen loads its post from the server; the wait ends once the adapter holds
        // it.
        await(() -> one.getDanceCircleItem() != null);
        settle();
        View item = post.getChildAt(0);
        assertEquals("今天跳得真开心！", text(item, R.id.srtv_content));
        // One like and two comments, matching the seeded post.
        assertEquals(1, ((GridView) item.findViewById(R.id.gridview_like)).getAdapter().getCount());
        assertEquals(2, ((ListView) item.findViewById(R.id.commentList)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    /** the images MediaStore reports: one file */
    public static class DeviceImages extends QueryOnlyProvider {
        /**
         * Static because Robolectric builds the provider instance; the test sets the path before
         * building it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

    }

    /** the app's start, then the 舞友圈 tab */
    private ActivityController<MainActivity> main() {
        // Starts with no intent and switches to the circle tab by the tag taken from the string
        // resource.
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        ((FragmentTabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(c.get().getString(R.string.menu_2_text));
        settle();
        return c;
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs the screen up to resumed and visible; the controller is kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /**
     * Opens the tab and waits until the feed holds post 40001, so callers can look rows up at
     * once.
     */
    private MainActivity loadedFeed() throws Exception {
        MainActivity activity = main().get();
        final CircleAdapter feed = adapter(activity);
        await(() -> feed.getDatas() != null && feed.getCircleItem("40001") != null);
        settle();
        return activity;
    }

    /**
     * Adds a public post with no pictures; the server assigns dynamic_id, and create_time is set
     * on the returned record so the feed order is known.
     */
    private void dynamic(String uid, String content, long time) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", uid);
        d.addProperty("content", content);
        d.addProperty("access_auth", 0);
        d.add("pic_list", new JsonArray());
        server.records().add("dynamics", "dynamic_id", null, d).addProperty("create_time", time);
    }

    /**
     * Counts like records of user 10002 on the given post; 0 or 1 in these tests.
     */
    private int likes(String dynamicId) {
        return server.records().where("likes", l -> dynamicId.equals(l.get("like_id").getAsString())
                && "10002".equals(l.get("user_id").getAsString())).size();
    }

    /**
     * First comment on the post with exactly this text, or null when there is none.
     */
    private JsonObject comment(String dynamicId, String content) {
        for (JsonObject c : server.records().where("comments", "original_id", dynamicId)) {
            if (content.equals(c.get("content").getAsString())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Stores the notice as from user 10003, then posts it under the "circle_dynamic_notice" type
     * the screen listens for; like is 0 for a comment notice.
     */
    private static void notice(String id, String dynamicId, String nickname, String comment, int like) {
        CircleMessage m = new CircleMessage();
        m.msgid = id;
        m.dynamic_id = dynamicId;
        m.user_id = "10003";
        m.m_user_id = "10003";
        m.nickname = nickname;
        m.comment_content = comment;
        m.like = like;
        m.time = System.currentTimeMillis();
        CircleMessageDao.addCircleMessage(m);
        EventBus.getDefault().post(new EventEntity("circle_dynamic_notice", m));
    }

    /**
     * The refresh view wraps the actual ListView, which the helpers scroll and read.
     */
    private static ListView list(Activity activity) {
        return ((CircleRefreshView) activity.findViewById(R.id.listview)).getListView();
    }

    /**
     * The list has a header, so its adapter is a HeaderViewListAdapter and the feed adapter sits
     * inside it.
     */
    private static CircleAdapter adapter(Activity activity) {
        return (CircleAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static StaticRichEditText input(Activity activity) {
        return ((FaceEditText) activity.findViewById(R.id.face_edit_text)).getEditText();
    }

    /** scrolls the post to the top of the list and returns its row */
    private static View row(Activity activity, String dynamicId) {
        // Positions are shifted by one for the header: post index 2 becomes list position 3, and
        // if that is the first visible row its view is child 0.
        ListView list = list(activity);
        CircleAdapter adapter = adapter(activity);
        int position = adapter.getDatas().indexOf(adapter.getCircleItem(dynamicId));
        list.setSelection(position + 1);
        settle();
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the first GridView in the window; find does not search inside grids.
     */
    private static GridView findGrid(Activity activity) {
        return (GridView) find(activity.getWindow().getDecorView(), GridView.class, null);
    }

    /**
     * The type check runs before the cast in find, so only TextView kinds such as Button may be
     * used with a label.
     */
    private static Button findButton(Activity activity, String label) {
        return (Button) find(activity.getWindow().getDecorView(), Button.class, label);
    }

    /**
     * Depth-first search returning the first view of the type with the given text, or any text
     * when label is null, and null when none matches.
     */
    private static View find(View view, Class<?> type, String label) {
        if (type.isInstance(view) && (label == null || label.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // Grids are not entered, so their item views are never returned.
        if (view instanceof ViewGroup && !(view instanceof GridView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** a finger moving vertically over the view from y0 to y1 */
    private static void drag(View view, int y0, int y1) {
        // Sends a down event, 10 moves 16 ms apart along a straight line, then an up at 200 ms;
        // from 300 to 20, move 5 is at y 160.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y1, 0));
        // Lets the view react to the gesture, such as a scroll or a page request.
        settle();
    }

    /**
     * the pull went past the mark and the spinner turns; the layout tells its listener once the
     * spinner's view animation has run, which needs a display here missing: tell it directly
     */
    private static void refreshed(SwipeRefreshLayout layout) throws Exception {
        // The listener is private in SwipeRefreshLayout and read by reflection, so this depends on
        // its field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms and runs everything due by then, delayed
        // posts included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** waits for the server's replies (delivered on the main looper) until done holds */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 s of real time, idling the main looper and sleeping 20 ms per round;
        // the last check after the deadline fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
