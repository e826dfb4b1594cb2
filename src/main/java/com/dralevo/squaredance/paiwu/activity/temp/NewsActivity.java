/*
 * Shows a paged list of news and activity items in a ListView backed by newsList. requestNews
 * loads the first page when the screen is set up and on each pull-to-refresh. loadMoreNews asks
 * for the next page when the list comes to rest on its last row, keyed by the article_id of the
 * last item held. Replies come back through onSuccess and onFailure, told apart by request id. The
 * refreshing and loadingMore flags keep a new request from starting while one is pending, and
 * loadedAll stops paging once a page comes back short or empty.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.BuildConfig;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.adapter.NewsAdapter;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 资讯和活动
 */
public class NewsActivity extends BaseActivity {

    private NewsAdapter adapter;
    /**
     * Shared with NewsAdapter as the same list object, so onSuccess changes it in place and then
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> newsList = new ArrayList<>();
    private ToolBarView titleBar;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set when a reply brings fewer than pageSize items or none; while set, reaching the bottom
     * only shows the "no more" toast.
     */
    private boolean loadedAll = false;

    /**
     * Set only by requestNews and cleared by either reply path; the refresh and scroll listeners
     * return early while it or loadingMore is true.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private View emptyView;
    private TextView emptyDescView;
    private TextView retryView;
    /**
     * Page size for both request kinds, and the threshold for loadedAll: with 8, a page of 5 items
     * ends paging, while a page of 8 leaves it open.
     */
    private int pageSize = 8;
    /**
     * Limits the "no more" toast to one per refresh cycle; requestNews clears it again.
     */
    private boolean noMoreShown;
    private ImageView emptyImage;
    private ProgressBar progressBar;

