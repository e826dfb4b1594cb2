/*
 * Exercises the group and private chat DAOs on a database cleared before each test. The helpers
 * group and personal insert one message each and assert the insert worked. Group history is scoped
 * by group id and private history by the other party, so each test mixes in messages from another
 * group or chat that must never show up. groupBodies and personalBodies reduce rows to their
 * bodies so order can be compared as a list.
 */
package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralevo.squaredance.paiwu.bean.GroupChatMessage;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Team chat (GroupChatDao) and private chat (PersonalChatDao) history on the app's SQLite
 * database: paging by id, send and seen states, delete by chat, search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {

    /**
     * The local user's id; the send-state checks accept only a copy sent by this id.
     */
    private static final String ME = "me@mk";

    @Before
    public void openThisTestsDatabase() {
        // Each test starts with no rows, so ids come only from its own inserts.
        DaoHelper.clean();
    }

    private static GroupChatMessage group(String newsId, String group, String from, String body) {
        GroupChatMessage chat = new GroupChatMessage();
        // The nick is nick plus the sender id, e.g. nicku2, which the search test matches on.
        chat.init(newsId, group, body, from, "nick" + from, "", "text", "0", false);
        assertTrue(GroupChatDao.addMessage(chat));
        return chat;
    }

    private static PersonalChatMessage personal(String newsId, String from, String to, String body) {
        PersonalChatMessage chat = new PersonalChatMessage();
        // Here the second argument is the receiver, and every private message gets the same nick.
        chat.init(newsId, to, body, from, "nick", "", "text", "0", false);
        assertTrue(PersonalChatDao.addPersonalChatMessage(chat));
        return chat;
    }

    @Test
    public void groupHistoryPagesByIdWithinItsGroup() {
        // g1 and g2 inserts alternate, so g1's ids are not consecutive and scoping by group is
        // tested.
        for (int i = 1; i <= 5; i++) {
            group("n" + i, "g1", "u" + i, "m" + i);
            group("x" + i, "g2", "u" + i, "other");
        }
        assertEquals(5, GroupChatDao.getMSGCount("g1"));
        List<GroupChatMessage> recent = GroupChatDao.getMostRecent("g1", 3);
        assertEquals("newest three, oldest first", Arrays.asList("m3", "m4", "m5"), groupBodies(recent));
        assertEquals(Arrays.asList("m3", "m4"), groupBodies(GroupChatDao.getPageMsgList("g1", 2, 2)));

        GroupChatMessage m3 = recent.get(0);
        // m3 is third of g1's five messages in id order, counting from 1.
        assertEquals(3, GroupChatDao.getPosition("g1", m3.id));
        assertEquals("m4", GroupChatDao.getNextChat("g1", m3).body);
        assertEquals("m2", GroupChatDao.getPrevChat("g1", m3).body);
        // The newest message has no next.
        assertNull(GroupChatDao.getNextChat("g1", recent.get(2)));
        // Before m3 with a limit of 5 gives only the two older messages, oldest first.
        assertEquals(Arrays.asList("m1", "m2"), groupBodies(GroupChatDao.getBeforeOrAfter("g1", m3, 5, "<")));
        assertEquals(Arrays.asList("m4"), groupBodies(GroupChatDao.getBeforeOrAfter("g1", m3, 1, ">")));
    }

    @Test
    public void groupSendStateMatchesOnlyMyCopyAndSeenMatchesNewsId() {
        group("n1", "g1", ME, "mine");
        group("n2", "g1", "u2", "voice");

        // A receipt carries only newsId and the new state.
        GroupChatMessage receipt = new GroupChatMessage();
        receipt.newsId = "n1";
        receipt.send_state = 1;
        // The receipt for n1 names a user who did not send it, so nothing changes.
        assertFalse("not sent by that user", GroupChatDao.updateSendState(receipt, "u2@mk"));
        assertTrue(GroupChatDao.updateSendState(receipt, ME));

        GroupChatMessage played = new GroupChatMessage();
        played.newsId = "n2";
        played.already_seen = true;
        // The seen flag is matched by newsId with no sender check.
        assertTrue(GroupChatDao.updateWatchState(played));

        // Rows come back in insert order: the first has only its send state changed, the second
        // only its seen flag.
        List<GroupChatMessage> all = GroupChatDao.findAll();
        assertEquals(1, all.get(0).send_state);
        assertFalse(all.get(0).already_seen);
        assertEquals(0, all.get(1).send_state);
        assertTrue(all.get(1).already_seen);
    }

    @Test
    public void groupDeletesByMessageAndByGroupAndSearchesItsGroupOnly() {
        group("n1", "g1", "u1", "明天跳舞");
        GroupChatMessage second = group("n2", "g1", "u2", "好的");
        group("n3", "g2", "u1", "跳舞吗");

        // The g2 message holds the same word but lies outside g1.
        assertEquals(Arrays.asList("明天跳舞"), groupBodies(GroupChatDao.searchChatMessages("跳舞", "g1")));
        assertTrue("nick matches too", GroupChatDao.searchChatMessages("nicku2", "g1").size() == 1);

        // The helper's object has no database id, so it is read back from g1's newest row.
        second.id = GroupChatDao.getMostRecent("g1", 1).get(0).id;
        assertTrue(GroupChatDao.deleteMessage(second.id));
        assertTrue("no such row is no error", GroupChatDao.deleteMessage(999));
        assertEquals(1, GroupChatDao.getMSGCount("g1"));

        // Clearing g1 must leave g2's message in place.
        assertTrue(GroupChatDao.deleteAllMessage("g1"));
        assertEquals(0, GroupChatDao.getMSGCount("g1"));
        assertEquals(1, GroupChatDao.getMSGCount("g2"));
    }

    @Test
    public void privateChatCoversBothDirectionsOnly() {
        personal("p1", ME, "u1", "a");
        personal("p2", "u1", ME, "b");
        personal("p3", ME, "u2", "other chat");
        personal("p4", ME, "u1", "c");
        personal("p5", "u1", ME, "d");

        // Four messages between ME and u1 in either direction; p3 to u2 is left out.
        assertEquals(4, PersonalChatDao.getMSGCount("u1"));
        List<PersonalChatMessage> recent = PersonalChatDao.getMostRecent("u1", 3);
        assertEquals(Arrays.asList("b", "c", "d"), personalBodies(recent));
        PersonalChatMessage b = recent.get(0);
        assertEquals("c", PersonalChatDao.getNextChat("u1", b).body);
        assertEquals("a", PersonalChatDao.getPrevChat("u1", b).body);
        // b is second of u1's four messages.
        assertEquals(2, PersonalChatDao.getPosition("u1", b.id));
        assertEquals(Arrays.asList("c", "d"), personalBodies(PersonalChatDao.getBeforeOrAfter("u1", b, 5, ">")));
        assertEquals(Arrays.asList("b", "c"), personalBodies(PersonalChatDao.getPageMsgList("u1", 1, 2)));

        PersonalChatMessage receipt = new PersonalChatMessage();
        receipt.newsId = "p4";
        receipt.send_state = 1;
        assertTrue(PersonalChatDao.updateSendState(receipt, ME));
        // Index 2 of u1's chat is p4, the message the receipt named.
        assertEquals(1, PersonalChatDao.findAllById("u1").get(2).send_state);

        assertTrue(PersonalChatDao.deletePersonalChatMessage(b.id));
        assertEquals(3, PersonalChatDao.getMSGCount("u1"));
        assertTrue(PersonalChatDao.deleteAllMessage("u1"));
        assertEquals(0, PersonalChatDao.getMSGCount("u1"));
        // Only the chat with u2 remains.
        assertEquals(Arrays.asList("other chat"), personalBodies(PersonalChatDao.getAll()));
    }

    private static List<String> groupBodies(List<GroupChatMessage> rows) {
        List<String> bodies = new ArrayList<String>();
        for (GroupChatMessage row : rows) {
            bodies.add(row.body);
        }
        return bodies;
    }

    private static List<String> personalBodies(List<PersonalChatMessage> rows) {
        List<String> bodies = new ArrayList<String>();
        for (PersonalChatMessage row : rows) {
            bodies.add(row.body);
        }
        return bodies;
    }
}
