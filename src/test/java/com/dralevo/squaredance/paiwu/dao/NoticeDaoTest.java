/*
 * Tests three notice stores on the app's SQLite database under Robolectric: circle notifications,
 * team join requests and system notices. DaoHelper.clean() runs before each test. Each test then
 * adds rows through a DAO's static add method and reads them back through its finders. The
 * assertions fix the dedupe rules, the newest-first order of the lists, and what read-state,
 * update and delete calls change.
 */
package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.bean.SystemMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Circle notifications (CircleMessageDao), team join requests (GroupValiDao) and system notices
 * (SystemMessageDao) on the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {

    @Before
    public void openThisTestsDatabase() {
        // The circle test's first assertions expect zero unread rows and no newest notice, so they
        // rely on this call leaving no rows behind from an earlier test.
        DaoHelper.clean();
    }

    /**
     * Sets only the fields that the dedupe and ordering checks use; the avatar is derived from
     * msgid, so "m1" gets "am1".
     */
    private static CircleMessage circle(String msgid, String dynamicId, String user, int like, long time) {
        CircleMessage message = new CircleMessage();
        message.msgid = msgid;
        message.dynamic_id = dynamicId;
        message.user_id = user;
        message.like = like;
        message.time = time;
        message.avatar = "a" + msgid;
        return message;
    }

    @Test
    public void circleNoticesAreDedupedCountedAndMarkedRead() {
        assertEquals(0, CircleMessageDao.getUnReadCount());
        assertNull(CircleMessageDao.findNewestUnReadMessage());

        // Three distinct notices: m2 has the largest time (300), m3 is next (200) and m1 is oldest
        // (100).
        assertTrue(CircleMessageDao.addCircleMessage(circle("m1", "d1", "u1", 1, 100)));
        assertTrue(CircleMessageDao.addCircleMessage(circle("m2", "d1", "u2", 0, 300)));
        assertTrue(CircleMessageDao.addCircleMessage(circle("m3", "d2", "u1", 1, 200)));
        // Refused although the post, user and like all differ, so msgid alone is enough to count
        // as a duplicate.
        assertFalse("same msgid", CircleMessageDao.addCircleMessage(circle("m1", "d9", "u9", 0, 400)));
        assertFalse("same like on the same post by the same user",
                CircleMessageDao.addCircleMessage(circle("m4", "d1", "u1", 1, 500)));

        // Only m1, m2 and m3 are stored; the newest unread one is m2, the one with time 300.
        assertEquals(3, CircleMessageDao.getUnReadCount());
        assertEquals("m2", CircleMessageDao.findNewestUnReadMessage().msgid);

        // Marking only the first list element read leaves m3 as the newest unread notice, so that
        // element was m2: the unread list starts with the newest.
        List<CircleMessage> unread = CircleMessageDao.findAllUnReadCircleMessage();
        CircleMessageDao.setAllReaded(unread.subList(0, 1));
        assertEquals(2, CircleMessageDao.getUnReadCount());
        assertEquals(1, CircleMessageDao.getReadedCount());
        assertEquals("m3", CircleMessageDao.findNewestUnReadMessage().msgid);

        // Unlike setAllReaded, which takes a list, setAllReadState(1) marks every remaining row
        // read at once, so all three are now in the read list.
        CircleMessageDao.setAllReadState(1);
        assertEquals(0, CircleMessageDao.getUnReadCount());
        assertEquals(3, CircleMessageDao.findAllReadedCircleMessage().size());

        // After deleteAllMessage empties the table, m1's msgid and its (d1, u1, 1) combination no
        // longer count as duplicates, so the same notice is accepted again as one unread row.
        assertTrue(CircleMessageDao.deleteCircleMessage("m1"));
        assertEquals(2, CircleMessageDao.findAllCircleMessage().size());
        assertTrue(CircleMessageDao.deleteAllMessage());
        assertEquals(0, CircleMessageDao.getReadedCount());
        assertTrue("table comes back", CircleMessageDao.addCircleMessage(circle("m1", "d1", "u1", 1, 100)));
        assertEquals(1, CircleMessageDao.getUnReadCount());
    }

    /**
     * Only the first argument ("n" + applyId), the body and the last argument vary, so two calls
     * with the same applyId build messages that differ only in body.
     */
    private static GroupMessage application(String applyId, String body) {
        GroupMessage message = new GroupMessage();
        message.init("n" + applyId, body, "u1@mk", "", "me@mk", "system", "joingroup", "joingroup", applyId);
        return message;
    }

    @Test
    public void joinRequestOfTheSameApplicationReplacesTheOldOne() throws InterruptedException {
        // add returns 0 for a new application; re-sending applyId 7 returns 1 and replaces the old
        // row instead of adding a third.
        assertEquals(0, GroupValiDao.add(application("7", "想加入")));
        assertEquals(0, GroupValiDao.add(application("8", "也想加入")));
        // The pause puts the re-sent application later in time than the first two; findAll then
        // lists it first.
        Thread.sleep(2);
        assertEquals(1, GroupValiDao.add(application("7", "再次申请")));

        List<GroupMessage> all = GroupValiDao.findAll();
        assertEquals(2, all.size());
        assertEquals("再次申请", all.get(0).body);

        // Agreeing writes pro_state back (ValidationMessageAdapter).
        GroupMessage agreed = all.get(0);
        // Only the named column pro_state is written; the other request keeps 0 and the agreed one
        // stays at the head of findAll.
        agreed.pro_state = 1;
        assertTrue(GroupValiDao.update(agreed, "pro_state"));
        assertEquals(1, GroupValiDao.findAll().get(0).pro_state);
        assertEquals(0, GroupValiDao.findAll().get(1).pro_state);

        // delete takes the row id as a string, not the applyId; one of the two requests remains.
        assertTrue(GroupValiDao.delete(String.valueOf(agreed.id)));
        assertEquals(1, GroupValiDao.findAll().size());
    }

    /**
     * System notices come back newest first, and findAllGroupMessage returns only the one built
     * with "joingroup" where the other has "news".
     */
    @Test
    public void systemNoticesListNewestFirstAndFilterJoinGroup() throws InterruptedException {
        SystemMessage news = new SystemMessage();
        news.init("s1", "系统维护", "mk", "", "me@mk", "system", "news", null, null);
        assertTrue(SystemMessageDao.addSystemMessage(news));
        // Separates the two adds in time, so the later "joingroup" notice is the first element of
        // findAllSystemMessage.
        Thread.sleep(2);
        SystemMessage joined = new SystemMessage();
        joined.init("s2", "已入队", "mk", "", "me@mk", "system", "joingroup", null, null);
        assertTrue(SystemMessageDao.addSystemMessage(joined));

        List<SystemMessage> all = SystemMessageDao.findAllSystemMessage();
        assertEquals("已入队", all.get(0).body);
        assertEquals(2, all.size());
        List<SystemMessage> groups = SystemMessageDao.findAllGroupMessage();
        assertEquals(1, groups.size());
        assertEquals("s2", groups.get(0).newsId);

        // The second delete of the same id returns false because no row matches it any more; the
        // "news" notice is the only one left.
        assertTrue(SystemMessageDao.deleteSystemMessage(String.valueOf(groups.get(0).id)));
        assertFalse("already deleted", SystemMessageDao.deleteSystemMessage(String.valueOf(groups.get(0).id)));
        assertEquals("系统维护", SystemMessageDao.findAllSystemMessage().get(0).body);
        assertEquals(1, SystemMessageDao.findAllSystemMessage().size());
    }
}
