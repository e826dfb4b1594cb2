/*
 * An ImageView subclass that adds only constructors and behaves like ImageView.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页广告图
 */
public class MyAdbar extends ImageView {

    public MyAdbar(Context context) {
        super(context);
    }

    public MyAdbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
