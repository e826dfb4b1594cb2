/*
 * A plain ViewPager subclass that adds only constructors; looping has to be done by the adapter or
 * the caller.
 */
package com.dralevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页轮播图的 ViewPager；调用方自己按真实页码循环
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
