package com.dralevo.squaredance.paiwu.activity;

import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 视频播放：此处只打开并显示 extra video_id（播放器本身属于播放那一部分）
 */
public class VideoPlayerActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_player);
        setFinishLeftClick();
        mToolBar.setDefaultToolbar(null, getString(R.string.video_player_title), null);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_video)).setText(getIntent().getStringExtra("video_id"));
    }

    @Override
    protected void bindEvent() {
    }
}
