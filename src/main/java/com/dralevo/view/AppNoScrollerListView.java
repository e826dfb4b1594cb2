/*
 * Makes a ListView report its full content height so it can sit inside another scrolling
 * container. It has no scrolling of its own.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按内容撑开高度的 ListView（放在列表项里）
 */
public class AppNoScrollerListView extends ListView {

    public AppNoScrollerListView(Context context) {
        super(context);
    }

    public AppNoScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold next to its two mode
        // bits. With AT_MOST, the list measures every row and takes their total height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
