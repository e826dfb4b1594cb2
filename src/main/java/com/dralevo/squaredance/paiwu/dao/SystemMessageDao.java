/*
 * Static helpers that store, change, list and remove SystemMessage rows through the DbUtils handle
 * from DaoHelper. Before writing, add and update look up a row by id, so add only inserts ids not
 * yet stored and update only touches ids that are. Each method catches DbException and prints it,
 * returning false or an empty list instead of throwing. A caller therefore gets the same false for
 * a database error as for a missing or duplicate row.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageDao {
    public static boolean addSystemMessage(SystemMessage data) {
        try {
            Selector selector = Selector.from(SystemMessage.class);
            selector.where(WhereBuilder.b("id", "=", data.id));
            DbUtils db = DaoHelper.getDbUtils();
            // findFirst gives null when no row has this id, and that null alone decides between
            // inserting and skipping.
            SystemMessage existing = db.findFirst(selector);
            if (existing == null) {
                db.save(data);
                return true;
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        // Reached both when the id already existed and when the database threw.
        return false;
    }

    public static boolean updateSystemMessage(SystemMessage data, String... updateColumnNames) {

        try {
            Selector selector = Selector.from(SystemMessage.class);
            selector.where(WhereBuilder.b("id", "=", data.id));
            DbUtils db = DaoHelper.getDbUtils();
            SystemMessage existing = db.findFirst(selector);
            if (existing != null) {
                // update is handed the caller's object, not the row just read, so the values
                // written come from data, limited to the column names passed in.
                db.update(data, updateColumnNames);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<SystemMessage> findAllSystemMessage() {
        List<SystemMessage> list = null;
        try {
            Selector selector = Selector.from(SystemMessage.class);
            // The true flag sorts by longtime descending, newest message first.
            selector.orderBy("longtime", true);
            DbUtils db = DaoHelper.getDbUtils();
            list = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A failed query leaves list null; it becomes an empty list so callers can iterate without
        // a null check.
        if (list == null) {
            list = new ArrayList<SystemMessage>();
        }
        return list;
    }

    public static List<SystemMessage> findAllGroupMessage() {
        List<SystemMessage> list = null;
        try {
            Selector selector = Selector.from(SystemMessage.class);
            // Only rows whose mytype_type column holds "joingroup" are returned, newest first by
            // longtime.
            selector.where(WhereBuilder.b("mytype_type", "=", "joingroup"));
            selector.orderBy("longtime", true);
            DbUtils db = DaoHelper.getDbUtils();
            list = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<SystemMessage>();
        }
        return list;
    }

    public static boolean deleteSystemMessage(String id) {
        boolean ret = false;
        try {
            Selector selector = Selector.from(SystemMessage.class);
            selector.where("id", "=", id);

            DbUtils db = DaoHelper.getDbUtils();
            SystemMessage existing = db.findFirst(selector);

            if (existing != null) {
                // The row read back is the one deleted, so deletion works from the id string
                // alone.
                db.delete(existing);
                ret = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
