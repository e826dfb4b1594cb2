/*
 * Shows a dance team's members in one of two forms depending on whether the viewer counts as
 * coach: a plain avatar grid for ordinary members, or a searchable list that can switch into a
 * check-to-delete mode. initData fixes the role and the adapters once, then loadMembers fetches
 * the roster into the shared members list. Every later refresh for coaches goes through filter,
 * which rebuilds the visible subset from members and the search text and gives it to whichever
 * coach adapter is active. The delete button switches into delete mode on the first tap and
 * submits the checked ids on the second; a successful delete returns to the normal coach list and
 * reloads the roster.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.DeleteTeamMemberAdapter;
import com.dralevo.squaredance.paiwu.adapter.TeamMembersAdapter;
import com.dralevo.squaredance.paiwu.adapter.TeamMembersCoachVirsionAdapter;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞队成员（extra group_id、group_creater）：队员看到头像网格；教练看到可搜索的列表，
 * 并可勾选删除成员（extra delete 直接进入删除）
 */
public class TeamMembersActivity extends ToolbarActivity implements View.OnClickListener {

    private String group_id;
    private String group_creater;
    private String uid;
    /**
     * True when the screen was opened straight into delete mode or the logged-in uid equals
     * group_creater; set once in initData and decides which views and adapters exist.
     */
    private boolean isCoach;
    /**
     * Chooses deleteAdapter over coachAdapter and hides the creator from the list; only used on
     * the coach path.
     */
    private boolean deleteMode;
    private EditText et_search;
    private ListView listView;
    private GridView gridView;
    private Button btn_delete;
    /**
     * Full roster from the last successful load; the coach adapters receive filtered copies
     * through filter, while the non-coach path never calls setDatas and only notifies
     * membersAdapter after this list is refilled.
     */
    private List<SeeTeamMemberEntity.SeeTeamMemberItem> members = new ArrayList<>();
    private TeamMembersAdapter membersAdapter;
    private TeamMembersCoachVirsionAdapter coachAdapter;
    private DeleteTeamMemberAdapter deleteAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_members);
        mToolBar.setDefaultToolbar(null, getString(R.string.team_members_title), null);
        setFinishLeftClick();
        et_search = $(R.id.et_search);
        listView = $(R.id.listview);
        gridView = $(R.id.gridview);
        btn_delete = $(R.id.btn_delete);
    }

    @Override
    protected void initData() {
        group_id = getIntent().getStringExtra("group_id");
        group_creater = getIntent().getStringExtra("group_creater");
        uid = SPEngine.getSPEngine().getUserInfo().getUid();
        deleteMode = getIntent().getBooleanExtra("delete", false);
        // Opening with delete=true makes the viewer a coach even without a creator match, e.g. uid
        // "u1", group_creater "u2" and delete true still give isCoach true.
        isCoach = deleteMode || (uid != null && uid.equals(group_creater));
        if (isCoach) {
            // A null creator id falls back to the current uid; that only happens on the
            // delete=true path, because uid.equals(null) is false and would otherwise leave
            // isCoach false.
            coachAdapter = new TeamMembersCoachVirsionAdapter(this, members, group_creater == null ? uid : group_creater);
            deleteAdapter = new DeleteTeamMemberAdapter(this, members);
            btn_delete.setVisibility(View.VISIBLE);
            // Runs before any data arrives, so filter over the still empty members just hands the
            // adapter an empty list.
            showMode();
        } else {
            // Members get no search bar and no list, only the grid.
            findViewById(R.id.ll_search).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            membersAdapter = new TeamMembersAdapter(this, members);
            gridView.setAdapter(membersAdapter);
        }
        // Requested after the adapters exist, because onSuccess uses them.
        loadMembers();
    }

    private void loadMembers() {
        RequestFactory.getInstance().getMessageEngine().requestSeeTeamMember(this, group_id, "1000", uid, null);
    }

    private void showMode() {
        // Called whenever deleteMode flips; filter has to run again because each adapter only
        // holds what filter last gave it, and delete mode also drops the creator.
        listView.setAdapter(deleteMode ? deleteAdapter : coachAdapter);
        btn_delete.setText(deleteMode ? R.string.team_members_delete_done : R.string.team_members_delete);
        filter();
    }

    @Override
    protected void bindEvent() {
        btn_delete.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the coach path has a filtered adapter, so typing does nothing for members.
                if (isCoach) {
                    filter();
                }
            }
        });
    }

    /**
     * 按昵称过滤成员并高亮搜索词
     */
    private void filter() {
        // Matching is a case-sensitive substring test on nick_name: an empty or blank key keeps
        // every member, and a member with a null nick_name shows only while the key is empty.
        String key = et_search.getText().toString().trim();
        List<SeeTeamMemberEntity.SeeTeamMemberItem> shown = new ArrayList<>();
        for (SeeTeamMemberEntity.SeeTeamMemberItem item : members) {
            // 删除时不列出教练自己
            if (deleteMode && item.user_id != null && item.user_id.equals(group_creater)) {
                continue;
            }
            if (TextUtils.isEmpty(key) || (item.nick_name != null && item.nick_name.contains(key))) {
                shown.add(item);
            }
        }
        if (deleteMode) {
            // The key is passed along so the adapter can highlight it in the names.
            deleteAdapter.setSearchText(key);
            deleteAdapter.setDatas(shown);
        } else {
            coachAdapter.setSearchText(key);
            coachAdapter.setDatas(shown);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                filter();
                break;
            case R.id.btn_delete:
                // The first tap only changes mode; the same button then acts as the submit action.
                if (!deleteMode) {
                    deleteMode = true;
                    showMode();
                    return;
                }
                List<String> ids = new ArrayList<>();
                // Only items in the delete adapter's current data are checked for isCheck.
                for (SeeTeamMemberEntity.SeeTeamMemberItem item : deleteAdapter.getDatas()) {
                    if (item.isCheck) {
                        ids.add(item.user_id);
                    }
                }
                // With nothing checked, a toast is shown and no request is sent.
                if (ids.isEmpty()) {
                    ToastUtil.showToastShort(this, R.string.team_members_delete_none);
                    return;
                }
                showProgressDialog(getString(R.string.team_members_delete));
                RequestFactory.getInstance().getMessageEngine().requestDeleteTeamMembers(this, uid, group_id, ids);
                break;
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Both the load and the delete end here on failure; deleteMode is left unchanged, so the
        // user can submit again.
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        dismissProgressDialog();
        switch (reqId) {
            case RequestFactory.REQID_SEE_TEAM_MEMBER:
                SeeTeamMemberEntity entity = (SeeTeamMemberEntity) data;
                if (!entity.isSuccess()) {
                    ToastUtil.showToastShort(this, entity.msg);
                    return;
                }
                // Cleared before the refill so that a reload after a delete replaces the roster
                // instead of adding to it; a null list leaves it empty.
                members.clear();
                if (entity.res_data != null && entity.res_data.list != null) {
                    members.addAll(entity.res_data.list);
                }
                if (isCoach) {
                    filter();
                } else {
                    membersAdapter.notifyDataSetChanged();
                }
                break;
            case RequestFactory.REQID_DELETE_TEAM_MEMBER:
                MapEntity mapEntity = (MapEntity) data;
                if (mapEntity.isSuccess()) {
                    // Leaves delete mode before reloading, so the new roster arrives in the normal
                    // coach list.
                    deleteMode = false;
                    showMode();
                    loadMembers();
                } else {
                    ToastUtil.showToastShort(this, mapEntity.msg);
                }
                break;
        }
    }
}
