/*
 * Reads and writes GroupChatMessage rows for group chats, scoping most queries by the _to column
 * to one group's id and treating ascending id as message order. Paging methods fetch a window in
 * whatever id order lets limit pick the wanted rows, then reverse when needed so callers always
 * get oldest-first lists. The update methods first find the stored row by some other key, copy its
 * id into the passed message, and then write only one named column. A DbException is printed and
 * turned into false, 0, null, or an empty list, depending on the method's return type.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.GroupChatMessage;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群聊天消息记录
 */
public class GroupChatDao {

    /**
     * 获取当前记录上方ChatMessage的总数加一
     */
    public static int getPosition(String groupIMId, int id) {
        // The count stays 0 if the query throws, so a failure returns position 1.
        long count = 0;
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            // Counts earlier messages in the same group. For example, if ids 3, 7 and 9 are below
            // id 12 in this group, the result is 1 + 3 = 4.
            selector.where(WhereBuilder.b("_to", "=", groupIMId).and("id", "<", id));
            DbUtils utils = DaoHelper.getDbUtils();
            count = utils.count(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 1 + (int) count;
    }

    /**
     * 清空数据库中的聊天记录
     */
    public static boolean deleteAllMessage(String groupIMId) {
        boolean isSuccess = false;
        try {
            DbUtils utils = DaoHelper.getDbUtils();
            // Removes every row whose _to matches in a single statement, with no lookup first;
            // true means only that no DbException was thrown.
            utils.delete(GroupChatMessage.class, WhereBuilder.b("_to", "=", groupIMId));
            isSuccess = true;
        } catch (DbException e) {
            L.d(e.toString());
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 上拉加载 获取指定界面的消息列表
     */
    public static List<GroupChatMessage> getPageMsgList(String groupIMId, int pageIndex, int pageSize) {
        List<GroupChatMessage> chats = null;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            sel.where(WhereBuilder.b("_to", "=", groupIMId));
            // pageIndex goes straight to offset, so it counts rows to skip rather than pages. For
            // example, pageIndex 20 with pageSize 10 returns the 21st to 30th messages in
            // ascending id order.
            sel.offset(pageIndex).limit(pageSize).orderBy("id");
            DbUtils utils = DaoHelper.getDbUtils();
            chats = utils.findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (chats == null) {
            chats = new ArrayList<>();
        }
        return chats;
    }

    public static int getMSGCount(String groupIMId) {
        long count = 0;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            sel.where(WhereBuilder.b("_to", "=", groupIMId));
            DbUtils utils = DaoHelper.getDbUtils();
            count = utils.count(sel);

        } catch (DbException e) {
            e.printStackTrace();
        }
        // Returns 0 both for an empty group and when the count query fails.
        return (int) count;
    }

    /**
     * 更新阅读状态
     */
    public static boolean updateWatchState(GroupChatMessage chat) {
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            // Matching on id or newsId lets a message known only by its server newsId still find
            // its stored row.
            sel.where(WhereBuilder.b("id", "=", chat.id).or("newsId", "=", chat.newsId));
            DbUtils utils = DaoHelper.getDbUtils();
            GroupChatMessage existing = utils.findFirst(sel);
            if (null != existing) {//存在
                // DbUtils.update locates the row by the entity's id, so the stored id is copied in
                // before writing only already_seen.
                chat.id = existing.id;
                utils.update(chat, "already_seen");
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新数据库的消息状态
     */
    public static boolean updateSendState(GroupChatMessage chat, String myImid) {
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            // Limiting the match to messages sent from myImid keeps a send-state update from
            // touching a received message.
            sel.where(WhereBuilder.b("newsId", "=", chat.newsId).and("_from", "=", myImid));
            DbUtils utils = DaoHelper.getDbUtils();
            GroupChatMessage existing = utils.findFirst(sel);
            if (null != existing) {//存在
                chat.id = existing.id;
                utils.update(chat, "send_state");
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static GroupChatMessage getNextChat(String chatImid, GroupChatMessage chat) {
        GroupChatMessage message = null;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            sel.where(WhereBuilder.b("id", ">", chat.id).and("_to", "=", chatImid));//聊天对象的谈话记录
            // Ascending id order makes findFirst return the message directly after chat in this
            // group, or null when there is none or the query fails.
            sel.orderBy("id", false);
            DbUtils utils = DaoHelper.getDbUtils();
            message = utils.findFirst(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static GroupChatMessage getPrevChat(String chatImid, GroupChatMessage chat) {
        GroupChatMessage message = null;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            sel.where(WhereBuilder.b("id", "<", chat.id).and("_to", "=", chatImid));
            // Descending id order makes findFirst return the message directly before chat.
            sel.orderBy("id", true);
            DbUtils utils = DaoHelper.getDbUtils();
            message = utils.findFirst(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Returns false when a message with this id already exists, as well as on a DbException.
     */
    public static boolean addMessage(GroupChatMessage message) {
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            selector.where(WhereBuilder.b("id", "=", message.id));
            DbUtils db = DaoHelper.getDbUtils();
            GroupChatMessage existing = db.findFirst(selector);
            if (null == existing) {//不存在
                db.save(message);
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新聊天记录语音消息的网络地址
     */
    public static boolean updateChatAudioUrl(GroupChatMessage chat, String... updateColumnNames) {
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            // The stored row is found by group and local audio path, and only its audioUrl column
            // is then written.
            selector.where(WhereBuilder.b("_to", "=", chat._to).and("audioUrl_local", "=", chat.audioUrl_local));
            DbUtils db = DaoHelper.getDbUtils();
            GroupChatMessage existing = db.findFirst(selector);
            if (null != existing) {//存在
                chat.id = existing.id;
                db.update(chat, "audioUrl");
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean updateChatImgUrl(GroupChatMessage chat, String... updateColumnNames) {
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            // Same approach as the audio case, matching on imgUrl_local and writing only the
            // imgUrl column.
            selector.where(WhereBuilder.b("_to", "=", chat._to).and("imgUrl_local", "=", chat.imgUrl_local));
            DbUtils db = DaoHelper.getDbUtils();
            GroupChatMessage existing = db.findFirst(selector);
            if (null != existing) {//存在
                chat.id = existing.id;
                db.update(chat, "imgUrl");
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新  语音图片服务器返回的路径
     */
    public static boolean updateGroupChatMessage(GroupChatMessage bean, String... columnNames) {
        // Acts as an upsert: an existing id gets only the named columns updated, while a missing
        // id saves the whole bean. Both paths report true.
        boolean success = false;
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            selector.where(WhereBuilder.b("id", "=", bean.id));
            DbUtils db = DaoHelper.getDbUtils();
            GroupChatMessage existing = db.findFirst(selector);
            if (null != existing) {// 如果已经存在
                db.update(bean, columnNames);
            } else {// 如果没有存在将会直接进行存储
                db.save(bean);
            }
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    public static List<GroupChatMessage> findPageList() {
        List<GroupChatMessage> details = null;
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    /**
     * 获取最近的指定数量条数的聊天内容
     */
    public static List<GroupChatMessage> getMostRecent(String chatImId, int num) {
        List<GroupChatMessage> chats = null;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            sel.where(WhereBuilder.b("_to", "=", chatImId));
            // Descending id order with a limit picks the newest num messages, and the reverse
            // below restores oldest-first order. For example, ids 1 to 50 with num 20 returns 31
            // to 50 in ascending order.
            sel.orderBy("id", true);
            sel.limit(num);
            DbUtils utils = DaoHelper.getDbUtils();
            chats = utils.findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (chats == null) {
            chats = new ArrayList<>();
        }
        Collections.reverse(chats);
        return chats;
    }

    /**
     * 从指定id的索引往前或者往后查询条数
     * @param chat     索引
     * @param num      限制条数
     * @param operator 大于小于等号
     */
    public static List<GroupChatMessage> getBeforeOrAfter(String chatImId, GroupChatMessage chat, int num, String operator) {
        // With "<", the query takes the num messages just before chat in descending order and the
        // list is then reversed. With ">", it takes the next num in ascending order. For example,
        // chat id 40 with num 10 gives 30 to 39 or 41 to 50. Any other operator leaves chats null,
        // which becomes an empty list.
        List<GroupChatMessage> chats = null;
        try {
            if (operator.equals("<")) {
                Selector sel = Selector.from(GroupChatMessage.class);
                sel.where(WhereBuilder.b("_to", "=", chatImId).and("id", "<", chat.id));
                sel.orderBy("id", true);
                sel.limit(num);
                DbUtils utils = DaoHelper.getDbUtils();
                chats = utils.findAll(sel);
            } else if (operator.equals(">")) {
                Selector sel = Selector.from(GroupChatMessage.class);
                sel.where(WhereBuilder.b("_to", "=", chatImId).and("id", ">", chat.id));
                sel.orderBy("id", false);
                sel.limit(num);
                DbUtils utils = DaoHelper.getDbUtils();
                chats = utils.findAll(sel);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (chats == null) {
            chats = new ArrayList<>();
        }
        // Only the "<" branch fetched rows in descending order, so only it needs reversing to end
        // oldest-first.
        if (operator.equals("<")) {
            Collections.reverse(chats);
        }
        return chats;
    }

    public static List<GroupChatMessage> findAll() {
        List<GroupChatMessage> details = null;
        try {
            Selector sel = Selector.from(GroupChatMessage.class);
            // No _to filter is applied here, so this returns messages from every group in
            // ascending id order.
            sel.orderBy("id", false);
            DbUtils utils = DaoHelper.getDbUtils();
            details = utils.findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    // 删除指定消息
    public static boolean deleteMessage(int id) {
        boolean isSuccess = false;
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            selector.where("id", "=", id);
            DbUtils utils = DaoHelper.getDbUtils();
            GroupChatMessage message = utils.findFirst(selector);
            if (message != null) utils.delete(message);
            // Success is set even when no message had this id.
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static List<GroupChatMessage> searchChatMessages(String key, String chatImId) {
        List<GroupChatMessage> result = null;
        try {
            Selector selector = Selector.from(GroupChatMessage.class);
            // The chained conditions read as (body LIKE key AND _to) OR (nick LIKE key AND _to),
            // because SQL evaluates AND before OR. Since the key is wrapped in % wildcards, any %
            // or _ inside the key also acts as a wildcard.
            selector.where(WhereBuilder.b("body", "LIKE", "%" + key + "%").and("_to", "=", chatImId).or("nick", "LIKE", "%" + key + "%").and("_to", "=", chatImId));
            DbUtils utils = DaoHelper.getDbUtils();
            result = utils.findAll(selector);
        } catch (Exception e) {
            L.d("searchChatMessages:" + e);
        }
        return result;
    }
}
