/*
 * Builds one rich-text row per comment item. Each nickname carries an ObjectClickable holding that
 * user's id, so name taps reach spanClickListener. Taps elsewhere go to commentClickListener, and
 * long presses are forwarded to the parent list. setDatasource does not notify, so callers call
 * notifyDataSetChanged themselves.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.spanable.CircleMovementMethod;
import com.dralevo.squaredance.paiwu.spanable.IObjectClick;
import com.dralevo.squaredance.paiwu.spanable.ObjectClickable;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.List;

/**
 * 舞友圈动态下的评论：“昵称: 内容”或“昵称 回复 昵称: 内容”，昵称可点。
 * 点内容交给 ICommentItemClickListener，长按交给列表的 OnItemLongClickListener。
 */
public class CommentAdapter extends BaseAdapter {

    public interface ICommentItemClickListener {
        void onItemClick(int position);
    }

    private Context mContext;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private List<CommentItem> datasource;
    private ICommentItemClickListener commentClickListener;
    /**
     * Read when each row is bound, so a listener set later applies only to rows bound afterwards.
     */
    private IObjectClick spanClickListener;

    public CommentAdapter(Context context) {
        mContext = context;
    }

    public void setDatasource(List<CommentItem> datasource) {
        this.datasource = datasource;
    }

    public void setCommentClickListener(ICommentItemClickListener listener) {
        commentClickListener = listener;
    }

    public void setSpanClickListener(IObjectClick listener) {
        spanClickListener = listener;
    }

    @Override
    public int getCount() {
        return datasource != null ? datasource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which the long-press forwarding also passes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled views are cast back, so every row this adapter creates must be a
        // StaticRichTextView.
        StaticRichTextView tv = (StaticRichTextView) convertView;
        if (tv == null) {
            tv = new StaticRichTextView(mContext);
            // 3dp converted to pixels and truncated: density 2.0 gives 6px, and density 1.5 gives
            // 4.5, so 4px.
            int padding = (int) (mContext.getResources().getDisplayMetrics().density * 3);
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray_dark));
            CircleMovementMethod movementMethod = new CircleMovementMethod(
                    mContext.getResources().getColor(R.color.circle_name_press),
                    mContext.getResources().getColor(R.color.circle_item_press));
            tv.setMovementMethod(movementMethod);
            // Kept in the tag so that a recycled view hands back its own movement method to the
            // click handler below.
            tv.setTag(movementMethod);
        }
        CommentItem item = datasource.get(position);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(builder, item.nickname, item.user_id);
        // Nickname "A" replying to "B" with content "hi" yields "A 回复 B: hi"; without to_user_id
        // the row is "A: hi".
        if (!TextUtils.isEmpty(item.to_user_id)) {
            builder.append(" 回复 ");
            appendName(builder, item.to_nickname, item.to_user_id);
        }
        builder.append(": ");
        // Empty content still leaves the trailing ": ".
        if (!TextUtils.isEmpty(item.faceContent)) {
            builder.append(item.faceContent);
        }
        tv.setText(builder);

        final CircleMovementMethod movementMethod = (CircleMovementMethod) tv.getTag();
        // Listeners are rebound on every call because a recycled view now shows a different
        // position.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts as a comment tap only when isPassToTv() is true and a listener is
                // set.
                if (movementMethod.isPassToTv() && commentClickListener != null) {
                    commentClickListener.onItemClick(position);
                }
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requires parent to be an AdapterView. When no long-click listener is set, it
                // returns false and does not consume the press.
                AdapterView.OnItemLongClickListener l = ((AdapterView<?>) parent).getOnItemLongClickListener();
                return l != null && l.onItemLongClick((AdapterView<?>) parent, v, position, position);
            }
        });
        return tv;
    }

    private void appendName(SpannableStringBuilder builder, String name, String userId) {
        int start = builder.length();
        // A null name becomes an empty, zero-length span, so there is nothing to tap.
        builder.append(name == null ? "" : name);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over the " 回复 " or ": " text
        // appended right after it.
        builder.setSpan(new ObjectClickable(spanClickListener, userId), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
