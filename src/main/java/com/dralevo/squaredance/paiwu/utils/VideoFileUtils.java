/*
 * Lists the paths of the videos in external media storage and builds video thumbnails off the main
 * thread. getVideoPath queries the media store for the file-path column, ordered by title.
 * loadVideoPath starts a MyBobAsynctack. Its background step makes a mini thumbnail bitmap and
 * writes it, compressed, to a path from DanceFileUtil.getThumbnailPath. Its UI-thread step then
 * has Picasso load that file into the ImageView as an itemSize-square image.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.paiwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFileUtils {

    public static List<String> getVideoPath(Context context) {

        List<String> infoList = new ArrayList<String>();

        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Video.Media.DATA};
        // The query is sorted by title, so the returned paths come back in title order.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.TITLE);

        // The cursor is moved to the first row before the loop. The loop then runs getCount()
        // times, reading a row and advancing after each read, so an empty result adds nothing to
        // the list.
        cursor.moveToFirst();
        int fileNum = cursor.getCount();
        for (int counter = 0; counter < fileNum; counter++) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            infoList.add(path);
            cursor.moveToNext();
        }
        cursor.close();
        return infoList;
    }

    public static void loadVideoPath(Context context, String file_path, ImageView imageView, int itemSize) {
        // The path is handed to both the constructor and execute(). doInBackground reads only the
        // field copy and ignores its params.
        new MyBobAsynctack(context, imageView, file_path, itemSize).execute(file_path);
    }

    public static class MyBobAsynctack extends AsyncTask<String, Void, File> {

        private ImageView imgView;
        private String path;
        private int mItemSize;
        private Context context;

        public MyBobAsynctack(Context context, ImageView imageView, String path, int mItemSize) {
            this.context = context;
            this.imgView = imageView;
            this.path = path;
            this.mItemSize = mItemSize;
        }

        @Override
        protected File doInBackground(String... params) {

            // ThumbnailUtils returns null when the video cannot be decoded. In that case the null
            // bitmap is passed straight on to the compress call.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            File thumb_pic = new File(DanceFileUtil.getThumbnailPath(path));
            // The thumbnail file is written to disk first and shown afterwards. The file is
            // written even when the view is later left untouched.
            BitmapUtils.compressPicToFile(bitmap, thumb_pic, 1920, 1080, 1024 * 1024);

            return thumb_pic;
        }

        @Override
        protected void onPostExecute(File file) {
            // itemSize is used as both resize dimensions, so the image is loaded only when
            // itemSize is positive and the view exists.
            if (mItemSize > 0) {
                if (imgView != null) {
                    Picasso.with(context).load(file).placeholder(R.drawable.default_error).resize(mItemSize, mItemSize).into(imgView);
                }
            }
        }
    }


}
