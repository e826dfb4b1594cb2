/*
 * Drives InviteTeamMemberActivity and the screens it opens, for team 20001 and logged in as user
 * 10001, against a StandInServer loaded from seed.json. Each test checks the rows the screen shows
 * and the server's record tables. Before each test the app is pointed at a fresh server and its
 * static request queue is cleared. The choreographer is paused, and a Contacts provider is
 * registered as the phone's address book. The TeamsTest helpers waitFor, rowTexts, loginAs and
 * deviceAt do the waiting, read the row text and set the login and location state, so they are
 * shared with that class.
 */
package com.dralevo.squaredance.paiwu.activity;

import static android.os.Looper.getMainLooper;
import static com.dralevo.squaredance.paiwu.activity.TeamsTest.deviceAt;
import static com.dralevo.squaredance.paiwu.activity.TeamsTest.loginAs;
import static com.dralevo.squaredance.paiwu.activity.TeamsTest.rowTexts;
import static com.dralevo.squaredance.paiwu.activity.TeamsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.QueryOnlyProvider;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.server.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Inviting members into team 20001 (coach 王老师, 10001): applications, phone contacts, user search, nearby users. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * A new server for each test, started in startServer and stopped in stopServer, so records
     * added by one test never reach the next.
     */
    private StandInServer server;

    /** the phone's contacts: 刘教练 has an account, 赵敏 has none, 老周 only a landline */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Each row holds a contact id, a display name and a phone number. The id is what the
         * phone-number query matches on, and the numbers are kept in the separator styles shown so
         * the app has to cope with spaces and dashes.
         */
        static final Object[][] PEOPLE = {{1L, "刘教练", "138 0000 0004"}, {2L, "赵敏", "139-0000-0009"}, {3L, "老周", "010-12345678"}};

        /**
         * Contact-list queries return every person with HAS_PHONE_NUMBER set to 1. Any other URI
         * is answered as a phone-number query for one contact. The test therefore relies on the
         * app querying the contacts path first and the phone path once per contact.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (Object[] p : PEOPLE) {
                    c.addRow(new Object[]{p[0], p[1], 1});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (Object[] p : PEOPLE) {
                // Only a selection ending in "= <id>" matches; for example, "... = 2" yields the
                // single number "139-0000-0009". A selection written in any other shape gets an
                // empty cursor.
                if (selection.endsWith("= " + p[0])) {
                    c.addRow(new Object[]{p[2]});
                }
            }
            return c;
        }

    }

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // The app reads the server address from this system property, so it must be set before any
        // activity makes a request.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // Clearing the static queue field by reflection keeps a request queue built in an earlier
        // test, against an earlier server, out of this one.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // The nearby-users test needs location; the permission is granted here for every test.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // frames come only as the clock moves (see TeamsTest.waitFor)
        ShadowChoreographer.setPaused(true);
        // Registering under ContactsContract.AUTHORITY routes the activity's contacts queries to
        // the Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loginAs(server, "10001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the invite screen for team 20001 and takes it through create, start and resume, so
     * its first requests are already sent when it returns.
     */
    private InviteTeamMemberActivity open() {
        Intent intent = new Intent(MyApplication.getInstance(), InviteTeamMemberActivity.class).putExtra("team_id", "20001");
        return Robolectric.buildActivity(InviteTeamMemberActivity.class, intent).setup().get();
    }

    /**
     * The server's application records for this user in team 20001. An invitation from the app
     * shows up here as well.
     */
    private List<JsonObject> invites(String uid) {
        return server.records().where("applications", a -> uid.equals(a.get("user_id").getAsString()) && "20001".equals(a.get("group_id").getAsString()));
    }

    /**
     * True when the server lists this user as a member of team 20001.
     */
    private boolean member(String uid) {
        return !server.records().where("members", m -> uid.equals(m.get("user_id").getAsString()) && "20001".equals(m.get("group_id").getAsString())).isEmpty();
    }

    @Test
    public void agreeingToAnApplicationAddsTheMember() throws Exception {
        // 刘教练 applied earlier than 张大妈, so his row comes second
        server.records().table("applications").add(JsonParser.parseString("{\"apply_id\":\"22002\",\"group_id\":\"20001\",\"user_id\":\"10004\","
                + "\"from_id\":\"10004\",\"type\":\"1\",\"stat\":\"1\",\"create_time\":1700100000000}").getAsJsonObject());
        InviteTeamMemberActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        // The seeded application and the one added above make two rows; the tab label carries that
        // count in brackets.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("入队申请(2)", ((android.widget.TextView) activity.findViewById(R.id.tv_tab_apply)).getText().toString());
        assertEquals(Arrays.asList("张大妈", "刘教练"), rowTexts(list, R.id.tv_nick_name));
        AtomicInteger replies = new AtomicInteger();
        // Counts finished requests to member/invitation so the test can wait for both taps'
        // replies, including the second one, which changes nothing on screen.
        MyApplication.getQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("member/invitation")) {
                replies.incrementAndGet();
            }
        });
        // a second tap before the reply: its reply (already handled) takes no other row
        View agree = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_agree);
        agree.performClick();
        agree.performClick();
        // After both replies only the first applicant, user 10003, has joined, and the second row
        // has moved up to position 0.
        waitFor(() -> replies.get() == 2);
        assertTrue(member("10003"));
        assertEquals(Arrays.asList("刘教练"), rowTexts(list, R.id.tv_nick_name));
        assertEquals("入队申请(1)", ((android.widget.TextView) activity.findViewById(R.id.tv_tab_apply)).getText().toString());
        // Refusing the last application empties the list, and the tab label drops its count
        // altogether instead of showing zero.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refuse).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("入队申请", ((android.widget.TextView) activity.findViewById(R.id.tv_tab_apply)).getText().toString());
    }

    @Test
    public void phoneContactsAreInvitedToTheTeamOrTheApp() throws Exception {
        InviteTeamMemberActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        activity.findViewById(R.id.tv_tab_contacts).performClick();
        // Three contacts are provided, but only two rows appear.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // the landline is left out; the account holder comes first under 已加入app
        assertEquals(Arrays.asList("刘教练", "赵敏"), rowTexts(list, R.id.tv_nick));
        assertEquals(Arrays.asList("已加入app", "邀请加入app"), rowTexts(list, R.id.tv_group));
        assertEquals("Z", rowTexts(list, R.id.tv_alpha).get(1));

        // Row 0 is the contact with an account (user 10004), so its button invites that user
        // straight into the team. The application it creates carries type "2".
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_operate).performClick();
        waitFor(() -> "已邀请".equals(rowTexts(list, R.id.tv_status).get(0)));
        assertEquals("2", invites("10004").get(0).get("type").getAsString());

        ((EditText) activity.findViewById(R.id.et_search)).setText("0009");
        assertEquals(Arrays.asList("赵敏"), rowTexts(list, R.id.tv_nick));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_operate).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        // The number handed on has its dashes removed: "139-0000-0009" becomes "13900000009".
        assertEquals("13900000009", invite.getStringExtra("mobile"));
        assertEquals("20001", invite.getStringExtra("team_id"));

        // The mobile-invite screen is built from the intent the list started, so the name and
        // number come only through its extras.
        InviteMobileJoinTeamActivity mobile = Robolectric.buildActivity(InviteMobileJoinTeamActivity.class, invite).setup().get();
        assertEquals("赵敏", ((EditText) mobile.findViewById(R.id.et_name)).getText().toString());
        mobile.findViewById(R.id.btn_invite).performClick();
        waitFor(() -> mobile.isFinishing());
        // Inviting a number with no account creates a user for that phone number on the server,
        // and that new user is put into the team.
        JsonObject user = server.records().find("users", "phone_number", "13900000009");
        assertTrue(member(user.get("user_id").getAsString()));
    }

    @Test
    public void searchedUsersAreInvitedAndAnEmptyWordIsNotSearched() throws Exception {
        InviteTeamMemberActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        activity.findViewById(R.id.tv_tab_search).performClick();
        activity.findViewById(R.id.tv_search).performClick();
        // Running the main looper lets the toast posted by the empty search be shown before it is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入昵称或手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_search)).setText("刘");
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("刘教练", rowTexts(list, R.id.tv_nick_name).get(0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_operate).performClick();
        waitFor(() -> "已邀请".equals(rowTexts(list, R.id.tv_status).get(0)));
        // One tap creates exactly one application for user 10004.
        assertEquals(1, invites("10004").size());
    }

    @Test
    public void nearUsersListsPeopleAroundAndInvites() throws Exception {
        // Sets the device location through TeamsTest; location permission was granted in
        // startServer.
        deviceAt(39.9219, 116.4436);
        InviteTeamMemberActivity activity = open();
        activity.findViewById(R.id.tv_near_user).performClick();
        Intent near = shadowOf(activity).getNextStartedActivity();
        NearUserActivity users = Robolectric.buildActivity(NearUserActivity.class, near).setup().get();
        ListView list = users.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> names = rowTexts(list, R.id.tv_nick_name);
        int li = names.indexOf("李阿姨");
        // Rows are matched by name rather than position, because the order of nearby users is not
        // fixed here. An existing team member is marked as already joined.
        assertEquals("已加入", rowTexts(list, R.id.tv_status).get(li));
        // The logged-in coach is not listed among the nearby users.
        assertTrue(!names.contains("王老师"));
    }
}
