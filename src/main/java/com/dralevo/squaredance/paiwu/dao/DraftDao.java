package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for DraftVideo rows. Rows are matched by the "id" column and listed by "longtime".
 */
public class DraftDao {

    /**
     * Inserts only when no row has the same id. Returns false if a row already exists or the
     * database throws.
     */
    public boolean addDraft(DraftVideo all) {
        try {
            Selector selector = Selector.from(DraftVideo.class);
            selector.where(WhereBuilder.b("id", "=", all.id));
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo friends = utils.findFirst(selector);
            if (null == friends) {//不存在
                utils.save(all);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes only the named columns, and only when a row with this id exists. Returns false
     * otherwise.
     */
    public boolean updateDraft(DraftVideo all, String... updateColumnNames) {
        try {
            Selector selector = Selector.from(DraftVideo.class);
            selector.where(WhereBuilder.b("id", "=", all.id));
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo friends = utils.findFirst(selector);
            if (null != friends) {//存在
                utils.update(all, updateColumnNames);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<DraftVideo> findAllDraft() {
        List<DraftVideo> details = null;
        try {
            Selector sel = Selector.from(DraftVideo.class);
            sel.orderBy("longtime", true);// 最新的草稿放在最上面
            DbUtils utils = DaoHelper.getDbUtils();
            details = utils.findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException leaves details null, so this fallback makes sure callers always get a
        // list, possibly empty.
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    /**
     * No duplicate check is made here, unlike addDraft. True means saveAll finished without a
     * DbException.
     */
    public boolean addAllDraft(List<DraftVideo> list) {
        boolean isExit = false;
        try {
            DbUtils utils = DaoHelper.getDbUtils();
            utils.saveAll(list);
            isExit = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isExit;
    }

    /**
     * True only means the lookup and the delete both finished without a DbException.
     */
    public boolean deleteDraft(int draftId) {
        boolean isExit = false;
        try {
            Selector sel = Selector.from(DraftVideo.class);
            sel.where("id", "=", draftId);
            DbUtils utils = DaoHelper.getDbUtils();
            DraftVideo friends1 = utils.findFirst(sel);
            if (friends1 != null) utils.delete(friends1);
            isExit = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isExit;
    }

}
