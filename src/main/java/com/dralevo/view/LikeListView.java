/*
 * Renders an adapter's like list as one line of text: a heart, then nicknames separated by
 * full-width commas. Each nickname carries a clickable span that reports its index to the current
 * IPositionClick. The text is rebuilt from scratch whenever the adapter signals a change or the
 * listener is replaced. It also implements LongPressCheckAble with a plain flag.
 */
package com.dralevo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.adapter.LikeListAdapter;
import com.dralevo.squaredance.paiwu.entity.LikeItem;
import com.dralevo.squaredance.paiwu.spanable.CircleMovementMethod;
import com.dralevo.squaredance.paiwu.spanable.IPositionClick;
import com.dralevo.squaredance.paiwu.spanable.PositionClickable;

import java.util.List;

/**
 * 点赞名单：“♥ 昵称，昵称”，每个昵称可点（回调其位置），随 LikeListAdapter 的数据刷新
 */
public class LikeListView extends TextView implements LongPressCheckAble {
    private LikeListAdapter adapter;
    private IPositionClick spanClickListener;
    private boolean longPress;

    public LikeListView(Context context) {
        this(context, null);
    }

    public LikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The movement method is what lets the clickable spans respond to touches; it is given the
        // pressed colours for a name and for the whole item.
        setMovementMethod(new CircleMovementMethod(getResources().getColor(R.color.circle_name_press),
                getResources().getColor(R.color.circle_item_press)));
    }

    public void setAdapter(LikeListAdapter adapter) {
        this.adapter = adapter;
        // Keeps the text in step with later adapter changes, and the immediate rebuild below shows
        // the current data at once.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    public void setSpanClickListener(IPositionClick listener) {
        spanClickListener = listener;
        // Each span stores the listener it was built with, so the text must be rebuilt for a new
        // listener to take effect.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        List<LikeItem> datas = adapter == null ? null : adapter.getDatas();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An absent adapter or an empty list leaves the text empty, with no heart.
        if (datas != null && datas.size() > 0) {
            builder.append("\u2665 ");
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    builder.append("，");
                }
                int start = builder.length();
                String name = datas.get(i).nickname;
                // A null nickname becomes a zero-length span, which still keeps its index and its
                // separating comma.
                builder.append(name == null ? "" : name);
                builder.setSpan(new PositionClickable(spanClickListener, i), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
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
