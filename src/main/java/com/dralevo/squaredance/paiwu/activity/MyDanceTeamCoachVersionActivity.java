/*
 * Shows one dance team to its coach: the team picture, name and description, a grid of members,
 * the list of published videos and the drafts saved on this device for that team. initData reads
 * group_id from the intent and binds one adapter to each of the three list fields. Every onResume
 * asks the server for the team detail again and reloads the drafts from DraftDao, so all three
 * lists refresh after the user returns from the invite, member or upload screens. onSuccess fills
 * the header, members and videos and also stores group_creater, which the member-grid clicks pass
 * on.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.DaceTeamMemberCoachVersionAdapter;
import com.dralevo.squaredance.paiwu.adapter.TeamVideoCoachVersionAdapter;
import com.dralevo.squaredance.paiwu.adapter.TeamDraftVideoCoachVersionAdapter;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的舞队（教练版）：成员（邀请、删除）、已发布视频、草稿
 */
public class MyDanceTeamCoachVersionActivity extends ToolbarActivity {

    /**
     * Taken only from the "group_id" intent extra. It keys the detail request and the draft
     * filter, and it is passed to every screen opened from here.
     */
    private String group_id;
    /**
     * Set only in onSuccess, so it stays null until the first detail reply succeeds, and member
     * clicks made before then pass a null creator.
     */
    private String group_creater;
    private ImageView iv_team_pic;
    private TextView tv_team_name, tv_team_desc;
    private GridView gv_members;
    private ListView lv_videos, lv_drafts;
    /**
     * The three lists are shared by reference with their adapters. They are cleared and refilled
     * in place and never replaced, so notifyDataSetChanged shows the new contents.
     */
    private List<GroupDetailEntity.GroupMenberItem> members = new ArrayList<>();
    private List<GroupDetailEntity.GroupVideoItem> videos = new ArrayList<>();
    private List<DraftVideo> drafts = new ArrayList<>();
    private DaceTeamMemberCoachVersionAdapter memberAdapter;
    private TeamVideoCoachVersionAdapter videoAdapter;
    private TeamDraftVideoCoachVersionAdapter draftAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_dance_team_coach);
        mToolBar.setDefaultToolbar(null, getString(R.string.team_info_title), null);
        setFinishLeftClick();
        iv_team_pic = $(R.id.iv_team_pic);
        tv_team_name = $(R.id.tv_team_name);
        tv_team_desc = $(R.id.tv_team_desc);
        gv_members = $(R.id.gv_members);
        lv_videos = $(R.id.lv_videos);
        lv_drafts = $(R.id.lv_drafts);
    }

    @Override
    protected void initData() {
        group_id = getIntent().getStringExtra("group_id");
        // initDraftVideo uses draftAdapter, so the adapters must exist before the first onResume
        // calls it.
        memberAdapter = new DaceTeamMemberCoachVersionAdapter(this, members);
        gv_members.setAdapter(memberAdapter);
        videoAdapter = new TeamVideoCoachVersionAdapter(this, videos);
        lv_videos.setAdapter(videoAdapter);
        draftAdapter = new TeamDraftVideoCoachVersionAdapter(this, drafts);
        lv_drafts.setAdapter(draftAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail reply arrives later in onSuccess or onFailure, while the drafts are reloaded
        // at once from local storage.
        RequestFactory.getInstance().getSocialEngine().requestGroupDetail(this, group_id);
        initDraftVideo();
    }

    /**
     * 重新读取本舞队的草稿
     */
    public void initDraftVideo() {
        // Keeps only drafts whose group_id equals this team's. For example, drafts with group ids
        // "5", "7" and "5" leave two rows when group_id is "5". A null group_id matches nothing,
        // and a null result from findAllDraft counts as no drafts.
        drafts.clear();
        List<DraftVideo> all = new DraftDao().findAllDraft();
        if (all != null) {
            for (DraftVideo draft : all) {
                if (group_id != null && group_id.equals(draft.group_id)) {
                    drafts.add(draft);
                }
            }
        }
        draftAdapter.notifyDataSetChanged();
    }

    @Override
    protected void bindEvent() {
        gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's view type picks the action: type 1 opens the invite screen and
                // passes the id under the "team_id" key, type 2 opens the member list in delete
                // mode, and any other type opens the plain member list.
                switch (memberAdapter.getItemViewType(position)) {
                    case 1:// 邀请成员
                        startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, InviteTeamMemberActivity.class).putExtra("team_id", group_id));
                        break;
                    case 2:// 删除成员
                        startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, TeamMembersActivity.class).putExtra("group_id", group_id)
                                .putExtra("group_creater", group_creater).putExtra("delete", true));
                        break;
                    default:// 成员列表
                        startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, TeamMembersActivity.class).putExtra("group_id", group_id)
                                .putExtra("group_creater", group_creater));
                        break;
                }
            }
        });
        // The "all videos" link opens the upload screen for this team, not a list of videos.
        findViewById(R.id.tv_all_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, UploadVideoActivity.class).putExtra("group_id", group_id));
            }
        });
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Every failed request shows the same network-error toast, whatever its reqId.
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // Casts without checking reqId; the only request this screen sends is requestGroupDetail.
        GroupDetailEntity entity = (GroupDetailEntity) data;
        // On a server-side failure or missing data, the header and lists keep their previous
        // contents and only the server message is shown.
        if (!entity.isSuccess() || entity.res_data == null) {
            ToastUtil.showToastShort(this, entity.msg);
            return;
        }
        GroupDetailEntity.GroupDetailData detail = entity.res_data;
        group_creater = detail.group_creater;
        tv_team_name.setText(detail.group_name);
        tv_team_desc.setText(detail.group_desc);
        ImageLoader.getInstance().displayImage(detail.group_pic, iv_team_pic, MyApplication.getInstance().getImageOptions());
        // Members and videos are replaced as a whole. A null list from the server counts as empty
        // and clears that view.
        members.clear();
        if (detail.member_list != null) {
            members.addAll(detail.member_list);
        }
        memberAdapter.notifyDataSetChanged();
        videos.clear();
        if (detail.video_list != null) {
            videos.addAll(detail.video_list);
        }
        videoAdapter.notifyDataSetChanged();
    }
}
