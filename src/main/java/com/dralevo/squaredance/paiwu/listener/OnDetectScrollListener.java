/*
 * Callback told which way a watched view is scrolling, up or down.
 */
package com.dralevo.squaredance.paiwu.listener;

public interface OnDetectScrollListener {
    public void onUpScrolling();

    public void onDownScrolling();

}
