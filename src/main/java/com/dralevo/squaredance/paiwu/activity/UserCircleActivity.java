package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleAdapter;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.entity.DanceCircleEntity;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.faceview.FaceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个用户的舞友圈：extras user_id，可选 nickname、avatar（每条动态都显示这个名字和头像）
 */
public class UserCircleActivity extends ToolbarActivity {

    private static final int PAGE_SIZE = 10;

    private ListView listView;
    private CircleAdapter mAdapter;
    private String user_id;
    private String nickname;
    private List<DanceCircleItem> datas = new ArrayList<DanceCircleItem>();
    private boolean loading;
    private boolean noMore;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_circle);
        setFinishLeftClick();
        listView = (ListView) findViewById(R.id.lv_user_circle);
    }

    @Override
    protected void initData() {
        user_id = getIntent().getStringExtra("user_id");
        nickname = getIntent().getStringExtra("nickname");
        showTitle();
        mAdapter = new CircleAdapter(this);
        mAdapter.setUserCircle(true);
        mAdapter.setSelfCircle(user_id != null && user_id.equals(SPEngine.getSPEngine().getUserInfo().getUid()));
        mAdapter.setNickName(nickname);
        mAdapter.setAvatar(getIntent().getStringExtra("avatar"));
        mAdapter.setOnMultiImageItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                ArrayList<String> photos = new ArrayList<String>();
                for (String photo : ((MultiImageView) parent).getImagesList()) {
                    photos.add(UrlUtils.parseMyUrl(photo));
                }
                ImagePagerActivity.showImages(UserCircleActivity.this, photos, position);
            }
        });
        listView.setAdapter(mAdapter);
        load(null);
    }

    @Override
    protected void bindEvent() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到最后一条时加载下一页，以最后一条动态的 id 为起点
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !noMore && datas.size() > 0) {
                    load(datas.get(datas.size() - 1).dynamic_id);
                }
            }
        });
    }

    private void showTitle() {
        mToolBar.setDefaultToolbar(null, TextUtils.isEmpty(nickname) ? getString(R.string.circle_title) : nickname, null);
    }

    private void load(String record_id) {
        loading = true;
        RequestFactory.getInstance().getSocialEngine().getUserDynamicList(this, user_id, PAGE_SIZE, record_id);
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        loading = false;
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        loading = false;
        if (reqId != 1004 || data == null) {
            return;
        }
        DanceCircleEntity entity = (DanceCircleEntity) data;
        if (!entity.isSuccess()) {
            ToastUtil.showToastShort(this, entity.msg);
            return;
        }
        List<DanceCircleItem> list = entity.res_data == null ? null : entity.res_data.list;
        if (list == null || list.size() < PAGE_SIZE) {
            noMore = true;
        }
        if (list != null) {
            for (DanceCircleItem item : list) {
                item.faceContent = FaceHelper.getFaceText(item.content);
                if (item.comm_list != null) {
                    for (CommentItem comment : item.comm_list) {
                        comment.faceContent = FaceHelper.getFaceText(comment.content);
                    }
                }
            }
            datas.addAll(list);
        }
        // 没有传昵称、头像时用动态里的
        if (TextUtils.isEmpty(nickname) && datas.size() > 0) {
            nickname = datas.get(0).nickname;
            mAdapter.setNickName(nickname);
            if (TextUtils.isEmpty(getIntent().getStringExtra("avatar"))) {
                mAdapter.setAvatar(datas.get(0).avatar);
            }
            showTitle();
        }
        mAdapter.setDatas(datas);
        mAdapter.notifyDataSetChanged();
    }
}
