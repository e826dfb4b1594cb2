/*
 * Lists users near the current position for the team given by the team_id extra, which is handed
 * to the invite adapter. initData registers a location listener and starts the app-wide
 * LocationService; the first position stops it, stores the coordinates app-wide and requests users
 * 1 to page_size. onSuccess appends each page, and the scroll listener requests the next range
 * when the bottom is reached and loading is false.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.adapter.InviteNearUserAdapter;
import com.dralevo.squaredance.paiwu.baidu.location.LocationService;
import com.dralevo.squaredance.paiwu.baidu.location.MyLocationListener;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.NearUserListEntity;
import com.dralevo.squaredance.paiwu.listener.GetLatitudeOrLongitudeListener;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */

public class NearUserActivity extends BaseActivity implements GetLatitudeOrLongitudeListener {
    private ListView listView;
    private TextView tv_empty;
    private ProgressBar imageProgress;
    private InviteNearUserAdapter adapter;
    private List<NearUserListEntity.NearUserItem> datas = new ArrayList<>();
    private LocationService locationService;
    private MyLocationListener myListener = new MyLocationListener();
    private double latitude;
    private double longitude;
    private int page_size = 20;
    /**
     * True while a request is pending and also once the final page has arrived, which blocks
     * further scroll loads.
     */
    private boolean loading;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pull_listview);
        listView = $(R.id.listview);
        tv_empty = $(R.id.tv_empty);
        imageProgress = $(R.id.imageProgress);
    }

    @Override
    protected void initData() {
        adapter = new InviteNearUserAdapter(this);
        adapter.setGroupId(getIntent().getStringExtra("team_id"));
        adapter.setDatas(datas);
        listView.setAdapter(adapter);
        imageProgress.setVisibility(View.VISIBLE);
        // Marks the locate-then-request sequence as pending before any data exists.
        loading = true;
        locationService = ((MyApplication) getApplication()).locationService;
        myListener.setGetLatitudeOrLongitudeListener(this);
        locationService.registerListener(myListener);
        locationService.start();
    }

    @Override
    protected void bindEvent() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (datas.size() > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                    loading = true;
                    imageProgress.setVisibility(View.VISIBLE);
                    // With 20 users loaded this asks for 21 to 40.
                    RequestFactory.getInstance().getMessageEngine().requestNearbyUser(NearUserActivity.this, 1000, latitude, longitude,
                            datas.size() + 1, datas.size() + page_size);
                }
            }
        });
    }

    @Override
    public void onReceiveLocationInfo(double latitude, double longitude) {
        // Unregistered on the first position, so later updates send no second first-page request.
        locationService.unregisterListener(myListener);
        locationService.stop();
        this.latitude = latitude;
        this.longitude = longitude;
        MyApplication.getInstance().latitude = latitude;
        MyApplication.getInstance().longitude = longitude;
        RequestFactory.getInstance().getMessageEngine().requestNearbyUser(this, 1000, latitude, longitude, 1, page_size);
    }

    @Override
    protected void onDestroy() {
        // Repeated here for the case where no position ever arrived.
        locationService.unregisterListener(myListener);
        locationService.stop();
        super.onDestroy();
    }

    @Override
    public void onFailure(int reqId, String error) {
        imageProgress.setVisibility(View.GONE);
        // Clearing loading lets the next scroll to the bottom retry; with no rows loaded the
        // scroll check never passes, so a failed first request is not retried from here.
        loading = false;
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        imageProgress.setVisibility(View.GONE);
        NearUserListEntity entity = (NearUserListEntity) data;
        if (entity.isSuccess()) {
            List<NearUserListEntity.NearUserItem> list = entity.res_data != null ? entity.res_data.list : null;
            if (list != null) {
                datas.addAll(list);
            }
            // 不足一页说明已到最后，不再加载
            loading = list == null || list.size() < page_size;
            adapter.notifyDataSetChanged();
        } else {
            loading = false;
            ToastUtil.showToastShort(this, entity.msg);
        }
        // The empty label reflects all rows loaded so far, not just this page.
        tv_empty.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
