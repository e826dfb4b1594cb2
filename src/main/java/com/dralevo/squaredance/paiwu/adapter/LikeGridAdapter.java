/*
 * Fills a grid with the avatars of LikeItem entries, one rounded, padded square image per entry,
 * loaded with the shared head image options. The pixel sizes are worked out from dp once in the
 * constructor and reused for every cell.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.LikeItem;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;

import java.util.List;

public class LikeGridAdapter extends BaseAdapter {
    private List<LikeItem> likes;
    private Context mContext;
    /**
     * Three dp in pixels, applied on all four sides of each cell, so the visible image is smaller
     * than the 40dp cell.
     */
    int padding;
    /**
     * One LayoutParams object of 40dp by 40dp is shared by every cell the grid creates.
     */
    AbsListView.LayoutParams params;
    DisplayImageOptions displayImageOptions;

    public LikeGridAdapter(Context context) {
        mContext = context;
        padding = UIUtil.dp2px(context, 3);
        int size = UIUtil.dp2px(mContext, 40);
        params = new AbsListView.LayoutParams(size, size);
        displayImageOptions = MyApplication.getInstance().getHeadOptions();
    }

    public List<LikeItem> getLikes() {
        return likes;
    }

    /**
     * Stores the list reference and redraws; a null list shows an empty grid, because getCount
     * treats it as zero.
     */
    public void setLikes(List<LikeItem> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likes != null ? likes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh image view is built on every call and convertView is not reused, so the size,
        // padding and corner radius have to be applied here each time.
        RoundedImageView iv = new RoundedImageView(mContext);
        iv.setLayoutParams(params);
        iv.setPadding(padding, padding, padding, padding);
        iv.setCornerRadiusDimen(R.dimen.corner_radius);
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(likes.get(position).avatar), iv, displayImageOptions);
        return iv;
    }
}
