/*
 * Instance methods that keep a table of VideoUpload records. Inserts use video_path as the
 * duplicate key, while updates look rows up by id. Queries read all rows or filter by group_id,
 * ordered by longtime, and single records are read or deleted by video_path. Most methods catch
 * DbException and print it; deleteVideoForPath catches any Exception. List queries fall back to an
 * empty list.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
	public boolean addVideoInfo(VideoUpload videoUpload) {
		try {
			Selector selector = Selector.from(VideoUpload.class);
			// A second upload with the same file path is refused here, so video_path acts as a
			// unique key on insert.
			selector.where(WhereBuilder.b("video_path", "=", videoUpload.video_path));

			DbUtils db = DaoHelper.getDbUtils();
			VideoUpload existing = db.findFirst(selector);
			if (existing == null) {
				db.save(videoUpload);
				return true;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		// false covers both an already stored path and a database error.
		return false;
	}

	public boolean updateVideoInfo(VideoUpload videoUpload, String... updateColumnNames) {

		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.where(WhereBuilder.b("id", "=", videoUpload.id));

			DbUtils db = DaoHelper.getDbUtils();
			VideoUpload existing = db.findFirst(selector);
			if (existing != null) {
				db.update(videoUpload, updateColumnNames);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean addVideoList(List<VideoUpload> list) {
		try {
			DbUtils db = DaoHelper.getDbUtils();
			// Unlike addVideoInfo, the batch is saved with no duplicate check; saveBindingIdAll
			// also writes the generated ids back onto the list's objects.
			db.saveBindingIdAll(list);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<VideoUpload> findVideoInfoList(String group_id) {
		List<VideoUpload> list = null;
		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.where(WhereBuilder.b("group_id", "=", group_id));

			// With no direction flag the order is ascending, oldest first, whereas findGroupVideo
			// uses the same group_id filter with newest first.
			selector.orderBy("longtime");

			DbUtils db = DaoHelper.getDbUtils();
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<VideoUpload>();
		}
		return list;
	}

	public List<VideoUpload> findAllVideo() {
		List<VideoUpload> list = null;
		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.orderBy("longtime", true);

			DbUtils db = DaoHelper.getDbUtils();
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<VideoUpload>();
		}
		return list;
	}

	public List<VideoUpload> findGroupVideo(String group_id) {
		List<VideoUpload> list = null;
		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.where("group_id", "=", group_id);

			selector.orderBy("longtime", true);
			DbUtils db = DaoHelper.getDbUtils();
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<VideoUpload>();
		}
		return list;
	}

	public VideoUpload findVideoForPath(String video_path) {
		// Stays null when no row has this path or the query fails.
		VideoUpload video = null;
		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.where("video_path", "=", video_path);

			DbUtils db = DaoHelper.getDbUtils();
			video = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return video;
	}

	public boolean deleteVideoForPath(String video_path) {
		boolean ret = false;
		try {
			Selector selector = Selector.from(VideoUpload.class);
			selector.where("video_path", "=", video_path);

			DbUtils db = DaoHelper.getDbUtils();
			VideoUpload existing = db.findFirst(selector);
			// A missing row is skipped quietly rather than treated as an error.
			if (existing != null) db.delete(existing);
			// ret becomes true whether or not a row existed; only an exception, of any type since
			// Exception is caught, leaves it false.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
