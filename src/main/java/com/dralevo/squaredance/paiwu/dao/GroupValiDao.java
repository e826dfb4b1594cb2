/*
 * Keeps GroupMessage records, which the methods here locate by their id and mytype_apply_id
 * columns, in the same DbUtils database through static methods. The add method replaces an
 * existing match by deleting it and saving the new record, rather than updating it in place.
 * Lookups print any DbException and report failure through a return code, false, or an empty list.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.ArrayList;
import java.util.List;

public class GroupValiDao {

    /**
     * @return 0 新增, 1 替换已有记录, 2 出错
     */
    public static int add(GroupMessage data) {
        try {
            Selector selector = Selector.from(GroupMessage.class);
            selector.where(WhereBuilder.b("id", "=", data.id));
            selector.where(WhereBuilder.b("mytype_apply_id", "=", data.mytype_apply_id));
            // Logs the built selector text so the effective query can be checked in the debug
            // output.
            L.d("String:  " + selector.toString());
            DbUtils utils = DaoHelper.getDbUtils();
            GroupMessage existing = utils.findFirst(selector);
            if (null == existing) {//不存在
                utils.save(data);
                return 0;
            } else {
                // Deleting and then saving, rather than updating, makes every column come from
                // data, including any mytype_apply_id change. These two steps are not wrapped in
                // one transaction.
                utils.delete(existing);
                utils.save(data);
                return 1;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Only reached when a DbException is thrown, which gives the return code 2.
        return 2;
    }

    /**
     * Writes only the named columns, and only when a row with data.id already exists; otherwise it
     * returns false.
     */
    public static boolean update(GroupMessage data, String... updateColumnNames) {
        try {
            Selector selector = Selector.from(GroupMessage.class);
            selector.where(WhereBuilder.b("id", "=", data.id));
            DbUtils utils = DaoHelper.getDbUtils();
            GroupMessage existing = utils.findFirst(selector);
            if (null != existing) {//存在
                utils.update(data, updateColumnNames);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<GroupMessage> findAll() {
        List<GroupMessage> details = null;
        try {
            Selector sel = Selector.from(GroupMessage.class);
            // Sorts by longtime descending, so the largest longtime comes first.
            sel.orderBy("longtime", true);// 最新的放在最上面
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

    public static boolean delete(String gid) {
        boolean success = false;
        try {
            Selector sel = Selector.from(GroupMessage.class);
            // The id is matched as the string gid, and success is true even when no row matched.
            sel.where("id", "=", gid);
            DbUtils utils = DaoHelper.getDbUtils();
            GroupMessage existing = utils.findFirst(sel);
            if (existing != null) utils.delete(existing);
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

}
