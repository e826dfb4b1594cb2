/*
 * ImageLoader callback that changes the scale type of the ImageView given to its constructor and
 * ignores the view argument the loader passes in.
 */
package com.dralevo.squaredance.paiwu.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 加载中、失败时占位图居中显示，加载完成后图片铺满
 */
public class JiazaiImageLoadingListener implements ImageLoadingListener {

    private final ImageView imageView;

    public JiazaiImageLoadingListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only a completed load crops to fill, so placeholders shown while loading or after a
        // failure are not scaled.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Cancellation leaves the scale type where onLoadingStarted set it, at CENTER.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
