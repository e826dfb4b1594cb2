/*
 * Builds a single list screen. Downloads are read once from a new VideoDownloadDao during setup
 * and handed to the adapter, and a placeholder stands in while the list has no rows.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.DownloadVideoAdapter;
import com.dralevo.squaredance.paiwu.dao.VideoDownloadDao;

/**
 * 我的下载：VideoDownloadDao 里的下载，由 DownloadVideoAdapter 开始、暂停、继续、重试、删除和播放
 */
public class DownloadVideoActivity extends ToolbarActivity {
    private ListView lv_download;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_download_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.download_title), null);
        setFinishLeftClick();
        lv_download = $(R.id.lv_download);
        // ListView shows tv_empty in its place whenever the adapter reports no rows.
        lv_download.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initData() {
        lv_download.setAdapter(new DownloadVideoAdapter(this, new VideoDownloadDao().findAllVideoDownload()));
    }

    @Override
    protected void bindEvent() {
    }
}
