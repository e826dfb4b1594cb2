/*
 * Receives the old and new current index on every change.
 */
package com.dralevo.view.wheel;

/**
 * 滚轮当前项改变
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
