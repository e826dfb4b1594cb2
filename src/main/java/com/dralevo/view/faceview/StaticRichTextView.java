/*
 * TextView that renders known face display text as images 1.3 times its text size on every
 * setText. It also stores a long-press flag for LongPressCheckAble without acting on it.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralevo.view.LongPressCheckAble;

/**
 * 把表情文字显示成图片的 TextView
 */
public class StaticRichTextView extends TextView implements LongPressCheckAble {
    private boolean longPress;

    public StaticRichTextView(Context context) {
        super(context);
    }

    public StaticRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(FaceHelper.toSpannable(getContext(), text, (int) (getTextSize() * 1.3f)), type);
    }

    @Override
    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

    @Override
    public boolean isLongPress() {
        return longPress;
    }
}
