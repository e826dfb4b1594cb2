/*
 * Text span that passes a click to an IObjectClick listener, together with the object given at
 * construction. It draws its text in one fixed color with no underline and no shadow. If the
 * clicked widget is a LongPressCheckAble that reports a long press, the click is dropped.
 */
package com.dralevo.squaredance.paiwu.spanable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.view.LongPressCheckAble;

public class ObjectClickable extends ClickableSpan {

    private final IObjectClick mListener;
    private Object mObj;

    int color;

    public ObjectClickable(IObjectClick listener, Object obj) {
        mListener = listener;
        mObj = obj;
        // The color is read once here, so each span keeps the value it had when it was created.
        color = MyApplication.getInstance().getResources().getColor(R.color.circle_click_able);
    }

    @Override
    public void onClick(View widget) {
        // Only LongPressCheckAble widgets can block the click; any other widget delivers it
        // whenever a listener is set.
        if (widget instanceof LongPressCheckAble) {
            LongPressCheckAble longPressCheckAble = (LongPressCheckAble) widget;
            if (null != mListener && !longPressCheckAble.isLongPress()) {
                mListener.onClick(mObj);
            }
        } else {
            if (null != mListener) {
                mListener.onClick(mObj);
            }
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {// 改变选中文字的样式
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);// 去除超链接的下划线
        ds.clearShadowLayer();

    }
}
