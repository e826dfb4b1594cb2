/*
 * Resolves the app's storage folders: images, splash, audio, avatar, the files root and the cache.
 * Each resolver prefers app-specific external storage when media is mounted. If the platform call
 * returns null there, it builds the same Android/data path by hand; otherwise it uses internal
 * storage. Each folder is created on demand. Cached files are named by the MD5 of their URL plus
 * an extension taken from the URL, so a getX(url) lookup and the matching downloadX(url) call
 * resolve to the same path. Downloads go to a ".tmp" file that is renamed to the final name only
 * in the success callback, and a finished avatar is announced on the default EventBus.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.bean.EventEntity;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DanceFileUtil {

	public static File getSplashImageDir() {

		// Nested inside getImageDir(), so calling this also creates the images folder.
		File dir = new File(getImageDir(), "spalsh");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getImageDir() {

		File dir;
		Context context = MyApplication.getInstance();
		// getExternalFilesDir can return null even when media is mounted; the hand-built path
		// mirrors the location it would have returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = context.getExternalFilesDir("images");
			if (dir == null) {
				String Dir = "/Android/data/" + context.getPackageName() + "/files/images";
				String pathDir = Environment.getExternalStorageDirectory().getPath() + Dir;
				dir = new File(pathDir);
			}
		} else {
			dir = new File(context.getFilesDir(), "images");
		}
		// The result of mkdirs is ignored, so the returned File may still not exist if creation
		// fails.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getAudioDir() {
		File dir;
		Context context = MyApplication.getInstance();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = context.getExternalFilesDir("audio");

			if (dir == null) {
				String Dir = "/Android/data/" + context.getPackageName() + "/files/audio";
				String pathDir = Environment.getExternalStorageDirectory().getPath() + Dir;
				dir = new File(pathDir);
			}
		} else {
			dir = new File(context.getFilesDir(), "audio");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getAvatarDir() {
		File dir;
		Context context = MyApplication.getInstance();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = context.getExternalFilesDir("avatar");
			if (dir == null) {
				String Dir = "/Android/data/" + context.getPackageName() + "/files/avatar";
				String pathDir = Environment.getExternalStorageDirectory().getPath() + Dir;
				dir = new File(pathDir);
			}
		} else {
			dir = new File(context.getFilesDir(), "avatar");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getFileDir() {

		File dir;
		Context context = MyApplication.getInstance();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Passing null returns the root of the app's external files folder, the parent of the
			// images, audio and avatar folders above.
			dir = context.getExternalFilesDir(null);
			if (dir == null) {
				String Dir = "/Android/data/" + context.getPackageName() + "/files";
				String pathDir = Environment.getExternalStorageDirectory().getPath() + Dir;
				dir = new File(pathDir);
			}
		} else {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getCacheDir() {
		File dir;
		Context context = MyApplication.getInstance();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Uses the same choice as the other resolvers, but with the cache folders instead of
			// files.
			dir = context.getExternalCacheDir();

			if (dir == null) {
				String Dir = "/Android/data/" + context.getPackageName() + "/cache";
				String pathDir = Environment.getExternalStorageDirectory().getPath() + Dir;
				dir = new File(pathDir);
			}
		} else {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getAreaFile() {
		// Builds the path only; the file itself is neither created nor checked.
		return new File(getFileDir(), "area.json");

	}

	/**
	 * Computes the cached path without downloading. The extension is whatever
	 * FileUtil.getFileUrlExtension returns, or "amr" when that is empty.
	 */
	public static File getAudio(String url) {
		String extension = "amr";
		String tmpExt = FileUtil.getFileUrlExtension(url);
		if (!TextUtils.isEmpty(tmpExt)) {
			extension = tmpExt;
		}
		return new File(getAudioDir() + File.separator + Utils.getMD5(url) + "." + extension);
	}

	/**
	 * Does nothing for a null URL or when the final file already exists. If the extension lookup
	 * throws, the method falls back to "amr". The download writes to "<md5>.tmp" and is renamed
	 * only when it succeeds.
	 */
	public static void downloadAudio(String url) {
		if (url != null) {
			String extension = "amr";
			try {
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				String tmpExt = FileUtil.getFileExtension(fileName);
				if (!TextUtils.isEmpty(tmpExt)) {
					extension = tmpExt;
				}
			} catch (Exception e) {
			}
			// Must match the name built by getAudio, since callers locate the finished file
			// through that method.
			final File destFile = new File(getAudioDir() + File.separator + Utils.getMD5(url) + "." + extension);
			if (!destFile.exists()) {
				HttpUtils httpUtils = new HttpUtils();
				final File tmpFile = new File(getAudioDir() + File.separator + Utils.getMD5(url) + ".tmp");
				httpUtils.download(url, tmpFile.getAbsolutePath(), true, new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						L.d("onFailure audio");

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						L.d("onSuccess audio" + destFile);

						// The boolean result of renameTo is ignored; if the rename fails, the data
						// stays under the ".tmp" name.
						tmpFile.renameTo(destFile);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						L.d("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);

					}
				});
			}

		}

	}

	public static File getAvatarImage(String url) {
		String extension = "png";
		String tmpExt = FileUtil.getFileUrlExtension(url);
		if (!TextUtils.isEmpty(tmpExt)) {
			extension = tmpExt;
		}
		return new File(getAvatarDir() + File.separator + Utils.getMD5(url) + "." + extension);
	}

	/**
	 * Behaves like downloadAudio, but in the avatar folder, with a default of "png". On success it
	 * also posts an "AVATAR_DOWNLOADED" event carrying the URL, so listeners can tell which avatar
	 * is ready.
	 */
	public static void downloadAvatarImage(final String url) {
		if (url != null) {
			String extension = "png";
			try {
				String tmpExt = FileUtil.getFileUrlExtension(url);
				if (!TextUtils.isEmpty(tmpExt)) {
					extension = tmpExt;
				}
			} catch (Exception e) {
			}
			final File destFile = new File(getAvatarDir() + File.separator + Utils.getMD5(url) + "." + extension);
			if (!destFile.exists()) {
				HttpUtils httpUtils = new HttpUtils();
				final File tmpFile = new File(getAvatarDir() + File.separator + Utils.getMD5(url) + ".tmp");
				httpUtils.download(url, tmpFile.getAbsolutePath(), true, new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						L.d("onFailure avatarImage:");

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						L.d("onSuccess avatarImage:" + destFile);
						tmpFile.renameTo(destFile);
						// 发送，下载完成通知
						EventEntity eventEntity = new EventEntity("AVATAR_DOWNLOADED", url);
						EventBus.getDefault().post(eventEntity);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						L.d("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);

					}
				});
			}

		}

	}

	public static File getSplashImage(String url) {
		String extension = "png";
		String tmpExt = FileUtil.getFileUrlExtension(url);
		if (!TextUtils.isEmpty(tmpExt)) {
			extension = tmpExt;
		}
		return new File(getSplashImageDir() + File.separator + Utils.getMD5(url) + "." + extension);
	}

	/**
	 * The final file goes in the splash folder, while the temporary file is built from
	 * getAvatarDir().
	 */
	public static void downloadSplashImage(String url) {
		if (url != null) {
			String extension = "png";
			try {
				String tmpExt = FileUtil.getFileUrlExtension(url);
				if (!TextUtils.isEmpty(tmpExt)) {
					extension = tmpExt;
				}
			} catch (Exception e) {
			}
			final File destFile = new File(getSplashImageDir() + File.separator + Utils.getMD5(url) + "." + extension);
			if (!destFile.exists()) {
				HttpUtils httpUtils = new HttpUtils();
				final File tmpFile = new File(getAvatarDir() + File.separator + Utils.getMD5(url) + ".tmp");
				httpUtils.download(url, tmpFile.getAbsolutePath(), true, new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						L.d("onFailure splash:");

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						L.d("onSuccess splash:");
						tmpFile.renameTo(destFile);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						L.d("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);

					}
				});
			}
		}
	}

	/**
	 * Returns only a path in the images folder with a fixed ".jpg" extension; nothing is checked
	 * or created.
	 */
	public static String getThumbnailPath(String url) {
		return getImageDir() + File.separator + Utils.getMD5(url) + ".jpg";
	}

}
