/*
 * Shows a dance team's details to a user who may apply to join. initData shows a progress dialog
 * and requests the team detail for the group_id extra. If the viewer created the team, the reply
 * sends them to the coach version and closes this screen. Otherwise it fills the name,
 * description, picture, member grid and video grid and reveals the apply button. Applying sends a
 * member-add request for the current user, and that reply labels the button by the returned code.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.activity.MyDanceTeamCoachVersionActivity;
import com.dralevo.squaredance.paiwu.activity.SearchTeamActivity;
import com.dralevo.squaredance.paiwu.activity.TeamMembersActivity;
import com.dralevo.squaredance.paiwu.adapter.DaceTeamMemberAdapter;
import com.dralevo.squaredance.paiwu.adapter.MyTeamVideoAdapter;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞队资料：成员、视频，可申请加入；舞队的教练看到的是教练版
 */
public class DanceTeamInfoActivity extends ToolbarActivity {

    private String group_id;
    /**
     * Null until the detail reply arrives; passed on to TeamMembersActivity.
     */
    private String group_creater;
    private ImageView iv_team_pic;
    private TextView tv_team_name, tv_team_desc;
    private GridView gv_members, gv_videos;
    private Button btn_apply;
    /**
     * Both lists are owned here and handed to the adapters, so each detail reply clears and
     * refills them in place.
     */
    private List<GroupDetailEntity.GroupMenberItem> members = new ArrayList<>();
    private List<GroupDetailEntity.GroupVideoItem> videos = new ArrayList<>();
    private DaceTeamMemberAdapter memberAdapter;
    private MyTeamVideoAdapter videoAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dance_team_info);
        mToolBar.setDefaultToolbar(null, getString(R.string.team_info_title), null);
        setFinishLeftClick();
        iv_team_pic = $(R.id.iv_team_pic);
        tv_team_name = $(R.id.tv_team_name);
        tv_team_desc = $(R.id.tv_team_desc);
        gv_members = $(R.id.gv_members);
        gv_videos = $(R.id.gv_videos);
        btn_apply = $(R.id.btn_apply);
    }

    @Override
    protected void initData() {
        group_id = getIntent().getStringExtra("group_id");
        memberAdapter = new DaceTeamMemberAdapter(this, members);
        gv_members.setAdapter(memberAdapter);
        videoAdapter = new MyTeamVideoAdapter(this, videos);
        gv_videos.setAdapter(videoAdapter);
        showProgressDialog(getString(R.string.team_info_title));
        RequestFactory.getInstance().getSocialEngine().requestGroupDetail(this, group_id);
    }

    @Override
    protected void bindEvent() {
        gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一格是“更多”
                if (memberAdapter.getItemViewType(position) == 1) {
                    startActivity(new Intent(DanceTeamInfoActivity.this, TeamMembersActivity.class)
                            .putExtra("group_id", group_id).putExtra("group_creater", group_creater));
                }
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request takes a list of user ids; here it holds just the current user's uid.
                List<String> ids = new ArrayList<>();
                ids.add(SPEngine.getSPEngine().getUserInfo().getUid());
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(DanceTeamInfoActivity.this, ids, group_id, null);
            }
        });
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Handles every failed request the same way without calling super: it ends the dialog and
        // shows the network error toast.
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // Dismissed first for every reply, covering both the detail and the apply request.
        dismissProgressDialog();
        switch (reqId) {
            case RequestFactory.REQID_GROUP_DETAIL:
                GroupDetailEntity entity = (GroupDetailEntity) data;
                // A failed or empty detail reply shows the server message and returns before any
                // view is filled or the apply button is shown.
                if (!entity.isSuccess() || entity.res_data == null) {
                    ToastUtil.showToastShort(this, entity.msg);
                    return;
                }
                GroupDetailEntity.GroupDetailData detail = entity.res_data;
                group_creater = detail.group_creater;
                // A match with the logged-in uid means the viewer created this team. They get
                // MyDanceTeamCoachVersionActivity instead, and this screen finishes so Back skips
                // it. A null creator never matches.
                if (group_creater != null && group_creater.equals(SPEngine.getSPEngine().getUserInfo().getUid())) {
                    startActivity(new Intent(this, MyDanceTeamCoachVersionActivity.class).putExtra("group_id", group_id));
                    finish();
                    return;
                }
                tv_team_name.setText(detail.group_name);
                tv_team_desc.setText(detail.group_desc);
                ImageLoader.getInstance().displayImage(detail.group_pic, iv_team_pic, MyApplication.getInstance().getImageOptions());
                members.clear();
                // Null member or video lists leave the grid empty instead of failing.
                if (detail.member_list != null) {
                    members.addAll(detail.member_list);
                }
                memberAdapter.notifyDataSetChanged();
                videos.clear();
                if (detail.video_list != null) {
                    videos.addAll(detail.video_list);
                }
                videoAdapter.notifyDataSetChanged();
                // Shown only after a successful detail reply for someone other than the creator.
                btn_apply.setVisibility(View.VISIBLE);
                break;
            case RequestFactory.REQID_MEMBER_ADD:
                BaseEntity baseEntity = (BaseEntity) data;
                // Code "7" is handled exactly like success. The group is recorded through
                // SearchTeamActivity.addApplied, and the button is disabled and labelled as
                // already applied.
                if (baseEntity.isSuccess() || "7".equals(baseEntity.code)) {
                    ToastUtil.showToastShort(this, "已申请成功，请等待教练同意");
                    SearchTeamActivity.addApplied(group_id);
                    btn_apply.setText("已经申请");
                    btn_apply.setEnabled(false);
                } else if ("6".equals(baseEntity.code)) {
                    btn_apply.setText("已经加入");
                    btn_apply.setEnabled(false);
                } else {
                    // Any other reply leaves the button enabled so the user can try again.
                    ToastUtil.showToastShort(this, baseEntity.msg);
                }
                break;
        }
    }
}
