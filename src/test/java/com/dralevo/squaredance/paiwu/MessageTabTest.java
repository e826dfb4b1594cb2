/*
 * Robolectric tests that drive the app's Message tab, chat screens, validation, notice, news and
 * profile screens against a StandInServer built from stubs/server/seed.json, and check both the
 * screens and the local DAO tables. setUp starts the server, publishes its URL, resets the static
 * request queue, stores user 10001 as logged in through SPEngine and cleans the DAOs. tearDown
 * takes every started activity down, logs out of IM and stops the server, in that order. A Peer
 * talks to the server's /im endpoints as a second IM client, so a test can push messages into the
 * app and read what the app sends out. Asynchronous results are awaited by polling helpers that
 * idle the main looper between checks, and as() issues a REST request with another seeded user's
 * token.
 */
package com.dralevo.squaredance.paiwu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.activity.PersonalChatActivity;
import com.dralevo.squaredance.paiwu.activity.TeamChatActivity;
import com.dralevo.squaredance.paiwu.activity.ValidationMessageActivity;
import com.dralevo.squaredance.paiwu.activity.WebNewsActivity;
import com.dralevo.squaredance.paiwu.activity.temp.NewsActivity;
import com.dralevo.squaredance.paiwu.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.paiwu.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.paiwu.activity.temp.SearchTeamChatHistoryActivity;
import com.dralevo.squaredance.paiwu.activity.temp.SystemMessageActivity;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.dao.GroupChatDao;
import com.dralevo.squaredance.paiwu.dao.GroupValiDao;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.dao.PersonalChatDao;
import com.dralevo.squaredance.paiwu.parse.JsonParse;
import com.dralevo.squaredance.paiwu.parse.MessageParse;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.MenuDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.fragment.MessageFragment;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.server.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The Message tab and IM against the stand-in server (seed: 王老师 10001 leads 朝阳公园舞队 20001,
 * 李阿姨 10002 is a member). The app is logged in as 10001; the test speaks for 10002 over the IM
 * protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Started fresh for each test in setUp and stopped in tearDown; tests read its url() and its
     * records() tables to see what the app stored on the server side.
     */
    private StandInServer server;
    /**
     * Every controller made through start(), kept so tearDown can pause, stop and destroy them; a
     * controller that a test destroys itself must not be added here, or tearDown would destroy it
     * a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * The IM peer of the current test, if it needs one; tearDown does not close it, and its stream
     * ends when the server stops.
     */
    private Peer li;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // Set before any activity is built in a test, so whatever reads this property sees this
        // server's URL.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // The static field queue is nulled by reflection so that a value left by an earlier test
        // in the same JVM does not carry over.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Token, ids and IM password for user 10001 are all stored before the first activity
        // starts; the IM tests wait for a connection right after MainActivity starts.
        SPEngine.getSPEngine().setToken("seedtoken10001");
        SPEngine.UserInfo user = SPEngine.getSPEngine().getUserInfo();
        user.setUid("10001");
        user.setNickName("王老师");
        user.setImId("10001@mk");
        user.setMUserId("10001");
        user.setMPwd("im10001");
        SPEngine.getSPEngine().setLoginState(true);
        // Runs after the user is set, so each test begins with the DAO state that DaoHelper.clean
        // leaves.
        DaoHelper.clean();
    }

    @After
    public void tearDown() {
        // Activities go first, then the IM logout, then the server, so activities are torn down
        // while the IM session and the server still exist.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        XMPPUtils.logout();
        server.stop();
    }

    /**
     * Peer 10002 sends one text message; the test follows it into the DAO, the count on the tab
     * label, the conversation row and the chat screen, then sends a reply and waits for the
     * reply's stored send_state to reach 1.
     */
    @Test
    public void privateMessageArrivesIsListedAndTheReplyGetsItsReceipt() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        li.send(chat("10001@mk", null, "王老师好"));
        // The DAO count is awaited first, so the label is checked only once the message is stored.
        waitFor(() -> PersonalChatDao.getMSGCount("10002@mk") == 1);
        waitFor(() -> messageTab(main).getText().toString().equals("消息(1)"));

        ListView lv = openMessageTab(main);
        // Rows are found by adapter view type rather than by position, because the conversation
        // list may hold other rows too; the type 1 row is the one checked below for 10002.
        waitFor(() -> rowOfType(lv, 1) >= 0);
        int row = rowOfType(lv, 1);
        View item = lv.getAdapter().getView(row, null, lv);
        assertEquals("李阿姨", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("王老师好", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());
        // Under Robolectric a click that starts an activity only records the Intent, so it is read
        // from the shadow and launched by hand through start().
        lv.performItemClick(item, row, row);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("10002@mk", open.getStringExtra("m_user_id"));

        PersonalChatActivity chat = start(PersonalChatActivity.class, open);
        ListView chatList = chat.findViewById(R.id.lv_chat);
        assertEquals(1, chatList.getAdapter().getCount());
        // Once the chat is open, the label drops back to the bare tab text without a count.
        waitFor(() -> messageTab(main).getText().toString().equals("消息"));

        ((EditText) chat.findViewById(R.id.et_input)).setText("李阿姨好");
        chat.findViewById(R.id.btn_send).performClick();
        // Peer.next idles the main looper while polling, which lets the send go out; the message
        // arrives with the app's own jid as from.
        JsonObject got = li.next();
        assertEquals("10001@mk", got.get("from").getAsString());
        assertTrue(got.get("custom").getAsString().contains("李阿姨好"));
        // Of the two most recent stored rows, index 1 is the reply just sent, so getMostRecent
        // returns older rows first.
        PersonalChatMessage mine = PersonalChatDao.getMostRecent("10002@mk", 2).get(1);
        assertEquals("10001@mk", mine._from);
        // send_state reaches 1 later than the send itself, so it is polled rather than asserted.
        waitFor(() -> PersonalChatDao.getMostRecent("10002@mk", 1).get(0).send_state == 1);
        assertEquals(2, chatList.getAdapter().getCount());
    }

    /**
     * A picture chosen through the image picker is stored with its local path, uploaded, sent to
     * 10002, and then fed through MessageParse on the receiving side as if 10002's app had got it.
     */
    @Test
    public void pickedImageIsUploadedArrivesAsAnImageAndGetsItsReceipt() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        Intent open = new Intent().putExtra("user_id", "10002").putExtra("m_user_id", "10002@mk").putExtra("nick", "李阿姨");
        PersonalChatActivity chat = start(PersonalChatActivity.class, open);
        // The picker result is delivered by hand: the test checks that the request asked for
        // single-picture mode and answers it with one file path.
        chat.findViewById(R.id.btn_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.MODE_SINGLE, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
        File picture = new File(MyApplication.getInstance().getFilesDir(), "dance.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 40x30 bitmap is written as PNG into the app's files dir so the upload has a real
            // file; its size reappears below as ?w=40&h=30.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture.getAbsolutePath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        // Right after the result, the message is already stored with send_state 0 and with the
        // local path plus the picture's width and height.
        PersonalChatMessage mine = PersonalChatDao.getMostRecent("10002@mk", 1).get(0);
        assertEquals(picture.getAbsolutePath() + "?w=40&h=30", mine.imgUrl_local);
        assertEquals(0, mine.send_state);

        JsonObject got = li.next();
        // The server URL is read only after send_state reaches 1, since that is when it is
        // expected in imgUrl.
        waitFor(() -> PersonalChatDao.getMostRecent("10002@mk", 1).get(0).send_state == 1);
        String url = PersonalChatDao.getMostRecent("10002@mk", 1).get(0).imgUrl;
        assertTrue(url, url.startsWith(server.url() + "/files/images/") && url.endsWith("?w=40&h=30"));
        // The uploaded file is fetched back through UrlUtils.parseMyUrl, and its length must equal
        // the PNG's length.
        HttpURLConnection file = (HttpURLConnection) new URL(UrlUtils.parseMyUrl(url)).openConnection();
        assertEquals(picture.length(), file.getContentLengthLong());

        // the other user's app parses what it got
        DaoHelper.clean();
        // Cleaning the DAOs and switching the stored IM id to 10002 makes MessageParse treat the
        // message as incoming on 10002's side.
        SPEngine.getSPEngine().getUserInfo().setImId("10002@mk");
        Message message = new Gson().fromJson(got, Message.class);
        // The custom field arrives with XML entities; &amp; is replaced last, so a text such as
        // &amp;lt; becomes &lt; rather than <.
        message.setCustom(message.getCustom().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        MessageParse.parseMessage(message);
        PersonalChatMessage theirs = PersonalChatDao.getMostRecent("10001@mk", 1).get(0);
        assertEquals("image", theirs.newstype);
        assertEquals(url, theirs.imgUrl);
        // The conversation summary for 10001 holds the fixed image label rather than a text body.
        assertEquals("[图片]", MainMessageListDao.getMessage("10001@mk").body);
    }

    /**
     * A second client logging in with the app's own jid 10001 must end the app's IM connection and
     * produce a log line containing conflict:true.
     */
    @Test
    public void secondLoginElsewhereEndsTheStreamWithAConflictBroadcast() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        // Older log lines are dropped first, so only lines written after this login can satisfy
        // the check.
        ShadowLog.clear();
        li = new Peer("10001@mk", "im10001");
        waitFor(() -> !XMPPUtils.isConnected());
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("XmppConnectionReceiver conflict:true")));
    }

    /**
     * With no uid at the first start, the team shows on the tab only after a resume with uid set;
     * a long press on it then offers a menu whose first entry pins the team.
     */
    @Test
    public void tabSyncsTeamsAfterALaterLoginAndTheLeaderPinsTheTeam() throws Exception {
        // uid is nulled before setup and restored before pause/resume, so the team sync the test
        // waits for comes from the resume and not from the first start.
        SPEngine.getSPEngine().getUserInfo().setUid(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        SPEngine.getSPEngine().getUserInfo().setUid("10001");
        controller.pause().resume();
        ListView lv = openMessageTab(controller.get());
        waitFor(() -> rowOfType(lv, 0) >= 0);
        MainMessageList team = MainMessageListDao.getMessage("20001");
        assertEquals("朝阳公园舞队", team.nick);
        assertEquals("10001", team.group_creater);

        // The long-press listener is called directly with a null view; it must return true and
        // open a MenuDialog, which is read back as the latest dialog.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, rowOfType(lv, 0), 0));
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.lv_menu);
        // Of the three entries, the first pins the conversation, which MainMessageListDao then
        // reports.
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        assertTrue(MainMessageListDao.getIsOnTop("20001"));
    }

    /**
     * Peer 10002 posts to the group address with groupId 20001; the app stores it and the team
     * chat shows it, the app's reply reaches the peer, and the history search finds only that
     * reply.
     */
    @Test
    public void teamChatReceivesSendsAndSearchesTheHistory() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        // Group messages go to group.mk and carry the team id in groupId.
        li.send(chat("group.mk", "20001", "今晚练新舞"));
        waitFor(() -> GroupChatDao.getMSGCount("20001") == 1);

        Intent open = new Intent().putExtra("im_group_id", "20001").putExtra("groupId", "20001")
                .putExtra("nick", "朝阳公园舞队").putExtra("group_creater", "10001");
        TeamChatActivity chat = start(TeamChatActivity.class, open);
        ListView chatList = chat.findViewById(R.id.lv_chat);
        assertEquals(1, chatList.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.et_input)).setText("好的七点见");
        chat.findViewById(R.id.btn_send).performClick();
        JsonObject got = li.next();
        assertEquals("20001", got.get("groupId").getAsString());
        waitFor(() -> GroupChatDao.getMostRecent("20001", 1).get(0).send_state == 1);

        chat.findViewById(R.id.tvTitleRight).performClick();
        // The search screen is started from the Intent that the title's right button recorded.
        SearchTeamChatHistoryActivity search = start(SearchTeamChatHistoryActivity.class, shadowOf(chat).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search)).setText("七点");
        search.findViewById(R.id.btn_search).performClick();
        ListView found = search.findViewById(R.id.listView);
        // Only the app's own reply contains the search word, so exactly one hit is expected.
        assertEquals(1, found.getAdapter().getCount());
        View hit = found.getAdapter().getView(0, null, found);
        assertEquals("好的七点见", ((TextView) hit.findViewById(R.id.srtv_content)).getText().toString());
    }

    /**
     * Two validations reach 10001: 10004 applies to team 20001 and invites 10001 to team 20002.
     * The app agrees to the first and refuses the second; team 20001 then gets a join notice, and
     * after 10001 removes 10004, a removal notice.
     */
    @Test
    public void applicationAndInvitationArriveAsValidationsAndJoinAndRemovalAreToldToTheTeam() throws Exception {
        twoValidationsArrive();

        ValidationMessageActivity screen = start(ValidationMessageActivity.class, null);
        ListView lv = screen.findViewById(R.id.lv);
        // Rows are told apart by their text rather than by position, because the test does not fix
        // the order in which the two validations are listed.
        for (int i = 0; i < 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String text = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
            // agree to the application, refuse the invitation
            row.findViewById(text.equals("刘教练申请加入朝阳公园舞队") ? R.id.tv_agree : R.id.tv_refuse).performClick();
        }
        // the invitation is refused; the applicant joins, and the team hears of it (and of his removal)
        waitFor(() -> "2".equals(server.records().find("applications", "group_id", "20002").get("stat").getAsString())
                && GroupChatDao.getMSGCount("20001") == 1);
        // The single team message present at this point is the join notice for 10004.
        assertEquals("刘教练加入了舞队", GroupChatDao.getMostRecent("20001", 1).get(0).body);
        // The removal is requested as 10001 through as(), which waits for a successful reply; the
        // app then receives a second team message, the removal notice.
        as("10001", r -> RequestFactory.getInstance().getMessageEngine().requestDeleteTeamMembers(r, "10001", "20001", Arrays.asList("10004")));
        waitFor(() -> GroupChatDao.getMSGCount("20001") == 2);
        assertEquals("刘教练被移出了舞队", GroupChatDao.getMostRecent("20001", 1).get(0).body);
    }

    /**
     * Both validations are first answered through the REST API as 10001, as if from another phone.
     * Answering them again in the app with the opposite choices gets a refusal, which the app
     * shows as a toast while leaving both stored validations unmarked and their buttons visible.
     */
    @Test
    public void aValidationAnsweredElsewhereIsNotMarkedWhenTheServerRefusesTheAnswer() throws Exception {
        twoValidationsArrive();
        // on another phone 王老师 has agreed to the application and refused the invitation
        String application = server.records().find("applications", "user_id", "10004").get("apply_id").getAsString();
        String invitation = server.records().find("applications", "group_id", "20002").get("apply_id").getAsString();
        as("10001", r -> RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(r, Arrays.asList(application), "3"));
        as("10001", r -> RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(r, Arrays.asList(invitation), "2"));

        ValidationMessageActivity screen = start(ValidationMessageActivity.class, null);
        ListView lv = screen.findViewById(R.id.lv);
        AtomicInteger replies = new AtomicInteger();
        // Counts finished requests whose URL ends in member/invitation, so the test knows both
        // answers came back even though they fail; it is registered after the screen starts but
        // before any click.
        MyApplication.getQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("member/invitation")) {
                replies.incrementAndGet();
            }
        });
        for (int i = 0; i < 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String text = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
            // here the other answer: the server has both as handled and records neither
            row.findViewById(text.equals("刘教练申请加入朝阳公园舞队") ? R.id.tv_refuse : R.id.tv_agree).performClick();
        }
        // Both replies must be in before the toast and DAO checks, which would otherwise race the
        // answers.
        waitFor(() -> replies.get() == 2);
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
        // pro_state 0 on every stored validation means neither answer was recorded locally.
        for (GroupMessage message : GroupValiDao.findAll()) {
            assertEquals(0, message.pro_state);
        }
        // Row 0 still shows its button bar ll_bt.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_bt).getVisibility());
    }

    /**
     * A long press on a picture, in the personal chat and in the team chat alike, must open the
     * popup menu with its copy entry hidden and must not start any activity.
     */
    @Test
    public void holdingAPictureInAChatOpensItsMenuAlone() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        // picture() rewrites the custom field, so the empty body passed here is never used.
        li.send(picture(chat("10001@mk", null, "")));
        li.send(picture(chat("group.mk", "20001", "")));
        waitFor(() -> PersonalChatDao.getMSGCount("10002@mk") == 1 && GroupChatDao.getMSGCount("20001") == 1);
        Activity personal = start(PersonalChatActivity.class, new Intent().putExtra("user_id", "10002").putExtra("m_user_id", "10002@mk").putExtra("nick", "李阿姨"));
        Activity team = start(TeamChatActivity.class, new Intent().putExtra("im_group_id", "20001").putExtra("groupId", "20001")
                .putExtra("nick", "朝阳公园舞队").putExtra("group_creater", "10001"));
        for (Activity chat : Arrays.asList(personal, team)) {
            ListView lv = chat.findViewById(R.id.lv_chat);
            // The looper is idled before getChildAt so the list has laid out its first row.
            shadowOf(getMainLooper()).idle();
            View picture = lv.getChildAt(0).findViewById(R.id.iv_img);
            long t = SystemClock.uptimeMillis();
            // The long press is built by hand: down, then the looper runs for the long-press
            // timeout plus 200 ms, then up at the current time.
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
            picture.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(getMainLooper()).idle();
            // The last PopupWindow shown in the app is taken as the chat's menu.
            PopupWindow menu = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            assertEquals(View.GONE, menu.getContentView().findViewById(R.id.tv_copy).getVisibility());
            menu.dismiss();
            // No Intent is recorded after the press, so the up event did not also open a picture
            // viewer as a click.
            assertNull("no picture viewer", shadowOf(chat).getNextStartedActivity());
        }
    }

    /**
     * Logged in as member 10002, the app lists team 20001 on the Message tab, and its row opens
     * TeamChatActivity titled with the team's name.
     */
    @Test
    public void aMemberFindsHerTeamOnTheTabAndOpensItsChat() throws Exception {
        // Replaces the login stored in setUp; no IM connection is awaited, since only REST data is
        // checked.
        SPEngine.getSPEngine().setToken("seedtoken10002");
        SPEngine.UserInfo user = SPEngine.getSPEngine().getUserInfo();
        user.setUid("10002");
        user.setNickName("李阿姨");
        user.setImId("10002@mk");
        user.setMUserId("10002");
        user.setMPwd("im10002");
        MainActivity main = start(MainActivity.class, null);
        ListView lv = openMessageTab(main);
        waitFor(() -> rowOfType(lv, 0) >= 0);
        // The row is clicked with a null view, so the tab's handler must work from the position
        // alone.
        lv.performItemClick(null, rowOfType(lv, 0), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("20001", open.getStringExtra("im_group_id"));
        TeamChatActivity chat = start(TeamChatActivity.class, open);
        assertEquals("朝阳公园舞队", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void systemMessagesComeFromTheServer() throws Exception {
        SystemMessageActivity screen = start(SystemMessageActivity.class, null);
        ListView lv = screen.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("您的视频《小苹果》已通过审核", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void noticeIsRefusedWhenEmptyAndPostedToTheTeamOtherwise() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        Intent open = new Intent().putExtra("group_id", "20001").putExtra("im_group_id", "20001");
        ReleaseNoticeActivity screen = start(ReleaseNoticeActivity.class, open);
        // The table size is taken before the clicks, so the checks compare against the seed rather
        // than against a fixed count.
        int notices = server.records().table("notices").size();
        screen.findViewById(R.id.tvTitleRight).performClick();
        assertEquals("通知内容不能为空", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give a request, had one been made, time to reach the server before
        // the table is counted.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(notices, server.records().table("notices").size());

        ((EditText) screen.findViewById(R.id.et_content)).setText("周日停练一次");
        screen.findViewById(R.id.tvTitleRight).performClick();
        // The screen finishing is the sign that posting is done.
        waitFor(screen::isFinishing);
        assertEquals(notices + 1, server.records().table("notices").size());
        JsonObject got = li.next();
        assertTrue(got.get("custom").getAsString().contains("noticeMSG"));
    }

    @Test
    public void newsRowOpensNewsAndAnItemOpensTheArticle() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView lv = openMessageTab(main);
        waitFor(() -> rowOfType(lv, 3) >= 0);
        lv.performItemClick(null, rowOfType(lv, 3), 0);

        NewsActivity news = start(NewsActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = news.findViewById(R.id.recyclerView);
        // Two batches come from the seed, and each batch row holds its own inner ListView of
        // articles.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(0, MainMessageListDao.getMessage("FROM_TYPE_NEWS").msg_count);
        View batch = list.getAdapter().getView(0, null, list);
        ListView inner = batch.findViewById(R.id.list);
        inner.performItemClick(null, 0, 0);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), article.getComponent().getClassName());
        // The share URL is the server's URL plus /share/ and the article id, here 30002.
        assertEquals(server.url() + "/share/30002", article.getStringExtra("info_url"));
    }

    /**
     * Eight news rows are added with pub_time one second apart, 1700999999000 for i = 1 down to
     * 1700999992000 for i = 8, so i = 1 is the newest. In each case one request is started and the
     * other is tried while the first is pending.
     */
    @Test
    public void newsRefreshAndLoadMoreWaitForEachOther() throws Exception {
        for (int i = 1; i <= 8; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("type", "1");
            n.addProperty("pub_time", String.valueOf(1701000000000L - i * 1000));
            n.add("sublist", JsonParser.parseString("[{\"title\":\"第" + i + "条\",\"pub_time\":\"1701000000000\"}]"));
            server.records().add("news", "article_id", null, n);
        }
        NewsActivity news = start(NewsActivity.class, null);
        ListView list = news.findViewById(R.id.recyclerView);
        SwipeRefreshLayout layout = news.findViewById(R.id.swipeRefershLayout);
        // The first load shows eight batch rows, and the later counts compare against this.
        waitFor(() -> list.getAdapter().getCount() == 8);

        // the bottom reached while a refresh is pending loads nothing: the refreshed page alone shows
        toBottom(list);
        // Case one: with the list at its bottom, a refresh starts and only then does the scroll
        // come to rest; the refreshed page alone must show, still eight rows, with nothing
        // appended.
        refreshed(layout);
        Thread.sleep(300);
        scrollStops(list);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getCount());

        // a pull while a load-more is pending is not sent: the page loaded under the list stays
        toBottom(list);
        // Case two: the scroll coming to rest starts the load-more first; the pull that follows
        // must not replace it, so the appended rows take the count past eight.
        scrollStops(list);
        Thread.sleep(300);
        refreshed(layout);
        Thread.sleep(300);
        waitFor(() -> list.getAdapter().getCount() > 8);
    }

    /**
     * A team-list reply delivered to the tab after its activity is destroyed must be handled
     * without throwing; the test asserts nothing beyond that.
     */
    @Test
    public void aTeamListArrivingAfterTheTabIsGoneIsDropped() throws Exception {
        // This controller is not added to started, because the test destroys it itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        openMessageTab(main);
        // The tab fragment is found by its tag, the same string that selects the tab.
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_1_text));
        controller.pause().stop().destroy();
        // the reply to the tab's request, handed over as the engine does once the activity is gone
        String reply = "{\"code\":\"000000\",\"msg\":\"\",\"res_data\":{\"list\":[]}}";
        // The reply is parsed by JsonParse into a MyGroupEntity and handed to onSuccess with
        // request id 3020.
        tab.onSuccess(3020, reply, JsonParse.getEntity(reply, MyGroupEntity.class));
    }

    /**
     * Twenty-five messages from 10002 are stored; the chat opens on the last 20, messages 6 to 25,
     * and a pull at the top adds the earlier five.
     */
    @Test
    public void pullingTheChatDownAtItsTopShowsTheEarlierMessages() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        for (int i = 1; i <= 25; i++) {
            li.send(chat("10001@mk", null, "第" + i + "条"));
        }
        waitFor(() -> PersonalChatDao.getMSGCount("10002@mk") == 25);
        Intent open = new Intent().putExtra("user_id", "10002").putExtra("m_user_id", "10002@mk").putExtra("nick", "李阿姨");
        PersonalChatActivity chat = start(PersonalChatActivity.class, open);
        ListView lv = chat.findViewById(R.id.lv_chat);
        // 25 stored minus 20 shown leaves five older ones, so row 0 holds the sixth message.
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals("第6条", chatText(lv, 0));

        // setSelection(0) and an idle put the list at its top, where a pull may start a refresh.
        lv.setSelection(0);
        shadowOf(getMainLooper()).idle();
        SwipeRefreshLayout pull = chat.findViewById(R.id.srl_chat);
        // A drag from y 60 to 500 on the SwipeRefreshLayout sets it refreshing; the listener call
        // that would follow is made by refreshed().
        drag(pull, 60, 500);
        assertTrue(pull.isRefreshing());
        refreshed(pull);
        // All 25 messages now show, oldest first.
        assertEquals(25, lv.getAdapter().getCount());
        assertEquals("第1条", chatText(lv, 0));
    }

    @Test
    public void heldVoiceButtonRecordsAndTheVoiceArrivesWithItsLength() throws Exception {
        start(MainActivity.class, null);
        awaitConnected();
        li = new Peer("10002@mk", "im10002");
        Intent open = new Intent().putExtra("user_id", "10002").putExtra("m_user_id", "10002@mk").putExtra("nick", "李阿姨");
        PersonalChatActivity chat = start(PersonalChatActivity.class, open);
        View voice = chat.findViewById(R.id.btn_voice);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down at t and up at t+3000 make a 3000 ms hold, stored as audiotime "3" in whole
        // seconds.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        PersonalChatMessage mine = PersonalChatDao.getMostRecent("10002@mk", 1).get(0);
        assertEquals("3", mine.audiotime);
        assertEquals(0, mine.send_state);
        // the shadowed MediaRecorder writes nothing: the recording's bytes, before the upload reads them
        byte[] recorded = "#!AMR\n recorded".getBytes("UTF-8");
        try (OutputStream out = new FileOutputStream(mine.audioUrl_local)) {
            out.write(recorded);
        }

        JsonObject got = li.next();
        // custom is a JSON string inside the message, so it is parsed a second time to read
        // newstype, audiotime and url.
        JsonObject custom = JsonParser.parseString(got.get("custom").getAsString()).getAsJsonObject();
        assertEquals("audio", custom.get("newstype").getAsString());
        assertEquals("3", custom.get("audiotime").getAsString());
        String url = custom.get("url").getAsString();
        // The uploaded file must have exactly the bytes written above.
        HttpURLConnection file = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(recorded.length, file.getContentLengthLong());
        waitFor(() -> PersonalChatDao.getMostRecent("10002@mk", 1).get(0).send_state == 1);
        assertEquals(url, PersonalChatDao.getMostRecent("10002@mk", 1).get(0).audioUrl);
    }

    /**
     * A profile opened with isFromChat false shows the chat button once the nickname has loaded,
     * and the button starts PersonalChatActivity.
     */
    @Test
    public void headFromTeamChatOpensTheProfileWithAChatButton() throws Exception {
        Intent open = new Intent().putExtra("user_id", "10002").putExtra("m_user_id", "10002@mk").putExtra("isFromChat", false);
        PersonalInfoActivity info = start(PersonalInfoActivity.class, open);
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_nick)).getText().toString().equals("李阿姨"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_chat).getVisibility());
        info.findViewById(R.id.btn_chat).performClick();
        assertEquals(PersonalChatActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The controller is kept in started for tearDown; the intent may be null where the screen
        // needs no extras.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** switches to the Message tab; its conversation list */
    private static ListView openMessageTab(MainActivity main) {
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Selects the tab by the same string tag its fragment is registered under, then idles so
        // the fragment's view exists before lv is looked up.
        tabHost.setCurrentTabByTag(main.getString(R.string.menu_1_text));
        shadowOf(getMainLooper()).idle();
        return main.findViewById(R.id.lv);
    }

    /** the Message tab's label */
    private static TextView messageTab(MainActivity main) {
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // The label is matched by prefix, so it is found both with and without a count in
        // brackets.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            TextView label = (TextView) tabHost.getTabWidget().getChildTabViewAt(i);
            if (label.getText().toString().startsWith("消息")) {
                return label;
            }
        }
        throw new AssertionError("no message tab");
    }

    /**
     * Returns the first position whose adapter view type equals type, or -1 when there is none
     * yet; the waitFor callers treat -1 as not loaded.
     */
    private static int rowOfType(ListView lv, int type) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    /** a request made as another seeded user (the token signs it when it is made); waits for its reply */
    private void as(String uid, Consumer<OnRequestCallBack> request) throws Exception {
        // The user's seeded record gets the token seedtoken plus the uid if it has none, so uid
        // 10004 gets seedtoken10004.
        JsonObject user = server.records().find("users", "user_id", uid);
        if (!user.has("token")) {
            user.addProperty("token", "seedtoken" + uid);
        }
        // The token is switched only around request.accept and set back to 10001 before waiting,
        // so the app's own later requests still go out as 10001.
        SPEngine.getSPEngine().setToken("seedtoken" + uid);
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        final boolean[] done = new boolean[1];
        request.accept(new OnRequestCallBack() {
            @Override
            public void onSuccess(int reqId, String result, Object data) {
                // A reply that arrives but is not successful fails the test inside the callback.
                assertTrue(((BaseEntity) data).isSuccess());
                done[0] = true;
            }

            @Override
            public void onFailure(int reqId, String error) {
                throw new AssertionError(error);
            }
        });
        SPEngine.getSPEngine().setToken("seedtoken10001");
        waitFor(() -> done[0]);
    }

    /** the text of a text row of a chat list */
    private static String chatText(ListView lv, int row) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_chat_context)).getText().toString();
    }

    /** a finger moving vertically over the view from y0 to y1 */
    private static void drag(View view, int y0, int y1) {
        // Ten moves 16 ms apart cover the distance in equal tenths; for y0 60 and y1 500 each step
        // is 44 px, ending on 500. The up comes at t+200, and then 500 ms of looper time are run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * the pull went past the mark and the spinner turns; the layout tells its listener once the
     * spinner's view animation has run, which needs a display here missing: tell it directly
     */
    private static void refreshed(SwipeRefreshLayout layout) throws Exception {
        // The layout's private listener field is read by reflection, and its onRefresh is called
        // on the test thread.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** the list shows its last row */
    private static void toBottom(ListView list) {
        // Selecting the last index and running 100 ms of looper time must make that row the last
        // visible one, or the assertion stops the test.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
    }

    /** a scroll of the list comes to rest (its listener is told, the looper not idled) */
    private static void scrollStops(ListView list) throws Exception {
        // The list's private scroll listener is given SCROLL_STATE_IDLE directly; no looper time
        // passes, so anything it posts waits for the next idle.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Polls until XMPPUtils reports a connection, within waitFor's limit.
     */
    private static void awaitConnected() throws Exception {
        waitFor(XMPPUtils::isConnected);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each one idling the main looper, testing the condition and then
        // sleeping 20 ms: about 10 s of sleep before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first lets callbacks posted to the main thread run before each check.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }

    /** a chat message from 10002 as PersonalChat/TeamChat send it */
    private static JsonObject chat(String to, String groupId, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "chat");
        m.addProperty("to", to);
        if (groupId != null) {
            m.addProperty("groupId", groupId);
        }
        // newsId uses System.nanoTime so each call gets its own id, as with the 25 messages of the
        // pull test.
        m.addProperty("newsId", "n" + System.nanoTime());
        // body goes into the JSON text unescaped, so it must contain no quote or backslash; the
        // sender is always 10002.
        m.addProperty("custom", "{\"newstype\":\"text\",\"body\":\"" + body + "\",\"user\":{\"uid\":\"10002\",\"nick\":\"李阿姨\"}}");
        return m;
    }

    /** 刘教练 (10004) applies to 朝阳公园舞队 and invites 王老师 to his 团结湖舞蹈队; both reach 王老师 as validations */
    private void twoValidationsArrive() throws Exception {
        // Waits for the IM connection, makes both requests as 10004, and then waits until the
        // message list has two verification entries.
        start(MainActivity.class, null);
        awaitConnected();
        as("10004", r -> RequestFactory.getInstance().getSocialEngine().requestMemberAdd(r, Arrays.asList("10004"), "20001", "想学"));
        as("10004", r -> RequestFactory.getInstance().getSocialEngine().requestMemberAdd(r, Arrays.asList("10001"), "20002", null));
        waitFor(() -> MainMessageListDao.findCountByFromType("FROM_TYPE_VERIFICATION") == 2);
    }

    /** the chat message made a picture message (a 40x30 picture) */
    private JsonObject picture(JsonObject chat) {
        // Overwrites custom on the given object and returns that same object, so any text body
        // given to chat() is replaced.
        chat.addProperty("custom", "{\"newstype\":\"image\",\"url\":\"" + server.url() + "/files/images/p.png?w=40&h=30\","
                + "\"user\":{\"uid\":\"10002\",\"nick\":\"李阿姨\"}}");
        return chat;
    }

    /** another IM client, for the other side of a conversation; its stream ends with the server */
    private class Peer {
        /**
         * For 10002 this is ?jid=10002%40mk&pwd=im10002, with the @ percent-encoded; send() reuses
         * it, so posts come from the same jid as the stream.
         */
        final String query;
        /**
         * Filled by the reader thread and drained by next() on the test thread, hence a blocking
         * queue.
         */
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<JsonObject>();
        final HttpURLConnection stream;

        Peer(String jid, String pwd) throws Exception {
            query = "?jid=" + jid.replace("@", "%40") + "&pwd=" + pwd;
            // The GET to /im/connect stays open as a stream with one message per line; any
            // response code other than 200 fails the constructor.
            stream = (HttpURLConnection) new URL(server.url() + "/im/connect" + query).openConnection();
            assertEquals(200, stream.getResponseCode());
            // Parses each line as a JSON object and queues it unless its from is exactly mk; the
            // thread ends when the server closes the stream, and any exception also just ends it.
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(stream.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                        if (!"mk".equals(m.has("from") ? m.get("from").getAsString() : null)) {
                            received.add(m);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a stream left open cannot keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        void send(JsonObject message) throws Exception {
            // Each message is its own POST to /im/send with the peer's credentials, and the body
            // is the message JSON in UTF-8.
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/im/send" + query).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(message.toString().getBytes("UTF-8"));
            }
            assertEquals(200, http.getResponseCode());
        }

        /** the next message (receipts left out) */
        JsonObject next() throws Exception {
            // 250 polls of 20 ms each, about 5 s, idling the main looper before every poll so the
            // app can act while the test waits.
            for (int i = 0; i < 250; i++) {
                shadowOf(getMainLooper()).idle();
                JsonObject m = received.poll(20, TimeUnit.MILLISECONDS);
                if (m != null) {
                    return m;
                }
            }
            throw new AssertionError("nothing received");
        }
    }
}
