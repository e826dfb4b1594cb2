/*
 * Supplies banner pages to a ViewPager, building one view per banner item on demand.
 * instantiateItem inflates the page through newView and adds it to the container. destroyItem
 * removes that same view, and isViewFromObject matches pages by identity because the view itself
 * is the key object. Tapping a banner image logs an analytics event and then opens either a video
 * player or a web page, depending on which fields the item has.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.activity.WebBannerActivity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.listener.JiazaiImageLoadingListener;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("InflateParams")
public class BannerPagerAdapter extends PagerAdapter {
	private Context context;
	private List<VideoHomeEntity.BannerItem> mData;

	public BannerPagerAdapter(Context context,List<VideoHomeEntity.BannerItem> mData) {
		this.context = context;
		this.mData = mData;
	}
	
	/**
	 * Builds a page for the item at position; the click listener captures that item, so each page
	 * always opens its own banner.
	 */
	public View newView(int position){
		View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner_item, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		// With an empty list the page is returned bare, with no image and no click handling.
		if(mData.size()>0){
			final VideoHomeEntity.BannerItem postersItem = mData.get(position);
			ImageLoader.getInstance().displayImage(postersItem.pic_url, iv_image, MyApplication.getInstance().getLoadOption(), new JiazaiImageLoadingListener(iv_image));
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, UmengClickEvent.UmengEvent.SYBANNER);
					// The video id comes first, then the banner link, and the picture URL is the
					// fallback; an item with none of these opens the web page with its picture
					// URL.
					if(!TextUtils.isEmpty(postersItem.video_id)){
						context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", postersItem.video_id));
					}else if(!TextUtils.isEmpty(postersItem.banner_url)){
						context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", postersItem.banner_url));
					}else{
						context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", postersItem.pic_url));
					}
					
				}
			});
		}
		return view;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key object and the view are the
		// same object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View newView = newView(position);
		container.addView(newView);
		return newView;
	}
}
