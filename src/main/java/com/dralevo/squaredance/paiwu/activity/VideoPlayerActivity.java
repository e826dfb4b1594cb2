package com.dralevo.squaredance.paiwu.activity;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 视频播放页的占位（播放页由播放器部分完成）：打开时只显示标题栏
 */
public class VideoPlayerActivity extends ToolbarActivity {

    @Override
    protected void initView() {
        setFinishLeftClick();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }
}
