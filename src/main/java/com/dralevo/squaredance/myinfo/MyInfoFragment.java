/*
 * Drives the personal-info tab. It binds the profile header, counters and menu rows from a layout
 * and fills them from UserManager's cached user record. Each tap is routed to another screen, a
 * dialog, a share popup, or a phone or SMS intent. Each onResume asks the server for fresh user
 * info and the service phone number, redraws the profile through refreshUserInfo and resets the
 * red-dot tips; a reply reaching onSuccess with code 22 redraws the profile again. Fields such as
 * coachRank, dvRank, avatarUrl and servicePhone are written by the refresh and request paths and
 * read later by click handlers, so they always reflect the last refresh. The fragment stays
 * registered with EventBus from onCreate to onDestroy, and is MainActivity's FragmentCallback from
 * onCreateView to onDestroyView.
 */
package com.dralevo.squaredance.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.FragmentCallback;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.AppSetActivity;
import com.dralevo.squaredance.activity.BaseInfoActivity;
import com.dralevo.squaredance.activity.ConfirmationActivity;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.MyShouCangActivity;
import com.dralevo.squaredance.activity.Share7MallActivity;
import com.dralevo.squaredance.activity.WatchHistoryActivity;
import com.dralevo.squaredance.activity.Web7mallActivity;
import com.dralevo.squaredance.activity.WebActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.BindPhoneDialog;
import com.dralevo.squaredance.activity.temp.MyJinBiActivity;
import com.dralevo.squaredance.activity.temp.MyMedalActivity;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.callback.CountCallback;
import com.dralevo.squaredance.common.AppConfig;
import com.dralevo.squaredance.common.CrashReporter;
import com.dralevo.squaredance.common.UserManager;
import com.dralevo.squaredance.data.MyInfoDataLoader;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.listener.ResponseCallback;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;
import com.dralevo.squaredance.net.HttpClientManager;
import com.dralevo.squaredance.net.TelCallback;
import com.dralevo.squaredance.util.AppInstallUtils;
import com.dralevo.squaredance.util.Constants;
import com.dralevo.squaredance.util.EncryptUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.MessageUtils;
import com.dralevo.squaredance.util.NetworkUtils;
import com.dralevo.squaredance.util.StringUtils;
import com.dralevo.view.ReboundScrollView;
import com.dralevo.view.TipImageView;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One instance listens for clicks on every menu view and tells them apart by view id in onClick;
 * as a FragmentCallback it also receives server replies through its onSuccess override.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener, FragmentCallback {

    View rootView;
    ToolBarView toolBar;
    RelativeLayout viewLayout;
    RelativeLayout jinbiLayout;
    RelativeLayout shareLayout;
    RelativeLayout goldLayout;
    RelativeLayout watchHistoryLayout;
    RelativeLayout upgradeCoachLayout;
    RelativeLayout normalQuestionLayout;
    RelativeLayout adviceFeedbackLayout;
    RelativeLayout shareMallLayout;
    TextView areaText;
    TextView watchHistoryHint;
    TextView coachText;
    TextView verifyText;
    TextView verifyText2;
    TextView nickText;
    TextView goldText;
    TextView attentionNumberText;
    TextView fansNumberText;
    ImageView headImage;
    /**
     * goldTip follows the application's red-point flag, tabTip marks the mall row as unread and
     * sideTab2Tip marks the share-mall row as unread; refreshTipVisibility and onResume set all
     * three.
     */
    TipImageView goldTip;
    TipImageView tabTip;
    TipImageView sideTab2Tip;
    private ReboundScrollView scrollView;
    /**
     * Created anew on each showShareDialog call and read by that popup's click handler so it can
     * dismiss itself.
     */
    private PopupWindow sharePopup;
    /**
     * Created by the share click handler just before shareToPlatform runs, and dismissed inside
     * shareToPlatform right before the share starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Invite link built by shareToPlatform for the selected platform; if encryption throws there,
     * it keeps its previous value.
     */
    private String shareUrl;
    private TextView tipsText;
    /**
     * Snapshot of the current user, taken in initData and replaced on every refreshUserInfo.
     */
    UserManager.UserInfo userInfo;
    private TextView accountText;
    private TextView orderText;
    private TextView collectionText;
    private TextView downloadText;
    private RelativeLayout mallLayout;
    private TextView medalText;
    /**
     * coachRank, avatarUrl and dvRank are copied from the user record in refreshUserInfo and
     * passed to the coach certification screen when its row is tapped.
     */
    private int coachRank;
    private String avatarUrl;
    private int dvRank;
    /**
     * Kept so that a later tap by a logged-out user can close an out-of-hours dialog that is still
     * showing.
     */
    private Dialog workingTimeDialog;
    /**
     * Number dialed from the service-hours dialog. It starts as a string resource in initData and
     * is replaced when the server returns a non-empty phone_numbers value.
     */
    private String servicePhone;
    private RelativeLayout collectionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This pairs with unregister in onDestroy, so onEventMainThread receives events for the
        // fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the layout and binds every view field. initToolBar, setupServiceButton,
     * bindClickListeners and refreshUserInfo all dereference these fields, so they only work once
     * this has run.
     */
    @Override
    protected View createContentView() {
        // inflater is supplied by BaseFragment; with a null parent, the layout params of the
        // layout's root are not applied.
        rootView = inflater.inflate(R.layout.fragment_my_infos, null);
        toolBar = findView(rootView, R.id.toolbar);
        viewLayout = findView(rootView, R.id.rl_view);
        shareLayout = findView(rootView, R.id.rl_my_share);
        jinbiLayout = findView(rootView, R.id.rl_my_jinbi);
        accountText = findView(rootView, R.id.tv_my_account);
        orderText = findView(rootView, R.id.tv_my_order);
        collectionText = findView(rootView, R.id.tv_my_collection);
        watchHistoryLayout = findView(rootView, R.id.rl_watch_history);
        upgradeCoachLayout = findView(rootView, R.id.rl_upgrade_coach);
        // The coach text sits inside the upgrade row, so it is looked up in that row rather than
        // in the root.
        coachText = (TextView) upgradeCoachLayout.findViewById(R.id.tv_coach);
        normalQuestionLayout = findView(rootView, R.id.rl_normal_question);
        adviceFeedbackLayout = findView(rootView, R.id.rl_advice_feedback);
        areaText = findView(rootView, R.id.tv_area);
        watchHistoryHint = findView(rootView, R.id.tv_watch_history_hint);
        scrollView = findView(rootView, R.id.my_info_rbscrollview);
        headImage = findView(rootView, R.id.riv_new_head);
        nickText = findView(rootView, R.id.tv_new_nick);
        verifyText = findView(rootView, R.id.tv_new_verify);
        verifyText2 = findView(rootView, R.id.tv_new_verify2);
        goldText = findView(rootView, R.id.tv_mygold);
        goldTip = findView(rootView, R.id.iv_mygold_tip);
        tabTip = findView(rootView, R.id.iv_tab);
        sideTab2Tip = findView(rootView, R.id.iv_tab2);
        goldLayout = findView(rootView, R.id.ll_my_gold);
        attentionNumberText = findView(rootView, R.id.tv_attention_number);
        fansNumberText = findView(rootView, R.id.tv_fans_number);
        tipsText = (TextView) rootView.findViewById(R.id.tv_user_tipes);
        downloadText = findView(rootView, R.id.tv_my_download);
        mallLayout = findView(rootView, R.id.rl_7mall);
        shareMallLayout = findView(rootView, R.id.rl_share_7mall);
        medalText = findView(rootView, R.id.tv_my_medal);
        collectionLayout = findView(rootView, R.id.rl_myCollection);

        // Called last so that toolBar is already bound.
        initToolBar();
        return rootView;
    }

    /**
     * Only the right toolbar slot gets a title and a listener here; the left slot becomes the
     * customer-service button in setupServiceButton.
     */
    private void initToolBar() {
        toolBar.setTitles(null, null, getResources().getString(R.string.setting));
        toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {

            @Override
            public void onHeaderItemClick(View view) {
                openSettings();
            }
        });
    }

    /**
     * The gold tip follows MyApplication's red-point flag, and a logged-out user sees none of the
     * three tips. onResume calls this before it checks the mall flags, so an unread mall or
     * share-mall tip is shown again afterwards even when logged out.
     */
    private void refreshTipVisibility() {
        if (MyApplication.getInstance().shouldShowRedPoint()) {
            Logger.debug("MyInfoFragment", "isShowRedPoint=>" + MyApplication.getInstance().isShowRedPoint);
            goldTip.showTip(true);
        } else {
            goldTip.showTip(false);
        }

        if (!UserManager.getInstance().isLogin()) {
            goldTip.showTip(false);
            tabTip.showTip(false);
            sideTab2Tip.showTip(false);
        }
    }

    @Override
    protected void initData() {
        // The default service number is read before setupServiceButton wires up the dialog that
        // dials it.
        servicePhone = getString(R.string.service_tel_phone);
        // ShareSDK is initialized here, before any share popup can reach shareToPlatform and its
        // getPlatform calls.
        ShareSDK.initSDK(mContext);
        userInfo = UserManager.getInstance().getUserInfo();
        setupServiceButton();
        scheduleMainRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Posts through accountText with a 100 ms delay and then tells the host that this tab has
     * loaded. The cast assumes the host is a MainActivity, and nothing is posted when accountText
     * was not bound.
     */
    private void scheduleMainRefresh() {
        if (accountText != null) {
            accountText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) getActivity()).onMyInfoLoaded();
                }
            }, 100);
        }
    }

    private void openSettings() {
        // The analytics event is recorded before the settings screen opens.
        MobclickAgent.onEvent(mContext, Constants.EventCodes.mySettings);
        Intent intent = new Intent(getActivity(), AppSetActivity.class);
        startActivity(intent);
    }

    /**
     * Turns the toolbar's left image into a customer-service button. Each tap reads the local
     * clock and opens either the out-of-hours dialog or the dialog that offers a call.
     */
    private void setupServiceButton() {
        ImageView imgLeft = toolBar.getImgLeft();
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wode_kefu));

        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance(Locale.getDefault());
                c.setTimeInMillis(System.currentTimeMillis());
                int week = c.get(Calendar.DAY_OF_WEEK);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 2 to 6 is Monday to Friday,
                // and hours 9 to 17 cover 9:00 to 17:59. Wednesday at 14:30 gives week 4 and hour
                // 14, which opens the hours dialog. Saturday at 10:00 gives week 7, and 18:05 on
                // any day gives hour 18; both take the out-of-hours path.
                if ((week < 2 || week > 6) || (hour < 9 || hour > 17)) {
                    showNotWorkingDialog();
                } else {
                    showServiceHoursDialog();
                }
            }
        });
    }

    /**
     * Only a logged-in user gets the out-of-hours dialog, whose positive button opens the feedback
     * page. For a logged-out user, a dialog still showing from earlier is closed and the field is
     * cleared, so nothing new appears.
     */
    private void showNotWorkingDialog() {
        if (UserManager.getInstance().isLogin()) {
            workingTimeDialog = DialogFactory.getInstance().showDialog(mContext, "不在工作时间", getString(R.string.no_working_time),
                    "返回", "意见反馈", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                openOpinionFeedback();
                            }
                        }
                    });
        } else if (workingTimeDialog != null && workingTimeDialog.isShowing()) {
            workingTimeDialog.dismiss();
            workingTimeDialog = null;
        }
        // A dismiss listener is attached only while a dialog is held, which happens after a
        // logged-in tap; it also dismisses the dialog passed to it.
        if (workingTimeDialog != null) {
            workingTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }


    private void showServiceHoursDialog() {
        // Builds a two-row list: row 0 is the office-hours text and does nothing when tapped, and
        // row 1 shows the number and dials it.
        List<String> contents = new ArrayList<String>();
        contents.add("客服工作时间:周一 至 周五 9:00 ~ 18:00");
        contents.add("点击拨打:" + servicePhone);

        DialogFactory.getInstance().showListDialog(mContext, contents, new DialogClickListener() {

            @Override
            public void onClick(final int which) {
                switch (which) {
                    case 1:
                        // ACTION_CALL places the call directly instead of opening the dialer. It
                        // uses servicePhone as it stands at tap time, which may be the number
                        // fetched by requestServicePhone.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + servicePhone));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the feedback web page under AppConfig.BASE_URL in WebActivity with a title extra;
     * onClick opens the same page from the feedback row.
     */
    private void openOpinionFeedback() {
        MobclickAgent.onEvent(mContext, Constants.EventCodes.myFeedback);
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
        Logger.debug("WebActivity", "WebActivity = " + AppConfig.BASE_URL + "web/opinion");
        intent.setData(Uri.parse(AppConfig.BASE_URL + "web/opinion"));
        startActivity(intent);
    }

    @Override
    protected void bindClickListeners() {
        // Every menu view routes to onClick. The fans and attention containers have no fields, so
        // they are looked up here.
        mallLayout.setOnClickListener(this);
        collectionText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        watchHistoryLayout.setOnClickListener(this);
        upgradeCoachLayout.setOnClickListener(this);
        normalQuestionLayout.setOnClickListener(this);
        adviceFeedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        viewLayout.setOnClickListener(this);
        jinbiLayout.setOnClickListener(this);
        accountText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        shareMallLayout.setOnClickListener(this);
        rootView.findViewById(R.id.ll_fans_number).setOnClickListener(this);
        rootView.findViewById(R.id.ll_attention_number).setOnClickListener(this);
        medalText.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most branches only build an intent, which is started once at the end if it is non-null.
        // Branches that show a dialog, open the popup or start their own activity leave it null,
        // so nothing extra starts.
        Intent intent = null;
        // Read once, up front, and passed as user_id to the follow and fan lists.
        String userId = UserManager.getInstance().getUserInfo().getUserId();
        switch (v.getId()) {

            case R.id.tv_my_medal:// 勋章
                intent = new Intent(getActivity(), MyMedalActivity.class);
                break;

            case R.id.rl_view://个人资料
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myProfile);
                intent = new Intent(getActivity(), BaseInfoActivity.class);
                break;
            case R.id.ll_attention_number://关注列表
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myFollow);
                // The same list screen shows followed users for type 1 and fans for type 2.
                startActivity(new Intent(getActivity(), ZBAttentionPersonActivity.class).putExtra(
                        "type", 1).putExtra("user_id", userId));
                break;
            case R.id.ll_fans_number://粉丝列表
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myFans);
                startActivity(new Intent(getActivity(), ZBAttentionPersonActivity.class).putExtra(
                        "type", 2).putExtra("user_id", userId));
                break;
            case R.id.ll_my_gold://金币
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myLevel);
                intent = new Intent(getActivity(), MyJinBiActivity.class);
                // Opening the gold page clears the red point in four places: the host's gold dot
                // and tab tip, the application flag that refreshTipVisibility reads, and this
                // fragment's own tip, so the tip stays hidden on the next resume.
                MainActivity activity = (MainActivity) getActivity();
                activity.goldRedPoint.setVisibility(View.GONE);
                activity.myTabTip.showTip(false);
                MyApplication.getInstance().setShowRedPoint(false);
                goldTip.showTip(false);
                break;
            case R.id.rl_my_jinbi://礼物币
                openJinbi();
                break;
            case R.id.rl_my_share://分享
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends);
                showShareDialog();
                break;
            case R.id.rl_watch_history://观看历史
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myOpenRecord);
                intent = new Intent(getActivity(), WatchHistoryActivity.class);
                break;
            case R.id.rl_upgrade_coach://教练认证
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myRecordCert);
                // Coach certification has two gates. Without a bound phone, a BindPhoneDialog with
                // mode 1 is shown. With a phone but a missing province, city or district, a
                // confirm dialog offers the profile screen. Only a complete record builds the
                // certification intent.
                final String phone = UserManager.getInstance().getUserInfo().getPhone();
                if (TextUtils.isEmpty(phone)) {
                    new BindPhoneDialog(mContext, getResources().getString(
                            R.string.no_bind_phone2), 1).show();
                } else {
                    //教练认证:所在地区信息不完整时，无法进入认证页面
                    UserManager.UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (StringUtils.isEmpty(userInfo.getProvince())
                            || StringUtils.isEmpty(userInfo.getCity())
                            || StringUtils.isEmpty(userInfo.getDistrict())) {
                        DialogFactory.getInstance().showConfirmDialog(getActivity(), null, "请完善所在地区信息，再进行教练认证", new DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (AlertDialog.BUTTON_POSITIVE == which) {
                                    startActivity(new Intent(getActivity(), BaseInfoActivity.class));
                                }
                            }
                        });
                    } else {
                        // rank, dv_rank and avatar come from the fields last set by
                        // refreshUserInfo, not from a fresh read of the user record.
                        intent = new Intent(getActivity(), ConfirmationActivity.class);
                        intent.putExtra("rank", coachRank);
                        intent.putExtra("dv_rank", dvRank);
                        intent.putExtra("avatar_address", avatarUrl);
                        Log.i("coachRankfragment", coachRank + "......." + dvRank);
                    }
                }
                break;
            case R.id.rl_normal_question://常见问题
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myFaq);
                // FAQ, like feedback, is a web page under AppConfig.BASE_URL shown in WebActivity
                // with a title extra.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "常见问题");
                Logger.debug("WebActivity", "WebActivity = " + AppConfig.BASE_URL + "web/qlist");
                intent.setData(Uri.parse(AppConfig.BASE_URL + "web/qlist"));
                break;
            case R.id.rl_advice_feedback://意见反馈
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myFeedback);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
                Logger.debug("WebActivity", "WebActivity = " + AppConfig.BASE_URL + "web/opinion");
                intent.setData(Uri.parse(AppConfig.BASE_URL + "web/opinion"));
                break;
            case R.id.tv_my_account:
                // Account and order pages use URLs supplied in the user record; both open in
                // WebBannerActivity with key_share 2.
                String accountUrl = UserManager.getCurrent().getUserInfo().getAccountUrl();
                intent = new Intent(mContext, WebBannerActivity.class).putExtra("info_url", accountUrl).putExtra("key_share", 2);
                break;
            case R.id.tv_my_order:
                String orderUrl = UserManager.getCurrent().getUserInfo().getOrderUrl();
                intent = new Intent(mContext, WebBannerActivity.class).putExtra("info_url", orderUrl).putExtra("key_share", 2);
                break;
            case R.id.rl_7mall:
                // Marking the tip as read in UserManager stops onResume from showing tabTip again;
                // the tip is also hidden immediately.
                UserManager.getInstance().setMallTipRead(true);
                tabTip.showTip(false);
                intent = new Intent(getActivity(), Web7mallActivity.class);
                intent.putExtra("go_to_7mall", "http://shop-test.example:9090/micro/share/");
                intent.putExtra("intent_type", 2);
                break;
            case R.id.rl_share_7mall:
                // Same pattern as the mall row, using its own read flag and sideTab2Tip.
                UserManager.getInstance().setShareMallTipRead(true);
                sideTab2Tip.showTip(false);
                intent = new Intent(getActivity(), Share7MallActivity.class);
                break;
            case R.id.tv_my_download://我的下载
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myDownload);
                intent = new Intent(getActivity(), DownloadVideoActivity.class);
                break;
            case R.id.rl_myCollection://我的收藏
                MobclickAgent.onEvent(mContext, Constants.EventCodes.myCollect);
                intent = new Intent(getActivity(), MyShouCangActivity.class);
                break;
            case R.id.tv_user_tipes://提示显示
                // This tip is visible only when no phone is bound (see refreshUserInfo), and it
                // leads to phone entry with type 2.
                intent = new Intent(getActivity(), InputPhoneNoActivity.class);
                intent.putExtra("type", 2);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * The gift-coin page needs a bound phone; without one, BindPhoneDialog is shown with its own
     * message and mode 3.
     */
    private void openJinbi() {
        String phone = UserManager.getInstance().getUserInfo().getPhone();
        if (TextUtils.isEmpty(phone)) {
            new BindPhoneDialog(mContext, getResources().getString(R.string.no_bind_phone), 3)
                    .show();
        } else {
            openGiftPage();
        }
    }

    /**
     * Builds two URLs on the same gift path. info_url ends with the encrypted pay id followed by
     * the user's encrypted id; share_url ends with the encrypted pay id followed by an encrypted
     * empty id, so the shared link carries no user id.
     */
    private void openGiftPage() {
        String infoUrl;// info_url 带上自己的参数
        String shareUrl;// share_url 带上空的参数
        try {
            // Each id is encrypted, URL-encoded as UTF-8 and stripped of encoded newlines (%0A),
            // so every encrypted value stays a single path segment.
            String userId = URLEncoder
                    .encode(EncryptUtils.getInstance().encrypt(UserManager.getInstance().getUserInfo().getUserId()), "UTF-8")
                    .replaceAll("%0A", "");
            String emptyId = URLEncoder.encode(EncryptUtils.getInstance().encrypt(""), "UTF-8")
                    .replaceAll("%0A", "");
            String payId = URLEncoder.encode(EncryptUtils.getInstance().encrypt(UserManager.getInstance().getPayId()),
                    "UTF-8").replaceAll("%0A", "");
            infoUrl = AppConfig.BASE_URL
                    + getResources().getString(R.string.gift_url) + payId + "/" + userId;
            shareUrl = AppConfig.BASE_URL
                    + getResources().getString(R.string.gift_url) + payId + "/" + emptyId;
        } catch (Exception e) {
            // If encryption or encoding throws, the error is reported and both URLs fall back to
            // the bare gift path, so the page still opens.
            CrashReporter.report(e);
            e.printStackTrace();
            infoUrl = AppConfig.BASE_URL + getResources().getString(R.string.gift_url);
            shareUrl = AppConfig.BASE_URL + getResources().getString(R.string.gift_url);
        }
        Intent giftIntent = new Intent(mContext, WebBannerActivity.class)
                .putExtra("info_url", infoUrl).putExtra("share_url", shareUrl)
                .putExtra("type", 1);

        startActivity(giftIntent);
    }

    /**
     * Redraws from cached data straight away. When online with a known user id, it also asks the
     * server for fresh info; a reply reaching onSuccess with code 22 redraws again.
     */
    @Override
    public void onResume() {
        super.onResume();
        final String userId = UserManager.getInstance().getUserInfo().getUserId();

        // Skipped when offline or when there is no user id, so in those cases only the cached
        // record is shown.
        if (NetworkUtils.isConnected() && !TextUtils.isEmpty(userId)) {
            HttpClientManager.getInstance().getApi().fetchUserInfo(new TelCallback(this));
        }

        refreshUserInfo();
        refreshTipVisibility();
        if (!UserManager.getInstance().hasCoachTip()) {
        }

        // The service number is requested again on every resume; until a reply arrives, the
        // service button dials the previous value.
        requestServicePhone();

        if (!UserManager.getInstance().hasOrderTip()) {
        }

        // Unread mall and share-mall tips are shown here. They are hidden only by the row taps
        // that mark them as read.
        if (!UserManager.getInstance().isMallTipRead()) {
            tabTip.showTip(true);
        }

        if (!UserManager.getInstance().isShareMallTipRead()) {
            sideTab2Tip.showTip(true);
        }
    }

    /**
     * Any failure, or a null payload, shows a server-error toast. Only code 2041 with a successful
     * MapEntity and a non-empty phone_numbers entry replaces servicePhone; other codes leave it
     * unchanged.
     */
    private void requestServicePhone() {
        HttpClientManager.getInstance().getApi()
                .fetchServicePhone(new ResponseCallback() {
                    @Override
                    public void onFailure(int error_code,
                                          String error_msg) {
                        MessageUtils.showShortToast(mContext,
                                R.string.server_error);
                    }

                    @Override
                    public void onSuccess(int msg_code,
                                          String msg_description, Object result_data) {
                        Logger.print("Tel_result=>" + msg_description + "\ndata=>"
                                + result_data);
                        if (result_data == null) {
                            MessageUtils.showShortToast(mContext,
                                    R.string.server_error);
                            return;
                        }
                        switch (msg_code) {
                            case 2041:
                                MapEntity entity = (MapEntity) result_data;
                                if (entity.isSuccess()) {
                                    String value = entity.res_data.get("phone_numbers");
                                    if (!TextUtils.isEmpty(value)) {
                                        servicePhone = value;
                                    }
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Re-reads the user record and pushes it into the header, the counters, the area line and the
     * phone tip, then starts the watch-history count and the label display. It also stores
     * avatarUrl, coachRank and dvRank for the coach row.
     */
    private void refreshUserInfo() {
        userInfo = UserManager.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            nickText.setText(userInfo.getNickname());
        } else {
            nickText.setText("");
        }
        avatarUrl = userInfo.getAvatar();
        // Without an avatar URL, the default head image is set, so an earlier picture does not
        // stay on screen.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadAvatar(this, avatarUrl, headImage);
        } else {
            headImage.setImageResource(R.mipmap.icon_default_head);
        }
        Logger.debug("MyInfoFragment", "直播号3:" + userInfo.getLiveNo());
        int jb = userInfo.getGold();
        goldText.setText(String.valueOf(jb));

        attentionNumberText.setText(String.valueOf(userInfo.getAttentionCount()));
        fansNumberText.setText(String.valueOf(userInfo.getFansCount()));
        userInfo.getCoachTitle();
        coachRank = userInfo.getRank();
        dvRank = userInfo.getDvRank();
        Log.i("coachRank", "rank = " + coachRank + "......." + "dv_rank =" + dvRank);
        // With no province, the area line is cleared.
        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            StringBuilder areaBuilder = new StringBuilder();
            areaBuilder.append(userInfo.getProvince()).append(" ");
            if (!TextUtils.isEmpty(userInfo.getCity())) {
                // A city equal to its province is skipped so the name does not appear twice, and
                // the district is added only when a city exists. For example, 广东/深圳/南山 gives "广东
                // 深圳 南山" and 北京/北京/朝阳 gives "北京 朝阳"; a province with no city gives only the
                // province plus a trailing space.
                if (!userInfo.getProvince().equals(userInfo.getCity())) {
                    areaBuilder.append(userInfo.getCity()).append(" ");
                }

                if (!TextUtils.isEmpty(userInfo.getDistrict())) {
                    areaBuilder.append(userInfo.getDistrict());
                }
            }
            areaText.setText(areaBuilder);
        } else {
            areaText.setText("");
        }

        // The bind-phone tip shows only while the user has no phone.
        if (StringUtils.isEmpty(userInfo.getPhone())) {
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.GONE);
        }

        loadWatchHistoryCount();
        showLabels();
    }

    private void loadWatchHistoryCount() {
        // The count arrives through CountCallback. A count of 12 shows "12", while 0 or a negative
        // value clears the hint instead of showing a zero.
        new MyInfoDataLoader().loadCount(new CountCallback() {

            @Override
            public void onCount(long count) {
                if (count > 0) {
                    watchHistoryHint.setText(Long.toString(count));
                } else {
                    watchHistoryHint.setText("");
                }
            }
        });
    }

    /**
     * 显示身份标签
     */
    private void showLabels() {
        // The labels string is a JSON array parsed into LableList entries. Both label views are
        // hidden first. One or more entries show the first name in coach style, and exactly two
        // entries also show the second, so three or more still show only the first. An empty array
        // shows the gray no-identification label. An empty string skips everything and leaves the
        // views as they were.
        String labelList = UserManager.getCurrent().getUserInfo().getLabels();
        if (!TextUtils.isEmpty(labelList)) {
            // The anonymous TypeToken subclass keeps the generic LinkedList<LableList> type
            // available to Gson at run time.
            Type type = new TypeToken<LinkedList<UserInfoListEntity.LableList>>() {
            }.getType();
            Gson gson = new Gson();
            List<UserInfoListEntity.LableList> labels = gson.fromJson(labelList, type);
            verifyText.setVisibility(View.GONE);
            verifyText2.setVisibility(View.GONE);
            if (labels != null && labels.size() > 0) {
                Logger.debug("xxx", "list:" + labels.size());
                verifyText.setVisibility(View.VISIBLE);
                verifyText.setText(labels.get(0).label_name);
                if (labels.size() == 2) {
                    verifyText2.setVisibility(View.VISIBLE);
                    verifyText2.setText(labels.get(1).label_name);
                }
                setCoachLabelStyle();
            } else {
                showNoIdentification();
            }
        }
    }

    private void setCoachLabelStyle() {
        // Only the first label view is restyled; the second keeps its layout styling.
        verifyText.setTextColor(getResources().getColor(R.color.tag_02));
        verifyText.setBackgroundResource(R.drawable.coach_label_text_bg2);
    }

    private void showNoIdentification() {
        // Reuses the first label view as a gray placeholder showing the no-identification text.
        verifyText.setVisibility(View.VISIBLE);
        verifyText.setTextColor(getResources().getColor(R.color.labels_gray));
        verifyText.setBackgroundResource(R.drawable.labels_bg);
        verifyText.setText(R.string.no_identification);
    }

    private void showShareDialog() {
        // Each call builds a new bottom popup, dims the window to 0.64 while it shows, and
        // restores full opacity in the dismiss listener. A single listener serves all six buttons:
        // it records analytics, checks that the target app is installed, shows a progress dialog
        // and calls shareToPlatform.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dailog_share_inmy, null);

        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.mitv_duanxin:

                        MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends, Constants.UiLabels.label43);

                        try {
                            // The SMS invite carries the encrypted, URL-encoded user id on the
                            // invite path; if encryption throws, the error is reported and no SMS
                            // screen opens.
                            String userId = URLEncoder.encode(
                                    EncryptUtils.getInstance().encrypt(
                                            UserManager.getInstance().getUserInfo().getUserId()), "UTF-8");

                            sendSms(getString(R.string.share_gold_message) + AppConfig.BASE_URL + "web/invite/" + userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashReporter.report(e);
                        }
                        break;
                    case R.id.mitv_weixinquan:
                        MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends, Constants.UiLabels.label39);
                        MobclickAgent.onEvent(getContext(), Constants.EventCodes.videoShare, Constants.UiLabels.label19);
                        // Both WeChat targets check for the WeChat package and both QQ targets
                        // check for the QQ package; a missing app gives a toast and no share.
                        if (!AppInstallUtils.isInstalled(getContext(), "com.tencent.mm")) {
                            MessageUtils.showShortToast(getContext(),
                                    "请先安装微信客户端之后再分享");
                            break;
                        }
                        progressDialog = ProgressDialog.show(getContext(), "提示",
                                "正在打开微信");
                        shareToPlatform(WechatMoments.NAME);
                        break;
                    case R.id.mitv_weixin:
                        MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends, Constants.UiLabels.label40);
                        MobclickAgent.onEvent(getContext(), Constants.EventCodes.videoShare, Constants.UiLabels.label20);
                        if (!AppInstallUtils.isInstalled(getContext(), "com.tencent.mm")) {
                            MessageUtils.showShortToast(getContext(),
                                    "请先安装微信客户端之后再分享");
                            break;
                        }
                        progressDialog = ProgressDialog.show(getContext(), "提示",
                                "正在打开微信");
                        shareToPlatform(Wechat.NAME);
                        break;
                    case R.id.mitv_qzone:
                        MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends, Constants.UiLabels.label41);
                        MobclickAgent.onEvent(getContext(), Constants.EventCodes.videoShare, Constants.UiLabels.label21);
                        if (!AppInstallUtils.isInstalled(getContext(), "com.tencent.mobileqq")) {
                            MessageUtils.showShortToast(getContext(),
                                    "请先安装QQ客户端之后再分享");
                            break;
                        }
                        progressDialog = ProgressDialog.show(getContext(), "提示",
                                "正在打开QQ空间");
                        shareToPlatform(QZone.NAME);
                        break;
                    case R.id.mitv_qq:
                        MobclickAgent.onEvent(mContext, Constants.EventCodes.myInviteFriends, Constants.UiLabels.label42);
                        MobclickAgent.onEvent(getContext(), Constants.EventCodes.videoShare, Constants.UiLabels.label22);
                        if (!AppInstallUtils.isInstalled(getContext(), "com.tencent.mobileqq")) {
                            MessageUtils.showShortToast(getContext(),
                                    "请先安装QQ客户端之后再分享");
                            break;
                        }
                        progressDialog = ProgressDialog.show(getContext(), "提示",
                                "正在打开QQ");
                        shareToPlatform(QQ.NAME);
                        break;
                    case R.id.btn_share_cancel:
                        break;
                }

                // Reached after every branch, including the early breaks for a missing app, so any
                // button closes the popup.
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        };

        layout.findViewById(R.id.btn_share_cancel).setOnClickListener(click);
        layout.findViewById(R.id.mitv_duanxin).setOnClickListener(click);
        layout.findViewById(R.id.mitv_weixinquan).setOnClickListener(click);
        layout.findViewById(R.id.mitv_weixin).setOnClickListener(click);
        layout.findViewById(R.id.mitv_qzone).setOnClickListener(click);
        layout.findViewById(R.id.mitv_qq).setOnClickListener(click);

        sharePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // 设置动画效果
        sharePopup.setAnimationStyle(R.style.bottom_anim_style);
        sharePopup.setOutsideTouchable(false);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dimming is applied after the popup is shown and undone only by the dismiss listener, so
        // every way of closing the popup restores the window.
        sharePopup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.64f);
    }

    private void setWindowAlpha(float alphaValue) {
        // Changes the alpha of the whole host window; the params must be written back with
        // setAttributes before the change takes effect.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alphaValue;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Fills platform-specific ShareSDK parameters with the invite URL and the group icon under
     * AppConfig.BASE_URL, dismisses the progress dialog just before handing off, and starts the
     * share. WeChat and QQ get both title and text, while QQ and QZone use the URL as both the
     * title link and the site URL. Only QZone sets an action listener, so only it shows toasts for
     * success, failure or cancel.
     */
    private void shareToPlatform(String name) {
        String title = getString(R.string.share_gold_title);
        String text = getString(R.string.share_gold_text);
        try {
            // On an exception the error is reported, and shareUrl keeps whatever value it held
            // before this call.
            shareUrl = AppConfig.BASE_URL + getString(R.string.share_gold_url) + URLEncoder.encode(EncryptUtils.getInstance().encrypt(UserManager.getInstance().getUserInfo().getUserId())
                    , "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        if (WechatMoments.NAME.equals(name)) {
            // Moments gets only a title, taken from the pytext string, and no body text.
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(getString(R.string.share_gold_pytext));
            sp.setImageUrl(AppConfig.BASE_URL + getString(R.string.group_icon_url));
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareUrl);
            Platform wxmoments = ShareSDK.getPlatform(WechatMoments.NAME);
            // progressDialog is set by the popup handler before each of its four calls to this
            // method, so it exists here and in the other branches.
            progressDialog.dismiss();
            wxmoments.share(sp);
        } else if (Wechat.NAME.equals(name)) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setText(text);
            sp.setTitle(title);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(AppConfig.BASE_URL + getString(R.string.group_icon_url));
            sp.setUrl(shareUrl);
            Platform wx = ShareSDK.getPlatform(Wechat.NAME);
            progressDialog.dismiss();
            wx.share(sp);
        } else if (QZone.NAME.equals(name)) {
            QZone.ShareParams sp = new QZone.ShareParams();
            // QZone uses the pytext string as its body and the app name as the site.
            sp.setText(getString(R.string.share_gold_pytext));

            sp.setTitleUrl(shareUrl); // 标题的超链接
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setSite(getContext().getString(R.string.app_name));
            sp.setSiteUrl(shareUrl);
            sp.setImageUrl(AppConfig.BASE_URL + getString(R.string.group_icon_url));

            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    MessageUtils.showShortToast(getContext(), "分享成功");
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    MessageUtils.showShortToast(getContext(), "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    MessageUtils.showShortToast(getContext(), "分享已取消");
                }
            });
            progressDialog.dismiss();
            qzone.share(sp);
        } else if (QQ.NAME.equals(name)) {
            QQ.ShareParams sp = new QQ.ShareParams();
            sp.setText(text);
            sp.setTitle(title);
            sp.setImageUrl(AppConfig.BASE_URL + getString(R.string.group_icon_url));
            sp.setTitleUrl(shareUrl); // 标题的超链接
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setSite(getContext().getString(R.string.app_name));
            sp.setSiteUrl(shareUrl);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            progressDialog.dismiss();
            qq.share(sp);
        }
    }

    /**
     * 发送短信
     */
    private void sendSms(String smsBody) {
        // An smsto: URI with no recipient opens the messaging app with the body prefilled, and the
        // user picks the contact.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    /**
     * Server replies reach this method by message code after BaseFragment's handling. Code 22
     * redraws the profile by re-reading UserManager, code 27 only logs its description, and other
     * codes are ignored.
     */
    @Override
    public void onSuccess(int msg_code, String msg_description, Object result_data) {
        super.onSuccess(msg_code, msg_description, result_data);
        switch (msg_code) {
            case 22:
                refreshUserInfo();
                break;
            case 27:
                Logger.log(msg_description);
                break;
        }

    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        }

        // Always returns false, so this fragment does not consume touches passed on by the host.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment becomes the host's FragmentCallback only when the host is a MainActivity.
        // onDestroyView clears it so the activity does not call into a fragment that has no view.
        FragmentActivity activity = getActivity();
        Logger.print("onCreateView:" + this);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFragmentCallback(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Logger.print("onDestroyView:" + this);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFragmentCallback((FragmentCallback) null);
        }
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread for each posted EventEntity. It only logs, when the
     * key marks a payment result and the value marks success.
     */
    public void onEventMainThread(EventEntity event) {
        if (event.key.equals("REQUEST_PAY_RESULT")) {
            Logger.print("----------------收到支付结果消息");
            if (event.value.equals("REQUEST_PAY_ONSUCCESS")) {
                Logger.print("----------------收到支付成功消息");
            }
        }
    }


}
