/*
 * Finds dance teams near the user. onStart stops and reconfigures the app-wide LocationService,
 * registers a listener and posts MSG_START_LOCATION, whose handler starts the client. The first
 * usable position in onReceiveLocationInfo requests the first page of teams and shuts location
 * down. Responses reach onSuccess, which fills datas behind the list adapter, and scrolling to the
 * bottom requests the next range. The list header holds search, QR-scan and find-again controls,
 * plus a rotating scan image that onStop halts along with location.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.paiwu.adapter.DanceTeamListAdapter;
import com.dralevo.squaredance.paiwu.baidu.location.LocationService;
import com.dralevo.squaredance.paiwu.baidu.location.MyLocationListener;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.SearchTeamEntity;
import com.dralevo.squaredance.paiwu.listener.GetLatitudeOrLongitudeListener;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JoinTeamActivity extends BaseActivity implements View.OnClickListener, GetLatitudeOrLongitudeListener, Handler.Callback {

    private static final String TAG = "JoinTeamActivity";
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_SCAN_FINISHED = 2;
    /**
     * Request code linking the scanner launch in onClick to its result in onActivityResult.
     */
    private static final int REQUEST_SCAN = 0xcc;
    private String uid;
    private ListView listView;
    private DanceTeamListAdapter adapter;
    private List<SearchTeamEntity.SearchTeamItem> datas = new ArrayList<>();
    private LinearLayout rl_no_result;
    private TextView tv_listNoTeam,tv_refreshing,tv_restart_refresh;
    private ProgressBar imageProgress;
    /**
     * A coordinate of 0 is treated as no position yet by onClick and handleMessage.
     */
    private double latitude;
    private double longitude;
    public MyLocationListener myListener = new MyLocationListener();

    private LocationService locationService;
    View head_view;
    LinearLayout ll_scan;
    LinearLayout ll_search;
    /**
     * Messages go to handleMessage on the thread that created the activity, so view updates there
     * run on the UI thread.
     */
    private Handler handler = new Handler(this);
    private ImageView iv_scaning;
    private RelativeLayout rl_hidden;

    private int page_size = 10;
    /**
     * Used only to tell a fresh search (1) from a later page: onSuccess clears datas when it is 1
     * and then increments it.
     */
    private int page_no = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.join_team_activity);
        listView = (ListView) findViewById(R.id.listview);
        imageProgress = $(R.id.imageProgress);
        rl_no_result = (LinearLayout) findViewById(R.id.rl_no_result);
        head_view = LayoutInflater.from(this).inflate(R.layout.join_team_head, null);
        // Added here, before initData sets the adapter, because ListView on older Android releases
        // rejects headers added after setAdapter; the header also shifts item positions by one.
        listView.addHeaderView(head_view);
        tv_refreshing= (TextView) head_view.findViewById(R.id.tv_refreshing);
        tv_restart_refresh= (TextView) head_view.findViewById(R.id.tv_restart_refresh);
        tv_listNoTeam= (TextView) head_view.findViewById(R.id.tv_listNoTeam);
        ll_scan = (LinearLayout) head_view.findViewById(R.id.ll_scan);
        ll_search = (LinearLayout) head_view.findViewById(R.id.ll_search);
        rl_hidden = (RelativeLayout) findViewById(R.id.rl_hidden);
    }

    private void initScanning() {
        L.d(TAG, "handler_开始扫描");
        iv_scaning = ((ImageView) head_view.findViewById(R.id.iv_scaning));
        // Spins the scan image a full turn around its center each second, linearly, repeating
        // until MSG_SCAN_FINISHED clears it.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setInterpolator(new LinearInterpolator());
        iv_scaning.startAnimation(animation);
    }

    @Override
    protected void initData() {
        adapter = new DanceTeamListAdapter(datas, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        // uid comes from the stored user info and is sent with every nearby-team request.
        uid = SPEngine.getSPEngine().getUserInfo().getUid();
        tv_restart_refresh.setVisibility(View.VISIBLE);
        tv_refreshing.setVisibility(View.GONE);
        tv_restart_refresh.setOnClickListener(this);

        ll_scan.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position p maps to datas[p - 1]; position 1
                // opens the first team.
                if (position>=1){
                    SearchTeamEntity.SearchTeamItem item = datas.get(position - 1);
                    startActivity(new Intent(JoinTeamActivity.this, DanceTeamInfoActivity.class).putExtra("group_id", item.group_id));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set once a page is requested for the current bottom reach, so repeated onScroll
            // calls while the last row stays visible send no more requests; it resets when the
            // bottom scrolls out of view.
            boolean isLastShow = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                L.d(TAG, "firstVisibleItem=>" + firstVisibleItem + "\nvisibleItemCount=>" + visibleItemCount
                        + "\ntotalItemCount=>" + totalItemCount);
                // totalItemCount includes the header row, so this holds when the last visible row
                // is the last item.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isLastShow && datas.size() > 0) {
                        isLastShow = true;
                        imageProgress.setVisibility(View.VISIBLE);
                        // With 10 teams loaded this asks for items 11 to 20; the datas.size() > 0
                        // check keeps an empty list from triggering a load.
                        RequestFactory.getInstance().getMessageEngine().requestNearbyTeam(JoinTeamActivity.this,
                                uid, "1000", String.valueOf(latitude), String.valueOf(longitude), datas.size() + 1,
                                datas.size() + page_size);
                    }

                } else {
                    isLastShow = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("scan_result");
                // The scanned text must yield a group id; an empty one shows a failure toast and
                // stays on this screen.
                String scan_groupId = UrlUtils.parseGroupId(result);
                if (TextUtils.isEmpty(scan_groupId)) {
                    ToastUtil.showToastLong(this, "扫描失败");
                    return;
                }
                startActivity(new Intent(this, DanceTeamInfoActivity.class).putExtra("group_id", scan_groupId));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                MobclickAgent.onEvent(JoinTeamActivity.this,UmengClickEvent.UmengEvent.WDSJ);
                startActivity(new Intent(this, SearchTeamActivity.class));
                break;
            case R.id.ll_scan:
                MobclickAgent.onEvent(JoinTeamActivity.this,UmengClickEvent.UmengEvent.WDQQ);
                //扫一扫
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.tv_restart_refresh:
                // Without a position only the label changes; the request is sent later from
                // onReceiveLocationInfo.
                if (latitude==0 || longitude==0){
                    tv_refreshing.setText(getString(R.string.locationing));
                }else{
                    tv_refreshing.setText(getString(R.string.text_dance_team_text_2));
                    tv_refreshing.setVisibility(View.VISIBLE);
                    // The list is emptied before the connectivity check, so an offline retry
                    // leaves it empty and restores the find-again button.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    tv_restart_refresh.setVisibility(View.GONE);
                    if (!Utils.checkConnectivity()) {
                        tv_refreshing.setVisibility(View.GONE);
                        tv_restart_refresh.setVisibility(View.VISIBLE);
                        tv_restart_refresh.setText(getString(R.string.find_again));
                        ToastUtil.showToastShort(this, R.string.network_unavailable);
                        return;
                    }
                    initRequestNearbyTeam();
                }
                break;
        }
    }
    public void initRequestNearbyTeam(){
        imageProgress.setVisibility(View.VISIBLE);
        // Resetting page_no makes onSuccess replace datas instead of appending; this first request
        // covers 0 to page_size.
        page_no=1;
        RequestFactory.getInstance().getMessageEngine().requestNearbyTeam(JoinTeamActivity.this,
                uid,"1000",String.valueOf(latitude),String.valueOf(longitude),0,page_size);
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Any failure, first page or later, hides progress and brings back the find-again button.
        imageProgress.setVisibility(View.GONE);
        tv_refreshing.setVisibility(View.GONE);
        tv_restart_refresh.setVisibility(View.VISIBLE);
        ToastUtil.showToastLong(JoinTeamActivity.this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        L.d(TAG, "附近的群组====>" + result + "//data==>" + data);
        imageProgress.setVisibility(View.GONE);
        tv_refreshing.setText("");
        tv_refreshing.setVisibility(View.GONE);
        tv_restart_refresh.setVisibility(View.VISIBLE);
        tv_restart_refresh.setText(getString(R.string.find_again));
        L.d(TAG, "handler_扫描完成清除:" + handler);
        SearchTeamEntity searchTeamEntity = (SearchTeamEntity) data;
        if (searchTeamEntity.isSuccess()) {
            SearchTeamEntity.SearchTeamData res_data = searchTeamEntity.res_data;
            List<SearchTeamEntity.SearchTeamItem> list = res_data.list;
            L.d(TAG, "list=>" + list);
            // An empty page means nothing more to load; rows already shown are kept.
            if (list == null || list.size() == 0 || list.isEmpty()) {
                ToastUtil.showToastShort(JoinTeamActivity.this, "没有更多内容");
                imageProgress.setVisibility(View.GONE);
            } else {
                rl_no_result.setVisibility(View.GONE);
                if (page_no == 1) {
                    datas.clear();
                }
                page_no++;
                datas.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // Reached with no rows after this response, for example when the first page came back
            // empty.
            if (datas.size()==0){
                rl_no_result.setVisibility(View.VISIBLE);
                ToastUtil.showToastShort(this, R.string.no_data);
            }
        } else {
            imageProgress.setVisibility(View.GONE);
            // On a failed response the empty view appears only when nothing is loaded; otherwise
            // the current list stays.
            if (datas.size()==0) {
                rl_no_result.setVisibility(View.VISIBLE);
                listView.setEmptyView(tv_listNoTeam);
                ToastUtil.showToastLong(JoinTeamActivity.this, searchTeamEntity.msg);
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops updates so a position arriving while hidden sends no request; the posted
        // MSG_SCAN_FINISHED stops the spinning image once handled.
        locationService.unregisterListener(myListener);
        locationService.stop();
        handler.sendEmptyMessage(MSG_SCAN_FINISHED);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationService = ((MyApplication) getApplication()).locationService;
        // Stopped first because the service is shared through MyApplication and may still be
        // running with another listener or option.
        locationService.stop();
        tv_restart_refresh.setText(getString(R.string.locationing));
        myListener.setGetLatitudeOrLongitudeListener(this);
        locationService.registerListener(myListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        LocationClient client = locationService.getClient();
        L.d("locationService", "client.isStarted() = " + client.isStarted());
        // Starting goes through the handler so handleMessage can wait for a client that still
        // reports started before calling start.
        handler.sendEmptyMessage(MSG_START_LOCATION);
        initScanning();
    }

    @Override
    public void onReceiveLocationInfo(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // The app-wide coordinates take the new fix unless it is all zero.
        if (latitude != 0 || longitude != 0) {
            MyApplication.getInstance().latitude = latitude;
            MyApplication.getInstance().longitude = longitude;
        }
        L.d(TAG, "latitude" + latitude + "\nlongitude" + longitude);
        // Offline: the listener stays registered and the client keeps running, so a later position
        // update retries the request.
        if (!Utils.checkConnectivity()) {
            tv_restart_refresh.setText(getString(R.string.find_again));
            ToastUtil.showToastShort(this, R.string.network_unavailable);
            return;
        }
        initRequestNearbyTeam();
        // After the request is sent the listener is removed and location stopped, so later updates
        // trigger no further request.
        locationService.unregisterListener(myListener);
        tv_restart_refresh.setText(getString(R.string.text_dance_team_text_2));
        locationService.stop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_START_LOCATION) {
            // Both coordinates must be non-zero to count here. Example: after onStart, if the
            // client still reports started, the check repeats every 1000 ms; once it is stopped,
            // start() is called and no further message is posted.
            if (longitude != 0 && latitude != 0) {
                locationService.stop();
            } else {
                LocationClient client = locationService.getClient();
                if (client.isStarted()) {
                    handler.sendEmptyMessageDelayed(MSG_START_LOCATION, 1000);
                } else {
                    locationService.start();
                }
            }
        }
        if (msg.what == MSG_SCAN_FINISHED) {
            iv_scaning.clearAnimation();
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
