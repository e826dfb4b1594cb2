/*
 * Instance methods keeping a watch history of VideoWatch rows keyed by video_url. Adding a URL
 * that is already present refreshes that row's longtime instead of inserting a second row. Updates
 * likewise copy the stored id onto the caller's object before writing, so the row found by URL is
 * the one changed. Listings come newest first, and the table can also be counted or emptied.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.VideoWatch;

import java.util.ArrayList;
import java.util.List;

public class VideoWatchDao {
	public boolean addVideoWatch(VideoWatch videoWatch) {
		try {
			Selector selector = Selector.from(VideoWatch.class);
			selector.where(WhereBuilder.b("video_url", "=", videoWatch.video_url));

			DbUtils db = DaoHelper.getDbUtils();
			VideoWatch existing = db.findFirst(selector);
			if (existing == null) {
				db.save(videoWatch);
				return true;
			} else {
				// The incoming object is given the stored row's id before update, so the write
				// lands on that row.
				videoWatch.id = existing.id;
				// Only longtime is rewritten, which moves the entry to the top of the newest-first
				// listing; the method still returns false.
				db.update(videoWatch, "longtime");
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		// false therefore means either the URL was already present and its time was refreshed, or
		// an error occurred.
		return false;
	}

	/**
	 * Existence is checked by video_url and the update goes to the row found; false when no entry
	 * has that URL or on error.
	 */
	public boolean updateVideoWatch(VideoWatch videoWatch, String... updateColumnNames) {

		try {
			Selector selector = Selector.from(VideoWatch.class);
			selector.where(WhereBuilder.b("video_url", "=", videoWatch.video_url));

			DbUtils db = DaoHelper.getDbUtils();
			VideoWatch existing = db.findFirst(selector);
			if (existing != null) {
				videoWatch.id = existing.id;
				db.update(videoWatch, updateColumnNames);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<VideoWatch> findAllVideoWatch() {
		List<VideoWatch> list = null;
		try {
			Selector selector = Selector.from(VideoWatch.class);
			selector.orderBy("longtime", true);

			DbUtils db = DaoHelper.getDbUtils();
			list = db.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<VideoWatch>();
		}
		return list;
	}

	public boolean deleteVideoWatch(String video_url) {
		try {
			Selector selector = Selector.from(VideoWatch.class);
			selector.where("video_url", "=", video_url);

			DbUtils db = DaoHelper.getDbUtils();
			VideoWatch existing = db.findFirst(selector);
			if (existing != null) {
				db.delete(existing);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean cleanVideoWatch() {
		try {
			DbUtils db = DaoHelper.getDbUtils();
			// Without a handle nothing is deleted and the result is false.
			if (db != null) {
				// Removes every VideoWatch row in one call.
				db.deleteAll(VideoWatch.class);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public long getWatchCount() {
		long count = 0;
		try {
			DbUtils db = DaoHelper.getDbUtils();
			count = db.count(VideoWatch.class);
			return count;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A database error yields 0, the same value as an empty history.
		return count;
	}
}
