/*
 * Exercises MainMessageListDao, whose conversation rows are keyed by from_type, on a database
 * cleared before each test. receive builds the row an incoming message produces and upserts it, so
 * tests can check unread counts, the three list sections split by pin state and update time,
 * deletes, and renames by group id. Several calls return int codes: the tests expect 1 for an
 * insert, 0 for an update and 2 when no row matches.
 */
package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralevo.squaredance.paiwu.bean.MainMessageList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conversation list on the app's SQLite database: unread counts, pinning, the three list
 * sections, deletes and group rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMessageListDaoTest {

    @Before
    public void openThisTestsDatabase() {
        // Each test starts with an empty table.
        DaoHelper.clean();
    }

    /** What MessageParse does for each incoming message: stored count plus one, then upsert. */
    private static int receive(String fromType, String adapterType, String body) {
        MainMessageList row = new MainMessageList();
        row.from_type = fromType;
        row.adapterType = adapterType;
        row.body = body;
        // The stored count plus one: g1's second message stores 2, and a from_type with no row
        // reads as 0, so its first message stores 1.
        row.msg_count = MainMessageListDao.findCountByFromType(fromType) + 1;
        row.update_time = System.currentTimeMillis();
        // Only the named columns are written on update; the result is 1 when a row was inserted
        // and 0 when one was updated.
        return MainMessageListDao.updateMessage(row, "from_type", "adapterType", "msg_count", "body", "time", "update_time");
    }

    @Test
    public void unreadCountsGrowPerConversationAndSumOverAll() {
        assertEquals("first message inserts", 1, receive("g1", "ADAPTER_TYPE_GRUOP", "a"));
        assertEquals("second updates the same row", 0, receive("g1", "ADAPTER_TYPE_GRUOP", "b"));
        receive("u7", "ADAPTER_TYPE_PERSONAL", "hi");

        assertEquals(2, MainMessageListDao.findCountByFromType("g1"));
        assertEquals(1, MainMessageListDao.findCountByFromType("u7"));
        assertEquals(0, MainMessageListDao.findCountByFromType("nobody"));
        // The total sums every row: 2 for g1 plus 1 for u7.
        assertEquals(3, MainMessageListDao.getAllMsgCount());
        assertEquals("b", MainMessageListDao.getMessage("g1").body);

        // Opening a chat clears its count.
        assertEquals(0, MainMessageListDao.setCount("g1", 0));
        // With g1 cleared only u7's 1 remains.
        assertEquals(1, MainMessageListDao.getAllMsgCount());
        // A from_type with no row gives 2.
        assertEquals(2, MainMessageListDao.setCount("nobody", 0));
    }

    @Test
    public void noticeIsClearedToNull() {
        MainMessageList row = new MainMessageList();
        row.from_type = "g1";
        row.notice = "@你";
        // A row holding only from_type and notice is inserted as it stands.
        MainMessageListDao.updateMessage(row);
        assertEquals("@你", MainMessageListDao.getMessage("g1").notice);

        assertEquals(0, MainMessageListDao.setNoticeNull("g1"));
        assertNull(MainMessageListDao.getMessage("g1").notice);
    }

    @Test
    public void pinningTogglesAndSplitsTheListInThreeSections() throws InterruptedException {
        receive("a", "ADAPTER_TYPE_PERSONAL", "1");
        // The 2 ms gap gives a and b different update times, so their order is fixed.
        Thread.sleep(2);
        receive("b", "ADAPTER_TYPE_PERSONAL", "2");
        MainMessageList quiet = new MainMessageList();
        quiet.from_type = "c";
        MainMessageListDao.updateMessage(quiet);
        quiet.update_time = 0;
        // c's update_time is set to 0, which the test expects to put it in the other section
        // instead of the unpinned list.
        assertTrue(MainMessageListDao.changeMessage(quiet, "update_time"));

        // Unpinned rows come newest first: b, then a.
        assertEquals(Arrays.asList("b", "a"), fromTypes(MainMessageListDao.findNotOnTopList()));
        assertEquals(Arrays.asList("c"), fromTypes(MainMessageListDao.findOtherList()));

        // Toggling an existing row returns 0.
        assertEquals(0, MainMessageListDao.setOnTop("a"));
        Thread.sleep(2);
        assertEquals(0, MainMessageListDao.setOnTop("c"));
        assertTrue(MainMessageListDao.getIsOnTop("a"));
        assertEquals("latest pin first", Arrays.asList("c", "a"), fromTypes(MainMessageListDao.findOnTopList()));
        assertEquals(Arrays.asList("b"), fromTypes(MainMessageListDao.findNotOnTopList()));
        assertTrue(MainMessageListDao.findOtherList().isEmpty());

        // A second setOnTop unpins.
        assertEquals(0, MainMessageListDao.setOnTop("a"));
        assertFalse(MainMessageListDao.getIsOnTop("a"));
        assertEquals(Arrays.asList("c"), fromTypes(MainMessageListDao.findOnTopList()));
        assertEquals(Arrays.asList("b", "a"), fromTypes(MainMessageListDao.findNotOnTopList()));
        // A from_type with no row gives 2.
        assertEquals(2, MainMessageListDao.setOnTop("nobody"));
    }

    @Test
    public void deletesByIdByFromTypeAndPrunesGroupsMissingFromTheFreshList() {
        receive("g1", "ADAPTER_TYPE_GRUOP", "x");
        receive("g2", "ADAPTER_TYPE_GRUOP", "x");
        receive("u1", "ADAPTER_TYPE_PERSONAL", "x");
        receive("u2", "ADAPTER_TYPE_PERSONAL", "x");

        List<MainMessageList> fresh = new ArrayList<MainMessageList>();
        MainMessageList kept = new MainMessageList();
        kept.from_type = "g2";
        fresh.add(kept);
        // Group rows whose from_type is not in the fresh list are removed, and true means at least
        // one was; personal rows stay.
        assertTrue(MainMessageListDao.deleteOtherMessage(fresh));
        assertNull(MainMessageListDao.getMessage("g1"));
        // A second run removes nothing and returns false.
        assertFalse("nothing left to prune", MainMessageListDao.deleteOtherMessage(fresh));

        // Quitting a group that has no row must not fail (MessageParse relies on it).
        assertTrue(MainMessageListDao.deleteMessageForTo("g9"));
        assertTrue(MainMessageListDao.deleteMessageForTo("u1"));
        // u2 is deleted by the id read back from its row.
        assertTrue(MainMessageListDao.deleteMessage(MainMessageListDao.getMessage("u2").id));
        // After all the deletes only g2 is left.
        assertEquals(Arrays.asList("g2"), fromTypes(MainMessageListDao.findNotOnTopList()));
    }

    @Test
    public void groupRowIsRenamedAndGetsNewAvatarByGroupId() {
        MainMessageList row = new MainMessageList();
        row.init("g1@mk", "ADAPTER_TYPE_GRUOP", "old.png", "旧名");
        // The row is keyed by from_type g1@mk but found for renaming through group_id_2, so 1001
        // reaches it.
        row.group_id_2 = "1001";
        MainMessageListDao.updateMessage(row);

        assertTrue(MainMessageListDao.updateTeamName("1001", "新名"));
        assertTrue(MainMessageListDao.updateTeamImge("1001", "new.png"));
        // A group id that matches no row returns false.
        assertFalse(MainMessageListDao.updateTeamImge("2002", "x.png"));
        MainMessageList stored = MainMessageListDao.getMessage("g1@mk");
        assertEquals("新名", stored.nick);
        assertEquals("new.png", stored.avatar);
    }

    private static List<String> fromTypes(List<MainMessageList> rows) {
        List<String> names = new ArrayList<String>();
        for (MainMessageList row : rows) {
            names.add(row.from_type);
        }
        return names;
    }
}