    /**
     * Starts a fresh first-page load, which onSuccess handles under REQID_NEWSINFO_LIST by
     * replacing the whole list.
     */
    private void requestNews() {
        if (Utils.checkConnectivity()) {

            refreshing = true;

            // A refresh may bring new items, so paging is reopened before the reply decides
            // loadedAll again.
            loadedAll = false;
            noMoreShown = false;
            RequestFactory.getInstance().getMessageEngine().requestNewsActivity(this, pageSize, BuildConfig.VERSION_CODE, null, null);

        } else {
            ToastUtil.showToastShort(this, R.string.network_error);
            // No request is sent offline, so no reply would stop the pull-to-refresh spinner; it
            // is stopped here instead.
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Fetches the page after the last item held; the reply is appended under
     * REQID_PULL_NEWS_ACTIVITIES.
     */
    private void loadMoreNews() {
        if (Utils.checkConnectivity()) {

            if (newsList.size() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                loadingMore = true;
                // The cursor is the article_id of the list's last element, which after reversal is
                // the last item of the last page received.
                RequestFactory.getInstance().getMessageEngine().requestPullNewsActivities(this, pageSize, BuildConfig.VERSION_CODE, newsList.get(newsList.size() - 1).article_id, null);

            } else {
                // With nothing loaded there is no cursor, so the first-page request is sent
                // instead; unlike requestNews it sets no flag and leaves loadedAll unchanged.
                RequestFactory.getInstance().getMessageEngine().requestNewsActivity(this, pageSize, BuildConfig.VERSION_CODE, null, null);

            }

        } else {
            ToastUtil.showToastShort(this, R.string.network_error);
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        titleBar = $(R.id.titleBar);
        titleBar.setDefaultToolbar("返回", "资讯活动", null);
        initTitleBar();
        progressBar = $(R.id.imageProgress);
        emptyView = $(R.id.empty_view);
        emptyImage = $(R.id.iv_empty);
        emptyDescView = $(R.id.tv_empty_desc);
        retryView = $(R.id.tv_retry);
        listView = $(R.id.recyclerView);
        refreshLayout = $(R.id.swipeRefershLayout);
    }

    private void initTitleBar() {
        titleBar.setOnClickLeft(new ToolBarView.OnClickHeaderListener() {
            @Override
            public void onHeaderItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        // The adapter is created here rather than in initView, so it exists before requestNews
        // below can produce a reply.
        adapter = new NewsAdapter(this, newsList, "资讯活动");
        listView.setAdapter(adapter);

        // Starts the refresh indicator 40dp down from the top edge instead of hiding it above the
        // list.
        refreshLayout.setProgressViewOffset(true, 0, UIUtil.dp2px(this, 40));
        refreshLayout.setColorSchemeResources(R.color.bg_red_4, R.color.colorPrimary);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a refresh or a load-more is in flight; the pending reply stops the
                // spinner.
                if (refreshing || loadingMore) {
                    return;
                }
                requestNews();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                // Runs only when scrolling has stopped and the last visible row is the adapter's
                // last item, e.g. 16 items with row 15 showing.
                if (newState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    // Nothing is loaded while a refresh or a load-more is in flight.
                    if (refreshing || loadingMore) {
                        return;
                    }

                    L.d("到底了");
                    if (loadedAll) {
                        if (!noMoreShown) {
                            ToastUtil.showToastShort(NewsActivity.this, R.string.no_more);
                            noMoreShown = true;
                        }
                    } else {
                        loadMoreNews();
                    }
                }
            }
        });
        // The initial load is sent after the adapter and both listeners are attached, so its reply
        // finds them ready.
        requestNews();
    }

    /**
     * Any failed request clears both busy flags, the refresh spinner and the footer progress bar,
     * so the user can retry by pulling or scrolling.
     */
    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        progressBar.setVisibility(View.GONE);
        ToastUtil.showToastShort(this, R.string.network_error);
        refreshLayout.setRefreshing(false);
        refreshing = false;
        loadingMore = false;
    }

    @Override
    protected void onResume() {
        // Clears the stored count for "FROM_TYPE_NEWS" each time the screen comes to the front,
        // before the base class resumes.
        MainMessageListDao.setCount("FROM_TYPE_NEWS", 0);
        super.onResume();
    }

    /**
     * The two cases differ only in their list handling: the first-page reply clears and refills
     * newsList, while the next-page reply appends to it. Both then update the empty view, clear
     * the busy flags and refresh the adapter.
     */
    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        progressBar.setVisibility(View.GONE);
        switch (reqId) {
            case RequestFactory.REQID_NEWSINFO_LIST:
                NewsActivitiesEntity entity = (NewsActivitiesEntity) data;
                if (entity.isSuccess()) {
                    // The list is cleared only when the reply reports success, so a refused
                    // refresh leaves the current items on screen.
                    newsList.clear();
                    if (entity == null || entity.res_data == null || entity.res_data.list == null || entity.res_data.list.size() <= 0) {
                        loadedAll = true;
                    } else {
                        // Each page's items are reversed in place before they are added, so the
                        // order shown within a page is the opposite of the order received.
                        Collections.reverse(entity.res_data.list);
                        newsList.addAll(entity.res_data.list);
                        if (entity.res_data.list.size() < pageSize) {
                            loadedAll = true;
                        }
                    }
                } else {
                    ToastUtil.showToastShort(this, entity.msg);
                }

                //更新数据视图
                if (newsList != null && newsList.size() > 0) {
                    // The empty view tracks the list after the update, so a failed next-page reply
                    // still shows existing items rather than the error image.
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescView.setText(R.string.empty_data);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                }

                // Cleared only after the list is updated, so a pull or scroll can't start another
                // request in between.
                refreshing = false;
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                break;

            case RequestFactory.REQID_PULL_NEWS_ACTIVITIES:
                NewsActivitiesEntity moreEntity = (NewsActivitiesEntity) data;
                if (moreEntity.isSuccess()) {
                    if (moreEntity == null || moreEntity.res_data == null || moreEntity.res_data.list == null || moreEntity.res_data.list.size() <= 0) {
                        loadedAll = true;
                    } else {
                        Collections.reverse(moreEntity.res_data.list);
                        // Appended after the existing items, e.g. 8 held plus 3 received gives 11,
                        // and loadedAll is set because 3 is less than pageSize.
                        newsList.addAll(moreEntity.res_data.list);
                        if (moreEntity.res_data.list.size() < pageSize) {
                            loadedAll = true;
                        }
                    }
                } else {
                    ToastUtil.showToastShort(this, moreEntity.msg);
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
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
