/*
 * Shows the signed-in user's profile page and sends taps on its rows to other screens. The page
 * holds the nickname, avatar, area or coach rank, member and group counts, and badges for watch
 * history, collections and downloads. initView looks up the views, initData reads the stored user
 * info and puts a settings icon on the toolbar, and bindEvent wires the rows to onClick. Each
 * onResume redraws from the held user info. While online and logged in, it also asks the user
 * engine for fresh info at most once a minute, and a successful reply redraws again through
 * onSuccess.
 */
package com.dralevo.squaredance.paiwu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.AppSetActivity;
import com.dralevo.squaredance.paiwu.activity.BaseInfoActivity;
import com.dralevo.squaredance.paiwu.activity.DownloadVideoActivity;
import com.dralevo.squaredance.paiwu.activity.MyShouCangActivity;
import com.dralevo.squaredance.paiwu.activity.WatchHistoryActivity;
import com.dralevo.squaredance.paiwu.activity.WebActivity;
import com.dralevo.squaredance.paiwu.dao.VideoDownloadDao;
import com.dralevo.squaredance.paiwu.dao.VideoWatchDao;
import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.EngineCallBack;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.utils.ApplicationUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.view.ToolBarView;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    RoundedImageView riv_head;
    TextView tv_coach_no_verify;
    ToolBarView toolbar;
    RelativeLayout rl_user_baseinfo;
    RelativeLayout rl_my_download;
    RelativeLayout rl_my_collection;
    RelativeLayout rl_watch_history;
    RelativeLayout rl_upgrade_coach;
    RelativeLayout rl_normal_question;
    RelativeLayout rl_advice_feedback;
    TextView tv_nick;
    TextView tv_area;
    TextView tv_coach;
    LinearLayout ll_member_group_container;
    TextView tv_member_count;
    TextView tv_group_count;
    TextView tv_watch_history_hint;
    TextView tv_my_collection_hint;
    TextView tv_download_hint;

    /**
     * Read once in initData and reused by every updateInfo call, so each redraw sees whatever this
     * same object holds at that moment.
     */
    SPEngine.UserInfo userInfo;

    @Override
    protected View initView() {
        View view = inflater.inflate(R.layout.fragment_my_info, null);
        riv_head = (RoundedImageView) $(view, R.id.riv_head);

        rl_user_baseinfo = (RelativeLayout) $(view, R.id.rl_user_baseinfo);
        rl_my_download = (RelativeLayout) $(view, R.id.rl_my_download);
        rl_my_collection = (RelativeLayout) $(view, R.id.rl_my_collection);
        rl_watch_history = (RelativeLayout) $(view, R.id.rl_watch_history);
        rl_upgrade_coach = (RelativeLayout) $(view, R.id.rl_upgrade_coach);
        // Looked up inside the upgrade-coach row rather than the whole layout, so the id only has
        // to be found within that row.
        tv_coach = (TextView) rl_upgrade_coach.findViewById(R.id.tv_coach);
        rl_normal_question = (RelativeLayout) $(view, R.id.rl_normal_question);
        rl_advice_feedback = (RelativeLayout) $(view, R.id.rl_advice_feedback);
        tv_nick = (TextView) $(view, R.id.tv_nick);
        tv_area = (TextView) $(view, R.id.tv_area);
        tv_coach_no_verify = (TextView) $(view, R.id.tv_coach_no_verify);
        tv_download_hint = (TextView) $(view, R.id.tv_download_hint);

        tv_my_collection_hint = (TextView) $(view, R.id.tv_my_collection_hint);
        tv_watch_history_hint = (TextView) $(view, R.id.tv_watch_history_hint);


        ll_member_group_container = (LinearLayout) $(view, R.id.ll_member_group_container);
        tv_member_count = (TextView) $(view, R.id.tv_member_count);
        tv_group_count = (TextView) $(view, R.id.tv_group_count);


        toolbar = (ToolBarView) $(view, R.id.toolbar);
        return view;
    }

    @Override
    protected void initData() {
        // updateInfo dereferences this field, so it must be set before onResume first redraws the
        // page.
        userInfo = SPEngine.getSPEngine().getUserInfo();

        ImageView ivTitleRight = toolbar.getIvTitleRight();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.icon_title_setting);
        // The settings icon shares onClick with the rows, and onClick matches it by the
        // R.id.ivTitleRight id.
        ivTitleRight.setOnClickListener(this);
    }

    @Override
    protected void bindEvent() {
        rl_user_baseinfo.setOnClickListener(this);
        rl_my_download.setOnClickListener(this);
        rl_my_collection.setOnClickListener(this);
        rl_watch_history.setOnClickListener(this);
        rl_upgrade_coach.setOnClickListener(this);
        rl_normal_question.setOnClickListener(this);
        rl_advice_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most cases fill intent for the single startActivity at the end. The coach row starts its
        // activity itself, and an id with no case leaves intent null, so nothing opens.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ivTitleRight:
                intent = new Intent(getActivity(), AppSetActivity.class);
                break;
            case R.id.rl_user_baseinfo:
                intent = new Intent(getActivity(), BaseInfoActivity.class);
                break;
            case R.id.rl_my_download:
                intent = new Intent(getActivity(), DownloadVideoActivity.class);
                break;
            case R.id.rl_my_collection:
                intent = new Intent(getActivity(), MyShouCangActivity.class);
                break;
            case R.id.rl_watch_history:
                intent = new Intent(getActivity(), WatchHistoryActivity.class);
                break;
            case R.id.rl_upgrade_coach:
                // launch the coach app if installed, otherwise open it in the market
                String pkgName = "com.dralevo.dancecoach.paiwu";
                if (ApplicationUtil.isPackageExist(getActivity(), pkgName)) {
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
                    // setFlags replaces whatever flags the launch intent carried with new-task and
                    // launched-from-history, and reset-task-if-needed is then added on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    getActivity().startActivity(intent);
                    // Cleared because the launch already happened here; otherwise the shared
                    // startActivity below would open the app a second time.
                    intent = null;
                } else {
                    // gotoMarket returns false when the store page could not be opened, and that
                    // is reported with a short toast.
                    if (!ApplicationUtil.gotoMarket(getActivity(), pkgName)) {
                        ToastUtil.showToastShort(getActivity(), "未安装应用市场");
                    }
                }


                break;
            case R.id.rl_normal_question:
                // Both web rows open WebActivity with a fixed title extra and a page address as
                // the intent data.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "常见问题");
                intent.setData(Uri.parse("http://www.app-server.example:9081/gcw/web/qlist"));
                break;
            case R.id.rl_advice_feedback:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
                intent.setData(Uri.parse("http://www.app-server.example:9081/gcw/web/opinion"));
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfo();

        // The login check reads the user id afresh from SPEngine instead of using the held
        // userInfo.
        String user_id = SPEngine.getSPEngine().getUserInfo().getUid();
        if (Utils.checkConnectivity() && !TextUtils.isEmpty(user_id)) {
            RunningInfo runningInfo = RunningInfo.getInstance();
            // A request goes out only if more than 60,000 ms separate now from the last recorded
            // time. Taking the absolute value means a clock set backwards also triggers one. For
            // example, a last time of 1,000,000 and a current time of 1,050,000 differ by 50,000,
            // so no request is sent.
            if (Math.abs(runningInfo.getMyInfoUpdateTime() - System.currentTimeMillis()) > 60 * 1000) {
                RequestFactory.getInstance().getUserEngine().requestMyUserInfo(new EngineCallBack(this));
                // The time is recorded when the request is sent, not when it succeeds, so a failed
                // request still holds off the next one for a minute.
                RunningInfo.getInstance().setMyInfoUpdateTime(System.currentTimeMillis());
            }
        }

        UIUtil.setStatusBarColor(getActivity(), R.color.black);

    }

    /**
     * Redraws every profile field from userInfo and from the two local DAO counts. It runs on each
     * onResume and after a successful user-info request.
     */
    private void updateInfo() {

        // 退出登录后为空，不留上一个用户的昵称和头像
        tv_nick.setText(userInfo.getNickName());
        ImageLoader.getInstance().displayImage(userInfo.getAvatar_address(), riv_head, MyApplication.getInstance().getHeadOptions());

        // Shown here and hidden again in the non-coach branch, so only user type "3" keeps the
        // member and group counts visible.
        ll_member_group_container.setVisibility(View.VISIBLE);
        tv_member_count.setText(String.valueOf(userInfo.getMember_count()));
        tv_group_count.setText(String.valueOf(userInfo.getGroup_count()));

        String userType = userInfo.getUser_type();
        if ("3".equals(userType)) {
            tv_coach_no_verify.setVisibility(View.VISIBLE);
            tv_area.setVisibility(View.GONE);
            // Ranks 1 to 6 map to labels running from not yet certified up to mentor level. Any
            // other rank leaves the label with its previous text.
            switch (userInfo.getRank()) {
                case 1:
                    tv_coach_no_verify.setText("尚未成为认证教练");
                    break;
                case 2:
                    tv_coach_no_verify.setText("三级教练员");
                    break;
                case 3:
                    tv_coach_no_verify.setText("二级教练员");
                    break;
                case 4:
                    tv_coach_no_verify.setText("一级教练员");
                    break;
                case 5:
                    tv_coach_no_verify.setText("高级教练员");
                    break;
                case 6:
                    tv_coach_no_verify.setText("导师级教练员");
                    break;
            }
        } else {
            tv_coach_no_verify.setVisibility(View.GONE);
            tv_area.setVisibility(View.VISIBLE);
            ll_member_group_container.setVisibility(View.GONE);
        }

        // A city equal to the province is skipped, and a district is added only when a city is
        // present. For example, province P, city P and district D give "P D". Province P, city C
        // and no district give "P C " with a trailing space. With no province, the placeholder
        // label is shown.
        if (!TextUtils.isEmpty(userInfo.getProvince_name())) {
            StringBuilder sb = new StringBuilder();
            sb.append(userInfo.getProvince_name()).append(" ");
            if (!TextUtils.isEmpty(userInfo.getCity_name())) {
                if (!userInfo.getProvince_name().equals(userInfo.getCity_name())) {
                    sb.append(userInfo.getCity_name()).append(" ");
                }
                if (!TextUtils.isEmpty(userInfo.getDistrict_name())) {
                    sb.append(userInfo.getDistrict_name());
                }
            }
            tv_area.setText(sb);
        } else {
            tv_area.setText("地区");
        }

        // Counted from the local DAO and narrowed to int. A count of zero leaves the badge blank
        // instead of showing 0.
        int videoWatchCount = (int) new VideoWatchDao().getWatchCount();
        if (videoWatchCount > 0) {
            tv_watch_history_hint.setText(Integer.toString(videoWatchCount));
        } else {
            tv_watch_history_hint.setText("");
        }

        // Unlike the other two badges, the collection count comes from the stored user info, not
        // from a local DAO.
        int colCount = userInfo.getCol_count();
        if (colCount > 0) {
            tv_my_collection_hint.setText(Integer.toString(colCount));
        } else {
            tv_my_collection_hint.setText("");
        }

        int downloadCount = (int) new VideoDownloadDao().getCount();
        if (downloadCount > 0) {
            tv_download_hint.setText(Integer.toString(downloadCount));
        } else {
            tv_download_hint.setText("");
        }


    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // The base class handles the reply first. Here the user-info id redraws the page, and the
        // area id only writes the raw response to the log file.
        super.onSuccess(reqId, result, data);
        switch (reqId) {
            case RequestFactory.REQID_GET_MYUSER_INFO:
                updateInfo();
                break;
            case RequestFactory.REQID_GET_AREA:
                L.writeToFile(result);
                break;
        }
    }
}
