/*
 * Robolectric tests for the home tab of MainActivity and the screens it reaches: banner and lists,
 * search, typed video lists, the coach release sheet, team lists, password login and one-key
 * login, all against the seeded local server. setUp starts the server, points the application at
 * it, clears the static request queue and swaps in fresh SPEngine and PublicSpEngine singletons,
 * so each test begins logged out unless it sets up a user itself. Screens are opened from the
 * intent the previous screen started, through open and assertPlayer, which also check its class.
 * waitFor idles the main looper, where replies are delivered, until a condition holds; idleFor
 * just idles for a while. tearDown only stops the server.
 */
package com.dralevo.squaredance.paiwu.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MainActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.DanceSearchActivity;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.activity.DraftVideoActivity;
import com.dralevo.squaredance.paiwu.activity.MyGroupActivity;
import com.dralevo.squaredance.paiwu.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.paiwu.activity.SelectVideoActivity;
import com.dralevo.squaredance.paiwu.activity.VideoListActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.adapter.GroupVideoAdapter;
import com.dralevo.squaredance.paiwu.adapter.HomeAdapter;
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.entity.VideoPic;
import com.dralevo.squaredance.paiwu.login_register.LoginActivity;
import com.dralevo.squaredance.paiwu.login_register.OneKeyLoginActivity;
import com.dralevo.squaredance.server.StandInServer;
import com.dralevo.view.PwdLinearLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The Home tab from MainActivity against the stand-in server seeded from stubs/server/seed.json. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Rebuilt per test from the seed file; some tests add records to it before the app asks again.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // Clears the queue so it is not reused from an earlier test.
        setStatic(MyApplication.class, "queue", null);
        // the preference singletons were made on an earlier test's application
        Constructor<SPEngine> c = SPEngine.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(SPEngine.class, "spEngine", c.newInstance());
        // Left null so the next access creates it again.
        setStatic(PublicSpEngine.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsTheServersVideosRefreshesOnPullAndOpensThePlayer() throws Exception {
        MainActivity main = startMain();
        View newList = main.findViewById(R.id.view_new);
        assertEquals("套马杆", text(newList, R.id.tv_title1));
        assertEquals("热门推荐", text(main.findViewById(R.id.view_hot_reco), R.id.tv_type));
        assertEquals("最炫民族风", text(main.findViewById(R.id.view_hot_rank), R.id.tv_title1));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_point)).getChildCount());

        ViewPager banner = main.findViewById(R.id.viewPager);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).findViewById(R.id.iv_image).performClick();
        assertPlayer(main, "30002");

        // A published video of team 20001 and two extra banners: after the refresh the new video
        // must head the new list and the banner count must be 4.
        JsonObject video = JsonParser.parseString("{\"user_id\":\"10001\",\"group_id\":\"20001\",\"video_name\":\"新编扇子舞\","
                + "\"status\":\"2\",\"video_pic_list\":[]}").getAsJsonObject();
        String id = server.records().add("videos", "video_id", "create_time", video).get("video_id").getAsString();
        for (String poster : new String[]{"30001", "30003"}) {
            server.records().table("banners").add(JsonParser.parseString("{\"pic_url\":\"\",\"video_id\":\"" + poster + "\",\"banner_url\":\"\"}").getAsJsonObject());
        }
        ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> "新编扇子舞".equals(text(newList, R.id.tv_title1)));
        newList.findViewById(R.id.ll_video1).performClick();
        assertPlayer(main, id);

        // swiped to the last banner and back, the pager holds only the pages it keeps
        assertEquals(4, banner.getAdapter().getCount());
        // Jumps to the last page and back without animation; the pager then holds 2 child pages,
        // not all 4.
        banner.setCurrentItem(3, false);
        banner.setCurrentItem(0, false);
        assertEquals(2, banner.getChildCount());
    }

    @Test
    public void theHomeListAdapterHasRowsForTheListsItGetsAndShowsItsPosters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeAdapter adapter = new HomeAdapter(activity, new ArrayList<>(), new VideoHomeEntity());
        // With no lists, 2 rows: the search bar and the banner.
        assertEquals("before the videos arrive: the search bar and the banner", 2, adapter.getCount());
        ViewPager posters = adapter.getView(1, null, null).findViewById(R.id.viewPager);
        assertEquals(2, posters.getAdapter().getCount());

        VideoHomeEntity home = new VideoHomeEntity();
        home.res_data = new VideoHomeEntity.VideoHomeData();
        home.res_data.hot_rank_list = items("小苹果", "荷塘月色", "套马杆", "最炫民族风");
        home.res_data.new_list = items("新编扇子舞");
        adapter.setVideoHomeEntity(home);
        // 4 rows: search bar, banner, and one row for each of the two lists given.
        assertEquals(4, adapter.getCount());
        View row = adapter.getView(2, null, null);
        assertEquals("热门排行", text(row, R.id.tv_type));
        assertEquals("最炫民族风", text(row, R.id.tv_title4));
        // The row passed in is reused; binding the new list with one video leaves the fourth title
        // blank.
        assertEquals(row, adapter.getView(3, row, null));
        assertEquals("最新视频", text(row, R.id.tv_type));
        assertEquals("新编扇子舞", text(row, R.id.tv_title1));
        assertEquals("", text(row, R.id.tv_title4));
    }

    @Test
    public void aVideoRowBoundAgainToAVideoWithoutPicturesDropsTheOldPicture() throws Exception {
        VideoListEntity.VideoListItem pictured = new VideoListEntity.VideoListItem();
        VideoPic pic = new VideoPic();
        pic.pic_path = server.url() + "/files/images/cover1.png";
        pictured.video_pic_list = Arrays.asList(pic);
        VideoListEntity.VideoListItem bare = new VideoListEntity.VideoListItem();
        bare.video_pic_list = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupVideoAdapter adapter = new GroupVideoAdapter(activity, Arrays.asList(pictured, bare));
        View row = adapter.getView(0, null, null);
        ImageView image = row.findViewById(R.id.iv_pic);
        // Waits for the picture of the first video to load from the server.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        adapter.getView(1, row, null);
        // Gives a late load 300 ms to land before checking the image was cleared.
        idleFor(300);
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void searchShowsHotKeywordsAndResultsAndSkipsAnEmptyKeyword() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.ll_search_bar).performClick();
        DanceSearchActivity search = open(main, DanceSearchActivity.class);
        ViewGroup keywords = search.findViewById(R.id.ll_keywords);
        waitFor(() -> keywords.getChildCount() == 3);
        assertEquals("小苹果", ((TextView) keywords.getChildAt(0)).getText().toString());

        EditText input = search.findViewById(R.id.et_search);
        input.setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // The keyword table keeps its 3 rows, which the assertion takes as proof that no search
        // was sent.
        assertEquals("nothing was searched", 3, server.records().table("keywords").size());

        input.setText("民族");
        search.findViewById(R.id.tv_search).performClick();
        GridView results = search.findViewById(R.id.gv_video);
        // Only one seeded video matches the keyword; tapping it opens the player with id 30002.
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("最炫民族风", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_name)).getText().toString());
        results.performItemClick(null, 0, 0);
        assertPlayer(search, "30002");
    }

    @Test
    public void sectionTitlesAndShortcutsOpenTheListOfTheirType() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.mitv_tuijian).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.mitv_new).performClick();
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        main.findViewById(R.id.view_hot_rank).findViewById(R.id.ll_type_hot).performClick();
        VideoListActivity list = open(main, VideoListActivity.class);
        assertEquals("热门排行", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        GridView grid = list.findViewById(R.id.gv_video);
        // The hot ranking list loads 5 videos; the fifth opens the player with id 30004.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals("最炫民族风", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());
        grid.performItemClick(null, 4, 4);
        assertPlayer(list, "30004");
    }

    @Test
    public void coachReleaseMenuAndShortcutsOpenTheirScreensAndMyTeamsShowVideoCounts() throws Exception {
        SPEngine.getSPEngine().setToken("seedtoken10001");
        SPEngine.getSPEngine().getUserInfo().setUid("10001");
        SPEngine.getSPEngine().getUserInfo().setUser_type("3");
        SPEngine.getSPEngine().setLoginState(true);
        MainActivity main = startMain();

        Intent started = releaseMenu(main, "手机录制");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
        // Recording is capped at 45000 ms.
        assertEquals(45000, started.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File clip = new File(main.getCacheDir(), "clip.mp4");
        // A 4-byte file is enough: only its path is passed on to the release screen.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent release = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(clip.getPath(), release.getStringExtra("path"));
        started = releaseMenu(main, "从本地上传");
        assertEquals(SelectVideoActivity.class.getName(), started.getComponent().getClassName());
        // Local upload opens the selector with the camera entry off.
        assertFalse(started.getBooleanExtra("show_camera", true));
        assertEquals(DraftVideoActivity.class.getName(), releaseMenu(main, "从草稿箱上传").getComponent().getClassName());
        main.findViewById(R.id.mitv_xiazai).performClick();
        assertEquals(DownloadVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The sheet's team entry is used, but the team screen is built without its intent and
        // loads the user's teams from the server.
        releaseMenu(main, "查看舞队视频");
        MyGroupActivity teams = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        GridView grid = teams.findViewById(R.id.gv_video);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View team = grid.getAdapter().getView(0, null, grid);
        assertEquals("朝阳公园舞队", ((TextView) team.findViewById(R.id.tv_name)).getText().toString());
        // The one seeded team has 3 published videos.
        assertEquals("3个已发布视频", ((TextView) team.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsThenStoresTheUserForTheNextScreens() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.ivTitleRight).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_phone);
        EditText pwd = ((PwdLinearLayout) login.findViewById(R.id.pll_pwd)).getEdittext();
        View button = login.findViewById(R.id.btn_login);

        button.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000002");
        button.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        pwd.setText("654321");
        button.performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPEngine.getSPEngine().isLoginState());

        pwd.setText("123456");
        button.performClick();
        waitFor(login::isFinishing);
        // A correct password finishes the screen with RESULT_OK and stores user 10002.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SPEngine.getSPEngine().isLoginState());
        assertEquals("10002", SPEngine.getSPEngine().getUserInfo().getUid());

        // a member goes straight to her teams, which the server lists for the stored token
        main.findViewById(R.id.ivTitleRight).performClick();
        // Logged in but not a coach, the title icon opens the team screen instead of the sheet.
        MyGroupActivity teams = open(main, MyGroupActivity.class);
        GridView grid = teams.findViewById(R.id.gv_video);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("朝阳公园舞队", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void oneKeyLoginUsesTheCoachAppsStoredUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo coach = new PackageInfo();
        coach.packageName = "com.dralevo.dancecoach.paiwu";
        coach.applicationInfo = new ApplicationInfo();
        coach.applicationInfo.packageName = coach.packageName;
        coach.applicationInfo.dataDir = Files.createTempDirectory("coach").toString();
        shadowOf(app.getPackageManager()).installPackage(coach);
        app.createPackageContext(coach.packageName, 0).getSharedPreferences("coach_config", Context.MODE_PRIVATE).edit()
                .putString("token", "seedtoken10001").putString("user_id", "10001").commit();

        MainActivity main = startMain();
        main.findViewById(R.id.ivTitleRight).performClick();
        OneKeyLoginActivity oneKey = open(main, OneKeyLoginActivity.class);
        oneKey.findViewById(R.id.btn_one_key_login).performClick();
        waitFor(oneKey::isFinishing);
        assertEquals("10001", SPEngine.getSPEngine().getUserInfo().getUid());
        assertTrue(SPEngine.getSPEngine().getUserInfo().isCoach());
        // now a coach: the title icon opens the release menu
        main.findViewById(R.id.ivTitleRight).performClick();
        // The release sheet's panel holds 5 children.
        assertEquals(5, ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
    }

    /**
     * Returns once the home page shows its new list section, meaning the first server reply was
     * bound.
     */
    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View newList = main.findViewById(R.id.view_new);
        waitFor(() -> "最新视频".equals(text(newList, R.id.tv_type)));
        return main;
    }

    /** picks an entry of the release action sheet and returns the intent it started */
    private static Intent releaseMenu(MainActivity main, String entry) {
        main.findViewById(R.id.ivTitleRight).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            Button button = (Button) panel.getChildAt(i);
            if (entry.equals(button.getText().toString())) {
                button.performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** builds the screen the activity just started, with the intent it was started with */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the next started intent, so each call checks a different tap.
     */
    private static void assertPlayer(Activity from, String videoId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getStringExtra("video_id"));
    }

    /**
     * One list item per name, with only the name set.
     */
    private static List<VideoHomeEntity.VideoHomeItems> items(String... names) {
        List<VideoHomeEntity.VideoHomeItems> items = new ArrayList<>();
        for (String name : names) {
            VideoHomeEntity.VideoHomeItems item = new VideoHomeEntity.VideoHomeItems();
            item.video_name = name;
            items.add(item);
        }
        return items;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** idles the main looper (where Volley delivers) until the condition holds */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * About millis / 20 rounds of idle and a 20 ms sleep; 300 gives 15 rounds.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Sets a static field of the class by reflection, private ones included.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
