/*
 * Holds one DbUtils for the process, created lazily by getDbUtils on a database named after the
 * logged-in user's uid. A database at version 1 is upgraded by rebuilding the draft and upload
 * tables. clean drops the reference so the next getDbUtils opens the database for whoever is
 * logged in then.
 */
package com.dralevo.squaredance.paiwu.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.List;

public class DaoHelper {
	private static DbUtils dbUtils;
	private static int dbVersion = 2;

	/**
	 * 初始化数据库操作类，一定要等用户登录成功之后使用 因为创建db的时候用了当前登陆用户的id作为数据库名字
	 */
	private static void initDB() {
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(MyApplication.getInstance());
		// For example, uid 42 opens "42_dralevo.db".
		daoConfig.setDbName(SPEngine.getSPEngine().getUserInfo().getUid() + "_dralevo.db"); // 用户id作为数据库名字
		daoConfig.setDbVersion(dbVersion);
		daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

			@Override
			public void onUpgrade(DbUtils db, int oldversion, int newVersion) {
				// onUpgrade runs inside DbUtils.create while the field is still null; setting it
				// here means any getDbUtils call during the upgrade gets this instance instead of
				// entering initDB again.
				dbUtils = db;
				L.d("initDB", "oldversion = " + oldversion);
				L.d("initDB", "newVersion = " + newVersion);
				switch (oldversion) {
				case 1:
					try {
						// Each list is read before its table is dropped and written back
						// afterwards, so the rows survive while the table is rebuilt.
						DraftDao draftDao = new DraftDao();
						List<DraftVideo> allDraft = draftDao.findAllDraft();
						db.dropTable(DraftVideo.class);
						draftDao.addAllDraft(allDraft);

						VideoDao videoDao = new VideoDao();
						List<VideoUpload> allVideo = videoDao.findAllVideo();
						db.dropTable(VideoUpload.class);
						videoDao.addVideoList(allVideo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
		if (dbUtils == null) {
			dbUtils = DbUtils.create(daoConfig);
		}
	}

	/**
	 * 清除掉dbUtils，好让数据库在下一次使用时重新初始化
	 */
	public static void clean() {
		dbUtils = null;
	}

	/**
	 * 调用此方法获取DbUtils实例
	 */
	public static DbUtils getDbUtils() {
		if (dbUtils == null) {
			initDB();
		}
		return dbUtils;
	}

}
