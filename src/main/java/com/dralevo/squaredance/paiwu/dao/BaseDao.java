/*
 * Gives id-keyed add, update, delete and list operations for any BaseDaoBean table through the
 * shared DbUtils from DaoHelper. Each write first looks up a row with the bean's id. Every
 * DbException is printed and turned into a false or empty result instead of being thrown.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.BaseDaoBean;

import java.util.ArrayList;
import java.util.List;

public class BaseDao {

	/**
	 * 添加数据
	 * 
	 * @param clazz
	 *            数据类型
	 * @param data
	 *            数据
	 * @return true 添加成功 false 添加失败
	 */
	public static <T extends BaseDaoBean> boolean add(Class clazz, T data) {
		boolean success = false;
		try {
			Selector selector = Selector.from(clazz);
			selector.where(WhereBuilder.b("id", "=", data.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			BaseDaoBean findFirst = dbUtils.findFirst(selector);
			// A row with the same id blocks the save, so add never overwrites and returns false
			// for a duplicate.
			if (findFirst == null) {
				dbUtils.save(data);
				success = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 更新特定列
	 * 
	 * @param clazz
	 * @param data
	 * @param updateColumnNames
	 * @return true 更新成功 false 更新失败
	 */
	public static <T extends BaseDaoBean> boolean update(Class clazz, T data, String... updateColumnNames) {
		boolean success = false;
		try {
			Selector selector = Selector.from(clazz);
			selector.where(WhereBuilder.b("id", "=", data.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			BaseDaoBean findFirst = dbUtils.findFirst(selector);
			if (findFirst != null) {
				// Only the named columns are written, matched on the bean's id; with no existing
				// row nothing is written and false is returned.
				dbUtils.update(data, updateColumnNames);
				success = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 获取所有数据列表
	 */
	public static <T extends BaseDaoBean> List<T> findAll(Class clazz) {
		List<T> findAll = null;
		try {
			Selector selector = Selector.from(clazz);
			// true sorts descending, so the newest longtime comes first.
			selector.orderBy("longtime", true);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			findAll = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Callers get an empty list, never null, when the table is empty or the query fails.
		if (findAll == null) {
			findAll = new ArrayList<T>();
		}
		return findAll;
	}

	/**
	 * 删除数据
	 * 
	 * @param clazz
	 * @param id
	 */
	public static <T extends BaseDaoBean> boolean delete(Class clazz, String id) {
		boolean success = false;
		try {
			Selector selector = Selector.from(clazz);
			selector.where("id", "=", id);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			T data = dbUtils.findFirst(selector);
			if (data != null) dbUtils.delete(data);
			// Set even when no row matched, so false means only that a DbException occurred.
			success = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return success;
	}

}
