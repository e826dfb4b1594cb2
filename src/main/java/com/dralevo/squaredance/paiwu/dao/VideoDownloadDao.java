/*
 * Instance methods over VideoDownload rows: an insert with a duplicate check, a column update by
 * id, a newest-first listing, a delete by id and a row count. Errors are printed and turned into
 * false, an empty list or a zero count.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.VideoDownload;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadDao {
	public boolean addVideoDownload(VideoDownload videoDownload) {
		try {
			Selector selector = Selector.from(VideoDownload.class);
			// A record counts as a duplicate if either its id or its download_url is already
			// stored, so a new id with a known URL is still rejected.
			selector.where(WhereBuilder.b("id", "=", videoDownload.id).or("download_url", "=", videoDownload.download_url));

			DbUtils db = DaoHelper.getDbUtils();
			VideoDownload existing = db.findFirst(selector);
			if (existing == null) {
				db.save(videoDownload);
				return true;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateVideoDownload(VideoDownload videoDownload, String... updateColumnNames) {

		try {
			Selector selector = Selector.from(VideoDownload.class);
			selector.where(WhereBuilder.b("id", "=", videoDownload.id));

			DbUtils db = DaoHelper.getDbUtils();
			VideoDownload existing = db.findFirst(selector);
			if (existing != null) {
				// Existence was checked by id, and update receives the caller's object with only
				// the listed columns.
				db.update(videoDownload, updateColumnNames);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<VideoDownload> findAllVideoDownload() {
		List<VideoDownload> list = null;
		try {
			Selector selector = Selector.from(VideoDownload.class);
			selector.orderBy("longtime", true);

			DbUtils db = DaoHelper.getDbUtils();
			list = db.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<VideoDownload>();
		}
		return list;
	}

	public boolean deleteVideoDownload(int id) {
		try {
			Selector selector = Selector.from(VideoDownload.class);
			// The int id is matched against the id column directly, without a WhereBuilder.
			selector.where("id", "=", id);

			DbUtils db = DaoHelper.getDbUtils();
			VideoDownload existing = db.findFirst(selector);
			if (existing != null) {
				db.delete(existing);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public long getCount() {
		long count = 0;
		try {
			DbUtils db = DaoHelper.getDbUtils();
			// The count covers the whole table, with no filter.
			count = db.count(VideoDownload.class);
			return count;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A database error yields 0, the same value as an empty table.
		return count;
	}
}
