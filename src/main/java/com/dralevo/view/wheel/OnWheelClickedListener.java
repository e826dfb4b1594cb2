/*
 * Receives the index of the row tapped, which need not be the current one.
 */
package com.dralevo.view.wheel;

/**
 * 点击了滚轮上的某一项
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
