package com.dralevo.squaredance.paiwu;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dralevo.squaredance.paiwu.fragment.CircleFragment;
import com.dralevo.squaredance.paiwu.fragment.HomeFragment;
import com.dralevo.squaredance.paiwu.fragment.MyInfoFragment;

/**
 * 主界面：底部四个标签页（首页、舞友圈、消息、我的）
 */
public class MainActivity extends BaseActivity {

    private FragmentTabHost tabHost;
    private OnKeyEventListener onKeyEventListener;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabHost = $(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_fragment_container);
        addTab(R.string.menu_0_text, HomeFragment.class);
        addTab(R.string.menu_2_text, CircleFragment.class);
        addTab(R.string.menu_3_text, MyInfoFragment.class);
    }

    private void addTab(int labelRes, Class<?> fragment) {
        String label = getString(labelRes);
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label), fragment, null);
    }

    @Override
    protected void initData() {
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
        if (onKeyEventListener != null && onKeyEventListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchTouchEventListener != null && onDispatchTouchEventListener.onDispatch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
