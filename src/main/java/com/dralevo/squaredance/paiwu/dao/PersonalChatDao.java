/*
 * Stores and queries PersonalChatMessage rows; a conversation with chatId is every row whose _to
 * or _from equals that id. Lookups go through the DbUtils returned by DaoHelper.getDbUtils(), and
 * updates first find the stored row, adopt its id and write only the named columns. Messages are
 * ordered by id. The paging and neighbour queries fetch in descending id with a limit and then
 * reverse, so most lists come back oldest first. Database errors are printed or logged and become
 * false, 0, null or an empty list.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalChatDao {

	/**
	 * Saves the message only when no row has its id, returning true. An existing id or a failure
	 * returns false and leaves the table unchanged.
	 */
	public static boolean addPersonalChatMessage(PersonalChatMessage personalChatMessage) {

		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where(WhereBuilder.b("id", "=", personalChatMessage.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage existing = dbUtils.findFirst(selector);
			if (existing == null) {
				dbUtils.save(personalChatMessage);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean updateSendState(PersonalChatMessage personalChatMessage, String myImid) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Matches by newsId among messages sent from myImid, adopts that row's id and writes
			// only send_state.
			selector.where(WhereBuilder.b("newsId", "=", personalChatMessage.newsId).and("_from", "=", myImid));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage existing = dbUtils.findFirst(selector);
			if (existing != null) {
				personalChatMessage.id = existing.id;
				dbUtils.update(personalChatMessage, "send_state");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean updatePersonalChatMessage(PersonalChatMessage personalChatMessage, String... updateColumnNames) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where(WhereBuilder.b("id", "=", personalChatMessage.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage existing = dbUtils.findFirst(selector);
			// Keeps the caller's id, since the lookup used that same id, and writes only
			// updateColumnNames.
			if (existing != null) {
				dbUtils.update(personalChatMessage, updateColumnNames);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean updateChatImgUrl(PersonalChatMessage message, String... updateColumnNames) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Finds the sender's row by its local image path, adopts its id and writes only the
			// imgUrl column.
			selector.where(WhereBuilder.b("_from", "=", message._from).and("imgUrl_local", "=", message.imgUrl_local));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage existing = dbUtils.findFirst(selector);
			if (existing != null) {
				message.id = existing.id;
				dbUtils.update(message, "imgUrl");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean updateChatAudioUrl(PersonalChatMessage message, String... updateColumnNames) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Finds the sender's row by its local audio path, adopts its id and writes only the
			// audioUrl column.
			selector.where(WhereBuilder.b("_from", "=", message._from).and("audioUrl_local", "=", message.audioUrl_local));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage chatMessage = dbUtils.findFirst(selector);
			if (chatMessage != null) {
				message.id = chatMessage.id;
				dbUtils.update(message, "audioUrl");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新已读状态
	 * 
	 * @param message
	 * @return
	 */
	public static boolean updateWatchState(PersonalChatMessage message) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Matches on id or on newsId, so a message known only by newsId still finds its row.
			// The first match's id is adopted before already_seen is written.
			selector.where(WhereBuilder.b("id", "=", message.id).or("newsId", "=", message.newsId));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage data = dbUtils.findFirst(selector);
			if (data != null) {
				message.id = data.id;
				dbUtils.update(message, "already_seen");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询列表
	 * 
	 * @return
	 */
	public static List<PersonalChatMessage> findPageList() {
		// Queries nothing and returns a new empty list on every call.
		List<PersonalChatMessage> list = null;
		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}
		return list;
	}

	public static List<PersonalChatMessage> findAllById(String id) {
		List<PersonalChatMessage> list = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Selects every message to or from this id, in ascending id order.
			selector.where(WhereBuilder.b("_from", "=", id).or("_to", "=", id));
			selector.orderBy("id", false);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}
		return list;
	}

	public static List<PersonalChatMessage> findAll() {
		List<PersonalChatMessage> list = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.orderBy("id", false);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}
		return list;
	}

	/**
	 * 删除聊天内容
	 * 
	 * @param chatId
	 * @return
	 */
	public static boolean deleteAllMessage(String chatId) {
		try {
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// A single DELETE removes the whole conversation in both directions; failures are
			// logged through L.d as well as printed.
			dbUtils.delete(PersonalChatMessage.class, WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
			return true;
		} catch (DbException e) {
			L.d(e.toString());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true also when no row has this id, and false only when the database throws.
	 */
	public static boolean deletePersonalChatMessage(int id) {
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where("id", "=", id);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			PersonalChatMessage personalChatMessage = dbUtils.findFirst(selector);
			if (personalChatMessage != null) dbUtils.delete(personalChatMessage);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * 分页查询聊天内容
	 * 
	 * @param chatId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public static List<PersonalChatMessage> getPageMsgList(String chatId, int offset, int limit) {
		List<PersonalChatMessage> tMsgList = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
			// Orders by ascending id, skips offset messages and returns up to limit. For example,
			// offset 20 and limit 10 give the 21st to 30th oldest messages.
			selector.offset(offset).limit(limit).orderBy("id");
			DbUtils dbUtils = DaoHelper.getDbUtils();
			tMsgList = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (tMsgList == null) {
			tMsgList = new ArrayList<PersonalChatMessage>();
		}

		return tMsgList;
	}

	/**
	 * 查询聊天消息数量
	 * 
	 * @param chatId
	 * @return
	 */
	public static int getMSGCount(String chatId) {
		long result = 0;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			result = dbUtils.count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// count() returns a long, which is narrowed to int here.
		return (int) result;
	}

	public static int getPosition(String chatId, int msgId) {
		long result = 0;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// AND binds tighter than OR in SQL, so this reads as (to chatId and earlier) or (from
			// chatId and earlier).
			selector.where(WhereBuilder.b("_to", "=", chatId).and("id", "<", msgId).or("_from", "=", chatId).and("id", "<", msgId));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			result = dbUtils.count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Gives a 1-based position: with message ids 3, 7 and 9 in the chat, msgId 9 has two
		// earlier rows and gets 3.
		return (int) (result + 1);
	}

	public static List<PersonalChatMessage> getMostRecent(String chatId, int max) {
		List<PersonalChatMessage> list = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			selector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
			// Descending order with a limit picks the newest max rows, and the reverse below
			// returns them oldest first. For example, ids 1 to 10 with max 3 give 8, 9, 10.
			selector.orderBy("id", true);
			selector.limit(max);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}

		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}

		Collections.reverse(list);
		return list;
	}

	public static List<PersonalChatMessage> getAll() {
		List<PersonalChatMessage> list = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Fetches all messages newest first, then reverses them, so the result is in ascending
			// id order.
			selector.orderBy("id", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}

		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}

		Collections.reverse(list);
		return list;
	}

	/**
	 * 
	 * @param chat
	 * @param max
	 * @param mode
	 *            <,>
	 * @return
	 */
	public static List<PersonalChatMessage> getBeforeOrAfter(String chatId, PersonalChatMessage chat, int max, String mode) {
		List<PersonalChatMessage> list = null;
		try {
			// In before mode this takes the max messages just below chat.id, fetched descending
			// and reversed at the end to read oldest first.
			if (mode.equals("<")) {
				Selector selector = Selector.from(PersonalChatMessage.class);
				selector.where(WhereBuilder.b("id", "<", chat.id).and("_to", "=", chatId).or("id", "<", chat.id).and("_from", "=", chatId));
				selector.orderBy("id", true);
				selector.limit(max);

				DbUtils dbUtils = DaoHelper.getDbUtils();
				list = dbUtils.findAll(selector);

			} else if (mode.equals(">")) {
				// In after mode this takes the max messages just above chat.id, which are already
				// ascending, so no reverse is needed.
				Selector selector = Selector.from(PersonalChatMessage.class);
				selector.where(WhereBuilder.b("id", ">", chat.id).and("_to", "=", chatId).or("id", ">", chat.id).and("_from", "=", chatId));
				selector.orderBy("id", false);
				selector.limit(max);

				DbUtils dbUtils = DaoHelper.getDbUtils();
				list = dbUtils.findAll(selector);

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A mode other than < or > leaves list null, which gives an empty result.
		if (list == null) {
			list = new ArrayList<PersonalChatMessage>();
		}

		if (mode.equals("<")) {
			Collections.reverse(list);
		}
		return list;
	}

	/**
	 * 获取指定消息的下一条消息
	 * 
	 * @param chat
	 * @return
	 */
	public static PersonalChatMessage getNextChat(String chatId, PersonalChatMessage chat) {

		PersonalChatMessage tMsgBean = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Ascending order with the first row taken yields the smallest id above chat.id in
			// this conversation, or null when there is none.
			selector.where(WhereBuilder.b("id", ">", chat.id).and("_to", "=", chatId).or("id", ">", chat.id).and("_from", "=", chatId));
			selector.orderBy("id", false);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			tMsgBean = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return tMsgBean;
	}

	/**
	 * 获取指定消息的上一条消息
	 * 
	 * @param chat
	 * @return
	 */
	public static PersonalChatMessage getPrevChat(String chatId, PersonalChatMessage chat) {
		PersonalChatMessage tMsgBean = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Descending order with the first row taken yields the largest id below chat.id, or
			// null when there is none.
			selector.where(WhereBuilder.b("id", "<", chat.id).and("_to", "=", chatId).or("id", "<", chat.id).and("_from", "=", chatId));
			selector.orderBy("id", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			tMsgBean = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return tMsgBean;
	}

	/**
	 * 查询搜索聊天内容
	 * 
	 * @param name
	 * @param chatid
	 * @return
	 */
	public static List<PersonalChatMessage> searchChatMessages(String name, String chatid) {
		List<PersonalChatMessage> searchs = null;
		try {
			Selector selector = Selector.from(PersonalChatMessage.class);
			// Matches body or nick containing name, in both directions of the chat. The last or
			// and and are called on the Selector and continue the same where clause. name goes
			// into the LIKE pattern as given, so a % or _ inside it acts as a wildcard.
			selector.where(WhereBuilder.b("body", "LIKE", "%" + name + "%").and("_to", "=", chatid).or("nick", "LIKE", "%" + name + "%").and("_to", "=", chatid).or("body", "LIKE", "%" + name + "%").and("_from", "=", chatid)).or("nick", "LIKE", "%" + name + "%")
					.and("_from", "=", chatid);

			DbUtils dbUtils = DaoHelper.getDbUtils();
			searchs = dbUtils.findAll(selector);

		} catch (Exception e) {
			L.d("searchChatMessages:" + e);
		}
		// Unlike the other list queries, this returns null rather than an empty list when the
		// query throws.
		return searchs;

	}

}
