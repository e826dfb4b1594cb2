/*
 * Shows join requests and invitations stored locally in GroupValiDao, reloading the whole list on
 * open and whenever a "joingroup" event arrives on EventBus. Each load also resets the
 * verification unread count, and when that call returns 0 it posts an update event for the message
 * count. The EventBus registration made in initData is removed in onDestroy.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.ValidationMessageAdapter;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.dao.GroupValiDao;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息：入队申请与邀请，同意或拒绝
 */
public class ValidationMessageActivity extends ToolbarActivity {

    private ListView lv;
    private View empty_view;
    private List<GroupMessage> msgList = new ArrayList<GroupMessage>();
    private ValidationMessageAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_list);
        mToolBar.setDefaultToolbar(null, getString(R.string.message_titile_2), null);
        setFinishLeftClick();
        lv = $(R.id.lv);
        empty_view = $(R.id.empty_view);
    }

    @Override
    protected void initData() {
        adapter = new ValidationMessageAdapter(this, msgList);
        lv.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadList();
    }

    @Override
    protected void bindEvent() {
    }

    private void loadList() {
        msgList.clear();
        msgList.addAll(GroupValiDao.findAll());
        adapter.notifyDataSetChanged();
        empty_view.setVisibility(msgList.isEmpty() ? View.VISIBLE : View.GONE);
        // The count-update event is posted only when setCount returns 0; any other return value
        // posts nothing.
        if (MainMessageListDao.setCount("FROM_TYPE_VERIFICATION", 0) == 0) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
        }
    }

    /**
     * EventBus delivers this on the main thread, so the list and views can be changed directly;
     * events with other keys are ignored.
     */
    public void onEventMainThread(EventEntity eventEntity) {
        if ("joingroup".equals(eventEntity.key)) {
            loadList();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
