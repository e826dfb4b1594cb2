/*
 * A vertical LinearLayout holding an icon above a centred 12sp label. Both can be set from XML
 * attributes, and the label can also be set from code. setProgress stores a percentage and
 * triggers a redraw. After the children are drawn, dispatchDraw paints a bar along the bottom edge
 * whose width matches that percentage.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

/**
 * 上图下字的按钮；setProgress 在底部画出进度条（0..100，如下载进度）
 */
public class MImageTextView extends LinearLayout {
    private ImageView iv_icon;
    private TextView tv_text;
    private int progress;
    private Paint progressPaint;

    public MImageTextView(Context context) {
        this(context, null);
    }

    public MImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        iv_icon = new ImageView(context);
        tv_text = new TextView(context);
        tv_text.setGravity(Gravity.CENTER);
        tv_text.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
        tv_text.setTextSize(12);
        addView(iv_icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tv_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // Without attrs (code-only construction) the icon and label stay empty; an icon id of 0
        // means no icon.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MImageTextView);
            int icon = a.getResourceId(R.styleable.MImageTextView_mitv_icon, 0);
            if (icon != 0) {
                iv_icon.setImageResource(icon);
            }
            tv_text.setText(a.getString(R.styleable.MImageTextView_mitv_text));
            a.recycle();
        }
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    /**
     * The value is kept as given; the 0..100 clamp happens only at draw time.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Zero or negative progress draws nothing. The bar is 2dp tall and sits on top of the
        // children because it is drawn after super.dispatchDraw. Example: width 300 at progress 40
        // gives a 120px bar, and 150 is drawn as full width.
        if (progress > 0) {
            float h = getResources().getDisplayMetrics().density * 2;
            canvas.drawRect(0, getHeight() - h, getWidth() * Math.min(progress, 100) / 100f, getHeight(), progressPaint);
        }
    }
}
