/*
 * Lists the current user's system messages fetched from the server and shows empty_view when the
 * list ends up empty. initData sends one request sized by PAGE_SIZE with no start markers and
 * resets the stored system-news count. Each reply or failure re-checks the empty view against the
 * adapter's count.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.view.View;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.SystemMessageAdapter;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.SystemMessageEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 系统消息：服务器上的消息列表（2009）
 */
public class SystemMessageActivity extends ToolbarActivity {

    private static final int PAGE_SIZE = 20;

    private ListView lv;
    private View empty_view;
    private SystemMessageAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_list);
        mToolBar.setDefaultToolbar(null, getString(R.string.message_titile_3), null);
        setFinishLeftClick();
        lv = $(R.id.lv);
        empty_view = $(R.id.empty_view);
    }

    @Override
    protected void initData() {
        // Starts with an empty list so getCount works before any reply.
        adapter = new SystemMessageAdapter(this, new ArrayList<SystemMessageEntity.SystemMessageItem>());
        lv.setAdapter(adapter);
        RequestFactory.getInstance().getMessageEngine().requestSystemMsg(this, SPEngine.getSPEngine().getUserInfo().getUid(), PAGE_SIZE, null, null);
        // The count-update event is posted only when setCount returns 0; any other return value
        // posts nothing.
        if (MainMessageListDao.setCount("FROM_TYPE_SYSTEM_NEWS", 0) == 0) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
        }
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_SYSTEMMSG) {
            SystemMessageEntity entity = (SystemMessageEntity) data;
            if (entity.isSuccess() && entity.res_data != null && entity.res_data.list != null) {
                // A successful list replaces the adapter data; it is not appended.
                adapter.setmData(entity.res_data.list);
                adapter.notifyDataSetChanged();
            } else if (!entity.isSuccess()) {
                ToastUtil.showToastShort(this, entity.msg);
            }
            // Checked after either branch, so the empty view reflects whatever the adapter now
            // holds.
            empty_view.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        ToastUtil.showToastShort(this, R.string.network_error);
        // On failure, the view shows empty when nothing was loaded before.
        empty_view.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
