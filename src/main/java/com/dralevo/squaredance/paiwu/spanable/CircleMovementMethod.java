/*
 * Handles touches on the circle feed's text rows. On press it finds the clickable span under the
 * finger and highlights only that span; if there is none, it tints the whole TextView instead. On
 * release the span is clicked only if the finger is still over one, and the highlight is removed;
 * cancel clears both tints. passToTv records which case the current press is, and onTouchEvent
 * returns its negation, so presses on a name are consumed while other presses fall through to the
 * row's own handling.
 */
package com.dralevo.squaredance.paiwu.spanable;

import android.graphics.Color;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralevo.view.LongPressCheckAble;

/**
 * 舞友圈名字、评论的点击：按下名字时给名字加底色，按在别处时给整行加底色；
 * isPassToTv() 为 true 表示这次点击不在名字上，应交给整行处理。
 */
public class CircleMovementMethod extends LinkMovementMethod {
    private final int spanBgColor;
    private final int viewBgColor;
    /**
     * The highlight span and the buffer it was added to are kept together. This lets clearBgSpan
     * remove the highlight later, even when it is called outside a touch event.
     */
    private BackgroundColorSpan bgSpan;
    private Spannable bgBuffer;
    private boolean passToTv = true;

    public CircleMovementMethod(int spanBgColor, int viewBgColor) {
        this.spanBgColor = spanBgColor;
        this.viewBgColor = viewBgColor;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new press resets the widget's long-press flag, which the release branch reads
            // below.
            if (widget instanceof LongPressCheckAble) {
                ((LongPressCheckAble) widget).setLongPress(false);
            }
            ClickableSpan span = findSpan(widget, buffer, event);
            clearBgSpan();
            if (span != null) {
                passToTv = false;
                bgSpan = new BackgroundColorSpan(spanBgColor);
                bgBuffer = buffer;
                buffer.setSpan(bgSpan, buffer.getSpanStart(span), buffer.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                passToTv = true;
                widget.setBackgroundColor(viewBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (!passToTv) {
                // The span is looked up again at the release point. Lifting the finger off the
                // name, or onto another span, changes what gets clicked.
                ClickableSpan span = findSpan(widget, buffer, event);
                if (span != null) {
                    span.onClick(widget);
                }
                clearBgSpan();
            } else if (!(widget instanceof LongPressCheckAble) || !((LongPressCheckAble) widget).isLongPress()) {
                // 长按时底色由长按的处理稍后清除
                widget.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearBgSpan();
            widget.setBackgroundColor(Color.TRANSPARENT);
        }
        return !passToTv;
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch coordinates are moved into the text layout's space by removing padding and adding
        // scroll. The right-edge check keeps a tap in the empty space after a short line from
        // mapping to that line's last character.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        if (widget.getLayout() == null) {
            return null;
        }
        int line = widget.getLayout().getLineForVertical(y);
        if (x > widget.getLayout().getLineRight(line)) {
            return null;
        }
        int off = widget.getLayout().getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    /**
     * 去掉名字上的按下底色
     */
    public void clearBgSpan() {
        if (bgSpan != null && bgBuffer != null) {
            bgBuffer.removeSpan(bgSpan);
        }
        bgSpan = null;
        bgBuffer = null;
    }
}
