/*
 * The same indicator contract in the indicator package: a ViewPager page-change listener that
 * binds to a pager, selects items and refreshes when data changes.
 */
package com.dralevo.autoscrollview.adapter.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
