/*
 * Draws a six-cell box and fills one dot per entered character. setText keeps only the count of
 * characters, capped at six, and triggers a redraw. onDraw splits the width into six equal cells.
 * The characters themselves are never stored here.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dralevo.squaredance.paiwu.R;

/**
 * 6 位支付密码框：6 个格子，每输入一位画一个圆点
 */
public class PayPwdView extends View {
    private static final int COUNT = 6;
    private int length;
    private Paint linePaint;
    private Paint dotPaint;

    public PayPwdView(Context context) {
        this(context, null);
    }

    public PayPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.textcolor_gray));
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.divider));
        linePaint.setStyle(Paint.Style.STROKE);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.black));
    }

    public void setText(CharSequence text) {
        // Example: "1234567" gives 6 and null gives 0.
        length = text == null ? 0 : Math.min(text.length(), COUNT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float half = linePaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole outline inside the view instead of clipping
        // half of it at the edges.
        canvas.drawRect(half, half, w - half, h - half, linePaint);
        float cell = w / COUNT;
        for (int i = 1; i < COUNT; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, linePaint);
        }
        for (int i = 0; i < length; i++) {
            // Each dot is centred in its cell with a radius of one eighth of the smaller side.
            // Example: 600x100 gives cell 100, a radius of 12.5 and the first centre at x = 50.
            canvas.drawCircle(cell * i + cell / 2, h / 2, Math.min(cell, h) / 8, dotPaint);
        }
    }
}
