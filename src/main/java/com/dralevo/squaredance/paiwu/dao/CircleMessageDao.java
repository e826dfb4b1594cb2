/*
 * Stores circle messages in their own table and answers the read/unread queries about them, all
 * through DaoHelper's shared DbUtils. New messages are saved only when no matching row exists.
 * Read state is a 0/1 column, changed either by one SQL UPDATE or by rewriting loaded rows, and
 * counts come from count(read) queries. Errors are printed, logged or silently dropped, so callers
 * see false, zero or null instead of exceptions.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.Iterator;
import java.util.List;

public class CircleMessageDao {

	/**
	 * @return true 成功，false 失败
	 */
	public static boolean addCircleMessage(CircleMessage data) {
		boolean success = false;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			L.d("addCircleMessage data:" + data);
			// WhereBuilder joins the terms without brackets and SQL evaluates AND before OR. A row
			// therefore matches on the same msgid, or on the same dynamic_id and user_id with an
			// equal like above zero; with data.like 0 only the msgid test can match.
			selector.where(WhereBuilder.b("msgid", "=", data.msgid).or("dynamic_id", "=", data.dynamic_id)
					.and("like", ">", 0).and("like", "=", data.like).and("user_id", "=", data.user_id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			CircleMessage findFirst = dbUtils.findFirst(selector);
			if (findFirst == null) {
				dbUtils.save(data);
				success = true;
			} else {
				L.d("已经有该条动态消息");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * @return true 成功，false 失败
	 */
	public static boolean updateCircleMessage(CircleMessage data, String... updateColumnNames) {
		boolean success = false;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			// Matches on msgid alone, unlike the duplicate test in addCircleMessage.
			selector.where(WhereBuilder.b("msgid", "=", data.msgid));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			CircleMessage findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				dbUtils.update(data, updateColumnNames);
				success = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 获取最新的两百条消息
	 */
	public static List<CircleMessage> findAllCircleMessage() {
		List<CircleMessage> findAll = null;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.orderBy("time", true);
			// Descending time order with the limit keeps the 200 newest rows; null comes back if
			// the query throws.
			selector.limit(200);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			findAll = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/**
	 * 获取所有未读消息
	 */
	public static List<CircleMessage> findAllUnReadCircleMessage() {
		List<CircleMessage> findAll = null;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where(WhereBuilder.b("read", "=", 0));
			// Unlike the read-message query there is no limit, so every unread row is loaded.
			selector.orderBy("time", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			findAll = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/**
	 * 获取最近的200条已读消息
	 */
	public static List<CircleMessage> findAllReadedCircleMessage() {
		List<CircleMessage> findAll = null;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where(WhereBuilder.b("read", "=", 1));
			selector.orderBy("time", true);
			selector.limit(200);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			findAll = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/**
	 * @param msgid
	 * @return true 成功，false 失败
	 */
	public static boolean deleteCircleMessage(String msgid) {
		boolean success = false;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where("msgid", "=", msgid);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			CircleMessage findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) dbUtils.delete(findFirst);
			// True even when no row had this msgid; false only on DbException.
			success = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * @return true 成功，false 失败
	 */
	public static boolean deleteAllMessage() {
		boolean success = false;
		try {
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// Drops the whole table instead of deleting its rows.
			dbUtils.dropTable(CircleMessage.class);
			success = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 获取最新的一条未读消息
	 */
	public static CircleMessage findNewestUnReadMessage() {
		CircleMessage data = null;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where(WhereBuilder.b("read", "=", 0));
			selector.orderBy("time", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// findFirst on the descending order gives the newest unread message; no match or any
			// exception leaves null.
			data = dbUtils.findFirst(selector);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * @param read
	 *            0未读，1已读
	 * @return 总是 false
	 */
	public static boolean setAllReadState(int read) {
		try {
			DbUtils dbUtils = DaoHelper.getDbUtils();
			Table table = Table.get(dbUtils, CircleMessage.class);
			L.d("table.tableName:" + table.tableName);
			// One statement sets every row, read or not, to the given value without loading them;
			// read is an int, so the concatenated value is always a number.
			String sql = "UPDATE " + table.tableName + " SET read = " + read;
			dbUtils.execNonQuery(sql);
			L.d("setAllReadState:" + read);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 标记所有消息已读
	 * 
	 * @return 总是 false
	 */
	public static boolean setAllReaded() {
		try {
			List<CircleMessage> allUnReadCircleMessage = findAllUnReadCircleMessage();
			// Loads every unread row, sets read to 1 on each object and writes back only the read
			// column; an empty or null result skips the write.
			if (allUnReadCircleMessage != null && allUnReadCircleMessage.size() > 0) {
				for (CircleMessage circleMessage : allUnReadCircleMessage) {
					circleMessage.read = 1;
				}
				DbUtils dbUtils = DaoHelper.getDbUtils();
				dbUtils.updateAll(allUnReadCircleMessage, "read");
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 设置一组数据已读
	 * 
	 * @param allCircleMessage
	 * @return 总是 false
	 */
	public static boolean setAllReaded(List<CircleMessage> allCircleMessage) {
		try {
			if (allCircleMessage != null && allCircleMessage.size() > 0) {
				for (CircleMessage circleMessage : allCircleMessage) {
					// The caller's objects are changed before the write, so they show read = 1
					// even if updateAll then fails.
					circleMessage.read = 1;
				}
				DbUtils dbUtils = DaoHelper.getDbUtils();
				dbUtils.updateAll(allCircleMessage, "read");
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取未读数量
	 */
	public static int getUnReadCount() {
		int unReadCount = 0;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where(WhereBuilder.b("read", "=", 0));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// The select expression doubles as the column key read below: with three rows at read
			// 0 this returns 3, and any failure leaves 0.
			DbModel dbModel = dbUtils.findDbModelFirst(selector.select("count(read)"));
			if (dbModel != null) {
				unReadCount = dbModel.getInt("count(read)");
			}
		} catch (Exception e) {
			L.d("getUnReadCount:" + e);
		}
		return unReadCount;
	}

	/**
	 * 获取已读数量
	 */
	public static int getReadedCount() {
		int readCount = 0;
		try {
			Selector selector = Selector.from(CircleMessage.class);
			selector.where(WhereBuilder.b("read", "=", 1));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// Same count as getUnReadCount, but over rows with read 1.
			DbModel dbModel = dbUtils.findDbModelFirst(selector.select("count(read)"));
			if (dbModel != null) {
				readCount = dbModel.getInt("count(read)");
			}
		} catch (Exception e) {
			L.d("getReadedCount:" + e);
		}
		return readCount;
	}
}
