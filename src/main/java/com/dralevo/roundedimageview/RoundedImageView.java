/*
 * Clips the image to a rounded rectangle through the view outline and scales it with center-crop.
 * The provider reads cornerRadius each time the outline is built, so setting a radius only stores
 * it and calls invalidateOutline.
 */
package com.dralevo.roundedimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆角头像：按较短边的一半裁成圆形，或按 setCornerRadiusDimen 给定的圆角裁剪
 */
public class RoundedImageView extends ImageView {

    /**
     * -1 means no fixed radius; 0 or more is used as given.
     */
    private float cornerRadius = -1;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // With no fixed radius, a 100 by 60 view gets a radius of 30, so its two short
                // sides are fully rounded.
                float radius = cornerRadius >= 0 ? cornerRadius
                        : Math.min(view.getWidth(), view.getHeight()) / 2f;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    public void setCornerRadiusDimen(int dimenRes) {
        cornerRadius = getResources().getDimension(dimenRes);
        invalidateOutline();
    }
}
