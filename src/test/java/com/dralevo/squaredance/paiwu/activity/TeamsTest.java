/*
 * Drives the team screens under Robolectric against a local server loaded from a seed file,
 * checking both what the screens show and the records the server ends up holding. Each test signs
 * in through loginAs, opens an activity, then calls waitFor to pump the paused main looper until
 * replies from the server thread arrive. rowTexts builds every row of a ListView from its adapter
 * so one TextView per row can be read. qrFrame paints a QR code into a camera preview buffer for
 * the scan test. startServer runs before every test and stopServer after it, so each test begins
 * from the same seed records.
 */
package com.dralevo.squaredance.paiwu.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.entity.SearchTeamEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.server.StandInServer;
import com.dralevo.zxing.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Teams: create, join nearby or by QR, search, team info and the coach's page, against the seeded stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * Created anew for each test; helpers and assertions read its records directly.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a server loaded from the same seed file, so records written by one test
        // do not carry into the next.
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // Set before any request is made, so the app sends its requests to this server's URL.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // The static queue field is reset to null by reflection, so requests in this test start
        // from an unset queue rather than one left by an earlier test.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // frames come only as the clock moves: JoinTeamActivity's scanning icon turns for ever
        ShadowChoreographer.setPaused(true);
        Application app = MyApplication.getInstance();
        // Location permissions are granted up front so the join screen may read the position that
        // deviceAt sets.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, because JUnit runs @After methods
        // regardless.
        server.stop();
    }

    /** signs in as a seeded user (one the seed gave no token gets one, as a login would) */
    static void loginAs(StandInServer server, String uid) {
        // The server's user record and the app's preferences end up with the same token string,
        // e.g. seedtoken10002 for uid 10002.
        JsonObject user = server.records().find("users", "user_id", uid);
        if (!user.has("token")) {
            user.addProperty("token", "seedtoken" + uid);
        }
        SPEngine.getSPEngine().setToken("seedtoken" + uid);
        SPEngine.getSPEngine().getUserInfo().setUid(uid);
        // Login state is set after the token and uid, so a screen that checks it also finds both.
        SPEngine.getSPEngine().setLoginState(true);
    }

    /**
     * runs the main looper a frame at a time until the condition holds (replies come from the
     * server thread; frames are paused so that the scanning icon's endless turn runs one step a frame)
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of about 40 ms each (20 ms of looper time plus 20 ms of real sleep),
        // roughly 16 s in all.
        for (int i = 0; i < 400; i++) {
            // Advances the paused clock by 20 ms, running due messages and frames; the real sleep
            // below gives the server thread time to post its reply.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // After the last round the condition is checked once more, so a timeout fails with this
        // message instead of returning quietly.
        assertTrue("condition reached in time", condition.call());
    }

    /** the device reports this position to the location stand-in */
    static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // With the network provider enabled and given a last known location, a screen that asks
        // this provider gets these coordinates at once.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Builds a new row view for each adapter position and reads the text of view id in it,
     * recording null when a row has no such view, as with a header row.
     */
    static List<String> rowTexts(ListView list, int id) {
        list.measure(0, 0);
        // The list is measured and laid out so it has a size before its rows are built.
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convert view inflates a new row, so rows shown by the list
            // itself are not reused.
            TextView tv = (TextView) adapter.getView(i, null, list).findViewById(id);
            texts.add(tv == null ? null : tv.getText().toString());
        }
        return texts;
    }

    /**
     * Reads the server's groups records whose group_name equals name, which is how tests check
     * what a create request stored.
     */
    private List<JsonObject> groupsNamed(String name) {
        return server.records().where("groups", "group_name", name);
    }

    @Test
    public void createTeamUploadsPictureAndShowsInMyTeams() throws Exception {
        loginAs(server, "10002");
        CreateDanceTeamActivity activity = Robolectric.buildActivity(CreateDanceTeamActivity.class).setup().get();
        // Create with an empty name must only raise the name prompt; idle runs the posted toast so
        // it can be read.
        activity.findViewById(R.id.btn_create).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入舞队名称", ShadowToast.getTextOfLatestToast());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked picture's content URI is registered to return a few bytes that start with the
        // PNG signature, so the upload has data to send.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        activity.findViewById(R.id.iv_team_pic).performClick();
        // Tapping the picture must start a pick for a result; the test then delivers the result by
        // hand as the system would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        ((EditText) activity.findViewById(R.id.et_team_name)).setText("望京晨练队");
        ((EditText) activity.findViewById(R.id.et_team_desc)).setText("每天早上六点");
        activity.findViewById(R.id.btn_create).performClick();
        // The test treats the screen finishing as the end of the create request.
        waitFor(() -> activity.isFinishing());

        JsonObject team = groupsNamed("望京晨练队").get(0);
        // The stored team must carry the creator's uid, the description and an image URL under
        // this server's /files/images/ path, which shows the picture was uploaded.
        assertEquals("10002", team.get("group_creater").getAsString());
        assertEquals("每天早上六点", team.get("group_desc").getAsString());
        assertTrue(team.get("group_pic").getAsString().startsWith(server.url() + "/files/images/"));

        // the Message tab lists the teams of group/get (3020)
        final MyGroupEntity[] mine = new MyGroupEntity[1];
        // Calls the request directly with 1000 as the second argument and nulls after it; the
        // reply's list must include the new team.
        RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(new Reply() {
            @Override
            public void onSuccess(int reqId, String result, Object data) {
                mine[0] = (MyGroupEntity) data;
            }
        }, 1000, null, null);
        waitFor(() -> mine[0] != null);
        List<String> names = new ArrayList<>();
        for (MyGroupEntity.MyGroupItem item : mine[0].res_data.list) {
            names.add(item.group_name);
        }
        assertTrue(names.contains("望京晨练队"));
    }

    @Test
    public void joinTeamListsNearbyTeamsAndApplies() throws Exception {
        loginAs(server, "10004");
        deviceAt(39.9220, 116.4440);
        // The app-wide coordinates are zeroed, so the teams listed must come from the device fix
        // rather than a remembered position.
        MyApplication.getInstance().latitude = 0;
        MyApplication.getInstance().longitude = 0;
        JoinTeamActivity activity = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // More than one row means the header and at least one team have arrived.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // the fix becomes the app-wide position even when none was known before
        assertEquals(39.9220, MyApplication.getInstance().latitude, 1e-9);
        // header row, then 朝阳公园舞队 (the other team lies farther than 1000 m)
        assertEquals(2, list.getAdapter().getCount());
        List<String> names = rowTexts(list, R.id.tv_group_name);
        assertEquals("朝阳公园舞队", names.get(1));

        // Reads the join button from a freshly built row 1; clicking it sends the application for
        // that team.
        TextView join = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_join_operate);
        assertEquals("申请加入", join.getText().toString());
        join.performClick();
        // Rows are rebuilt on each poll, so the new status is seen once the adapter's data
        // changes.
        waitFor(() -> "已经申请".equals(rowTexts(list, R.id.tv_status).get(1)));
        // Exactly one application from user 10004 to group 20001 must exist after the single
        // click.
        assertEquals(1, server.records().where("applications", a -> "10004".equals(a.get("user_id").getAsString())
                && "20001".equals(a.get("group_id").getAsString())).size());

        // with no network a refresh is refused, and the button stays there to try again
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app finds itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TextView refresh = activity.findViewById(R.id.tv_restart_refresh);
        refresh.performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_refreshing).getVisibility());
    }

    @Test
    public void applyingToATeamAlreadyJoinedMarksThatRow() throws Exception {
        loginAs(server, "10002");
        SearchTeamActivity activity = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        ((EditText) activity.findViewById(R.id.et_search)).setText("队");
        activity.findViewById(R.id.tv_search).performClick();
        // The term matches two seeded teams.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row order is not fixed, so the index is found by name; with two rows the other row is 1
        // - mine, checked below to keep its join label.
        int mine = rowTexts(list, R.id.tv_group_name).indexOf("朝阳公园舞队");
        list.getAdapter().getView(mine, null, list).findViewById(R.id.tv_join_operate).performClick();
        // 李阿姨 is in 朝阳公园舞队 already (code 6): that row, and only that one, says so
        waitFor(() -> "已经加入".equals(rowTexts(list, R.id.tv_status).get(mine)));
        assertEquals("申请加入", rowTexts(list, R.id.tv_join_operate).get(1 - mine));
    }

    @Test
    public void joinTeamPagesThroughNearbyTeams() throws Exception {
        loginAs(server, "10001");
        // Eleven new teams plus the seeded nearby one make 12; the first page fills ten rows after
        // the header (11), and the next page adds the last two (13).
        for (int i = 0; i < 11; i++) {
            final boolean[] done = new boolean[1];
            RequestFactory.getInstance().getSocialEngine().requestCreateDanceTeam(new Reply() {
                @Override
                public void onSuccess(int reqId, String result, Object data) {
                    done[0] = true;
                }
            }, "队" + i, "", null);
            // Each create waits for its reply before the next starts.
            waitFor(() -> done[0]);
        }
        deviceAt(39.9219, 116.4436);
        JoinTeamActivity activity = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // the list end asks for teams 11 to 20: the last two, none repeated or skipped
        list.measure(0, 0);
        // A 100000 px tall layout shows every row, so the list end is reached and the next page is
        // requested.
        list.layout(0, 0, 1080, 100000);
        waitFor(() -> list.getAdapter().getCount() == 13);
        List<String> names = rowTexts(list, R.id.tv_group_name);
        // Rows 1 to 12, header excluded, must hold 12 distinct names, so no team appears on both
        // pages.
        assertEquals(12, names.subList(1, 13).stream().distinct().count());
    }

    @Test
    public void scannedTeamQrCodeOpensThatTeam() throws Exception {
        loginAs(server, "10001");
        final String[] url = new String[1];
        // The coach asks for team 20001's QR URL; the test checks only that the raw id is not its
        // last path part.
        RequestFactory.getInstance().getSocialEngine().requestQrCodeUrl(new Reply() {
            @Override
            public void onSuccess(int reqId, String result, Object data) {
                url[0] = ((MapEntity) data).res_data.get("url");
            }
        }, "20001");
        waitFor(() -> url[0] != null);
        assertFalse("the id is not in the clear", url[0].endsWith("/20001"));

        // A different user then scans that code.
        loginAs(server, "10003");
        ActivityController<JoinTeamActivity> join = Robolectric.buildActivity(JoinTeamActivity.class).setup();
        join.get().findViewById(R.id.ll_scan).performClick();
        Intent scan = shadowOf(join.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // the system makes the preview surface
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Field cameraField = CaptureActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(capture);
        Camera.Parameters parameters = camera.getParameters();
        // Sets the preview to 320x240 so the frames built below match the size the preview
        // reports.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes: 320*240*3/2
        // = 115200.
        byte[] blank = new byte[320 * 240 * 3 / 2];
        // A uniform grey frame holds no code, so the capture screen must stay open.
        Arrays.fill(blank, (byte) 200);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse("a frame without a code is skipped", capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(url[0], 320, 240));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The capture result goes back to the join screen, which must open the info screen for
        // group 20001 read from the URL.
        shadowOf(join.get()).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent info = shadowOf(join.get()).getNextStartedActivity();
        assertEquals(DanceTeamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("20001", info.getStringExtra("group_id"));
    }

    /** an NV21 preview frame whose luminance plane shows the QR code of text */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is square, height by height, so at 320x240 it is 240 wide and centred at left =
        // (320 - 240) / 2 = 40.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 128 leaves the chroma plane neutral; the luma plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left;
                // Pixels outside the matrix columns stay light, giving the code a light margin on
                // both sides.
                boolean dark = mx >= 0 && mx < matrix.getWidth() && y < matrix.getHeight() && matrix.get(mx, y);
                // 16 and 235 are the video-range black and white luma levels.
                frame[y * width + x] = dark ? (byte) 16 : (byte) 235;
            }
        }
        return frame;
    }

    @Test
    public void searchTeamFindsByNameAndSkipsEmptyName() throws Exception {
        loginAs(server, "10003");
        SearchTeamActivity activity = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // An empty search must raise the prompt and leave the list empty.
        activity.findViewById(R.id.tv_search).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入舞队名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.et_search)).setText("湖");
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("团结湖舞蹈队", rowTexts(list, R.id.tv_group_name).get(0));
        // A click on row 0 with a null view must start the info screen with group 20002.
        list.performItemClick(null, 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("20002", info.getStringExtra("group_id"));
    }

    @Test
    public void teamInfoShowsMembersAndVideosAndApplies() throws Exception {
        loginAs(server, "10002");
        Intent intent = new Intent(MyApplication.getInstance(), DanceTeamInfoActivity.class).putExtra("group_id", "20002");
        DanceTeamInfoActivity activity = Robolectric.buildActivity(DanceTeamInfoActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_team_name);
        // The team name appearing shows the info reply has been applied.
        waitFor(() -> "团结湖舞蹈队".equals(name.getText().toString()));
        // two members: one avatar, then the "more" tile
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_members)).getAdapter().getCount());
        // 荷塘月色 and 健身操第一套 (北京的金山上 is still under review or not, the grid shows what the team has)
        assertTrue(((GridView) activity.findViewById(R.id.gv_videos)).getAdapter().getCount() >= 2);
        GridView members = activity.findViewById(R.id.gv_members);
        // Position 1 is the tile after the single avatar, expected to open the member list.
        members.performItemClick(null, 1, 1);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamMembersActivity.class.getName(), more.getComponent().getClassName());

        activity.findViewById(R.id.btn_apply).performClick();
        TextView apply = activity.findViewById(R.id.btn_apply);
        // The button's text must change once the application is accepted.
        waitFor(() -> "已经申请".equals(apply.getText().toString()));
    }

    @Test
    public void coachTeamPageListsMembersVideosDraftsAndRemovesMembers() throws Exception {
        loginAs(server, "10001");
        Intent intent = new Intent(MyApplication.getInstance(), DanceTeamInfoActivity.class).putExtra("group_id", "20001");
        DanceTeamInfoActivity info = Robolectric.buildActivity(DanceTeamInfoActivity.class, intent).setup().get();
        // For the team's coach the info screen finishes and starts the coach page in its place.
        waitFor(() -> info.isFinishing());
        Intent coachIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(MyDanceTeamCoachVersionActivity.class.getName(), coachIntent.getComponent().getClassName());

        // Clears the local database so the one draft added here is the only draft listed.
        com.dralevo.squaredance.paiwu.dao.DaoHelper.clean();
        com.dralevo.squaredance.paiwu.entity.DraftVideo draft = new com.dralevo.squaredance.paiwu.entity.DraftVideo();
        draft.group_id = "20001";
        draft.video_name = "草稿一";
        draft.longtime = System.currentTimeMillis();
        new com.dralevo.squaredance.paiwu.dao.DraftDao().addDraft(draft);

        MyDanceTeamCoachVersionActivity coach = Robolectric.buildActivity(MyDanceTeamCoachVersionActivity.class, coachIntent).setup().get();
        GridView members = coach.findViewById(R.id.gv_members);
        waitFor(() -> members.getAdapter().getCount() == 4);
        ListView videos = coach.findViewById(R.id.lv_videos);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(Arrays.asList("草稿一"), rowTexts((ListView) coach.findViewById(R.id.lv_drafts), R.id.tv_title));

        // the "−" tile opens the member list ready to remove
        members.performItemClick(null, 3, 3);
        Intent remove = shadowOf(coach).getNextStartedActivity();
        TeamMembersActivity list = Robolectric.buildActivity(TeamMembersActivity.class, remove).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The removal list must show the one removable member.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("李阿姨", rowTexts(rows, R.id.tv_name).get(0));
        list.findViewById(R.id.btn_delete).performClick();
        shadowOf(getMainLooper()).idle();
        // Delete with nothing checked must only raise the prompt.
        assertEquals("请选择要删除的成员", ShadowToast.getTextOfLatestToast());
        // Taps the check area in a freshly built row view, then delete sends the removal.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_check).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        // Membership of user 10002 in group 20001 must be gone from the server's records.
        waitFor(() -> server.records().where("members", m -> "10002".equals(m.get("user_id").getAsString())
                && "20001".equals(m.get("group_id").getAsString())).isEmpty());
        // back in the coach's list: only the coach, labelled 教练
        waitFor(() -> rows.getAdapter().getCount() == 1 && "王老师".equals(rowTexts(rows, R.id.tv_name).get(0)));
    }

    /** a reply that only fails the test on a network failure */
    abstract static class Reply implements OnRequestCallBack {
        /**
         * A failed request throws here and so fails the test; subclasses supply onSuccess only.
         */
        @Override
        public void onFailure(int reqId, String msg) {
            throw new AssertionError("request " + reqId + " failed: " + msg);
        }
    }
}
