/*
 * Stores and reads DraftVideo rows through the shared DbUtils handle from DaoHelper, building each
 * query with xUtils Selector and WhereBuilder. Each method catches DbException and prints it, so
 * failures come back as false or an empty list rather than as exceptions. Adding and updating both
 * look the draft up by id first, so adding only inserts new ids and updating only touches ids
 * already stored.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {

    /**
     * Returns false both when a draft with this id is already stored and when the lookup or save
     * fails, so callers cannot tell a duplicate from an error.
     */
    public boolean addDraft(DraftVideo draft) {
        try {
            Selector selector = Selector.from(DraftVideo.class);
            selector.where(WhereBuilder.b("id", "=", draft.id));
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo existing = utils.findFirst(selector);
            if (null == existing) {//不存在
                utils.save(draft);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The column names pass straight to DbUtils.update to limit which columns are written; false
     * means no row has this id or the query failed.
     */
    public boolean updateDraft(DraftVideo draft, String... updateColumnNames) {
        try {
            Selector selector = Selector.from(DraftVideo.class);
            selector.where(WhereBuilder.b("id", "=", draft.id));
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo existing = utils.findFirst(selector);
            if (null != existing) {//存在
                utils.update(draft, updateColumnNames);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<DraftVideo> findAllDraft() {
        List<DraftVideo> drafts = null;
        try {
            Selector sel = Selector.from(DraftVideo.class);
            // The true flag sorts by longtime descending, so the largest longtime comes first.
            sel.orderBy("longtime", true);// 最新的草稿放在最上面
            DbUtils utils = DaoHelper.getDbUtils();
            drafts = utils.findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException leaves drafts null, so this fallback makes sure callers always get a
        // list, possibly empty.
        if (drafts == null) {
            drafts = new ArrayList<>();
        }
        return drafts;
    }

    /**
     * The whole list goes to one saveAll call, with no per-id existence check as in addDraft; true
     * means only that no DbException was thrown.
     */
    public boolean addAllDraft(List<DraftVideo> list) {
        boolean success = false;
        try {
            DbUtils utils = DaoHelper.getDbUtils();
            utils.saveAll(list);
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    public boolean deleteDraft(int draftId) {
        boolean success = false;
        try {
            Selector sel = Selector.from(DraftVideo.class);
            sel.where("id", "=", draftId);
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo existing = utils.findFirst(sel);
            if (existing != null) utils.delete(existing);
            // Success is set even when no draft had this id, so only a DbException yields false.
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

}
