/*
 * Marks a video as studied for the dance teams the user picks, then announces it in each team's
 * chat. initData loads the user's teams, and showGroups draws one checkable row per team in the
 * same order as groups. onClick relies on that order to map checked rows back to teams. After
 * requestStudyVideo succeeds, a study message naming the video is sent to the IM group of each
 * team that was checked.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.view.MCheckDance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习视频：勾选我的舞队，记下学习（requestStudyVideo）并在舞队群里发学习消息
 */
public class StudyVideoActivity extends ToolbarActivity implements View.OnClickListener {
    private LinearLayout ll_team;
    private String video_id;
    private String video_name;
    /**
     * Replaced by the server list when it arrives; index i here matches index i in rows.
     */
    private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();
    private List<MCheckDance> rows = new ArrayList<>();
    /**
     * Teams that were checked at the last press of send, kept so the success reply knows which
     * chats to message.
     */
    private List<MyGroupEntity.MyGroupItem> checkedGroups = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_study_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.study_video_title), null);
        setFinishLeftClick();
        ll_team = $(R.id.ll_team);
    }

    @Override
    protected void initData() {
        video_id = getIntent().getStringExtra("video_id");
        video_name = getIntent().getStringExtra("video_name");
        ((TextView) $(R.id.tv_name)).setText(video_name);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic_path"), (ImageView) $(R.id.iv_pic),
                MyApplication.getInstance().getImageOptions());
        // type 1：我创建的和我加入的舞队
        RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, "1");
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    private void showGroups() {
        // Old rows are cleared first, so a repeated reply does not duplicate them.
        ll_team.removeAllViews();
        rows.clear();
        for (MyGroupEntity.MyGroupItem item : groups) {
            final MCheckDance row = new MCheckDance(this);
            row.setName(item.group_name);
            row.setShowLine(true);
            ImageLoader.getInstance().displayImage(item.group_pic, row.getImageView(), MyApplication.getInstance().getHeadOptions());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on a row flips its check state.
                    row.setChecked(!row.isChecked());
                }
            });
            ll_team.addView(row);
            rows.add(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Rebuilt on each press, so only the current checks count.
        checkedGroups.clear();
        List<String> group_ids = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isChecked()) {
                checkedGroups.add(groups.get(i));
                group_ids.add(groups.get(i).group_id);
            }
        }
        // Nothing is sent when no team is checked.
        if (group_ids.isEmpty()) {
            ToastUtil.showToastShort(this, getString(R.string.study_video_no_team));
            return;
        }
        showProgressDialog(null);
        RequestFactory.getInstance().getVideoEngine().requestStudyVideo(this, video_id, group_ids);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        switch (reqId) {
            case RequestFactory.REQID_DANCE_GROUP:
                MyGroupEntity myGroupEntity = (MyGroupEntity) data;
                // On a failed or empty reply the team list stays empty and no rows are shown.
                if (myGroupEntity.isSuccess() && myGroupEntity.res_data != null && myGroupEntity.res_data.list != null) {
                    groups = myGroupEntity.res_data.list;
                    showGroups();
                }
                break;
            case RequestFactory.REQID_STUDY_VIDEO:
                dismissProgressDialog();
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    // Messages go to m_group_id, the team's IM group, whereas the study request
                    // used group_id.
                    for (MyGroupEntity.MyGroupItem item : checkedGroups) {
                        IMEngine.sendStudyMessage(item.m_group_id, video_name);
                    }
                    ToastUtil.showToastShort(this, getString(R.string.study_video_success));
                    finish();
                } else {
                    ToastUtil.showToastShort(this, baseEntity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        dismissProgressDialog();
    }
}
