/*
 * Home screen: it fetches the home data, fills three sections of up to four video tiles each, and
 * runs a banner pager that advances by itself. It also routes taps to search, the video lists,
 * downloads and the publish menu, some of them only after a login check. initData sends the
 * request and onSuccess fills the views, and pull-to-refresh calls initData again to repeat the
 * cycle. The banner is driven by mHandler posting message 0 every 3 seconds. The timer is stopped
 * on pause, on dragging and while the banner list is swapped, and restarted on resume, on lifting
 * the finger and after the rebuild. Video recording and video selection both return through
 * onActivityResult, which makes a thumbnail and opens the release screen.
 */
package com.dralevo.squaredance.paiwu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.DanceSearchActivity;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.activity.DraftVideoActivity;
import com.dralevo.squaredance.paiwu.activity.MyGroupActivity;
import com.dralevo.squaredance.paiwu.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.paiwu.activity.SelectVideoActivity;
import com.dralevo.squaredance.paiwu.activity.VideoListActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.adapter.BannerPagerAdapter;
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.listener.JiazaiImageLoadingListener;
import com.dralevo.squaredance.paiwu.login_register.LoginActivity;
import com.dralevo.squaredance.paiwu.login_register.OneKeyLoginActivity;
import com.dralevo.squaredance.paiwu.utils.BitmapUtils;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.FileUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.view.LoopViewPager;
import com.dralevo.view.MySwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
	private TextView tvTitleLeft;
	private TextView tv_title;
	private ImageView ivTitleRight;
	private LoopViewPager viewPager;
	private LinearLayout ll_point;
	private View mitv_tuijian;
	private View mitv_hot;
	private View mitv_new;
	private View mitv_xiazai;
	private View view_hot_reco;
	private View view_hot_rank;
	private View view_new;

	private LinearLayout ll_search_bar;

	private BannerPagerAdapter bannerPagerAdapter;
	/**
	 * The same list instance is handed to every BannerPagerAdapter; onSuccess clears and refills
	 * it in place, so the adapter and handleMessage always read the current banners.
	 */
	private List<VideoHomeEntity.BannerItem> bannerItems = new ArrayList<>();
	private MySwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Both request codes lead to the same handling in onActivityResult; they only tell apart where
	 * the video came from.
	 */
	private static final int REQUEST_SELECT_VIDEO = 1;
	private static final int VIDEO_RECORDER = 2;
	private VideoHomeEntity videoHomeEntity = new VideoHomeEntity();

	/**
	 * Uses this fragment as the callback, so every queued message lands in handleMessage; only
	 * what == 0 is ever sent.
	 */
	private Handler mHandler = new Handler(this);
	private List<View> dot_view = new ArrayList<>();

	/**
	 * These three arrays run in parallel: index i gives the container, thumbnail and title of the
	 * i-th tile in a section, which is why setVideoImageText loops exactly four times.
	 */
	private int[] image_ids = {R.id.iv_video1, R.id.iv_video2, R.id.iv_video3, R.id.iv_video4};
	private int[] text_ids = {R.id.tv_title1, R.id.tv_title2, R.id.tv_title3, R.id.tv_title4};
	private int[] ll_view_ids = {R.id.ll_video1, R.id.ll_video2, R.id.ll_video3, R.id.ll_video4};

	@Override
	protected View initView() {
		View view = inflater.inflate(R.layout.fragment_home, null);
		mSwipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.srl_home);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		ivTitleRight = (ImageView) view.findViewById(R.id.ivTitleRight);
		viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		view_hot_reco = view.findViewById(R.id.view_hot_reco);
		view_hot_rank = view.findViewById(R.id.view_hot_rank);
		view_new = view.findViewById(R.id.view_new);

		mitv_tuijian = view.findViewById(R.id.mitv_tuijian);
		mitv_hot = view.findViewById(R.id.mitv_hot);
		mitv_new = view.findViewById(R.id.mitv_new);
		mitv_xiazai = view.findViewById(R.id.mitv_xiazai);

		ll_search_bar = (LinearLayout) view.findViewById(R.id.ll_search_bar);
		return view;
	}

	@Override
	protected void initData() {
		// Runs again on every refresh, so a new adapter is built each time; it reaches the pager
		// only in initViewpager after a successful reply.
		bannerPagerAdapter = new BannerPagerAdapter(activity, bannerItems);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		// The reply is handled in onSuccess under REQID_VIDEO_HOME, or in onFailure.
		RequestFactory.getInstance().getVideoEngine().requestVideoHome(this);
	}

	@Override
	protected void bindEvent() {
		ivTitleRight.setOnClickListener(this);
		mitv_tuijian.setOnClickListener(this);
		mitv_hot.setOnClickListener(this);
		mitv_new.setOnClickListener(this);
		mitv_xiazai.setOnClickListener(this);
		ll_search_bar.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer here keeps the banner from advancing while the fragment is not
		// visible; onResume restarts it.
		stopHandler();
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		startHandler();
		UIUtil.setStatusBarColor(getActivity(), R.color.colorPrimary);
		// Re-read on every resume, so the title icon follows whatever user info is stored at that
		// moment: coaches get one icon, other users another.
		if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
			ivTitleRight.setImageResource(R.mipmap.icon_viedo);
		} else {
			ivTitleRight.setImageResource(R.mipmap.icon_wdwdsp);
		}
	}

	@Override
	public void onRefresh() {
		// Re-sends the home request; the refresh spinner is turned off in onSuccess or onFailure.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_search_bar:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYSS);
				startActivity(new Intent(activity, DanceSearchActivity.class));
				break;
			case R.id.ivTitleRight:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYFB);
				// If the user is not logged in, checkLogin has already opened a login screen and
				// returned false, so nothing else happens here.
				if (checkLogin()) {
					if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
						// The position the action sheet reports indexes this resource array, so
						// the order of its items must match cases 0 to 3 below: record, pick a
						// local video, drafts, my videos.
						List<String> list = Arrays.asList(getResources().getStringArray(R.array.release_video_type_arr));
						IDialog.getInstance().showActionSheetDialog(getActivity(), list, new DialogCallBack() {
							@Override
							public void onClick(int what) {
								switch (what) {
									case 0:
										MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu0);
										toVideoRecorderPager();
										break;
									case 1:
										MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu1);
										toSelectVideoPager();
										break;
									case 2:
										MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu2);
										toDraftVideoPager();
										break;
									case 3:
										MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu3);
										toMyVideoPager();
										break;
								}
							}
						});
					} else {
						// Users who are not coaches skip the menu and go straight to their videos.
						toMyVideoPager();
					}
				}
				break;
			case R.id.mitv_tuijian:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYQQ, UmengClickEvent.MMobChildEvent.SYQQ_menu0);
				// The "type" values 1, 2 and 3 are the same ones the section headers send in
				// onSuccess: recommended, ranking and newest.
				startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "1"));
				break;
			case R.id.mitv_hot:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYQQ, UmengClickEvent.MMobChildEvent.SYQQ_menu1);
				startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "2"));
				break;
			case R.id.mitv_new:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYQQ, UmengClickEvent.MMobChildEvent.SYQQ_menu2);
				startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "3"));
				break;
			case R.id.mitv_xiazai:
				MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SYQQ, UmengClickEvent.MMobChildEvent.SYQQ_menu3);
				if (checkLogin())
					startActivity(new Intent(activity, DownloadVideoActivity.class));
				break;
		}
	}

	/**
	 * Returns the stored login state. When it is false, it opens OneKeyLoginActivity if a
	 * third-party token is stored, and LoginActivity otherwise, so callers go on only on true.
	 */
	private boolean checkLogin() {
		boolean result = SPEngine.getSPEngine().isLoginState();
		if (!result) {
			String otherToken = PublicSpEngine.getInstance().getOtherToken();
			String otherUserId = PublicSpEngine.getInstance().getOtherUserId();
			// The token itself is never logged; only "***" shows that one exists.
			L.d("checkLogin", "otherToken=>" + (TextUtils.isEmpty(otherToken) ? "" : "***") + "\notherUserId:" + otherUserId);
			if (!TextUtils.isEmpty(otherToken)) {    //第三方登陆
				startActivity(new Intent(activity, OneKeyLoginActivity.class));
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}
		return result;
	}

	private void toVideoRecorderPager() {
		//启动MediaStore录像
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);//启动视频录制程序
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 768000); // 750KB
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000);//视频最大时长45秒
		// The recording comes back in onActivityResult under VIDEO_RECORDER.
		startActivityForResult(intent, VIDEO_RECORDER);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//录制视频，或选择的本地视频
		if ((requestCode == VIDEO_RECORDER || requestCode == REQUEST_SELECT_VIDEO) && resultCode == Activity.RESULT_OK) {
			// Results that are cancelled or carry other request codes skip this block. For an OK
			// result, the URI is resolved to a file path and a MINI_KIND thumbnail is made from
			// the video. It is written to a path derived from the video path, with 1920, 1080 and
			// 1048576 (1024 * 1024) passed to the compressor. The release screen is opened only
			// after that.
			Uri uri = data.getData();
			String path = FileUtil.uriToPath(activity, uri);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			File thumbnailFile = new File(DanceFileUtil.getThumbnailPath(path));
			BitmapUtils.compressPicToFile(bitmap, thumbnailFile, 1920, 1080, (int) (1024 * 1024 * 1.0));
			startActivity(new Intent(activity, ReleaseVideoActivity.class).putExtra("path", path));
		}
	}

	private void toDraftVideoPager() {
		startActivity(new Intent(activity, DraftVideoActivity.class));
	}

	private void toMyVideoPager() {
		startActivity(new Intent(activity, MyGroupActivity.class));
	}


	private void toSelectVideoPager() {
		//每次进入都重新设置
		Intent intent = new Intent(activity, SelectVideoActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("select_count_mode", 0);
		// The chosen video comes back in onActivityResult under REQUEST_SELECT_VIDEO.
		startActivityForResult(intent, REQUEST_SELECT_VIDEO);
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		// super only logs the result; the handling below is specific to this screen.
		super.onSuccess(reqId, result, data);
		switch (reqId) {
			case RequestFactory.REQID_VIDEO_HOME:
				// For REQID_VIDEO_HOME the parsed payload is a VideoHomeEntity; it replaces the
				// empty entity set at construction.
				videoHomeEntity = (VideoHomeEntity) data;
				if (videoHomeEntity.isSuccess()) {
					VideoHomeEntity.VideoHomeData videoHomeData = videoHomeEntity.res_data;

					((TextView) view_hot_reco.findViewById(R.id.tv_type)).setText("热门推荐");
					((TextView) view_hot_rank.findViewById(R.id.tv_type)).setText("热门排行");
					((TextView) view_new.findViewById(R.id.tv_type)).setText("最新视频");

					// Each section is filled from its own list and tags its tile taps with its own
					// analytics event.
					setVideoImageText(videoHomeData.hot_reco_list, view_hot_reco, UmengClickEvent.UmengEvent.SYRM);
					setVideoImageText(videoHomeData.hot_rank_list, view_hot_rank, UmengClickEvent.UmengEvent.SYZR);
					setVideoImageText(videoHomeData.new_list, view_new, UmengClickEvent.UmengEvent.SYZX);

					// Header listeners are set again on every successful reply; each call simply
					// replaces the previous listener.
					view_hot_reco.findViewById(R.id.ll_type_hot).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "1"));
						}
					});
					view_hot_rank.findViewById(R.id.ll_type_hot).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "2"));
						}
					});

					view_new.findViewById(R.id.ll_type_hot).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "3"));
						}
					});

					List<VideoHomeEntity.BannerItem> banner_list = videoHomeData.banner_list;
					// The timer is stopped before the list is swapped, so no tick reads the pager
					// while its adapter and dots are rebuilt, and it is restarted afterwards.
					stopHandler();
					bannerItems.clear();
					bannerItems.addAll(banner_list);
					// Reattaches the adapter to the pager and rebuilds one dot per banner.
					initViewpager();
					startHandler();
				} else {
					ToastUtil.showToastShort(activity, "服务器异常");
				}
				break;

		}
		// Reached for any reqId, so the pull-to-refresh spinner is always cleared once a reply
		// arrives.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onFailure(int reqId, String error) {

		mSwipeRefreshLayout.setRefreshing(false);
		// Unlike the success path, this override does not call super, so failures are shown as a
		// toast but not logged.
		ToastUtil.showToastShort(getActivity(), R.string.refresh_fail);
	}

	@Override
	public boolean handleMessage(Message msg) {
		//显示下一页
		int totalCount = bannerItems.size();
		// With 0 or 1 banner the page never changes, but the timer keeps being rescheduled. With 3
		// banners, page 0 moves to 1 with animation, and page 2 goes to (2 + 1) % 3 = 0 with no
		// animation, jumping back to the start.
		if (totalCount > 1) {
			int currentItem = viewPager.getCurrentItem();
			viewPager.setCurrentItem((currentItem + 1) % totalCount, currentItem == totalCount - 1 ? false : true);
		}
		// Rescheduling on every tick keeps a 3-second loop going until stopHandler removes the
		// pending message.
		startHandler();
		return false;
	}

	private void initViewpager() {
		viewPager.setAdapter(bannerPagerAdapter);
		//手指触摸在View上，停止消息，手指抬起启动下一次消息
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						stopHandler();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						startHandler();
						break;
				}
				return false;
			}
		});
		//切换完毕后显示底部小点
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// All dots are enabled, then the one for the selected page is disabled, so the
				// single disabled dot marks the current page; positions past the dot count mark
				// none.
				for (View view : dot_view) {
					view.setEnabled(true);
				}
				if (position < dot_view.size())
					dot_view.get(position).setEnabled(false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Old dots are removed first, so a refresh does not stack a second row of indicators.
		dot_view.clear();
		ll_point.removeAllViews();
		// One dot per banner, 8dp square with a 5dp right margin; 3 banners give 3 dots.
		for (VideoHomeEntity.BannerItem item : bannerItems) {
			View dot = new View(activity);
			dot.setBackgroundResource(R.drawable.selector_banner_dot);
			int d_8dp = (int) getResources().getDimension(R.dimen.d_8dp);
			int d_5dp = (int) getResources().getDimension(R.dimen.d_5dp);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d_8dp, d_8dp);
			params.rightMargin = d_5dp;
			dot_view.add(dot);
			ll_point.addView(dot, params);
		}

		// Marks page 0 as current before any page change is reported.
		if (dot_view.size() > 0) {
			View view = dot_view.get(0);
			view.setEnabled(false);
		}
	}

	public void startHandler() {
		// Any pending tick is removed first, so at most one message is ever queued and repeated
		// calls cannot speed up the banner.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	public void stopHandler() {
		mHandler.removeMessages(0);
	}

	/**
	 * Tile i shows item i when the list has one; otherwise the tile is hidden. With 2 items, tiles
	 * 1 and 2 show and tiles 3 and 4 are hidden; items past the fourth are ignored. A tap sends
	 * the section's event with a position label and opens the player with that item's video_id.
	 */
	private void setVideoImageText(List<VideoHomeEntity.VideoHomeItems> videoHomeItems, View view, final String event) {
		for (int i = 0; i < 4; i++) {
			View ll_view = view.findViewById(ll_view_ids[i]);
			ImageView imageView = (ImageView) view.findViewById(image_ids[i]);
			TextView textView = (TextView) view.findViewById(text_ids[i]);
			// The 1-based index is used in the analytics label of the clicked section's event.
			final int index = i + 1;
			if (i < videoHomeItems.size()) {
				ll_view.setVisibility(View.VISIBLE);
				// Final so the click listener below keeps the item for this tile, not for a later
				// loop step.
				final VideoHomeEntity.VideoHomeItems videoHomeItem = videoHomeItems.get(i);
				String pic_path = videoHomeItem.pic_path;
				final String video_name = videoHomeItem.video_name;
				ImageLoader.getInstance().displayImage(pic_path, imageView, MyApplication.getInstance().getImageOptions(), new JiazaiImageLoadingListener(imageView));
				textView.setText(video_name);
				ll_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(activity, event, "第" + index + "位置");
						startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video_id", videoHomeItem.video_id));
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty tile's space, so the remaining tiles
				// stay in place.
				ll_view.setVisibility(View.INVISIBLE);
			}
		}
	}
}
