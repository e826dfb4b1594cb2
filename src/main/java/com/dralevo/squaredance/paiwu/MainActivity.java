/*
 * Hosts four bottom tabs in a FragmentTabHost, each a fragment class whose text indicator is kept
 * in tabLabels under that class. On each resume it logs in to IM with the stored credentials and
 * refreshes the unread count on the message tab; an EventBus event can also trigger that refresh.
 * Incoming IM messages go to MessageParse. Key and touch events go first to one optional listener
 * each and reach the default handling only when that listener returns false or none is set.
 */
package com.dralevo.squaredance.paiwu;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.fragment.MessageFragment;
import com.dralevo.squaredance.paiwu.parse.MessageParse;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import com.dralevo.squaredance.paiwu.fragment.CircleFragment;
import com.dralevo.squaredance.paiwu.fragment.HomeFragment;
import com.dralevo.squaredance.paiwu.fragment.MyInfoFragment;

/**
 * 主界面：底部四个标签页（首页、舞友圈、消息、我的）
 */
public class MainActivity extends BaseActivity {

    private FragmentTabHost tabHost;
    /**
     * Only one listener of each kind is kept; each setter replaces the previous one.
     */
    private OnKeyEventListener onKeyEventListener;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;
    /** 各标签的文字，消息标签上显示未读数 */
    private final Map<Class<?>, TextView> tabLabels = new HashMap<Class<?>, TextView>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabHost = $(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_fragment_container);
        addTab(R.string.menu_0_text, HomeFragment.class);
        addTab(R.string.menu_2_text, CircleFragment.class);
        addTab(R.string.menu_1_text, MessageFragment.class);
        addTab(R.string.menu_3_text, MyInfoFragment.class);
    }

    private void addTab(int labelRes, Class<?> fragment) {
        String label = getString(labelRes);
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.item_tab_indicator, tabHost.getTabWidget(), false);
        indicator.setText(label);
        tabLabels.put(fragment, indicator);
        // The label text also serves as the tab tag, and the indicator is stored so that
        // showMsgCount can change its text later.
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator), fragment, null);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so count-update events reach this
        // activity for its whole lifetime.
        EventBus.getDefault().register(this);
        // 收到的 IM 消息交给 MessageParse 入库
        XMPPUtils.setOnMessageListener(new XMPPUtils.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                MessageParse.parseMessage(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 以当前登录用户连接 IM（未登录则断开）
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        // Runs on every resume, so login is called again with whatever user is stored at that
        // moment.
        XMPPUtils.login(this, userInfo.getImid(), userInfo.getMPwd());
        showMsgCount();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls methods with this name on the main thread; only the unread-count key is acted
     * on, and other events are ignored.
     */
    public void onEventMainThread(EventEntity eventEntity) {
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(eventEntity.key)) {
            showMsgCount();
        }
    }

    /**
     * 消息标签显示未读数
     */
    private void showMsgCount() {
        String label = getString(R.string.menu_1_text);
        int count = MainMessageListDao.getAllMsgCount();
        // Relies on the message tab that initView adds. A count of 0 shows the plain label, 7
        // shows label(7), and 150 shows label(99+).
        tabLabels.get(MessageFragment.class).setText(count > 0 ? label + "(" + (count > 99 ? "99+" : String.valueOf(count)) + ")" : label);
    }

    @Override
    protected void bindEvent() {
    }

    public void setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        this.onKeyEventListener = onKeyEventListener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.onDispatchTouchEventListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A listener that returns true consumes the key press; otherwise the default handling,
        // such as back, runs.
        if (onKeyEventListener != null && onKeyEventListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true here stops the event before any view in the window sees it.
        if (onDispatchTouchEventListener != null && onDispatchTouchEventListener.onDispatch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
