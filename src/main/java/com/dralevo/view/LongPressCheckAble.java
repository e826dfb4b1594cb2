/*
 * Lets a view record whether the current gesture was a long press, so the click that follows on
 * release can be ignored.
 */
package com.dralevo.view;

/**
 * 可记住长按状态的控件：长按后抬手的那次点击不再当作点击
 */
public interface LongPressCheckAble {
    void setLongPress(boolean longPress);

    boolean isLongPress();
}
