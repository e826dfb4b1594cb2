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
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.data.SPEngine;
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
import java.util.concurrent.Callable;

/** The Home tab from MainActivity against the stand-in server seeded from stubs/server/seed.json. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        setStatic(MyApplication.class, "queue", null);
        // the preference singletons were made on an earlier test's application
        Constructor<SPEngine> c = SPEngine.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(SPEngine.class, "spEngine", c.newInstance());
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

        JsonObject video = JsonParser.parseString("{\"user_id\":\"10001\",\"group_id\":\"20001\",\"video_name\":\"新编扇子舞\","
                + "\"status\":\"2\",\"video_pic_list\":[]}").getAsJsonObject();
        String id = server.records().add("videos", "video_id", "create_time", video).get("video_id").getAsString();
        ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> "新编扇子舞".equals(text(newList, R.id.tv_title1)));
        newList.findViewById(R.id.ll_video1).performClick();
        assertPlayer(main, id);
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
        assertEquals("nothing was searched", 3, server.records().table("keywords").size());

        input.setText("民族");
        search.findViewById(R.id.tv_search).performClick();
        GridView results = search.findViewById(R.id.gv_video);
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
        assertEquals(45000, started.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File clip = new File(main.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent release = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(clip.getPath(), release.getStringExtra("path"));
        started = releaseMenu(main, "从本地上传");
        assertEquals(SelectVideoActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("show_camera", true));
        assertEquals(DraftVideoActivity.class.getName(), releaseMenu(main, "从草稿箱上传").getComponent().getClassName());
        main.findViewById(R.id.mitv_xiazai).performClick();
        assertEquals(DownloadVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        releaseMenu(main, "查看舞队视频");
        MyGroupActivity teams = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        GridView grid = teams.findViewById(R.id.gv_video);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View team = grid.getAdapter().getView(0, null, grid);
        assertEquals("朝阳公园舞队", ((TextView) team.findViewById(R.id.tv_name)).getText().toString());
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
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SPEngine.getSPEngine().isLoginState());
        assertEquals("10002", SPEngine.getSPEngine().getUserInfo().getUid());

        // a member goes straight to her teams, which the server lists for the stored token
        main.findViewById(R.id.ivTitleRight).performClick();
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
        assertEquals(5, ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
    }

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

    private static void assertPlayer(Activity from, String videoId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getStringExtra("video_id"));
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

    private static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
