/*
 * Receives the start and the end of a drag or of an animated change.
 */
package com.dralevo.view.wheel;

/**
 * 滚轮开始、结束滚动
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
