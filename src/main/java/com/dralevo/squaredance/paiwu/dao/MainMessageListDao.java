/*
 * Reads and writes MainMessageList rows, one per from_type, through the DbUtils returned by
 * DaoHelper.getDbUtils(). Nearly every method first looks a row up by from_type with findFirst, so
 * only the first match is ever read or changed. Partial updates copy that row's id into a bean,
 * then write only the named columns. Rows are listed in three groups: pinned (on_top above 0),
 * unpinned with an update_time, and unpinned with update_time 0. Each DbException is printed and
 * turned into null, 0, false, 2 or an empty list, so callers never see it.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;

import java.util.ArrayList;
import java.util.List;

public class MainMessageListDao {

	/**
	 * 获取一条消息
	 * 
	 * @param from_type
	 * @return
	 */
	public static MainMessageList getMessage(String from_type) {
		// Returns null both when no row has this from_type and when the query fails, so callers
		// cannot tell the two apart.
		MainMessageList messageDB = null;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			messageDB = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return messageDB;
	}

	/**
	 * 更新消息
	 * 
	 * @param bean
	 * @return 0更新成功，1插入成功,2失败
	 */
	public static int updateMessage(MainMessageList bean, String... updateColumnNames) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", bean.from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList localBean = dbUtils.findFirst(selector);
			// For an existing row, the method borrows that row's id so update() targets it, and
			// writes only updateColumnNames; update_time is not stamped on this path.
			if (localBean != null) {
				bean.id = localBean.id;
				dbUtils.update(bean, updateColumnNames);
				return 0;
			}
			// For a new row, update_time is stamped with the current time so the row falls into
			// the findNotOnTopList group, and then every field is saved.
			bean.update_time = System.currentTimeMillis();
			dbUtils.save(bean);
			return 1;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * 修改消息
	 * 
	 * @param bean
	 * @return true更新成功，false未找到或失败
	 */
	public static boolean changeMessage(MainMessageList bean, String... updateColumnNames) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", bean.from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList localBean = dbUtils.findFirst(selector);
			// This follows the same update path as updateMessage, but a missing row returns false
			// instead of being inserted.
			if (localBean != null) {
				bean.id = localBean.id;
				dbUtils.update(bean, updateColumnNames);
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
	public static List<MainMessageList> findPageList() {
		// Queries nothing and returns a new empty list on every call.
		List<MainMessageList> list = null;
		if (list == null) {
			list = new ArrayList<MainMessageList>();
		}
		return list;
	}

	/**
	 * 根据from_type查询消息数量
	 * 
	 * @param from_type
	 * @return
	 */
	public static int findCountByFromType(String from_type) {
		MainMessageList data = null;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			data = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Returns 0 when the row is missing or the lookup fails; otherwise returns that row's
		// msg_count.
		return data == null ? 0 : data.msg_count;
	}

	/**
	 * 资讯活动一行：没有就建一条（没有更新时间，列在未置顶且没有更新时间的一组）
	 */
	public static void keepNewsMessage() {
		// Saves only when getMessage returns null, so repeated calls keep a single news row.
		// getMessage also returns null on a failed query, and in that case a save is still
		// attempted.
		if (getMessage("FROM_TYPE_NEWS") == null) {
			MainMessageList news = new MainMessageList();
			news.init("FROM_TYPE_NEWS", "ADAPTER_TYPE_NEWS", null, null);
			try {
				DaoHelper.getDbUtils().save(news);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询置顶的列表
	 * 
	 * @return
	 */
	public static List<MainMessageList> findOnTopList() {
		List<MainMessageList> list = null;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("on_top", ">", 0));
			// on_top holds the time of pinning (see setOnTop), so descending order puts the most
			// recently pinned row first.
			selector.orderBy("on_top", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<MainMessageList>();
		}
		return list;
	}

	/**
	 * 查询未置顶且有更新时间的消息
	 * 
	 * @return
	 */
	public static List<MainMessageList> findNotOnTopList() {
		List<MainMessageList> list = null;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			// Selects unpinned rows that have an update_time, newest update first.
			selector.where(WhereBuilder.b("update_time", ">", 0).and("on_top", "=", 0));
			selector.orderBy("update_time", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<MainMessageList>();
		}
		return list;
	}

	/**
	 * 查询未置顶且没有更新时间的消息
	 * 
	 * @return
	 */
	public static List<MainMessageList> findOtherList() {
		List<MainMessageList> list = null;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			// Selects the remaining unpinned rows with update_time 0, in descending longtime
			// order.
			selector.where(WhereBuilder.b("update_time", "=", 0).and("on_top", "=", 0));
			selector.orderBy("longtime", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<MainMessageList>();
		}
		return list;
	}

	/**
	 * Sums msg_count over every row; for example, rows with 2, 0 and 5 give 7. An empty table or a
	 * failed query gives 0.
	 */
	public static int getAllMsgCount() {
		int allCount = 0;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			List<MainMessageList> lists = dbUtils.findAll(selector);
			if (lists != null && lists.size() > 0) {
				for (MainMessageList entry : lists) {
					allCount += entry.msg_count;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return allCount;
	}

	/**
	 * Removes the first row with this from_type. Returns true also when no such row exists, and
	 * false only when the database throws.
	 */
	public static boolean deleteMessageForTo(String from_type) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where("from_type", "=", from_type);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList existing = dbUtils.findFirst(selector);
			if (existing != null) dbUtils.delete(existing);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 传一个新的数据库，把旧的没有的删掉
	 * 
	 * @param messageList
	 * @return
	 */
	public static boolean deleteOtherMessage(List<MainMessageList> messageList) {
		// Only rows whose adapterType is ADAPTER_TYPE_GRUOP are candidates, and each is deleted
		// unless some entry in messageList has the same from_type. For example, stored A, B and C
		// with messageList A and C deletes B and returns true.
		boolean isChange = false;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where("adapterType", "=", "ADAPTER_TYPE_GRUOP");
			DbUtils dbUtils = DaoHelper.getDbUtils();
			List<MainMessageList> localData = dbUtils.findAll(selector);
			if (localData != null && localData.size() != 0) {
				for (MainMessageList lData : localData) {
					boolean b_delete = true;
					for (MainMessageList mData : messageList) {
						if (mData.from_type.equals(lData.from_type)) {
							// 如果这个对象存在新的数据库里边，说明不删除
							b_delete = false;
							break;
						}
					}
					if (b_delete) {
						isChange = true;
						dbUtils.delete(lData);
					}
				}
			}
		} catch (DbException e) {
			// Rows deleted before a failure stay deleted, and isChange still reports them.
			e.printStackTrace();
		}
		return isChange;
	}

	public static boolean deleteMessage(int id) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where("id", "=", id);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList existing = dbUtils.findFirst(selector);
			if (existing != null) dbUtils.delete(existing);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Renames the first row whose group_id_2 matches, writing only the nick column. Returns false
	 * when nothing matches or on failure.
	 */
	public static boolean updateTeamName(String group_id, String group_name) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("group_id_2", "=", group_id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				findFirst.nick = group_name;
				dbUtils.update(findFirst, "nick");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same lookup as updateTeamName, but writes only the avatar column.
	 */
	public static boolean updateTeamImge(String group_id, String image_url) {
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("group_id_2", "=", group_id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				findFirst.avatar = image_url;
				dbUtils.update(findFirst, "avatar");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置置顶
	 * 
	 * @param from_type
	 * @return 0更新成功,2失败
	 */
	public static int setOnTop(String from_type) {
		try {
			MainMessageList bean = new MainMessageList();
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				// Toggles pinning: a pinned row (on_top above 0) gets 0, and an unpinned one gets
				// the current time in milliseconds, which findOnTopList sorts by.
				bean.on_top = findFirst.on_top > 0 ? 0 : System.currentTimeMillis();
				bean.id = findFirst.id;
				// The fresh bean carries only id and on_top, and only the on_top column is
				// written, so the row's other columns keep their values.
				dbUtils.update(bean, "on_top");
				return 0;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * 获取是否置顶
	 * 
	 * @param from_type
	 */
	public static boolean getIsOnTop(String from_type) {
		boolean isOnTop = false;
		try {
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null && findFirst.on_top > 0) {
				isOnTop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnTop;
	}

	/**
	 * 设置消息数量
	 * 
	 * @param from_type
	 * @param msg_count
	 * @return 0更新成功,2失败
	 */
	public static int setCount(String from_type, int msg_count) {
		try {
			MainMessageList bean = new MainMessageList();
			bean.msg_count = msg_count;
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				bean.id = findFirst.id;
				// Writes only msg_count, taken from the argument above, to the matched row's id.
				dbUtils.update(bean, "msg_count");
				return 0;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * 设置提醒型消息
	 * 
	 * @param from_type
	 * @return 0更新成功,2失败
	 */
	public static int setNoticeNull(String from_type) {
		try {
			MainMessageList bean = new MainMessageList();
			Selector selector = Selector.from(MainMessageList.class);
			selector.where(WhereBuilder.b("from_type", "=", from_type));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			MainMessageList findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				bean.id = findFirst.id;
				// Writes the notice column from a freshly constructed bean, so the row takes
				// whatever notice value a new MainMessageList holds.
				dbUtils.update(bean, "notice");
				return 0;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 2;
	}
}
