/*
 * Shows the videos recorded by VideoWatchDao in a grid, with tv_empty displayed when there are
 * none, and opens the player for a tapped item. The list is read once in initData and is the same
 * object the adapter shows, so click positions index it directly.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.WatchHistoryAdapter;
import com.dralevo.squaredance.paiwu.bean.VideoWatch;
import com.dralevo.squaredance.paiwu.dao.VideoWatchDao;

import java.util.List;

/**
 * 观看历史：VideoWatchDao 记下的视频，点开播放
 */
public class WatchHistoryActivity extends ToolbarActivity {
    private GridView gv_video;
    private List<VideoWatch> list;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_watch_history);
        mToolBar.setDefaultToolbar(null, getString(R.string.watch_history_title), null);
        setFinishLeftClick();
        gv_video = $(R.id.gv_video);
        gv_video.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initData() {
        list = new VideoWatchDao().findAllVideoWatch();
        gv_video.setAdapter(new WatchHistoryAdapter(this, list));
    }

    @Override
    protected void bindEvent() {
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only video_id is passed, with no video_path, so the player fetches the details
                // and streams the server's access_url.
                startActivity(new Intent(WatchHistoryActivity.this, VideoPlayerActivity.class)
                        .putExtra("video_id", list.get(position).video_id));
            }
        });
    }
}
