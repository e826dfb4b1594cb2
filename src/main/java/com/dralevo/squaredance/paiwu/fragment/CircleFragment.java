/*
 * Shows the signed-in user's dance-circle feed as a paged, pull-to-refresh list, with an inline
 * bar for writing comments and replies using either the soft keyboard or a face panel. Pages come
 * from the social engine's getMyDanceCircle; the callbacks flag the end of the feed and either
 * hand the list to a background thread or update the adapter directly, and that thread posts back
 * through mHandler to merge the page into datas. A three-value view state (1 list with tabs, 2
 * keyboard input, 3 face panel) is switched only by processViewState, driven by taps, the back
 * key, touches on the list and keyboard-height changes seen by a global layout listener. EventBus
 * events bring new likes and comments, avatar and banner updates, deletions and refresh requests.
 * The list is cached in DanceCirclePrefs on pause and reloaded as the first content in initData.
 */
package com.dralevo.squaredance.paiwu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MainActivity;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.OnDispatchTouchEventListener;
import com.dralevo.squaredance.paiwu.OnKeyEventListener;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.CircleMessageActivity;
import com.dralevo.squaredance.paiwu.activity.SendDynamicActivity;
import com.dralevo.squaredance.paiwu.activity.UserCircleActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleAdapter;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.dao.CircleMessageDao;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.data.DanceCirclePrefs;
import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.entity.DanceCircleEntity;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.entity.LikeItem;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.BitmapUtils;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;
import com.dralevo.squaredance.paiwu.utils.ListUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.view.AppNoScrollerListView;
import com.dralevo.view.CircleRefreshView;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.StaticRichEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives back-key and touch-dispatch callbacks from MainActivity, so an open input bar can be
 * closed before the activity handles the event.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener, OnKeyEventListener, OnDispatchTouchEventListener {
	LinearLayout ll_root;
	ToolBarView toolbar;
	CircleRefreshView circleRefreshView;
	ListView listview;

	LinearLayout ll_bottom;
	LinearLayout ll_input;
	Button btn_reply_submit;

	FaceEditText face_edit_text;
	StaticRichEditText sret;
	FaceContainer faceContainer;

	private CircleAdapter mAdapter;
	/**
	 * Set on any scroll state change, and the shown code never resets it, so the feed never loads
	 * more before the user has scrolled once.
	 */
	private boolean scrollStateChanged;
	/**
	 * Whether the previous onScroll already saw the end of the list; loading more starts only when
	 * this goes from false to true.
	 */
	private boolean mRequireLoadMore;
	/**
	 * Page size for every feed request, chosen in onCreate from the screen height in dp; a page
	 * shorter than this marks the end of the feed.
	 */
	private int PAGE_SIZE = 5;
	private boolean noMore;
	private boolean loadMoreIng;
	private boolean refreshIng;

	/**
	 * Time the last refresh started, used to ignore pull-to-refresh gestures that come less than 3
	 * seconds later.
	 */
	private long refreshTime;
	View view_load_bottom;
	ProgressBar pb_bottom;
	TextView tv_desc_bottom;

	View header;
	FrameLayout fl_touxiang;
	ImageView iv_selftouxiang;
	TextView tv_selfNick;
	ImageView iv_circle_banner;
	LinearLayout ll_toast;
	TextView tv_toast;
	ImageView iv_toast_touxiang;
	/**
	 * Current view state: 1 is the plain list with the tab bar, 2 is the input bar with the soft
	 * keyboard, 3 is the input bar with the face panel.
	 */
	private int curViewState;

	private int mCommentPosition;
	private int mCirclePosition;
	/**
	 * 0 means a comment on the post, 1 means a reply to the comment at mCommentPosition.
	 */
	private int mCommentType;
	private boolean isOnReume;
	/**
	 * Last nonzero keyboard height, kept after the keyboard closes so the face panel can open at
	 * the same height.
	 */
	private int keyBoardH;

	private final int MSG_SELECTED_POSITION = 1;
	private final int MSG_PROCESS_VIEWSTATE = 2;
	private final int MSG_SHOWFACE = 3;
	private final int MSG_LAYOUT_FACE = 4;
	private final int MSG_LAYOUT_LIST = 5;
	private final int MSG_NOTIFY_DATA_CHANGE = 6;
	/**
	 * Scroll request built when a comment target is chosen; it is sent once, after the keyboard's
	 * height first shows up in a layout pass.
	 */
	Message targetMessage;
	int screenHeight;
	int statusBarH;
	int toolbarH;
	View root_activity;
	/**
	 * Height of the chosen post's row and the distance from the chosen comment's bottom to that
	 * row's bottom, both filled by measure for MSG_SELECTED_POSITION.
	 */
	private int mSelectCircleItemH;
	private int mSelectCommentItemBottom;
	Handler mHandler;

	FragmentTabHost tabHost;
	private String toUserid;
	private String toMUserid;
	private String toNickName;
	/**
	 * Keyboard height seen in the latest layout pass, 0 while the keyboard is hidden.
	 */
	private int curKeyBoardHeight;
	/**
	 * Whether the load-more footer has been added; it is added with the first page and removed
	 * when deletions empty the list.
	 */
	private boolean hasAddBottom;
	/**
	 * Unsent drafts keyed by the dynamic_id or comm_id they answer, saved when the input bar
	 * closes and restored when it opens for the same target.
	 */
	private HashMap<String, String> textMap = null;
	private List<DanceCircleItem> datas;
	// 列表、昵称和头像所属的用户
	private String shownUid;
	/**
	 * The blurred banner bitmap and the avatar file it came from; the bitmap is reused only while
	 * the path still matches.
	 */
	private String mFilepathBanner;
	private Bitmap mBitmapBanner;

	public CircleFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the Uri saved under "tmpUri" in onSaveInstanceState.
			tmpuri = savedInstanceState.getParcelable("tmpUri");
		}
		// The matching unregister is in onDestroy; onResume registers again only if the bus
		// reports this object as unregistered.
		EventBus.getDefault().register(this);

		// 手机高
		final DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(MyApplication.getInstance());
		int screenH = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		// Page size follows the height in dp, e.g. 1920 px at density 3.0 is 640 dp, which is in
		// the 600–700 band and gives PAGE_SIZE 7.
		float screenHeight = screenH / density;
		if (screenHeight < 500) {
			PAGE_SIZE = 5;
		} else if (screenHeight < 600) {
			PAGE_SIZE = 6;
		} else if (screenHeight < 700) {
			PAGE_SIZE = 7;
		} else {
			PAGE_SIZE = 8;
		}
	}

	final String LOADING_STR = "正在加载";
	final String NO_MORE_CONTENT = "没有更多数据";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (tmpuri != null) {
			savedInstanceState.putParcelable("tmpUri", tmpuri);
		}
	}

	public Uri tmpuri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		// The fragment becomes MainActivity's key and touch listener for as long as its view
		// exists; onDestroyView sets both back to null.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnKeyEventListener(this);
			((MainActivity) activity).setOnDispatchTouchEventListener(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnKeyEventListener(null);
			((MainActivity) activity).setOnDispatchTouchEventListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected View initView() {
		// Builds the layout, the list header (avatar, nickname, banner, unread-message bar) and
		// the load-more footer; the footer is only inflated here and is added later by
		// notifyDataChange.
		View view = this.inflater.inflate(R.layout.fragment_circle, null);
		ll_root = (LinearLayout) $(view, R.id.ll_root);
		toolbar = (ToolBarView) $(view, R.id.toolbar);
		circleRefreshView = (CircleRefreshView) $(view, R.id.listview);

		listview = circleRefreshView.getListView();
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);

		ll_bottom = (LinearLayout) $(view, R.id.ll_bottom);

		ll_input = (LinearLayout) $(ll_bottom, R.id.ll_input);
		face_edit_text = (FaceEditText) $(ll_bottom, R.id.face_edit_text);
		btn_reply_submit = (Button) $(ll_bottom, R.id.btn_reply_submit);
		sret = face_edit_text.getEditText();
		faceContainer = (FaceContainer) $(ll_bottom, R.id.face_container);

		Activity activity = getActivity();
		// The activity root is needed to read the visible window frame when measuring the
		// keyboard, and the tab host is hidden while the input bar is open.
		root_activity = activity.findViewById(R.id.root_activity);
		tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		header = inflater.inflate(R.layout.layout_circle_head, null);
		fl_touxiang = (FrameLayout) header.findViewById(R.id.fl_touxiang);
		iv_selftouxiang = (ImageView) header.findViewById(R.id.iv_selftouxiang);
		tv_selfNick = (TextView) header.findViewById(R.id.tv_selfNick);
		iv_circle_banner = (ImageView) header.findViewById(R.id.iv_circle_banner);
		ll_toast = (LinearLayout) header.findViewById(R.id.ll_toast);
		tv_toast = (TextView) ll_toast.findViewById(R.id.tv_toast);
		iv_toast_touxiang = (ImageView) ll_toast.findViewById(R.id.iv_toast_touxiang);

		// The banner is 35% of the screen width tall, e.g. 378 px on a 1080 px wide screen, and
		// the background blur reads this height back.
		iv_circle_banner.getLayoutParams().height = (int) (UIUtil.getDisplayMetrics(getActivity()).widthPixels * 3.5 / 10);

		view_load_bottom = inflater.inflate(R.layout.layout_load_bottom, null);
		pb_bottom = (ProgressBar) $(view_load_bottom, R.id.pb_bottom);
		tv_desc_bottom = (TextView) $(view_load_bottom, R.id.tv_desc_bottom);

		initToolBar();
		return view;
	}

	private void initToolBar() {
		ImageView ivTitleRight = toolbar.getIvTitleRight();
		ivTitleRight.setVisibility(View.VISIBLE);
		ivTitleRight.setImageResource(R.mipmap.icon_title_photo);
		ivTitleRight.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		curViewState = 1;
		textMap = new HashMap<String, String>();
		Activity activity = getActivity();
		statusBarH = UIUtil.getStatusBarHeight(activity);
		screenHeight = UIUtil.getDisplayMetrics(activity).heightPixels;
		mAdapter = new CircleAdapter(activity);
		mAdapter.setOnMultiImageItemClickListener(new MultiImageView.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position) {
				MultiImageView multiImageView = (MultiImageView) parent;
				// Image paths go through UrlUtils.parseMyUrl before the pager opens at the tapped
				// position.
				ArrayList<String> photos = (ArrayList<String>) multiImageView.getImagesList();
				ArrayList<String> tmps = new ArrayList<String>();
				for (String photo : photos) {
					tmps.add(UrlUtils.parseMyUrl(photo));
				}
				ImagePagerActivity.showImages(getActivity(), tmps, position);
			}
		});
		// The header takes list position 0, so post i is at list position i + 1 in the scroll and
		// measure code.
		listview.addHeaderView(header);
		listview.setAdapter(mAdapter);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PROCESS_VIEWSTATE: {
					processViewState(msg.arg1);
					break;
				}
				case MSG_SELECTED_POSITION: {
					// Places the chosen post so the chosen comment's bottom sits just above the
					// input bar. Example: screen 1920, row 600, keyboard 800, status bar 60,
					// toolbar 150, bar 120, comment bottom 200 gives 390; the row then ends at 990
					// and the comment at 790, the bottom of the visible list.
					int listviewOffset = screenHeight - mSelectCircleItemH - curKeyBoardHeight - statusBarH - toolbarH - ll_bottom.getHeight()
							+ mSelectCommentItemBottom;
					// arg1 is a post index, and + 1 steps over the header view.
					listview.setSelectionFromTop(msg.arg1 + 1, listviewOffset);
					break;
				}
				case MSG_SHOWFACE: {
					// The face panel is shown only if the state is still 3 when the delayed
					// message arrives.
					if (curViewState != 3) {
						faceContainer.setVisibility(View.GONE);
						break;
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
					if (params.height == keyBoardH) {
						faceContainer.setVisibility(View.VISIBLE);
					} else {
						params.height = keyBoardH;
						faceContainer.setLayoutParams(params);
						faceContainer.setVisibility(View.VISIBLE);
						// When the panel is resized, height and visibility are set again 300 ms
						// later in MSG_LAYOUT_FACE.
						sendEmptyMessageDelayed(MSG_LAYOUT_FACE, 300);
					}
					break;
				}
				case MSG_LAYOUT_FACE:
					// The do-while(false) lets break leave early when the state is no longer 3.
					do {
						if (curViewState != 3) {
							faceContainer.setVisibility(View.GONE);
							break;
						}
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
						params.height = keyBoardH;
						faceContainer.setLayoutParams(params);
						faceContainer.setVisibility(View.VISIBLE);
					} while (false);
					break;
				case MSG_LAYOUT_LIST:
					// Gives the list its weight back after onInputTypeChanger fixed it to a pixel
					// height.
					LinearLayout.LayoutParams listparams = (LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
					listparams.weight = 1.0f;
					listparams.height = 0;
					circleRefreshView.setLayoutParams(listparams);
					break;
				case MSG_NOTIFY_DATA_CHANGE: {
					notifyDataChange();
					break;
				}
				}
			}
		};

		// The list cached in onPause shows at once, before any network refresh.
		datas = DanceCirclePrefs.getInstance().getDanceCircleItemList();
		mAdapter.setDatas(datas);
		// Remembers whose feed is shown, so onResume can clear it when the signed-in user changes.
		shownUid = SPEngine.getSPEngine().getUserInfo().getUid();
	}

	@Override
	protected void bindEvent() {
		setViewTreeObserver();
		btn_reply_submit.setOnClickListener(this);
		fl_touxiang.setOnClickListener(this);
		ll_toast.setOnClickListener(this);

		face_edit_text.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangerListener() {

			@Override
			public void onInputTypeChanger(int inputType) {
				// Input type 1 means the keyboard (state 2) and any other value means the face
				// panel (state 3).
				boolean ret = false;
				if (1 == inputType) {
					ret = processViewState(2);
				} else {
					ret = processViewState(3);
				}
				// On a real state change the list is held at its current pixel height while the
				// keyboard and face panel swap, and its weight comes back 400 ms later in
				// MSG_LAYOUT_LIST.
				if (ret) {
					int listViewHeight = circleRefreshView.getHeight();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
					params.weight = 0.0f;
					params.height = listViewHeight;
					circleRefreshView.setLayoutParams(params);
					mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_LIST, 400);
				}
			}
		});

		mAdapter.setOnCircleButtonClickListener(new CircleAdapter.OnCircleButtonClickListener() {
			@Override
			public void onCircleButtonClick(View v, int circlePosition) {
				switch (v.getId()) {
				case R.id.tv_comment:
					// If the status bar height has not been measured yet, the toolbar height is
					// used in its place in the scroll offset.
					if (statusBarH <= 0) {
						statusBarH = toolbar.getHeight();
					}
					mCirclePosition = circlePosition;
					mCommentType = 0;
					toUserid = null;
					toMUserid = null;
					toNickName = null;
					sret.setHint("评论");
					// The post's dynamic_id tags the input field and is the draft key in textMap
					// and the target of submit.
					sret.setTag(mAdapter.getDatas().get(circlePosition).dynamic_id);
					// The scroll waits until the keyboard is measured; the layout listener sends
					// it once keyHeight becomes nonzero.
					targetMessage = Message.obtain(mHandler, MSG_SELECTED_POSITION, mCirclePosition, 0);
					processViewState(2);
					// Must run after the target indices are set; commentType 0 sets the comment
					// offset to 0.
					measure(circlePosition, 0);
					break;
				}
			}
		});

		mAdapter.setOnCommentClickListener(new CircleAdapter.OnCommentClickListener() {
			@Override
			public void onCommentClick(int circlePosition, int commentPosition) {
				if (statusBarH <= 0) {
					statusBarH = toolbar.getHeight();
				}
				mCirclePosition = circlePosition;
				mCommentPosition = commentPosition;
				mCommentType = 1;
				DanceCircleItem item = mAdapter.getDatas().get(circlePosition);
				CommentItem commentItem = item.comm_list.get(commentPosition);
				toUserid = commentItem.user_id;
				toMUserid = commentItem.m_user_id;
				toNickName = commentItem.nickname;
				targetMessage = Message.obtain(mHandler, MSG_SELECTED_POSITION, mCirclePosition, 0);
				sret.setHint("回复 " + toNickName + ":");
				// For a reply, the comm_id is the draft key, so drafts for different comments on
				// one post are kept apart.
				sret.setTag(mAdapter.getDatas().get(circlePosition).comm_list.get(commentPosition).comm_id);
				processViewState(2);
				measure(circlePosition, 1);
			}
		});

		faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
			@Override
			public void onDelete() {
				sret.backSpace();
			}

			@Override
			public void onCheck(FaceInfo faceInfo) {
				sret.inputFaceText(faceInfo.faceText);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollStateChanged = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean requireLoadMore = false;

				// totalItemCount counts the header and footer too; lists no longer than one page
				// never load more.
				if (totalItemCount > PAGE_SIZE) {
					requireLoadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
					if (requireLoadMore) {
						// Starts a load only on the move to the end of the list, after a first
						// scroll, and with no refresh or load in flight.
						if (!mRequireLoadMore && scrollStateChanged && !refreshIng && !loadMoreIng) {
							if (Utils.checkConnectivity()) {
								if (!noMore) {
									loadMoreIng = true;
									tv_desc_bottom.setText(LOADING_STR);
									pb_bottom.setVisibility(View.VISIBLE);
									// The last loaded post's dynamic_id is the cursor for the next
									// page.
									String record_id = datas.get(datas.size() - 1).dynamic_id;
									RequestFactory.getInstance().getSocialEngine().getMyDanceCircle(CircleFragment.this, PAGE_SIZE, record_id);
								}
							} else {
								tv_desc_bottom.setText(R.string.network_unavailable);
								pb_bottom.setVisibility(View.GONE);
							}
						}
					}
				}
				mRequireLoadMore = requireLoadMore;
			}
		});

		circleRefreshView.setOnRefreshListener(new CircleRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(View view) {
				// Math.abs keeps the 3-second gap check working if the clock moves back; a refused
				// gesture stops the spinner at once.
				if (Math.abs(System.currentTimeMillis() - refreshTime) >= 3000 && !refreshIng && !loadMoreIng) {
					refreshData();
				} else {
					circleRefreshView.stopRefresh();
				}
			}
		});
	}

	/**
	 * Applies a new view state and returns true only if the state changed and the activity is not
	 * finishing; calling with the current state does nothing.
	 */
	private synchronized boolean processViewState(int viewState) {
		boolean ret = false;
		if (curViewState != viewState && !getActivity().isFinishing()) {
			// The toolbar height is read the first time it is needed, after layout.
			if (toolbarH <= 0) {
				toolbarH = toolbar.getHeight();
			}
			curViewState = viewState;
			switch (viewState) {
			default:
				break;
			case 1:
				KeyBoardUtil.hideSoftKeypad(sret);
				ll_bottom.setVisibility(View.GONE);
				tabHost.setVisibility(View.VISIBLE);
				// Closing the input bar saves the text as the draft for the tagged target, then
				// empties the field and clears its tag.
				String relativeId = (String) sret.getTag();
				if (!TextUtils.isEmpty(relativeId)) {
					textMap.put(relativeId, sret.getText().toString());
				}
				sret.setText("");
				sret.setTag(null);

				// Gives the list its weight back so it fills the space the input bar leaves.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
				params.weight = 1.0f;
				params.height = 0;
				circleRefreshView.setLayoutParams(params);
				break;
			case 3:
				ll_bottom.setVisibility(View.VISIBLE);
				KeyBoardUtil.hideSoftKeypad(sret);
				tabHost.setVisibility(View.GONE);
				face_edit_text.setInputType(2);
				break;
			case 2:
				ll_bottom.setVisibility(View.VISIBLE);
				if (faceContainer != null) {
					faceContainer.setVisibility(View.GONE);
				}
				KeyBoardUtil.showSoftKeyPad(sret);
				tabHost.setVisibility(View.GONE);
				// Opening the keyboard restores the draft for the current tag, if there is one,
				// with the cursor at its end.
				String relativeId1 = (String) sret.getTag();
				String text = textMap.get(relativeId1);
				if (!TextUtils.isEmpty(relativeId1) && !TextUtils.isEmpty(text)) {
					sret.setText(text);
					sret.setSelection(text.length());
				}
				face_edit_text.setInputType(1);
				break;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Measures the chosen post's row and, for a reply, the distance from the chosen comment's
	 * bottom to the row's bottom; if the row is not on screen, the old values stay.
	 */
	private void measure(int mCirclePosition, int commentType) {
		int firstPosition = listview.getFirstVisiblePosition();
		// Child index is post position + 1 for the header, minus the first visible position.
		View selectCircleItem = listview.getChildAt(mCirclePosition + 1 - firstPosition);
		if (selectCircleItem != null) {
			mSelectCircleItemH = selectCircleItem.getHeight();
			if (commentType == 1) {
				AppNoScrollerListView commentLv = (AppNoScrollerListView) selectCircleItem.findViewById(R.id.commentList);
				if (commentLv != null) {
					int firstCommentPosition = commentLv.getFirstVisiblePosition();
					View selectCommentItem = commentLv.getChildAt(mCommentPosition - firstCommentPosition);
					if (selectCommentItem != null) {
						mSelectCommentItemBottom = 0;
						View parentView = selectCommentItem;
						// Walks up from the comment, adding at each level the gap between the
						// child's bottom and its parent's height. Example: comment bottom 300 in a
						// 340 px comment list adds 40, and that list's bottom 500 in a 600 px row
						// adds 100, giving 140.
						do {
							int subItemBottom = parentView.getBottom();
							parentView = (View) parentView.getParent();
							if (parentView != null) {
								mSelectCommentItemBottom += parentView.getHeight() - subItemBottom;
							}
						} while (parentView != null && parentView != selectCircleItem);
					}
				}
			} else {
				mSelectCommentItemBottom = 0;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isOnReume = true;
		SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
		// If the signed-in uid changed, including on sign-out, the shown posts, nickname, avatar
		// and banner are cleared before anything else.
		if (!TextUtils.equals(shownUid, userInfo.getUid())) {
			// 退出登录或换了用户：不留上一个用户的动态、昵称和头像
			shownUid = userInfo.getUid();
			datas = null;
			mAdapter.setDatas(datas);
			mAdapter.notifyDataSetChanged();
			tv_selfNick.setText(null);
			iv_selftouxiang.setImageResource(R.mipmap.icon_default_head);
			iv_circle_banner.setImageResource(R.mipmap.circle_banner);
		}
		// Header, unread bar and refresh run only when a user is signed in.
		if (!TextUtils.isEmpty(userInfo.getUid())) {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}

			updateInfo();
			tv_selfNick.setText(userInfo.getNickName());

			if (!TextUtils.isEmpty(userInfo.getAvatar_address())) {
				ImageLoader.getInstance().displayImage(userInfo.getAvatar_address(), iv_selftouxiang, MyApplication.getInstance().getHeadOptions());
			}
			String user_id = userInfo.getUid();
			if (Utils.checkConnectivity() && !TextUtils.isEmpty(user_id)) {
				RunningInfo runningInfo = RunningInfo.getInstance();
				// Refreshes on resume only if the last successful load was more than 2 minutes
				// ago, in either direction.
				if (Math.abs(runningInfo.getCircleUpdateTime() - System.currentTimeMillis()) > 2 * 60 * 1000) {
					refreshData();
				}
			}
			UIUtil.setStatusBarColor(getActivity(), R.color.black);
		}
	}

	/**
	 * Starts a first-page request with no cursor and resets the paging flags; the callbacks clear
	 * refreshIng.
	 */
	private void refreshData() {
		refreshIng = true;
		loadMoreIng = false;
		noMore = false;
		RequestFactory.getInstance().getSocialEngine().getMyDanceCircle(this, PAGE_SIZE, null);
		refreshTime = System.currentTimeMillis();
	}

	public void updateInfo() {
		// Shows the unread-message bar with the newest unread sender's avatar and the count, or
		// hides it when the count is 0.
		int unReadCount = CircleMessageDao.getUnReadCount();
		if (unReadCount > 0) {
			ll_toast.setVisibility(View.VISIBLE);
			CircleMessage message = CircleMessageDao.findNewestUnReadMessage();
			ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(message.avatar), iv_toast_touxiang, MyApplication.getInstance().getHeadOptions());
			String toast = "收到" + unReadCount + "条信息，点击查看";
			tv_toast.setText(toast);
		} else {
			ll_toast.setVisibility(View.GONE);
		}

		String avatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
		if (TextUtils.isEmpty(avatar)) {
			iv_circle_banner.setImageResource(R.mipmap.circle_banner);
			mBitmapBanner = null;
			mFilepathBanner = null;
		} else {
			// The banner is a blurred copy of the locally stored avatar; with no avatar or no file
			// it falls back to the default image and drops the cached bitmap.
			final File file = DanceFileUtil.getAvatarImage(UrlUtils.parseMyUrl(avatar));
			if (file.exists()) {
				// The last blurred bitmap is reused only while it came from this same file.
				if (mBitmapBanner != null && file.getAbsolutePath().equals(mFilepathBanner)) {
					iv_circle_banner.setImageBitmap(mBitmapBanner);
				} else {
					iv_circle_banner.setImageResource(R.mipmap.circle_banner);
					// Until the background blur is done the default banner shows; the thread then
					// posts AVATAR_FGLASS, and the event handler puts the bitmap on screen if the
					// avatar has not changed.
					new Thread() {
						@Override
						public void run() {
							mBitmapBanner = BitmapUtils.getFglassBitmap(file, UIUtil.getDisplayMetrics(getActivity()).widthPixels, iv_circle_banner.getLayoutParams().height);
							if (mBitmapBanner == null) {
								mFilepathBanner = null;
							} else {
								mFilepathBanner = file.getAbsolutePath();
							}
							EventEntity eventEntity = new EventEntity("AVATAR_FGLASS", SPEngine.getSPEngine().getUserInfo().getAvatar_address());
							EventBus.getDefault().post(eventEntity);

						}
					}.start();
				}
			} else {
				mBitmapBanner = null;
				mFilepathBanner = null;
				iv_circle_banner.setImageResource(R.mipmap.circle_banner);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isOnReume = false;
		// Saves the current list so the next initData can show it before the network answers.
		DanceCirclePrefs.getInstance().putDanceCircleItemList(mAdapter.getDatas());
	}

	private void setViewTreeObserver() {
		root_activity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Keyboard height is tracked only while the fragment is resumed.
				if (isOnReume) {
					Rect r = new Rect();
					root_activity.getWindowVisibleDisplayFrame(r);
					statusBarH = r.top;
					// The keyboard height is the screen height minus the bottom of the visible
					// frame; a gap no larger than the frame's top, e.g. 40 px under a 60 px status
					// bar, counts as no keyboard.
					int keyHeight = screenHeight - r.bottom;
					if (keyHeight <= r.top) {
						keyHeight = 0;
					}
					if (keyHeight != curKeyBoardHeight) {
						curKeyBoardHeight = keyHeight;
						if (keyHeight > 0) {
							keyBoardH = keyHeight;
						}
						if (keyHeight == 0) {
							// MSG_SHOWFACE has the value 3, the same as the face-panel state, so
							// when the keyboard closes in state 3 the face panel opens; in other
							// states the input bar closes.
							if (MSG_SHOWFACE == curViewState) {
								mHandler.sendEmptyMessageDelayed(MSG_SHOWFACE, 100);
							} else {
								Message msg = Message.obtain(mHandler, MSG_PROCESS_VIEWSTATE, 1, 0);
								mHandler.sendMessageDelayed(msg, 100);
							}
						} else if (targetMessage != null) {
							mHandler.sendMessageDelayed(targetMessage, 50);
							targetMessage = null;
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the input bar and is consumed; in the list state it is left to the activity.
		if (1 != curViewState) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				processViewState(1);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean onDispatch(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A finger-down on the list closes an open input bar and the event is reported as
			// consumed.
			if (1 != curViewState && UIUtil.isTouchView(listview, ev)) {
				processViewState(1);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleRight:
			startActivity(new Intent(activity, SendDynamicActivity.class));
			break;

		case R.id.fl_touxiang:
			Intent intent = new Intent(getActivity(), UserCircleActivity.class);
			SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
			intent.putExtra("user_id", userInfo.getUid());
			if (!TextUtils.isEmpty(userInfo.getNickName())) {
				intent.putExtra("nickname", userInfo.getNickName());
			}
			if (!TextUtils.isEmpty(userInfo.getAvatar_address())) {
				intent.putExtra("avatar", userInfo.getAvatar_address());
			}
			startActivity(intent);
			break;
		case R.id.ll_toast:
			Intent intent1 = new Intent(getActivity(), CircleMessageActivity.class);
			intent1.putExtra("type", 0);
			startActivity(intent1);
			break;

		case R.id.btn_reply_submit:
			// The text goes through FaceHelper.getTransferText; empty or whitespace-only content
			// is refused with a toast.
			String content = FaceHelper.getTransferText(sret.getText().toString());
			if (!TextUtils.isEmpty(content) && content.trim().length() != 0) {
				if (!Utils.checkConnectivity()) {
					ToastUtil.showToastShort(getActivity(), R.string.network_unavailable);
					break;
				}
				String circleId = mAdapter.getDatas().get(mCirclePosition).dynamic_id;
				// The callback keeps the tag and the raw text so a failed send can bring the draft
				// back.
				PublicCommentRequestCallBack callBack = new PublicCommentRequestCallBack(circleId, mCommentType, toUserid, toMUserid, toNickName, content,
						(String) sret.getTag(), sret.getText().toString());
				// A comment on the post, or a reply to a comment.
				String type = Constants.COMMENT_TYPE_DYNAMIC;
				if (mCommentType == 1) {
					type = Constants.COMMENT_TYPE_REPLY;
				}
				RequestFactory.getInstance().getSocialEngine().publishComment(callBack, content, type, circleId, toUserid);
				// The field is cleared before closing, so state 1 stores an empty draft for this
				// target and no draft is restored next time, unless the comment fails and its text
				// is put back as the draft.
				sret.setText("");
				processViewState(1);
			} else {
				ToastUtil.showToastShort(getActivity(), "评论内容不能为空");
			}
			break;
		}
	}

	/**
	 * Holds one comment's data until the server answers, then adds the comment to its post locally
	 * and sends an IM notice.
	 */
	class PublicCommentRequestCallBack implements OnRequestCallBack {
		String circleId;
		int type;
		String to_user_id;
		String to_m_user_id;
		String to_nick_name;
		String content;
		String draftId;
		String draft;

		public PublicCommentRequestCallBack(String circleId, int type, String to_user_id, String to_m_user_id, String to_nick_name, String content,
				String draftId, String draft) {
			this.circleId = circleId;
			this.type = type;
			this.to_user_id = to_user_id;
			this.to_m_user_id = to_m_user_id;
			this.to_nick_name = to_nick_name;
			this.content = content;
			this.draftId = draftId;
			this.draft = draft;
		}

		@Override
		public void onFailure(int reqId, String error) {
			// The typed text comes back as the draft of its post or comment.
			textMap.put(draftId, draft);
			ToastUtil.showToastShort(getActivity(), "评论失败");
		}

		@Override
		public void onSuccess(int reqId, String result, Object data) {
			MobclickAgent.onEvent(getActivity(), UmengClickEvent.UmengEvent.WYQ);
			if (data != null) {
				MapEntity mapEntity = (MapEntity) data;
				if (!mapEntity.isSuccess()) {
					// A response that reports failure is treated like a network failure, so the
					// draft comes back.
					onFailure(reqId, mapEntity.msg);
					return;
				}
				// The server's record_id becomes the new comment's id.
				String comm_id = mapEntity.res_data.get("record_id");
				// The post is looked up by id again because the list may have changed while the
				// request was pending; if it is gone, nothing is added.
				DanceCircleItem item = getCircleItem(circleId);
				if (item != null) {
					if (item.comm_list == null) {
						item.comm_list = new ArrayList<CommentItem>();
					}
					SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
					String user_id = userInfo.getUid();
					String name = userInfo.getNickName();
					if (TextUtils.isEmpty(name)) {
						name = "自己";
					}
					CommentItem commentItem = new CommentItem(comm_id, user_id, userInfo.getMUserId(), name, to_user_id, to_nick_name, content, FaceHelper.getFaceText(content), null, String.valueOf(System.currentTimeMillis()));
					item.comm_list.add(commentItem);
					mAdapter.notifyDataSetChanged();

					// An IM notice is sent unless the user commented on their own post; a reply
					// always sends one. For type 0 it goes to the post owner's m_user_id,
					// otherwise to the replied user's.
					if (!user_id.equals(item.user_id) || to_user_id != null) {
						String m_user_id = null;
						if (type == 0) {
							m_user_id = item.m_user_id;
						} else {
							m_user_id = to_m_user_id;
						}
						String pic = null;
						// The first picture of the post, if it has one, goes with the notice.
						if (item.pic_list != null && item.pic_list.size() > 0) {
							pic = item.pic_list.get(0);
						}
						IMEngine.sendCircleDynamic(m_user_id, item.dynamic_id, content, -1, item.video_img, pic, item.content, to_user_id, to_nick_name);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int reqId, String error) {
		super.onFailure(reqId, error);
		circleRefreshView.stopRefresh();
		refreshIng = false;
		loadMoreIng = false;
	}

	/**
	 * Runs on the main thread through MSG_NOTIFY_DATA_CHANGE with the page prepared in
	 * processData; a refresh replaces datas and a load-more appends to it.
	 */
	private void notifyDataChange() {
		// The footer is added with the first delivered page and stays until the list is emptied.
		if (!hasAddBottom) {
			listview.addFooterView(view_load_bottom);
			hasAddBottom = true;
		}
		if (refreshIng) {
			datas = mTmps;
		} else if (loadMoreIng) {
			datas.addAll(mTmps);
		}
		mAdapter.setDatas(datas);
		mAdapter.notifyDataSetChanged();
		refreshIng = false;
		loadMoreIng = false;

		// Once noMore is set, the footer shows the end-of-feed text and hides its progress bar.
		if (noMore) {
			tv_desc_bottom.setText(NO_MORE_CONTENT);
			pb_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Page handed from the background processData to notifyDataChange on the main thread.
	 */
	private List<DanceCircleItem> mTmps;

	/**
	 * Runs on a worker thread: prepares face text for each post and comment and fills in empty
	 * names before handing the page to the main thread.
	 */
	private synchronized void processData(List<DanceCircleItem> tmps) {
		// A short page ends paging, e.g. 4 posts when PAGE_SIZE is 7.
		if (tmps.size() < PAGE_SIZE) {
			noMore = true;
		}
		for (DanceCircleItem item : tmps) {
			item.faceContent = FaceHelper.getFaceText(item.content);
			if (item.comm_list != null && item.comm_list.size() > 0) {
				for (CommentItem comment : item.comm_list) {
					comment.faceContent = FaceHelper.getFaceText(comment.content);
					if (TextUtils.isEmpty(comment.nickname)) {
						comment.nickname = "匿名";
					}
					// A missing reply-target name is filled in only for comments that have a
					// target user.
					if (!TextUtils.isEmpty(comment.to_user_id)) {
						if (TextUtils.isEmpty(comment.to_nickname)) {
							comment.to_nickname = "匿名";
						}
					}
				}
			}
			if (item.like_list != null && item.like_list.size() > 0) {
				for (LikeItem likeItem : item.like_list) {
					if (TextUtils.isEmpty(likeItem.nickname)) {
						likeItem.nickname = "匿名";
					}
				}

			}
		}
		mTmps = tmps;
		// The adapter is updated only on the main thread, through the handler.
		mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		super.onSuccess(reqId, result, data);
		circleRefreshView.stopRefresh();
		// The spinner is stopped and the request state is finished even when the response
		// carries no data.
		if (data == null) {
			refreshIng = false;
			loadMoreIng = false;
			return;
		}
		switch (reqId) {
		case RequestFactory.SOCIAL_QUERY_DANCE_CIRCLE:
			// Non-empty pages are processed on a worker thread, which then clears the in-flight
			// flags; all other results clear them here.
			boolean threadProcessData = false;
			DanceCircleEntity entity = (DanceCircleEntity) data;
			if (entity.isSuccess()) {
				if (entity.res_data != null) {
					final List<DanceCircleItem> tmps = entity.res_data.list;
					if (tmps != null && tmps.size() > 0) {
						threadProcessData = true;
						new Thread() {
							@Override
							public void run() {
								processData(tmps);
							}
						}.start();
					} else {
						// An empty first page clears the list and jumps to the top; an empty
						// further page ends paging.
						if (refreshIng) {
							datas = null;
							listview.setSelection(0);
						} else if (loadMoreIng) {
							noMore = true;
						}
					}
				} else {
					if (refreshIng) {
						datas = null;
					} else if (loadMoreIng) {
						noMore = true;
					}
				}
				// Only a successful response updates the time used by the 2-minute check in
				// onResume.
				RunningInfo.getInstance().setCircleUpdateTime(System.currentTimeMillis());
			}

			if (!threadProcessData) {
				mAdapter.setDatas(datas);
				mAdapter.notifyDataSetChanged();
				refreshIng = false;
				loadMoreIng = false;

				if (noMore) {
					tv_desc_bottom.setText(NO_MORE_CONTENT);
					pb_bottom.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search of the adapter's list by dynamic_id; returns null if no post matches.
	 */
	private DanceCircleItem getCircleItem(String circleId) {
		List<DanceCircleItem> datas = mAdapter.getDatas();
		for (int i = 0; i < datas.size(); i++) {
			if (circleId.equals(datas.get(i).dynamic_id)) {
				return datas.get(i);
			}
		}
		return null;
	}

	// 事件
	public void onEventMainThread(EventEntity event) {
		if ("circle_dynamic_notice".equals(event.key)) {
			updateInfo();
			if (event.value instanceof CircleMessage) {
				final CircleMessage circleMessage = (CircleMessage) event.value;
				// A notice updates a post only if that post is in the loaded list.
				if (datas != null && datas.size() > 0) {
					DanceCircleItem circleItem = mAdapter.getCircleItem(circleMessage.dynamic_id);
					if (circleItem == null)
						return;
					// A like goes to the front of the like list and ListUtil.removeRepeat runs on
					// it; anything else is added as a comment at the end.
					if (circleMessage.like > 0) {
						if (circleItem.like_list == null) {
							circleItem.like_list = new ArrayList<LikeItem>();
						}
						LikeItem likeItem = new LikeItem(circleMessage.user_id, circleMessage.nickname, null);
						circleItem.like_list.add(0, likeItem);
						ListUtil.removeRepeat(circleItem.like_list);
						mAdapter.notifyDataSetChanged();
					} else {
						if (circleItem.comm_list == null) {
							circleItem.comm_list = new ArrayList<CommentItem>();
						}
						CommentItem commentItem = new CommentItem(circleMessage.msgid, circleMessage.user_id, circleMessage.m_user_id, circleMessage.nickname, circleMessage.to_user_id, circleMessage.to_nickname, circleMessage.comment_content, FaceHelper.getFaceText(circleMessage.comment_content), null, String.valueOf(System.currentTimeMillis()));
						circleItem.comm_list.add(commentItem);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if ("AVATAR_DOWNLOADED".equals(event.key)) {
			String avatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
			// The download event's value is the parsed avatar URL, and only the current user's
			// avatar rebuilds the banner.
			if (!TextUtils.isEmpty(avatar) && UrlUtils.parseMyUrl(avatar).equals(event.value)) {
				new Thread() {
					@Override
					public void run() {
						String avatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
						File file = DanceFileUtil.getAvatarImage(UrlUtils.parseMyUrl(avatar));
						if (file.exists()) {
							// This blur uses the banner's measured size, where updateInfo uses the
							// screen width and the layout height.
							mBitmapBanner = BitmapUtils.getFglassBitmap(file, iv_circle_banner.getWidth(), iv_circle_banner.getHeight());
							if (mBitmapBanner == null) {
								mFilepathBanner = null;
							} else {
								mFilepathBanner = file.getAbsolutePath();
							}
							EventEntity eventEntity = new EventEntity("AVATAR_FGLASS", avatar);
							EventBus.getDefault().post(eventEntity);
						}
					}
				}.start();
			}
		} else if ("AVATAR_FGLASS".equals(event.key)) {
			String avatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
			// The blurred bitmap is shown only if the avatar it was built for is still the user's
			// current one.
			if (!TextUtils.isEmpty(avatar) && avatar.equals(event.value)) {
				if (mBitmapBanner != null) {
					iv_circle_banner.setImageBitmap(mBitmapBanner);
				}
			}
		} else if ("DANCE_CIRCLE_CHANGE".equals(event.key)) {
			refreshData();
		} else if ("DYNAMIC_CIRCLE_DELETE".equals(event.key)) {
			if (event.value != null && event.value instanceof String) {
				String dynamic_id = (String) event.value;
				DanceCircleItem item = getCircleItem(dynamic_id);
				if (item != null) {
					mAdapter.getDatas().remove(item);
					mAdapter.notifyDataSetChanged();
				}
			}
			// When deletions leave the list empty, the footer is removed so notifyDataChange can
			// add it again with the next page.
			if ((mAdapter.getDatas() == null || mAdapter.getDatas().size() == 0) && hasAddBottom) {
				listview.removeFooterView(view_load_bottom);
				hasAddBottom = false;
			}
		} else if ("NOTIFY_DATA_CHANGE".equals(event.key)) {
			int type = Integer.parseInt((Integer) event.value + "");
			// Type 1 clears the cached list and reloads the feed from the first page.
			if (1 == type) {
				DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
				refreshData();
			}
		}
	}

}
