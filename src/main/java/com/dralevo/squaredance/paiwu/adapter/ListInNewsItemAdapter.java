/*
 * Shows up to five news and activity entries inside one news item. The first entry is drawn as a
 * banner, a picture at full screen width and half that height with the title below. Every later
 * entry is drawn as a smaller row with text and a picture. Two view types keep banner and row
 * layouts from being recycled into each other. setNewData swaps the list but does not call
 * notifyDataSetChanged, so the caller must trigger the redraw.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListInNewsItemAdapter extends BaseAdapter {
	private static final String TAG = "ListInNewsItemAdapter";

	private List<NewsActivitiesEntity.NewsActivities> itemList = new ArrayList<>();

	public int iii = 4;

	private LayoutInflater mInflater;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;

	/**
	 * A null list leaves the empty list created at the field, so getCount returns 0 rather than
	 * failing.
	 */
	public ListInNewsItemAdapter(Context context, List<NewsActivitiesEntity.NewsActivities> itemList,
                                 DisplayImageOptions options) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		if (itemList != null) {
			this.itemList = itemList;
		}
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * A null argument is ignored and the old list kept; nothing is redrawn until the caller
	 * notifies the adapter.
	 */
	public void setNewData(List<NewsActivitiesEntity.NewsActivities> itemList) {
		if (itemList != null) {
			this.itemList = itemList;
		}
	}

	@Override
	public int getCount() {
		// Caps the rows at five: eight entries give a count of 5, three entries give 3, and an
		// empty list gives 0.
		int count =  5;
		if (itemList.size() <= 5) {
			count = itemList.size();
			L.d(TAG, "内层：getCount()==>" + count);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the banner type 0 and every later position is type 1, which matches the
		// two types reported by getViewTypeCount.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;// 2中类型
	}
	/**
	 * Banner layout params are taken from the first banner image view that is bound, sized once,
	 * and then set on every banner image after that.
	 */
	private RelativeLayout.LayoutParams params;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsActivitiesEntity.NewsActivities newsActivities = itemList.get(position);
		L.d(TAG, "newsActivities=>" + newsActivities);
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_in_news_item_adapter2, null);
			}
			RelativeLayout rl_content = ViewHolder.get(convertView, R.id.rl_content);
			ImageView iv_item_pic = ViewHolder.get(convertView, R.id.iv_item_pic);
			TextView tv_outline = ViewHolder.get(convertView, R.id.tv_outline);

			// The size is computed only once: the width is the screen width and the height is half
			// of it, so a 1080-pixel screen gives a 1080 by 540 picture.
			if(params==null){
				params = (RelativeLayout.LayoutParams) iv_item_pic.getLayoutParams();
				int width = Utils.getScreenWidth(context);
				params.width = width;
				params.height = width/2;
			}
			iv_item_pic.setLayoutParams(params);

			tv_outline.setText(newsActivities.title);
			imageLoader.displayImage(newsActivities.pic_url, iv_item_pic, options);
			break;
		case 1:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_in_news_item_adapter, null);
			}
			TextView tv_text_content = ViewHolder.get(convertView, R.id.tv_text_content);
			ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
			// Any exception while setting the title or starting the image load is caught and
			// ignored, so that row is left partly filled instead of getView failing.
			try {
				tv_text_content.setText(newsActivities.title);
				imageLoader.displayImage(newsActivities.pic_url, iv_pic, options);
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
		return convertView;
	}

}
