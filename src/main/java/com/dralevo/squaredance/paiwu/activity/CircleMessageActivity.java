/*
 * Lists circle messages from CircleMessageDao in one list. With the "type" extra absent or 0, it
 * shows the unread messages, marks them read right away and may add a footer row that swaps the
 * list for the read messages. Any other type shows every message at once. Tapping a message row
 * opens CircleDetailActivity with that message's dynamic_id.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleMsgAdapter;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.dao.CircleMessageDao;
import com.dralevo.squaredance.paiwu.data.Constants;

import java.util.List;

/**
 * 舞友圈消息（别人对我动态的点赞、评论）：extra type 为 0 时先列未读消息，底部“查看更早的消息”再列已读的；
 * 打开即标为已读。点一条消息打开那条动态的详情
 */
public class CircleMessageActivity extends ToolbarActivity {

    private ListView listView;
    private CircleMsgAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_message);
        setFinishLeftClick();
        mToolBar.setDefaultToolbar(null, getString(R.string.circle_msg_title), null);
        listView = (ListView) findViewById(R.id.lv_circle_msg);
    }

    @Override
    protected void initData() {
        mAdapter = new CircleMsgAdapter(this);
        listView.setAdapter(mAdapter);
        // A missing extra reads as 0, so a caller that passes no type gets the unread view.
        if (getIntent().getIntExtra("type", 0) == 0) {
            List<CircleMessage> unRead = CircleMessageDao.findAllUnReadCircleMessage();
            // The read count is taken before the unread list is marked read. The footer appears
            // only when that count is above zero.
            mAdapter.setHasFooter(CircleMessageDao.getReadedCount() > 0);
            CircleMessageDao.setAllReaded(unRead);
            mAdapter.setDatas(unRead);
        } else {
            mAdapter.setDatas(CircleMessageDao.findAllCircleMessage());
        }
    }

    @Override
    protected void bindEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CircleMessage> datas = mAdapter.getDatas();
                // Positions at or past the end of the data list, where the footer sits, take the
                // footer branch, and so does a null list.
                if (datas != null && position < datas.size()) {
                    Intent intent = new Intent(CircleMessageActivity.this, CircleDetailActivity.class);
                    intent.putExtra(Constants.INTENT_DYNAMIC_ID, datas.get(position).dynamic_id);
                    startActivity(intent);
                } else {
                    // 底部：换成全部消息（未读的已在打开时标为已读）
                    mAdapter.setHasFooter(false);
                    mAdapter.setDatas(CircleMessageDao.findAllReadedCircleMessage());
                }
            }
        });
    }
}
