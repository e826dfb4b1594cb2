/*
 * Lays out a post's images: one image sized to its source aspect ratio, otherwise a grid of square
 * cells in rows of 3, or 2 when there are exactly 4. setList copies the URLs, rebuilds every
 * child, and starts loading each image through ImageLoader. Clicks report the image's index to the
 * listener. srcSize is read only inside setList, so it must be set before setList to affect a
 * single image.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态的图片：一张时按原图比例显示，多张时每行 3 张（4 张时每行 2 张）
 */
public class MultiImageView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private ArrayList<String> imagesList = new ArrayList<String>();
    /**
     * This default source size is used for a single image when setSrcSize has not been called.
     */
    private Size srcSize = new Size(720, 1280);
    private OnItemClickListener onItemClickListener;
    private int gap;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gap = (int) (getResources().getDisplayMetrics().density * 4);
    }

    public void setSrcSize(Size size) {
        srcSize = size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Returns the internal copy made by setList, not the list passed in.
     */
    public List<String> getImagesList() {
        return imagesList;
    }

    public void setList(List<String> urls) {
        imagesList = urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
        removeAllViews();
        int count = imagesList.size();
        if (count == 0) {
            return;
        }
        // The display area is capped at two thirds of the screen width.
        int maxWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        if (count == 1) {
            int w = maxWidth;
            // The long cast keeps the width × height product from overflowing int. Example: 1080px
            // screen gives maxWidth 720, and the default 720x1280 source gives h = 1280, which
            // exceeds 720, so the branch below resizes to 405x720.
            int h = srcSize.width > 0 ? (int) ((long) w * srcSize.height / srcSize.width) : w;
            if (h > maxWidth) {
                // 竖图限定高度，宽按比例缩小
                w = srcSize.height > 0 ? (int) ((long) maxWidth * srcSize.width / srcSize.height) : maxWidth;
                h = maxWidth;
            }
            addView(createImage(0), new LayoutParams(w, h));
            return;
        }
        // cell is always computed for 3 columns, so 4 images form a 2x2 block of the same cell
        // size rather than filling the width. Example: maxWidth 720 at density 3 gives gap 12 and
        // cell (720-24)/3 = 232.
        int columns = count == 4 ? 2 : 3;
        int cell = (maxWidth - gap * 2) / 3;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts every columns images. Rows after the first get a top gap, and cells
            // after the first in a row get a left gap.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : gap;
                addView(row, rowParams);
            }
            LayoutParams params = new LayoutParams(cell, cell);
            params.leftMargin = i % columns == 0 ? 0 : gap;
            row.addView(createImage(i), params);
        }
    }

    /**
     * The position is captured per view, so a click reports the index it had when setList ran.
     */
    private ImageView createImage(final int position) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(MultiImageView.this, v, position);
                }
            }
        });
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(imagesList.get(position)), imageView,
                MyApplication.getInstance().getDanceCircleImageOptions());
        return imageView;
    }
}
