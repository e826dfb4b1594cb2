/*
 * An ImageView that supports pinch zoom between 1x and 3x, double-tap toggling between 1x and 2x,
 * and dragging while zoomed, but only after enable() is called. The gesture callbacks update the
 * shared scale and transX/transY fields and call applyMatrix. applyMatrix rebuilds the image
 * matrix from fit-centre and clamps the pan. Before enable(), touches go to the plain ImageView.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：enable() 后双指缩放、双击放大/还原、放大后可拖动
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private boolean enabled;
    private float scale = 1f;
    private float transX, transY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the accumulated scale to 1..3, so the image cannot shrink below its
                // fitted size.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 resets to fit, otherwise zooms to 2x, and the pan is cleared
                // either way.
                scale = scale > 1f ? 1f : 2f;
                transX = transY = 0;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only pans when zoomed. Returning false at 1x leaves the scroll
                // unconsumed.
                if (scale > 1f) {
                    transX -= distanceX;
                    transY -= distanceY;
                    applyMatrix();
                }
                return scale > 1f;
            }
        });
    }

    /**
     * 打开缩放
     */
    public void enable() {
        enabled = true;
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        // Without a drawable or before layout there is nothing to map, so the current state is
        // kept and applied on a later gesture.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // The matrix is rebuilt each time: fit-centre first, then the zoom around the view centre,
        // then the clamped pan.
        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        m.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        // 拖动不超出放大后的图片边缘
        float maxX = getWidth() * (scale - 1) / 2f;
        float maxY = getHeight() * (scale - 1) / 2f;
        transX = Math.max(-maxX, Math.min(maxX, transX));
        transY = Math.max(-maxY, Math.min(maxY, transY));
        m.postTranslate(transX, transY);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
        // Going back to FIT_CENTER at 1x lets the ImageView lay the image out normally again.
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /**
     * 缩放打开后单击由手势识别给出（双击时不算单击）
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, asks the parent not to intercept, so drags pan the image instead of,
            // for example, scrolling a pager.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        // Every event is consumed once zoom is enabled, so clicks arrive only through
        // onSingleTapConfirmed.
        return true;
    }
}
