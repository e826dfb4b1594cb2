/*
 * Shows picked images as square grid cells and lets the user remove a picture after a confirmation
 * dialog. A special "add_image" entry renders an add-picture icon instead of a file. The adapter
 * shares the caller's data list and its selected-path and temp-path lists, and removes the same
 * index from each so they stay aligned. With fewer than nine cells shown, the click handler of the
 * last cell's delete control opens the multi-image selector for up to nine images. The selector's
 * result goes back to the hosting activity under request code image_open.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.entity.FileImageInfo;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SendStateAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult; the hosting activity's onActivityResult
     * receives the selector's result under this value 1.
     */
    private final int image_open = 1;
    private final LayoutInflater mInflater;
    private BaseActivity context;
    private List<FileImageInfo> data = null;
    private ImageView imageView1;
    LinearLayout.LayoutParams rlParams = null;
    private ArrayList<String> mSelectPath;
    private Dialog dialog;
    private ArrayList<String> mTempPath;
    /**
     * Side length in pixels of each square cell, computed once in the constructor and used both
     * for the cell container and for Picasso's resize.
     */
    private int mImageSize;

    public SendStateAdapter(BaseActivity context, List<FileImageInfo> dataList, ArrayList<String> selectPath, ArrayList<String> tempPath) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        data = dataList;
        this.mSelectPath = selectPath;
        this.mTempPath = tempPath;
        int imageViewPadding = UIUtil.dp2px(context, 5);
        // Takes one 5dp padding off the screen width, splits the rest into four columns, then
        // takes off one padding per cell. For example, a 1080px width at 3x density (15px padding)
        // gives (1080-15)/4 - 15 = 266 - 15 = 251px.
        mImageSize = ((UIUtil.getDisplayMetrics(context).widthPixels - imageViewPadding) / 4) - imageViewPadding;
        rlParams = new LinearLayout.LayoutParams(mImageSize, mImageSize);
        L.d("UIUtil.getDisplayMetrics(context).widthPixels:" + UIUtil.getDisplayMetrics(context).widthPixels + ",mImageSize:" + mImageSize);
    }

    public ImageView getImageView1() {
        return imageView1;
    }

    @Override
    public int getCount() {
        // Caps the grid at nine cells; entries past index 8 in data are never shown.
        return data.size() <= 9 ? data.size() : 9;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_addpic, null);
            RelativeLayout rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            rl_container.setLayoutParams(rlParams);
        }
        // imageView1 is overwritten on every bind, so getImageView1 returns the image view of
        // whichever cell was bound last, not of a particular position.
        imageView1 = ViewHolder.get(convertView, R.id.imageView1);
        final ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePositionImage(position);
            }
        });

        FileImageInfo fileImageInfo = data.get(position);
        String fileName = fileImageInfo.fileName;

        if ("add_image".equals(fileName)) {
            Picasso.with(context)
                    .load(R.mipmap.add_pic)
                    .error(R.drawable.default_error)
                    .resize(mImageSize, mImageSize)
                    .centerCrop()
                    .into(imageView1);
            iv_delete.setVisibility(View.GONE);
        } else {
            Picasso.with(context)
                    .load("file://" + fileImageInfo.filePath)
                    .error(R.drawable.default_error)
                    .resize(mImageSize, mImageSize)
                    .centerCrop()
                    .into(imageView1);
            iv_delete.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    private void deletePositionImage(int position) {

        if (getCount() == 9) {
            if (position == getCount() - 1) {
                showRemoveDialog(position);
            } else {
                showRemoveDialog(position);
            }
        } else {
            // With fewer than nine cells, the last position opens the selector instead of removing
            // anything.
            if (position == getCount() - 1) {
                Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);

                context.startActivityForResult(intent, image_open);
            } else {
                showRemoveDialog(position);
            }
        }
    }

    private void showRemoveDialog(final int position) {

        dialog = IDialog.getInstance().showChooseDialog(context, null, "确认移除已添加图片吗？", "取消", "确认", new DialogCallBack() {
            @Override
            public void onClick(int what) {
                switch (what) {
                    case Dialog.BUTTON_POSITIVE:
                        data.get(position);
                        data.remove(position);
                        // The size checks skip a path list that is null or not longer than the
                        // index, so removing such a position only shortens data.
                        if (mSelectPath != null && mSelectPath.size() > position) {
                            mSelectPath.remove(position);
                        }
                        if (mTempPath != null && mTempPath.size() > position) {
                            mTempPath.remove(position);
                        }
                        // Redraws the grid so each cell's click listener captures its position in
                        // the shortened list.
                        notifyDataSetChanged();
                        break;
                }
            }
        });
        // The dialog can only be closed through its buttons, not by the back key or a touch
        // outside it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

}
