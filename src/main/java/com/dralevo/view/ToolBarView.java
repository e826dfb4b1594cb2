/*
 * A title bar inflated from view_toolbar into this RelativeLayout, with a left text action, a
 * centred title, a right text and a right image. The title can come from the titleText XML
 * attribute. The setters reveal the side items only when they get text. The left item's clicks are
 * forwarded to an OnClickHeaderListener, and the right image is exposed for callers to configure.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

/**
 * 标题栏：左侧返回、标题、右侧图标或文字
 */
public class ToolBarView extends RelativeLayout {

    public enum ToolStyle {
        STANDARD_TITLE
    }

    public interface OnClickHeaderListener {
        void onHeaderItemClick(View v);
    }

    private TextView tvTitleLeft;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private ImageView ivTitleRight;

    public ToolBarView(Context context) {
        this(context, null);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        ivTitleRight = (ImageView) findViewById(R.id.ivTitleRight);
        // attrs is null when built from code, and then every attribute reads as its default, so
        // the title is null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolBarView);
        tvTitle.setText(a.getString(R.styleable.ToolBarView_titleText));
        // White is used only when the layout gave no background.
        if (getBackground() == null) {
            setBackgroundResource(R.color.white);
        }
        a.recycle();
    }

    /**
     * STANDARD_TITLE is the only style and only makes the left item visible; nothing is ever
     * hidden here.
     */
    public void initHeaderStyle(ToolStyle style) {
        if (style == ToolStyle.STANDARD_TITLE) {
            tvTitleLeft.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickLeft(final OnClickHeaderListener listener) {
        tvTitleLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderItemClick(v);
            }
        });
    }

    public void setDefaultToolbar(String left, String title, String right) {
        setText(tvTitleLeft, left);
        // The title is always overwritten, even with null, while the side texts go through setText
        // below.
        tvTitle.setText(title);
        setText(tvTitleRight, right);
    }

    /**
     * An empty or null text leaves the view's previous text and visibility unchanged, so a side
     * item once shown is never hidden by this method.
     */
    private void setText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getIvTitleRight() {
        return ivTitleRight;
    }
}
