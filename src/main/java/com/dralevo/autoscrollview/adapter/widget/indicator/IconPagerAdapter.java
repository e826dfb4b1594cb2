package com.dralevo.autoscrollview.adapter.widget.indicator;

/**
 * Supplies the page count and an icon resource id for each page position.
 */
public interface IconPagerAdapter {
	/**
	 * @return 资源的个数。
	 */
	int getCount();

	/**
	 * Get the icon resource id associated with the specified position.
	 * 
	 * @param index
	 *            The item position to get the icon ID for.
	 * @return Resource ID of the icon at the given index.
	 */
	int getIconResId(int index);
}
