package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.MyBaseAdapter;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.VideoFileUtils;

import java.io.File;
import java.util.List;

/**
 * 选择本地视频：列出媒体库中的视频（缩略图），点选后以 file:// 地址返回给调用者
 */
public class SelectVideoActivity extends ToolbarActivity {

    private GridView gv_video;
    private List<String> videoPaths;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.select_video_title), null);
        setFinishLeftClick();
        gv_video = $(R.id.gv_video);
    }

    @Override
    protected void initData() {
        videoPaths = VideoFileUtils.getVideoPath(this);
        // Each cell's height is a third of the screen width; on a 1080 px wide screen that is 360
        // px.
        final int itemSize = Utils.getWidth(this) / 3;
        gv_video.setAdapter(new MyBaseAdapter<String>(this, videoPaths) {
            @Override
            public View newView(int position) {
                View view = mInflater.inflate(R.layout.item_select_video, null);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                return view;
            }

            @Override
            public void initData(View convertView, String path, int position) {
                // convertView is cast to ImageView, so the root of item_select_video must be an
                // ImageView.
                VideoFileUtils.loadVideoPath(context, path, (ImageView) convertView, itemSize);
            }
        });
        // The hint is only ever shown here, because the list is not reloaded while this screen is
        // open.
        if (videoPaths.isEmpty()) {
            this.<View>$(R.id.tv_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindEvent() {
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes videoPaths, the same list the adapter was given.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(videoPaths.get(position)))));
                finish();
            }
        });
    }
}
