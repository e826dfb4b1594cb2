/*
 * Wraps a SwipeRefreshLayout around a ListView it creates and fills edge to edge. Callers reach
 * the list through getListView. It adapts the pull-to-refresh callback so listeners receive this
 * view. The spinner keeps turning after a pull until stopRefresh is called.
 */
package com.dralevo.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 舞友圈列表：内含一个 ListView，下拉时转圈刷新
 */
public class CircleRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(View view);
    }

    private ListView listView;

    public CircleRefreshView(Context context) {
        this(context, null);
    }

    public CircleRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Each call replaces the previous listener. A null listener still lets the pull start the
     * spinner, but nothing is notified.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(CircleRefreshView.this);
                }
            }
        });
    }

    public void stopRefresh() {
        setRefreshing(false);
    }
}
