/*
 * Feeds the list on the video player screen. Row 0 is a video header with like, collect, download,
 * share and study buttons, row 1 is the comment input header, and each later row shows one
 * comment. The adapter is also the network callback for every request it sends: onSuccess and
 * onFailure route replies by request id into videoDetailsData, the comment list and the header
 * views that were stored in fields during binding. Header actions and sending a comment first need
 * a login; without one they start a login screen for result on the hosting VideoPlayerActivity,
 * which the context must be. Sharing to WeChat first fetches share info and remembers the target
 * in currentShare, and the reply then opens the chosen ShareSDK platform. Downloads are recorded
 * through VideoDownloadDao, and the header's download button mirrors the progress of a running
 * download.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.activity.DraftVideoActivity;
import com.dralevo.squaredance.paiwu.activity.ShareVideoActivity;
import com.dralevo.squaredance.paiwu.activity.StudyVideoActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.bean.VideoDownload;
import com.dralevo.squaredance.paiwu.dao.VideoDownloadDao;
import com.dralevo.squaredance.paiwu.data.PublicSpEngine;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.CommentQueryEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.ShareVideoEntity;
import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;
import com.dralevo.squaredance.paiwu.entity.VideoPic;
import com.dralevo.squaredance.paiwu.login_register.LoginActivity;
import com.dralevo.squaredance.paiwu.login_register.OneKeyLoginActivity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.ApplicationUtil;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent.MMobChildEvent;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent.UmengEvent;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.MImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnRequestCallBack so that each request below can pass this adapter as its listener;
 * replies come back to onSuccess or onFailure, keyed by reqId.
 */
public class VideoPlayerAdapter extends BaseAdapter implements OnRequestCallBack {
    private static final String TAG = "VideoPlayerAdapter";
    /**
     * Used as a plain Context, and also cast to VideoPlayerActivity for startActivityForResult,
     * the popup anchor and the window alpha, so it must be that activity.
     */
    private Context context;
    private VideoDetailsEntity.VideoDetailsData videoDetailsData;
    /**
     * Held by reference: a comment query reply clears and refills this same list, so the list the
     * caller passed in changes with it.
     */
    private List<CommentQueryEntity.CommentQueryItem> commentQueryItemList;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * View types returned by getItemViewType; with getViewTypeCount returning 3 they must stay
     * within 0 to 2, which 0, 1 and 2 do.
     */
    private static final int VIDEO_HEAD = 1;
    private static final int MESSAGE_HEAD = 2;
    private static final int MESSAGE_INFO = 0;
    /**
     * Share targets. currentShare holds the one picked in the share menu until the share info
     * reply decides which platform to open.
     */
    private static final int SHARE_WECHATMOMENT = 4;
    private static final int SHARE_WECHAT = 8;
    private int currentShare;

    /**
     * The comment list is used as given and must not be null, since getCount reads its size
     * directly.
     */
    public VideoPlayerAdapter(Context context, VideoDetailsEntity.VideoDetailsData videoDetailsData, List<CommentQueryEntity.CommentQueryItem> commentQueryItemList) {
        this.context = context;
        this.videoDetailsData = videoDetailsData;
        this.commentQueryItemList = commentQueryItemList;
    }

    /**
     * Only swaps the reference. The header rows read the new values the next time getView binds
     * them, and the click handlers read the field at the moment of the click.
     */
    public void setVideoDetailsData(VideoDetailsEntity.VideoDetailsData videoDetailsData) {
        this.videoDetailsData = videoDetailsData;
    }

    @Override
    public int getViewTypeCount() {
        // Three row layouts: video header, comment header and comment item.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three comments getCount is 5; position 0 gives VIDEO_HEAD, position 1
        // gives MESSAGE_HEAD and positions 2 to 4 give MESSAGE_INFO.
        int type = -1;
        switch (position) {
            case 0:
                type = VIDEO_HEAD;
                break;
            case 1:
                type = MESSAGE_HEAD;
                break;
            default:
                type = MESSAGE_INFO;
                break;
        }
        return type;
    }

