/*
 * Robolectric tests that drive the Me tab of MainActivity and the screens it opens against a local
 * server started from a seed JSON file, checking both what the screens show and what the server's
 * records hold afterwards. setUp starts the server, points the app at its url, clears static state
 * left by earlier tests and logs user 10001 in directly through SPEngine. meTab must run first in
 * every test, because it builds the activity that showTab, open, login and logout all use. Network
 * replies arrive off the main thread, so tests poll with await, which keeps idling the main looper
 * until the server or the screen agrees. tearDown logs out the IM, drains the looper and stops the
 * server.
 */
package com.dralevo.squaredance.paiwu.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MainActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.AppSetActivity;
import com.dralevo.squaredance.paiwu.activity.BaseInfoActivity;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.activity.MyShouCangActivity;
import com.dralevo.squaredance.paiwu.activity.SearchTeamActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.activity.WatchHistoryActivity;
import com.dralevo.squaredance.paiwu.activity.WebActivity;
import com.dralevo.squaredance.paiwu.activity.WebBannerActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleAdapter;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.dao.VideoWatchDao;
import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.AreaSelectDialog;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.login_register.LoginActivity;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.server.StandInServer;
import com.dralevo.view.CircleRefreshView;
import com.dralevo.view.PwdLinearLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loovee.common.xmpp.utils.XMPPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The Me tab and the screens it opens, against the stand-in server seeded from stubs/server/seed.json. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {

    /**
     * A fresh server per test, so writes made by one test never reach the next one's seed data;
     * records() exposes what the app actually sent.
     */
    private StandInServer server;
    /**
     * Set only by meTab; the helpers below dereference it, so calling them before meTab throws a
     * NullPointerException.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // Set before MainActivity is built, so every request the app makes in this test goes to
        // this server's url.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // Static fields outlive the per-test application Robolectric creates; nulling them keeps
        // objects tied to the previous test's application out of this one.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // ToastUtil keeps one Toast made on the first test's application; toasts are recorded there
        Field toast = ToastUtil.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        // 10001 王老师: coach (user_type 3, rank 3), one team with one other member
        SPEngine.getSPEngine().setToken("seedtoken10001");
        SPEngine.getSPEngine().setLoginState(true);
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        userInfo.setUid("10001");
        // Deliberately differs from the nickname the server returns, so meTab can tell that the
        // profile refresh has landed when tv_nick stops showing it.
        userInfo.setNickName("旧昵称");
        userInfo.setUser_type("3");
        // Resets the last profile update time that meTab reads to decide whether a refresh is
        // coming.
        RunningInfo.getInstance().reset();
        DaoHelper.clean();
        // Removing the cached area list lets the area test prove that opening the dialog writes it
        // anew.
        DanceFileUtil.getAreaFile().delete();
    }

    @After
    public void tearDown() throws InterruptedException {
        XMPPUtils.logout();
        // what the IM posted for EventBus's main thread is delivered: a post dropped with the looper stalls its poster for good
        Thread.sleep(100);
        // Delivers the IM's queued main-thread posts before the server goes away.
        shadowOf(getMainLooper()).idle();
        server.stop();
    }

    /**
     * The server's live record for user 10001, read after each action to see what the app wrote.
     */
    private JsonObject me() {
        return server.records().find("users", "user_id", "10001");
    }

    /** waits until the condition holds, letting Volley replies reach the main looper */
    private static void await(String what, Check check) throws Exception {
        // 1500 rounds of idle plus a 20 ms sleep give a condition about 30 s before failing;
        // idling first lets callbacks posted from network threads run on the main looper.
        for (int i = 0; i < 1500 && !check.ok(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Re-evaluates the check once more so a failure carries the "what" message.
        assertTrue(what, check.ok());
    }

    /**
     * Unlike BooleanSupplier, ok() may throw, so lambdas can call code that throws checked
     * exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    private View meTab() throws Exception {
        // the tab asks the server for the profile when it is older than a minute
        boolean refreshes = SPEngine.getSPEngine().getUserInfo().getUid() != null
                && System.currentTimeMillis() - RunningInfo.getInstance().getMyInfoUpdateTime() > 60 * 1000;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(activity.getString(R.string.menu_3_text));
        // Runs the pending fragment transaction so findFragmentByTag finds the fragment and its
        // view is non-null.
        shadowOf(getMainLooper()).idle();
        View tab = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.menu_3_text)).getView();
        // its reply is in before a test goes on, so it can't overwrite what the test changes
        if (refreshes) {
            await("the profile refresh", () -> !"旧昵称".equals(text(tab, R.id.tv_nick)));
        }
        return tab;
    }

    /** shows the tab of that name and returns its view */
    private View showTab(int name) {
        MainActivity activity = main.get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(activity.getString(name));
        // Same as in meTab: without the idle the newly selected fragment has no view yet.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(name)).getView();
    }

    /**
     * The circle's ListView carries header views, so its adapter is a HeaderViewListAdapter
     * wrapping the CircleAdapter that holds the posts; null data counts as 0, which is what a
     * logged-out circle gives.
     */
    private static int posts(View circleTab) {
        List<DanceCircleItem> posts = ((CircleAdapter) ((HeaderViewListAdapter) ((CircleRefreshView) circleTab.findViewById(R.id.listview))
                .getListView().getAdapter()).getWrappedAdapter()).getDatas();
        return posts == null ? 0 : posts.size();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** clicks a row of the tab and starts the screen it asked for */
    private <T extends Activity> T open(View view, Class<T> screen) {
        view.performClick();
        // Robolectric records the intent instead of launching the activity; getNextStartedActivity
        // consumes it, so each click is matched with exactly one intent.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Builds the target with the recorded intent so its extras reach the screen.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void tabShowsStoredProfileAndRefreshesItAtMostOncePerMinute() throws Exception {
        // Marks the profile as just refreshed, so the tab must keep the stored nickname.
        RunningInfo.getInstance().setMyInfoUpdateTime(System.currentTimeMillis());
        final View tab = meTab();
        assertEquals("refreshed less than a minute ago: the stored profile", "旧昵称", text(tab, R.id.tv_nick));

        RunningInfo.getInstance().setMyInfoUpdateTime(System.currentTimeMillis() - 61 * 1000);
        // Pausing and resuming replays the tab's resume path, which now sees an update time 61 000
        // ms old and asks the server.
        main.pause().resume();
        await("the server's profile is shown", () -> text(tab, R.id.tv_nick).equals("王老师"));
        assertEquals("二级教练员", text(tab, R.id.tv_coach_no_verify));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_area).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_member_group_container).getVisibility());
        assertEquals("1", text(tab, R.id.tv_member_count));
        assertEquals("1", text(tab, R.id.tv_group_count));
        assertEquals("王老师", SPEngine.getSPEngine().getUserInfo().getNickName());

        // Changes the record on the server side only; a request made now would bring the new nick
        // back.
        me().addProperty("nick_name", "王老师2");
        main.pause().resume();
        // A bounded wait instead of await, since the expected outcome is that nothing changes: 300
        // ms plus an idle gives any reply time to be delivered.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals("within a minute nothing is asked again", "王老师", text(tab, R.id.tv_nick));
    }

    @Test
    public void settingsLogsOut() throws Exception {
        View tab = meTab();
        final AppSetActivity settings = open(tab.findViewById(R.id.ivTitleRight), AppSetActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        await("logged out", settings::isFinishing);
        // Logout must reach the server, which then drops the stored token for the user, as well as
        // clear every local field checked below.
        assertFalse("the server dropped the session", me().has("token"));
        assertNull(SPEngine.getSPEngine().getToken());
        assertNull(SPEngine.getSPEngine().getUserInfo().getUid());
        assertEquals(0, SPEngine.getSPEngine().getUserInfo().getCol_count());
        assertFalse(SPEngine.getSPEngine().isLoginState());
    }

    /**
     * The nick row opens an AlertDialog whose custom view is the EditText; the positive button
     * submits its text.
     */
    private void editNick(BaseInfoActivity info, String nick) {
        info.findViewById(R.id.rl_nick).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText editText = (EditText) shadowOf(dialog).getView();
        editText.setText(nick);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void baseInfoEditsNick() throws Exception {
        final BaseInfoActivity info = open(meTab().findViewById(R.id.rl_user_baseinfo), BaseInfoActivity.class);
        editNick(info, "王老师改");
        await("the server holds the new nick", () -> "王老师改".equals(me().get("nick_name").getAsString()));
        await("the screen shows it", () -> text(info.getWindow().getDecorView(), R.id.tv_nick).equals("王老师改"));
        assertEquals("王老师改", SPEngine.getSPEngine().getUserInfo().getNickName());
    }

    @Test
    public void emptyNickIsNotSent() throws Exception {
        final BaseInfoActivity info = open(meTab().findViewById(R.id.rl_user_baseinfo), BaseInfoActivity.class);
        // Two spaces count as empty, so blank-only input is expected to be rejected with a toast.
        editNick(info, "  ");
        shadowOf(getMainLooper()).idle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent request time to reach the server before checking that the refreshed
        // nick is unchanged.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals("王老师", me().get("nick_name").getAsString());
    }

    @Test
    public void baseInfoPicksAreaFromServerList() throws Exception {
        final BaseInfoActivity info = open(meTab().findViewById(R.id.rl_user_baseinfo), BaseInfoActivity.class);
        info.findViewById(R.id.rl_area).performClick();
        // The dialog appears only after the area list arrives, which is also when the file is
        // written.
        await("the area dialog opens", () -> ShadowDialog.getLatestDialog() instanceof AreaSelectDialog);
        assertTrue("the area list is kept in area.json", DanceFileUtil.getAreaFile().exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming without scrolling picks the first province, its first city and its first
        // district, so the expected ids are read from index 0 of each list in the saved file.
        dialog.findViewById(R.id.btn_sure).performClick();
        JsonObject areas = JsonParser.parseString(new String(Files.readAllBytes(DanceFileUtil.getAreaFile().toPath()), "UTF-8")).getAsJsonObject();
        JsonObject province = areas.getAsJsonArray("province").get(0).getAsJsonObject();
        JsonObject city = province.getAsJsonArray("city").get(0).getAsJsonObject();
        JsonObject district = city.getAsJsonArray("district").get(0).getAsJsonObject();
        await("the server holds the picked area", () -> me().get("district_id").getAsString().equals(district.get("did").getAsString()));
        assertEquals(province.get("pid").getAsString(), me().get("province_id").getAsString());
        // endsWith because the screen shows the joined area names with the district last.
        await("the screen shows it", () -> text(info.getWindow().getDecorView(), R.id.tv_area)
                .endsWith(district.get("dname").getAsString()));
        assertEquals(province.get("pname").getAsString(), SPEngine.getSPEngine().getUserInfo().getProvince_name());
    }

    @Test
    public void baseInfoUploadsAvatar() throws Exception {
        final BaseInfoActivity info = open(meTab().findViewById(R.id.rl_user_baseinfo), BaseInfoActivity.class);
        // The avatar row asks for an image via ACTION_GET_CONTENT for result; the test answers
        // with a file Uri to a small file it writes itself.
        info.findViewById(R.id.rl_avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(bytes);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The server stores uploads under /files/images/A…, so the address changing to that form
        // means the upload went through.
        await("the server holds the new avatar", () -> me().get("avatar_address").getAsString().contains("/files/images/A"));
        final String avatar = me().get("avatar_address").getAsString();
        await("the app keeps it", () -> avatar.equals(SPEngine.getSPEngine().getUserInfo().getAvatar_address()));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Downloads the stored avatar back from the server, reading until read returns -1.
        try (InputStream in = new URL(avatar).openStream()) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 maps each byte 0–255 to one char, so comparing the strings compares the bytes
        // exactly.
        assertEquals(new String(bytes, "ISO-8859-1"), served.toString("ISO-8859-1"));
    }

    @Test
    public void faqOpensWebPageAndBannerPageLoadsInfoUrl() throws Exception {
        WebActivity web = open(meTab().findViewById(R.id.rl_normal_question), WebActivity.class);
        assertEquals("常见问题", text(web.getWindow().getDecorView(), R.id.tvTitle));
        // WebActivity puts its WebView as the first child of flContent.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.flContent)).getChildAt(0);
        // The FAQ page address is expected as is, independent of server.url().
        assertEquals("http://www.app-server.example:9081/gcw/web/qlist", shadowOf(webView).getLastLoadedUrl());

        // The banner screen is built directly with an info_url extra and must load exactly that
        // url.
        WebBannerActivity banner = Robolectric.buildActivity(WebBannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebBannerActivity.class).putExtra("info_url", server.url() + "/share/30001"))
                .setup().get();
        WebView bannerView = (WebView) ((android.view.ViewGroup) banner.findViewById(R.id.flContent)).getChildAt(0);
        assertEquals(server.url() + "/share/30001", shadowOf(bannerView).getLastLoadedUrl());
    }

    @Test
    public void upgradeOpensCoachAppElseMarketElseToasts() throws Exception {
        View row = meTab().findViewById(R.id.rl_upgrade_coach);
        String coach = "com.dralevo.dancecoach.paiwu";
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the first click, with neither the coach app nor a market
        // present, ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        row.performClick();
        assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + coach));
        // Registering a resolver for the market intent makes the second click start it; its data
        // Uri names the coach package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        row.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());

        PackageInfo info = new PackageInfo();
        info.packageName = coach;
        // Installing the package with a MAIN/LAUNCHER activity gives it a launch intent, which the
        // third click is expected to prefer over the market.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(coach, coach + ".SplashActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        row.performClick();
        started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
    }

    @Test
    public void downloadsCollectionAndHistoryOpen() throws Exception {
        // Each row opens its screen through open, which checks the class; the titles confirm the
        // screen content.
        View tab = meTab();
        assertEquals("我的下载", text(open(tab.findViewById(R.id.rl_my_download), DownloadVideoActivity.class)
                .getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("我的收藏", text(open(tab.findViewById(R.id.rl_my_collection), MyShouCangActivity.class)
                .getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("观看历史", text(open(tab.findViewById(R.id.rl_watch_history), WatchHistoryActivity.class)
                .getWindow().getDecorView(), R.id.tvTitle));
    }

    /** logs in on the login screen while the main screen waits behind it */
    private void login(String phone) throws Exception {
        // The main activity is paused while the login screen is in front and resumed once it
        // finishes, so its resume path runs for the new user.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((PwdLinearLayout) login.findViewById(R.id.pll_pwd)).getEdittext().setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        await("logged in as " + phone, login::isFinishing);
        main.resume();
    }

    /** logs out in Me › 设置 */
    private void logout(View tab) throws Exception {
        AppSetActivity settings = open(tab.findViewById(R.id.ivTitleRight), AppSetActivity.class);
        // Paused after open has consumed the intent, mirroring login.
        main.pause();
        settings.findViewById(R.id.btn_logout).performClick();
        await("logged out", settings::isFinishing);
        main.resume();
    }

    private static List<String> history() {
        // Video ids from the watch history table of whichever user's database is current.
        return new VideoWatchDao().findAllVideoWatch().stream().map(w -> w.video_id).collect(Collectors.toList());
    }

    private static List<String> drafts() {
        return new DraftDao().findAllDraft().stream().map(d -> d.video_name).collect(Collectors.toList());
    }

    /**
     * Starting the player for a video id is expected to add a watch history entry, so this waits
     * for it.
     */
    private void watch(String videoId) throws Exception {
        Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_id", videoId)).setup();
        await("in the watch history", () -> history().contains(videoId));
    }

    @Test
    public void loginAndLogoutSwitchTheDatabaseTheTabAndTheAppliedTeams() throws Exception {
        // Clearing the stored user makes meTab start logged out, with no refresh to wait for.
        SPEngine.getSPEngine().clearUserInfo();
        final View tab = meTab();
        login("13800000001");
        assertEquals("王老师", text(tab, R.id.tv_nick));
        final View circle = showTab(R.string.menu_2_text);
        await("王老师's circle", () -> posts(circle) > 0);
        showTab(R.string.menu_3_text);
        // Gives the first user a history entry, a draft and an applied team, all of which must
        // disappear for the second user and return for the first.
        watch("30001");
        DraftVideo draft = new DraftVideo();
        draft.video_name = "王老师的草稿";
        new DraftDao().addDraft(draft);
        SearchTeamActivity.addApplied("20002");

        logout(tab);
        // Logging out clears the tab's nick and the watch count hint.
        assertEquals("", text(tab, R.id.tv_nick));
        assertEquals("no watch count", "", text(tab, R.id.tv_watch_history_hint));
        showTab(R.string.menu_2_text);
        assertEquals(0, posts(circle));
        assertEquals("", text(circle, R.id.tv_selfNick));
        showTab(R.string.menu_3_text);
        login("13800000002");
        // Empty history and drafts for the second user show each user gets a separate database.
        assertTrue(history().isEmpty());
        assertTrue(drafts().isEmpty());
        watch("30003");
        SearchTeamActivity search = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("湖");
        search.findViewById(R.id.tv_search).performClick();
        ListView teams = search.findViewById(R.id.listview);
        await("团结湖舞蹈队 found", () -> teams.getAdapter().getCount() == 1);
        // The row has no status view: the team applied to by the first user is not marked as
        // applied for the second.
        assertNull("only 王老师 applied to it", teams.getAdapter().getView(0, null, teams).findViewById(R.id.tv_status));

        logout(tab);
        login("13800000001");
        assertEquals("[30001]", history().toString());
        assertEquals("[王老师的草稿]", drafts().toString());
        // Dropping the DAO state reopens the database, so the first user's data must come back
        // from disk.
        DaoHelper.clean(); // the app started again
        assertEquals("[30001]", history().toString());
        assertEquals("[王老师的草稿]", drafts().toString());
    }
}
