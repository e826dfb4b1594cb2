/*
 * Vertical picker view that draws a cached column of adapter rows around the current index,
 * centred between two divider lines. Drags and taps become index changes. A drag adds pixels to
 * scrollingOffset and turns each full row of offset into a one-step change. Release snaps to the
 * nearest row and resets the offset. Every index change goes through changeItem, which drops the
 * cached rows and notifies change listeners. Drags and animated sets are also bracketed by scroll
 * start and finish notifications.
 */
package com.dralevo.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.view.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一行为当前项，上下拖动换项，松手停在最近一项，点击某项通知点击监听
 */
public class WheelView extends View {
    private AbstractWheelAdapter viewAdapter;
    private int currentItem;
    /**
     * Pixels the rows are drawn below their rest position; positive while dragging down toward
     * lower indices, and reset to 0 on release and on a new adapter.
     */
    private int scrollingOffset;
    private boolean scrolling;
    private float lastY;
    private float downY;
    private int touchSlop;
    /**
     * Cached rows starting at firstItem, rebuilt lazily by getItemHeight after the adapter,
     * current item or size changes.
     */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child of itemsLayout, used to place the current row at the
     * centre.
     */
    private int firstItem;
    private Paint linePaint;

    /**
     * Listeners are called in adding order and never deduplicated, so one added twice is called
     * twice.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.divider));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /**
     * 换数据不改当前项；调用方随后 setCurrentItem
     */
    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout = null;
        scrollingOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 超出范围的 index 不处理。animated 时和拖动一样先后通知开始滚动、改变、结束滚动
     */
    public void setCurrentItem(int index, boolean animated) {
        // No adapter, an out-of-range index or an unchanged index all return silently, with no
        // notifications.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        // The animated flag draws no motion here; it only surrounds the change with scroll start
        // and finish notifications.
        if (animated) {
            notifyScrollingStarted();
        }
        changeItem(index);
        if (animated) {
            notifyScrollingFinished();
        }
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        // Only a window of rows near the current one is kept, so dropping the cache makes the next
        // draw rebuild around the new index.
        itemsLayout = null;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemsLayout == null) {
            buildItems();
        }
        if (itemsLayout.getChildCount() > 0) {
            // Height of the first laid-out row, used for every row. It is at least 1, so the drag
            // loops always shrink the offset and the tap division never divides by zero.
            return Math.max(1, itemsLayout.getChildAt(0).getHeight());
        }
        // With no rows, e.g. an empty adapter or zero width, a fifth of the view height is used,
        // so a 500 px view uses 100.
        return Math.max(1, getHeight() / 5);
    }

    /**
     * 只放当前项上下各半屏的条目
     */
    private void buildItems() {
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        int count = getItemsCount();
        // An empty layout is still cached here and stays until the adapter, current item or size
        // changes.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        View first = viewAdapter.getItem(currentItem, null, itemsLayout);
        measureItem(first);
        int itemHeight = Math.max(1, first.getMeasuredHeight());
        // Rows for half the view plus two spares on each side. E.g. height 500 and row height 50
        // give 7, building rows current-7 to current+7, clamped to the adapter's range.
        int half = getHeight() / itemHeight / 2 + 2;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            // Reuses the row already measured for the current index instead of asking the adapter
            // again.
            View item = i == currentItem ? first : viewAdapter.getItem(i, null, itemsLayout);
            if (item != null) {
                itemsLayout.addView(item);
            }
        }
        // Exact view width with unspecified height, so the column is as tall as its rows and may
        // extend past the view.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
    }

    private void measureItem(View item) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // A fixed positive layout height is honoured exactly; any other height lets the row choose
        // its own.
        int h = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Row heights and the row window depend on the size, so the cache is dropped.
        itemsLayout = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int center = getHeight() / 2;
        if (itemsLayout.getChildCount() > 0) {
            canvas.save();
            // Shifts the column so the current row is centred. E.g. height 500, row height 50,
            // current 10, firstItem 3 and offset 0 give top = 250 - 25 - 350 = -125, putting row
            // 10 at 225 to 275.
            int top = center - itemHeight / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
            canvas.translate(0, top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // The divider lines mark the rest slot of the current row (225 and 275 in that example)
        // and do not move with the drag.
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while disabled or empty, so views beneath do not receive
        // them.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over a gesture that started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger has moved more than the touch slop from the
                // down point; smaller moves may still end as a tap.
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    notifyScrollingStarted();
                }
                if (scrolling) {
                    scrollingOffset += (int) (event.getY() - lastY);
                    lastY = event.getY();
                    // 拖过一整项就换到相邻项，两端不再越过
                    while (scrollingOffset >= itemHeight && currentItem > 0) {
                        // E.g. row height 50 and offset 120 on item 5 step twice: to item 4 with
                        // offset 70, then to item 3 with offset 20.
                        scrollingOffset -= itemHeight;
                        changeItem(currentItem - 1);
                    }
                    // At index 0 or the last index the offset keeps growing, so the rows follow
                    // the finger past the end until release.
                    while (scrollingOffset <= -itemHeight && currentItem < getItemsCount() - 1) {
                        scrollingOffset += itemHeight;
                        changeItem(currentItem + 1);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    int target = currentItem;
                    // Snaps to a neighbour when more than half a row of offset remains; e.g. row
                    // height 50 and offset 30 move to the previous index. A neighbour outside the
                    // range is ignored.
                    if (scrollingOffset > itemHeight / 2) {
                        target = currentItem - 1;
                    } else if (scrollingOffset < -itemHeight / 2) {
                        target = currentItem + 1;
                    }
                    scrollingOffset = 0;
                    // The offset is reset before the change so the redraw shows the new current
                    // row at rest.
                    if (target >= 0 && target < getItemsCount() && target != currentItem) {
                        changeItem(target);
                    }
                    invalidate();
                    // Finish is sent after the final change, so listeners see the settled index.
                    notifyScrollingFinished();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap without a drag picks the row by its distance from the centre in rows.
                    // E.g. height 500, row height 50 and a tap at y 340 give 90 / 50 = 1.8,
                    // rounded to current + 2. ACTION_CANCEL without a drag does nothing.
                    float distance = event.getY() - getHeight() / 2f;
                    int index = currentItem + Math.round(distance / itemHeight);
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        return true;
    }
}