    @Override
    public int getCount() {
        // Two fixed header rows come before the comments, so an empty comment list still gives 2
        // rows.
        return commentQueryItemList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound straight from the adapter's fields, so no item object or stable id is
        // offered.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; ListView hands back only
        // views of the same type because getItemViewType separates the three layouts.
        int type = getItemViewType(position);

        switch (type) {
            case MESSAGE_INFO:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_message_info, null);
                }
                // Comment rows start after the two headers, so position 2 reads comment 0 and
                // position 4 reads comment 2.
                initMessageInfo(convertView, position - 2);
                break;
            case VIDEO_HEAD:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_player_head, null);
                    // The header is kept in a field because initVideoHead and the request replies
                    // update its buttons later; the field is set only when the header is inflated
                    // here.
                    item_video_player_head = convertView;
                    item_video_player_head.setOnClickListener(new View.OnClickListener() {//屏蔽点击事件
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                initVideoHead();
                break;
            case MESSAGE_HEAD:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_message_head, null);
                    // Kept so that initMessageHead can find the input field and the comment count
                    // label inside it.
                    item_video_message_head = convertView;
                }
                initMessageHead();
                break;
        }
        return convertView;
    }

    /**
     * Binds one comment row; position is already the index into commentQueryItemList.
     */
    private void initMessageInfo(View view, int position) {
        ImageView iv_pic = ViewHolder.get(view, R.id.iv_pic);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_content = ViewHolder.get(view, R.id.tv_content);
        TextView tv_time = ViewHolder.get(view, R.id.tv_time);

        // Views come from ViewHolder.get, which looks them up by id inside the row; DateUtil
        // formats the comment time from comm_time.
        CommentQueryEntity.CommentQueryItem commentQueryItem = commentQueryItemList.get(position);
        tv_name.setText(commentQueryItem.nick_name);
        tv_content.setText(commentQueryItem.comment_content);
        tv_time.setText(DateUtil.getDanceCircleShowTime(commentQueryItem.comm_time));

        ImageLoader.getInstance().displayImage(commentQueryItem.avatar_address, iv_pic, MyApplication.getInstance().getHeadOptions());
    }

    /**
     * Built once in initMessageHead and attached again on each bind, so rebinding row 1 does not
     * create new listeners.
     */
    private TextView.OnEditorActionListener onEditorActionListener;
    private EditText et_input;
    private View item_video_message_head;
    private View item_video_player_head;
    /**
     * Set by downloadUrl once a download has been queued, and read through isDownload().
     */
    private boolean isDownload;

    /**
     * Binds the comment header through the stored item_video_message_head rather than the view
     * getView returns; it runs on every bind of row 1.
     */
    private void initMessageHead() {
        // The input is kept in a field, so the send listener reads and clears whichever input was
        // bound last.
        et_input = ViewHolder.get(item_video_message_head, R.id.et_input);
        TextView tv_comments_count = ViewHolder.get(item_video_message_head, R.id.tv_comments_count);
        ImageView iv_pic = ViewHolder.get(item_video_message_head, R.id.iv_pic);
        // Until the details arrive, the count label keeps its old text.
        if (videoDetailsData != null) {
            tv_comments_count.setText(String.valueOf(videoDetailsData.comments_count));
        }
        // Shows the logged-in user's own avatar next to the input.
        ImageLoader.getInstance().displayImage(SPEngine.getSPEngine().getUserInfo().getAvatar_address()
                , iv_pic, MyApplication.getInstance().getHeadOptions());
        if (onEditorActionListener == null) {
            onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME send action is handled; other editor actions go straight to the
                    // return.
                    if (EditorInfo.IME_ACTION_SEND == actionId) {
                        // Without a login, the one-key login screen opens when a stored other
                        // token exists and the normal login screen opens otherwise; both are
                        // started for result with request code 1 and the extra current_index set
                        // to 4.
                        if (!SPEngine.getSPEngine().isLoginState()) {
                            String otherToken = PublicSpEngine.getInstance().getOtherToken();
                            String otherUserId = PublicSpEngine.getInstance().getOtherUserId();
                            L.d(TAG, "otherToken=>" + otherToken + "\notherUserId:" + otherUserId);
                            if (!TextUtils.isEmpty(otherToken)) {
                                Intent intent = new Intent(context, OneKeyLoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                                L.d(TAG, "otherToken=>为空");
                            }
                        } else {
                            // The field is cleared even when the trimmed text is empty; input made
                            // only of whitespace sends nothing.
                            String content = et_input.getText().toString().trim();
                            et_input.setText("");
                            if (!TextUtils.isEmpty(content)) {
                                if (videoDetailsData != null) {
                                    // The reply comes back to onSuccess as SOCIAL_PUBLISH_COMMENT.
                                    RequestFactory.getInstance().getSocialEngine().publishComment(VideoPlayerAdapter.this,
                                            content, "1", videoDetailsData.video_id, null);
                                }
                            }
                        }
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling for it still runs.
                    return false;
                }
            };
        }
        et_input.setOnEditorActionListener(onEditorActionListener);
    }


    /**
     * Kept so that onSuccess can relabel the like and collect buttons and the like count after a
     * reply.
     */
    private MImageTextView mitv_dianzan;
    private MImageTextView mitv_shouchang;
    private View.OnClickListener video_head_listener;
    private TextView tv_player_zan;
    /**
     * headCallBack is the wrapper this header installs on a running download; listCallBack is the
     * callback that was on the download before the wrapper, and the wrapper forwards each report
     * to it.
     */
    private RequestCallBack<File> headCallBack;
    private RequestCallBack<File> listCallBack;

    /**
     * Binds the video header from videoDetailsData, and hooks the download button to a running
     * download of this video if one exists.
     */
    private void initVideoHead() {
        mitv_dianzan = ViewHolder.get(item_video_player_head, R.id.mitv_dianzan);
        mitv_shouchang = ViewHolder.get(item_video_player_head, R.id.mitv_shouchang);
        final MImageTextView mitv_xiazai = ViewHolder.get(item_video_player_head, R.id.mitv_xiazai);
        MImageTextView mitv_fenxiang = ViewHolder.get(item_video_player_head, R.id.mitv_fenxiang);
        MImageTextView mitv_xuexi = ViewHolder.get(item_video_player_head, R.id.mitv_xuexi);

        TextView tv_player_des = ViewHolder.get(item_video_player_head, R.id.tv_player_des);
        TextView tv_player_count = ViewHolder.get(item_video_player_head, R.id.tv_player_count);
        tv_player_zan = ViewHolder.get(item_video_player_head, R.id.tv_player_zan);
        ImageView iv_group_icon = ViewHolder.get(item_video_player_head, R.id.iv_group_icon);
        TextView tv_group_name = ViewHolder.get(item_video_player_head, R.id.tv_group_name);
        TextView tv_create_time = ViewHolder.get(item_video_player_head, R.id.tv_create_time);

        // Without details, nothing in the header is bound and no click listener is attached.
        if (videoDetailsData != null) {
            tv_player_des.setText(videoDetailsData.video_name);
            // play_count and like_count go through %d, so they must be integer types or
            // String.format throws.
            tv_player_count.setText(String.format("播放：%d", videoDetailsData.play_count));
            tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
            // Only a flag of exactly 1 counts as collected or liked; any other value shows the
            // plain label.
            if (videoDetailsData.is_collect == 1) {
                mitv_shouchang.setText("已收藏");
            } else {
                mitv_shouchang.setText("收藏");
            }
            if (videoDetailsData.is_like == 1) {
                mitv_dianzan.setText("已点赞");
            } else {
                mitv_dianzan.setText("点赞");
            }
            ImageLoader.getInstance().displayImage(videoDetailsData.group_pic, iv_group_icon, MyApplication.getInstance().getHeadOptions());
            tv_group_name.setText(videoDetailsData.group_name);
            tv_create_time.setText("上传时间：" + DateUtil.getDanceCircleShowTime(videoDetailsData.create_time));

            // One listener serves all five buttons and is built once. It reads videoDetailsData at
            // click time, so it sees values that later replies have changed.
            if (video_head_listener == null) {
                video_head_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login gate as the comment input: every header button first sends a
                        // logged-out user to a login screen for result.
                        if (!SPEngine.getSPEngine().isLoginState()) {
                            String otherToken = PublicSpEngine.getInstance().getOtherToken();
                            String otherUserId = PublicSpEngine.getInstance().getOtherUserId();
                            L.d(TAG, "otherToken=>" + otherToken + "\notherUserId:" + otherUserId);
                            if (!TextUtils.isEmpty(otherToken)) {
                                Intent intent = new Intent(context, OneKeyLoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                                L.d(TAG, "otherToken=>为空");
                            }
                        } else {
                            switch (v.getId()) {
                                case R.id.mitv_xiazai://下载
                                    toDownloadVideoPager();
                                    break;
                                case R.id.mitv_dianzan:
                                    // Each like or collect tap logs an analytics event through
                                    // MobclickAgent before its request is sent, whatever the
                                    // outcome.
                                    MobclickAgent.onEvent(context, UmengEvent.SPFXS);
                                    // Both directions go through requestLikesAdd and are answered
                                    // as REQID_LICKS_ADD; only the last argument differs.
                                    if (videoDetailsData.is_like == 1) {
                                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(VideoPlayerAdapter.this, videoDetailsData.video_id, "1", 0);
                                    } else {
                                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(VideoPlayerAdapter.this, videoDetailsData.video_id, "1", 1);
                                    }
                                    break;
                                case R.id.mitv_shouchang:
                                    MobclickAgent.onEvent(context, UmengEvent.SPBOSC);
                                    // The collect requests take a list of ids, which here holds
                                    // just this video.
                                    List<String> ids = new ArrayList<>();
                                    ids.add(videoDetailsData.video_id);
                                    // The choice follows the local is_collect flag, which
                                    // onSuccess updates after each reply, so repeated taps
                                    // alternate between delete and add.
                                    if (videoDetailsData.is_collect == 1) {
                                        RequestFactory.getInstance().getVideoEngine().requestCollectDel(VideoPlayerAdapter.this, ids);
                                    } else {
                                        RequestFactory.getInstance().getVideoEngine().requestCollectAdd(VideoPlayerAdapter.this, ids);
                                    }
                                    break;
                                case R.id.mitv_fenxiang://分享
                                    toShareVideoPager();
                                    break;
                                case R.id.mitv_xuexi:
                                    toStudyVideoPager(videoDetailsData.video_id, videoDetailsData.video_name);
                                    break;
                            }
                        }

                    }
                };

            }

            mitv_dianzan.setOnClickListener(video_head_listener);
            mitv_xiazai.setOnClickListener(video_head_listener);
            mitv_fenxiang.setOnClickListener(video_head_listener);
            mitv_xuexi.setOnClickListener(video_head_listener);
            mitv_shouchang.setOnClickListener(video_head_listener);

            // An active download is looked up in MyApplication.httpHandlerMap by URL: first 480,
            // then 720, then 1080, then the original. Only the first match gets its callback
            // rebound to this header's download button. The header hands each report on to the
            // download list's callback it replaced, which saves the download's state.
            HttpHandler<File> fileHttpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_480);
            if (fileHttpHandler == null) {
                fileHttpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_720);
            }
            if (fileHttpHandler == null) {
                fileHttpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_1080);
            }
            if (fileHttpHandler == null) {
                fileHttpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url);
            }
            if (fileHttpHandler != null) {
                // If this header already installed its wrapper on an earlier bind, listCallBack is
                // kept as it is. The new wrapper then forwards to the list's callback and not to
                // the old wrapper.
                if (fileHttpHandler.getRequestCallBack() != headCallBack) {
                    listCallBack = fileHttpHandler.getRequestCallBack();
                }
                // Copied to a final local because the anonymous class needs it, and a later bind
                // may replace listCallBack.
                final RequestCallBack<File> list = listCallBack;
                headCallBack = new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        list.onLoading(total, current, isUploading);
                        // Shows the share of bytes received as a percentage: 250 of 1000 gives 25.
                        mitv_xiazai.setProgress((int) (current * 1.0 / total * 100));
                        mitv_xiazai.setText("下载中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        list.onSuccess(responseInfo);
                        ToastUtil.showToastShort(context, "下载完成");
                        mitv_xiazai.setText("下载完成");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        list.onFailure(error, msg);
                        ToastUtil.showToastShort(context, "下载失败");
                        mitv_xiazai.setText("下载失败");
                    }
                };
                // From now on the handler reports to this header, and the wrapper passes each
                // report to the saved list callback first.
                fileHttpHandler.setRequestCallBack(headCallBack);
            } else {
                // With no running download found, the button shows a full bar.
                mitv_xiazai.setProgress(100);
            }
        }
    }

    private void toStudyVideoPager(String video_id, String video_name) {
        // The first picture becomes the study screen's pic_path; a video with no pictures sends
        // none.
        VideoPic videoPic = videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0
                ? videoDetailsData.video_pic_list.get(0) : new VideoPic();
        // Started with startActivity, not for result, and with the video id, name and picture path
        // as extras.
        context.startActivity(new Intent(context, StudyVideoActivity.class)
                .putExtra("video_id", video_id)
                .putExtra("video_name", video_name)
                .putExtra("pic_path", videoPic.pic_path)
        );
    }

    private void toShareVideoPager() {
        // The share menu takes the first picture for the in-app share screen; a video with no
        // pictures shares none.
        VideoPic videoPic = videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0
                ? videoDetailsData.video_pic_list.get(0) : new VideoPic();
        showShareMenu(videoPic);
    }

    /**
     * A new popup is built each time the menu opens; this field lets the click listener dismiss
     * the current one.
     */
    private PopupWindow mPopupWindow;
    /**
     * Opened before a share info request, and dismissed by whichever reply arrives for
     * REQID_VIDEO_SHAREINFO.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Shows the share menu as a popup at the bottom of the screen and dims the window behind it.
     */
    private void showShareMenu(final VideoPic videoPic) {
        // The menu has four tappable views: cancel, the in-app share, moments and WeChat friends;
        // the last one is handled by the default branch.
        View popupView = LayoutInflater.from(context).inflate(R.layout.dailog_share_choose, null);
        View.OnClickListener popupWindowClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The in-app share opens ShareVideoActivity with the video id, the original
                    // access_url and the first picture; nothing opens while the details are
                    // missing.
                    case R.id.mitv_wuyouquan:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, MMobChildEvent.SPFX_menu0);
                        if (videoDetailsData != null) {
                            context.startActivity(new Intent(context, ShareVideoActivity.class)
                                    .putExtra("video_id", videoDetailsData.video_id)
                                    .putExtra("video_url", videoDetailsData.access_url)
                                    .putExtra("pic_path", videoPic.pic_path));
                        }
                        break;
                    case R.id.mitv_pengyouquan:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, MMobChildEvent.SPFX_menu1);
                        // Both WeChat targets check that the WeChat app package is installed
                        // before they open the progress dialog and request share info.
                        if (!ApplicationUtil.isPackageExist(context, "com.tencent.mm")) {
                            ToastUtil.showToastShort(context, "请先安装微信客户端之后再分享");
                        } else {
                            // Set before the request so that the reply in onSuccess opens the
                            // moments platform.
                            currentShare = SHARE_WECHATMOMENT;
                            mProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                            RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        }
                        break;
                    // Cancel does nothing except reach the dismissal below.
                    case R.id.btn_share_cancel:
                        break;
                    default:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, MMobChildEvent.SPFX_menu2);
                        boolean hasPackageInstalled = ApplicationUtil.isPackageExist(context, "com.tencent.mm");
                        if (!hasPackageInstalled) {
                            ToastUtil.showToastShort(context, "请先安装微信客户端之后再分享");
                        } else {
                            currentShare = SHARE_WECHAT;
                            mProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                            RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        }
                        break;
                }
                // Every tap closes the menu, and onDismiss then restores the window alpha.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        };
        popupView.findViewById(R.id.btn_share_cancel).setOnClickListener(popupWindowClickListener);
        popupView.findViewById(R.id.mitv_wuyouquan).setOnClickListener(popupWindowClickListener);
        popupView.findViewById(R.id.mitv_pengyouquan).setOnClickListener(popupWindowClickListener);
        popupView.findViewById(R.id.mitv_weixin).setOnClickListener(popupWindowClickListener);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.bottom_anim_style);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored at the bottom over the activity's listView, which again needs the context to be
        // VideoPlayerActivity.
        mPopupWindow.showAtLocation(((VideoPlayerActivity) context).listView,
                Gravity.BOTTOM, 0, 0);
        // The window stays dimmed to 0.64 while the menu is open; the dismiss listener sets it
        // back to 1.
        backgroundAlpha(.64f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window through its layout params, where 1 is
        // fully opaque.
        WindowManager.LayoutParams lp = ((VideoPlayerActivity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((VideoPlayerActivity) context).getWindow().setAttributes(lp);
    }


    /**
     * Chooses which URL to download from the quality URLs that are present, and passes it to
     * downloadUrl.
     */
    private void toDownloadVideoPager() {
        // Collects a label for each quality whose URL is not null, in the order 480, 720, 1080.
        final List<String> list = new ArrayList<>();
        if (videoDetailsData.access_url_480 != null) {
            list.add("标清");
        }
        if (videoDetailsData.access_url_720 != null) {
            list.add("高清");
        }
        if (videoDetailsData.access_url_1080 != null) {
            list.add("超清");
        }
        //弹框选择清晰度
        if (list.size() > 1) {
            // Example: with 480 and 1080 present, the dialog lists 标清 and 超清; picking index 1
            // reads 超清 and downloads access_url_1080.
            IDialog.getInstance().showItemDialog(context, null, list, new DialogCallBack() {
                @Override
                public void onClick(int what) {
                    String label = list.get(what);
                    String url = videoDetailsData.access_url;
                    switch (label) {
                        case "标清":
                            url = videoDetailsData.access_url_480;
                            break;
                        case "高清":
                            url = videoDetailsData.access_url_720;
                            break;
                        case "超清":
                            url = videoDetailsData.access_url_1080;
                            break;
                    }
                    downloadUrl(url);
                }
            });
        } else if (list.size() == 1) {
            // With one quality there is no dialog. Example: if only access_url_720 is set, the
            // label is 高清, i becomes 1 and access_url_720 is downloaded.
            String label = list.get(0);
            int i = -1;
            String url = videoDetailsData.access_url;
            switch (label) {
                case "标清":
                    i = 0;
                    break;
                case "高清":
                    i = 1;
                    break;
                case "超清":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    url = videoDetailsData.access_url_480;
                    break;
                case 1:
                    url = videoDetailsData.access_url_720;
                    break;
                case 2:
                    url = videoDetailsData.access_url_1080;
                    break;
            }
            downloadUrl(url);

        } else {
            //下载原文件
            downloadUrl(videoDetailsData.access_url);
        }
    }

    /**
     * Records a download for url in VideoDownloadDao and opens the download list screen.
     */
    private void downloadUrl(String url) {
        VideoDownload videoDownload = new VideoDownload();
        String image_url = null;
        // The first picture, if any, becomes the download's image; otherwise image_url stays null.
        if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
            image_url = videoDetailsData.video_pic_list.get(0).pic_path;
        }
        videoDownload.init(videoDetailsData.video_id, url, 0, 0, videoDetailsData.video_name, image_url);
        // A false result from addVideoDownload is reported as the video already being in the list;
        // the download screen opens and isDownload is set either way.
        if (!new VideoDownloadDao().addVideoDownload(videoDownload)) {
            ToastUtil.showToastShort(context, "视频已在下载列表中");
        }
        context.startActivity(new Intent(context, DownloadVideoActivity.class));
        isDownload = true;
    }

    /**
     * True once any download has been requested from this adapter; nothing here resets it.
     */
    public boolean isDownload() {
        return isDownload;
    }

    private void toDraftVideoPager() {
        // Opens the draft screen with no extras.
        context.startActivity(new Intent(context, DraftVideoActivity.class));
    }

    /**
     * 网络请求的回调
     *
     * @param reqId
     * @param error
     */
    @Override
    public void onFailure(int reqId, String error) {
        // Only a failed share info request is handled, by closing the progress dialog the share
        // menu opened; other failures are ignored.
        switch (reqId) {
            case RequestFactory.REQID_VIDEO_SHAREINFO://分享视频
                mProgressDialog.dismiss();
                ToastUtil.showToastShort(context, "视频分享失败，请检查网络连接！");
                break;
        }
    }

    /**
     * 网络请求的回调
     *
     * @param reqId  what参数
     * @param result json字符串
     * @param data   解析结果
     */
    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // data must be a BaseEntity. Replies that are not successful are ignored, except that a
        // refused share closes the share menu's progress dialog and shows the server's message.
        BaseEntity baseEntity = (BaseEntity) data;
        if (baseEntity.isSuccess()) {
            switch (reqId) {
                case RequestFactory.SOCIAL_PUBLISH_COMMENT://发表评论
                    // A posted comment logs two analytics events and shows a toast before the list
                    // is queried again.
                    MobclickAgent.onEvent(context, UmengEvent.WYQ);
                    MobclickAgent.onEvent(context, UmengEvent.SPBOS);
                    ToastUtil.showToastShort(context, "评论成功");
                    // A successful comment reply is read as a MapEntity, whose res_data map
                    // carries record_id.
                    MapEntity mapEntity = (MapEntity) data;
                    Map<String, String> res_data = mapEntity.res_data;
                    String s = res_data.get("record_id");
                    // After a comment is posted, the first 10 comments are queried again. The comment query
                    // reply then replaces the list and refreshes the rows.
                    RequestFactory.getInstance().getSocialEngine().requestCommentQuery(this, videoDetailsData.video_id, 10, null);
                    break;


                case RequestFactory.REQID_COMMENT_QUERY://评论列表
                    CommentQueryEntity commentQueryEntity = (CommentQueryEntity) data;
                    // An empty or missing list leaves the shown comments as they are. Otherwise
                    // the list is replaced in place, and notifyDataSetChanged rebinds every row,
                    // headers included.
                    if (commentQueryEntity.isSuccess()) {
                        List<CommentQueryEntity.CommentQueryItem> list = commentQueryEntity.res_data.list;
                        if (list != null && list.size() > 0) {
                            commentQueryItemList.clear();
                            commentQueryItemList.addAll(list);
                            notifyDataSetChanged();
                        }
                    }
                    break;

                //取消点赞
                //点赞
                case RequestFactory.REQID_LICKS_ADD:
                    // The like request sends 0 when is_like is 1 and 1 otherwise, so the reply
                    // flips the local flag and like_count follows it. With like_count 10, the
                    // label shows 11 after liking and 10 again after unliking, also after the
                    // header is bound again.
                    if (videoDetailsData.is_like == 1) {
                        videoDetailsData.is_like = 0;
                        videoDetailsData.like_count--;
                        ToastUtil.showToastShort(context, "已取消点赞");
                        mitv_dianzan.setText("点赞");
                        tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
                    } else {
                        videoDetailsData.is_like = 1;
                        videoDetailsData.like_count++;
                        ToastUtil.showToastShort(context, "点赞成功");
                        mitv_dianzan.setText("已点赞");
                        tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
                    }
                    break;
                //收藏视频
                case RequestFactory.REQID_COLLECT_ADD:
                    // Adding a collect sets the flag and the label, and raises the user's stored
                    // col_count by one.
                    ToastUtil.showToastShort(context, "收藏成功，您可以在我的->我的收藏里面看到");
                    videoDetailsData.is_collect = 1;
                    mitv_shouchang.setText("已收藏");
                    SPEngine.UserInfo userInfo1 = SPEngine.getSPEngine().getUserInfo();
                    userInfo1.setCol_count(userInfo1.getCol_count() + 1);
                    break;
                //取消收藏
                case RequestFactory.REQID_COLLECT_DEL:
                    ToastUtil.showToastShort(context, "已取消收藏");
                    videoDetailsData.is_collect = 0;
                    mitv_shouchang.setText("收藏");
                    SPEngine.UserInfo userInfo2 = SPEngine.getSPEngine().getUserInfo();
                    // The count never drops below 0: 3 becomes 2, and 1 and 0 both become 0.
                    userInfo2.setCol_count(userInfo2.getCol_count() - 1 > 0 ? userInfo2.getCol_count() - 1 : 0);
                    break;
                case RequestFactory.REQID_VIDEO_SHAREINFO://分享视频
                    ShareVideoEntity shareVideoEntity = (ShareVideoEntity) data;
                    if (shareVideoEntity.isSuccess()) {
                        // Both targets use the same text, title, first picture if any, and the
                        // page url returned by the server; only the platform class differs.
                        String str = context.getResources().getString(R.string.share_content);

                        // currentShare picks the platform; the share menu set it just before
                        // sending this request.
                        if (currentShare == SHARE_WECHATMOMENT) {
                            WechatMoments.ShareParams sp_friends = new WechatMoments.ShareParams();
                            sp_friends.setText(str);
                            sp_friends.setTitle(videoDetailsData.video_name);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                sp_friends.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }
                            sp_friends.setShareType(Platform.SHARE_WEBPAGE);
                            sp_friends.setUrl(shareVideoEntity.res_data.url);
                            Platform weixin_friends = ShareSDK.getPlatform(WechatMoments.NAME);
                            // This closes the "正在打开微信" dialog that the share menu opened before
                            // sending the request. onFailure and a refused reply close it for the
                            // same request id.
                            mProgressDialog.dismiss();
                            weixin_friends.share(sp_friends);

                        } else if (currentShare == SHARE_WECHAT) {
                            Wechat.ShareParams sp_person = new Wechat.ShareParams();
                            sp_person.setText(str);
                            sp_person.setTitle(videoDetailsData.video_name);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                sp_person.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }
                            sp_person.setShareType(Platform.SHARE_WEBPAGE);
                            sp_person.setUrl(shareVideoEntity.res_data.url);
                            Platform weixin_person = ShareSDK.getPlatform(Wechat.NAME);
                            mProgressDialog.dismiss();
                            weixin_person.share(sp_person);
                        }
                    }
                    break;
            }
        } else if (reqId == RequestFactory.REQID_VIDEO_SHAREINFO) {//分享视频
            mProgressDialog.dismiss();
            ToastUtil.showToastShort(context, baseEntity.msg);
        }
    }
}
