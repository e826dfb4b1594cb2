/*
 * Shows the user's collected videos in a grid, and a tap opens the player with that item's
 * video_id. The collect list is requested in initData and again in onRestart, so it is fetched
 * again after the user returns from the player, where a collection may have been removed. Replies
 * refill the shared list in place, and tv_empty is shown whenever the grid has no items.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.GroupVideoAdapter;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CollectEntity;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：VideoEngine.requestCollectList 取回的视频，点开播放
 */
public class MyShouCangActivity extends ToolbarActivity {
    private GridView gv_video;
    private List<VideoListEntity.VideoListItem> list = new ArrayList<>();
    private GroupVideoAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_shou_cang);
        mToolBar.setDefaultToolbar(null, getString(R.string.collect_title), null);
        setFinishLeftClick();
        gv_video = $(R.id.gv_video);
        // The empty view also shows before the first reply, while the list is still empty.
        gv_video.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initData() {
        adapter = new GroupVideoAdapter(this, list);
        gv_video.setAdapter(adapter);
        RequestFactory.getInstance().getVideoEngine().requestCollectList(this, 1000, null, 1);
    }

    @Override
    protected void bindEvent() {
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter holds, so it matches the tapped
                // cell.
                startActivity(new Intent(MyShouCangActivity.this, VideoPlayerActivity.class)
                        .putExtra("video_id", list.get(position).video_id));
            }
        });
    }

    /**
     * 从播放页回来时重新取，那里可能取消了收藏
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        RequestFactory.getInstance().getVideoEngine().requestCollectList(this, 1000, null, 1);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_COLLECT_LIST) {
            CollectEntity collectEntity = (CollectEntity) data;
            // Only a success with a non-null list replaces the items. A failure keeps the previous
            // grid, while an empty list clears it and shows tv_empty.
            if (collectEntity.isSuccess() && collectEntity.res_data != null && collectEntity.res_data.list != null) {
                list.clear();
                list.addAll(collectEntity.res_data.list);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
