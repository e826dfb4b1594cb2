/*
 * Wraps ListView unchanged; both constructors only forward their arguments to the matching
 * ListView constructors.
 */
package com.dralevo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 上拉加载的列表
 */
public class PullToLoadingListView extends ListView {

    public PullToLoadingListView(Context context) {
        super(context);
    }

    public PullToLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
