/*
 * Searches dance teams by name and pages the results into a list whose rows open the team info
 * screen. search() resets the list and asks for rows 1 to page_size. Scrolling to the bottom asks
 * for the next range of rows, and onSuccess appends each page and decides whether more can be
 * loaded. The static appliedGroups set, filled by addApplied and emptied by clearApplied, outlives
 * any one screen, so teams applied to earlier in the process still come back marked as applied.
 * The loading flag blocks a second request while one is pending, and it stays set once the last
 * page has arrived.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.paiwu.adapter.DanceTeamListAdapter;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.SearchTeamEntity;
import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 按名称搜索舞队，可申请加入
 */
public class SearchTeamActivity extends ToolbarActivity implements View.OnClickListener {

    /** 本次运行中已申请的舞队，搜索结果里显示为已申请 */
    private static Set<String> appliedGroups = new HashSet<>();

    private EditText et_search;
    private ListView listView;
    private TextView tv_empty;
    private DanceTeamListAdapter adapter;
    /**
     * Shared with the adapter, which is built on this same list. A new search clears it in place
     * rather than replacing it, so the adapter keeps seeing the current rows.
     */
    private List<SearchTeamEntity.SearchTeamItem> datas = new ArrayList<>();
    /**
     * Text of the current search, kept so later pages query the same name even if the box has been
     * edited since.
     */
    private String searchName;
    private int page_size = 20;
    /**
     * True while a request is pending, and also once the final page is in; that second case is
     * what stops onScroll from asking again.
     */
    private boolean loading;

    public static void addApplied(String group_id) {
        appliedGroups.add(group_id);
    }

    /** 退出登录时清空 */
    public static void clearApplied() {
        appliedGroups.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_team);
        mToolBar.setDefaultToolbar(null, getString(R.string.search_team_title), null);
        setFinishLeftClick();
        et_search = $(R.id.et_search);
        listView = $(R.id.listview);
        tv_empty = $(R.id.tv_empty);
    }

    @Override
    protected void initData() {
        adapter = new DanceTeamListAdapter(datas, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search key. Returning true consumes the action; any other
                // action falls through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into datas.
                startActivity(new Intent(SearchTeamActivity.this, DanceTeamInfoActivity.class).putExtra("group_id", datas.get(position).group_id));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (datas.size() > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                    // Set before the request, because scroll callbacks fire often and would
                    // otherwise repeat it.
                    loading = true;
                    // Requests the next range by row number: with 20 rows shown and page_size 20,
                    // this asks for rows 21 to 40.
                    RequestFactory.getInstance().getMessageEngine().requestSearchTeam(SearchTeamActivity.this, searchName,
                            datas.size() + 1, datas.size() + page_size);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            search();
        }
    }

    private void search() {
        String name = et_search.getText().toString().trim();
        // A blank or whitespace-only name is refused with a toast, and the current results are
        // left as they are.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastShort(this, R.string.search_team_empty);
            return;
        }
        KeyBoardUtil.hideSoftKeypad(et_search);
        searchName = name;
        // Old results are dropped before the first page of the new search arrives.
        datas.clear();
        adapter.setSearchText(name);
        adapter.notifyDataSetChanged();
        // Blocks scroll paging until the first page returns.
        loading = true;
        showProgressDialog(getString(R.string.search_team_title));
        RequestFactory.getInstance().getMessageEngine().requestSearchTeam(this, name, 1, page_size);
    }

    @Override
    public void onFailure(int reqId, String error) {
        loading = false;
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        dismissProgressDialog();
        SearchTeamEntity entity = (SearchTeamEntity) data;
        if (entity.isSuccess()) {
            // A missing res_data is treated like an empty page.
            List<SearchTeamEntity.SearchTeamItem> list = entity.res_data != null ? entity.res_data.list : null;
            if (list != null && list.size() > 0) {
                for (SearchTeamEntity.SearchTeamItem item : list) {
                    // Only status 0 is upgraded to 1, and only for teams applied to during this
                    // process.
                    if (item.group_status == 0 && appliedGroups.contains(item.group_id)) {
                        item.group_status = 1;
                    }
                }
                datas.addAll(list);
            }
            // 不足一页说明已到最后，不再加载
            loading = list == null || list.size() < page_size;
            adapter.setDatas(datas);
        } else {
            // Cleared so that a rejected page can be retried by scrolling again.
            loading = false;
            ToastUtil.showToastShort(this, entity.msg);
        }
        // The empty hint follows the row count after every reply, including a non-success one.
        tv_empty.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
