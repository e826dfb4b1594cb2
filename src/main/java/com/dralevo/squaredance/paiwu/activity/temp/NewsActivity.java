package com.dralevo.squaredance.paiwu.activity.temp;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.adapter.NewsAdapter;
import com.dralevo.squaredance.paiwu.stats.EventStats;
import com.dralevo.squaredance.paiwu.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.paiwu.service.ServiceManager;
import com.dralevo.squaredance.paiwu.util.DeviceUtil;
import com.dralevo.squaredance.paiwu.util.LogUtil;
import com.dralevo.squaredance.paiwu.util.ToastUtil;
import com.dralevo.view.MyScrollRecyclerView;
import com.dralevo.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 资讯和活动
 */
public class NewsActivity extends BaseActivity {

    /**
     * Each page's items are reversed before being shown, whether they replace the list or are
     * appended to it.
     */
    private NewsAdapter adapter;
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> newsList = new ArrayList<>();
    private MyScrollRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set when a page comes back empty or shorter than pageSize, and cleared by every
     * pull-to-refresh. While it is set, reaching the bottom shows the no-more toast instead of
     * loading.
     */
    private boolean loadedAll = false;

    private boolean refreshing;
    private boolean loadingMore;
    private View emptyView;
    private TextView emptyDescView;
    private TextView retryView;
    /**
     * Sent with every request and used to spot the last page. With 8, a reply of 5 items ends
     * paging, a full reply of 8 allows one more load, and an empty reply ends it.
     */
    private int pageSize = 8;
    /**
     * Keeps the no-more toast to once per refresh cycle.
     */
    private boolean noMoreShown;
    private ImageView emptyImage;
    private ProgressBar progressBar;

    /**
     * Reloads from the first page with no cursor and resets the end-of-list state so paging can
     * start again.
     */
    private void requestNews() {
        if (DeviceUtil.isNetworkConnected()) {

            refreshing = true;

            loadedAll = false;
            noMoreShown = false;
            ServiceManager.getInstance().getNewsService().getNews(this, pageSize, null);

        } else {
            ToastUtil.showToast(this, R.string.network_error);
            // The swipe gesture already started the spinner, so it is stopped here because no
            // request will end it.
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Pages by cursor: the article_id of the last shown item is sent so the next page follows it.
     * With an empty list there is no cursor, so the first page is asked for instead, without the
     * bottom progress bar or the loadingMore flag.
     */
    private void loadMoreNews() {
        if (DeviceUtil.isNetworkConnected()) {

            if (newsList.size() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                loadingMore = true;
                ServiceManager.getInstance().getNewsService().getMoreNews(this, pageSize, newsList.get(newsList.size() - 1).article_id);

            } else {
                ServiceManager.getInstance().getNewsService().getNews(this, pageSize, null);

            }

        } else {
            ToastUtil.showToast(this, R.string.network_error);
        }

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_news);
        titleBar.setup("返回", "资讯活动", null);
        initTitleBar();
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
        retryView = (TextView) findView(R.id.tv_retry);
        recyclerView = (MyScrollRecyclerView) findView(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefershLayout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupListeners() {
        adapter = new NewsAdapter(this, newsList);
        recyclerView.a(new SpaceItemDecoration(0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setProgressViewOffset(true, 0, DeviceUtil.dp2px(this, 40.0F));
        refreshLayout.setColorSchemeResources(R.color.bg_red_4, R.color.colorPrimary);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped only when a refresh and a load-more are both in flight; either one alone
                // does not block a new refresh.
                if (refreshing && loadingMore) {
                    return;
                }
                requestNews();
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Acts only once scrolling has stopped, so a fling leads to at most one check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.n() == layoutManager.C() - 1) {
                    if (refreshing && loadingMore) {
                        return;
                    }

                    LogUtil.d("到底了");
                    if (loadedAll) {
                        if (!noMoreShown) {
                            ToastUtil.showToast(NewsActivity.this, R.string.no_more);
                            noMoreShown = true;
                        }
                    } else {
                        loadMoreNews();
                    }
                }
            }
        });
        requestNews();
    }

    @Override
    public void onFailure(int taskType, String error) {
        super.onFailure(taskType, error);
        progressBar.setVisibility(View.GONE);
        ToastUtil.show(this, R.string.network_error);
        refreshLayout.setRefreshing(false);
        refreshing = false;
        loadingMore = false;
    }

    @Override
    protected void onResume() {
        EventStats.record("FROM_TYPE_NEWS", 0, null);
        super.onResume();
    }

    @Override
    public void onSuccess(int taskType, String msg, Object data) {
        super.onSuccess(taskType, msg, data);
        progressBar.setVisibility(View.GONE);
        switch (taskType) {
            // This reply replaces the list. The list is cleared only on success, so a failed reply
            // keeps what was shown and leaves loadedAll unchanged.
            case 2007:
                NewsActivitiesEntity entity = (NewsActivitiesEntity) data;
                if (entity.isSuccess()) {
                    newsList.clear();
                    if (entity == null || entity.res_data == null || entity.res_data.list == null || entity.res_data.list.size() <= 0) {
                        loadedAll = true;
                    } else {
                        Collections.reverse(entity.res_data.list);
                        newsList.addAll(entity.res_data.list);
                        if (entity.res_data.list.size() < pageSize) {
                            loadedAll = true;
                        }
                    }
                } else {
                    ToastUtil.showToast(this, entity.msg);
                }

                //更新数据视图
                if (newsList != null && newsList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescView.setText(R.string.empty_data);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                }

                // Cleared whether or not the reply succeeded, so refresh and paging can run again.
                refreshing = false;
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                adapter.c();
                break;

            // Handled as above, except that items are appended to the current list instead of
            // replacing it.
            case 2008:
                NewsActivitiesEntity entity2 = (NewsActivitiesEntity) data;
                if (entity2.isSuccess()) {
                    if (entity2 == null || entity2.res_data == null || entity2.res_data.list == null || entity2.res_data.list.size() <= 0) {
                        loadedAll = true;
                    } else {
                        Collections.reverse(entity2.res_data.list);
                        newsList.addAll(entity2.res_data.list);
                        if (entity2.res_data.list.size() < pageSize) {
                            loadedAll = true;
                        }
                    }
                } else {
                    ToastUtil.showToast(this, entity2.msg);
                }

                //更新数据视图
                if (newsList != null && newsList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescView.setText(R.string.empty_data);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                }

                refreshing = false;
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                adapter.c();
                break;
        }
    }
}
