/*
 * Takes a name, description and team for a local video path, then either queues the video in
 * VideoDao and opens the upload screen, or stores it as a draft in DraftDao. Both paths need a
 * non-empty name and close this screen afterwards. The team list comes from one
 * requestMyDanceGroup call in initData. The first team is preselected when the reply arrives, and
 * tv_team opens a picker over the same list. While no team is chosen, the group id is null.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布视频：填写名称、简介，选择自己的舞队；发布时加入上传列表并打开上传页，或存为草稿。
 * 封面为 DanceFileUtil.getThumbnailPath(path) 处的缩略图。
 */
public class ReleaseVideoActivity extends ToolbarActivity implements View.OnClickListener {

    private ImageView iv_pic;
    private EditText et_video_name;
    private EditText et_video_desc;
    private TextView tv_team;

    private String path;
    private String image_path;
    private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();
    private MyGroupEntity.MyGroupItem group;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.release_video_title), null);
        setFinishLeftClick();
        iv_pic = $(R.id.iv_pic);
        et_video_name = $(R.id.et_video_name);
        et_video_desc = $(R.id.et_video_desc);
        tv_team = $(R.id.tv_team);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        image_path = DanceFileUtil.getThumbnailPath(path);
        ImageLoader.getInstance().displayImage("file://" + image_path, iv_pic, MyApplication.getInstance().getImageOptions());
        // A null type asks for every team the user created or joined, with no "3" filter as in
        // MyGroupActivity.
        RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, null);
    }

    @Override
    protected void bindEvent() {
        tv_team.setOnClickListener(this);
        this.<View>$(R.id.tv_release).setOnClickListener(this);
        this.<View>$(R.id.tv_draft).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_team:
                // The names are built at click time in the same order as groups, so the picked
                // index maps back to the matching team.
                List<String> names = new ArrayList<>();
                for (MyGroupEntity.MyGroupItem item : groups) {
                    names.add(item.group_name);
                }
                IDialog.getInstance().showItemDialog(this, getString(R.string.video_team_hint), names, new DialogCallBack() {
                    @Override
                    public void onClick(int what) {
                        // Any index outside the list, such as a negative one, leaves the current
                        // team unchanged.
                        if (what >= 0 && what < groups.size()) {
                            setGroup(groups.get(what));
                        }
                    }
                });
                break;
            case R.id.tv_release:
                if (checkName()) {
                    // The group id may still be null here if the team reply has not arrived or
                    // returned no teams.
                    VideoUpload videoUpload = new VideoUpload(getGroupId(), System.currentTimeMillis(), 0, getDesc(), getName(), path, 0, null, image_path, 0);
                    // A false return only adds a toast; the upload screen still opens for the
                    // chosen team and this screen closes.
                    if (!new VideoDao().addVideoInfo(videoUpload)) {
                        ToastUtil.showToastShort(this, "视频已在上传列表中");
                    }
                    startActivity(new Intent(this, UploadVideoActivity.class).putExtra("group_id", getGroupId()));
                    finish();
                }
                break;
            case R.id.tv_draft:
                if (checkName()) {
                    // MyDanceTeamCoachVersionActivity lists drafts by matching group_id, so a
                    // draft saved without a team shows under no team there.
                    DraftVideo draftVideo = new DraftVideo();
                    draftVideo.group_id = getGroupId();
                    draftVideo.video_name = getName();
                    draftVideo.video_desc = getDesc();
                    draftVideo.video_path = path;
                    draftVideo.image_path = image_path;
                    new DraftDao().addDraft(draftVideo);
                    ToastUtil.showToastShort(this, "已保存到草稿箱");
                    finish();
                }
                break;
        }
    }

    private boolean checkName() {
        // The name is trimmed first, so a name of only spaces is rejected; the description may be
        // empty.
        if (TextUtils.isEmpty(getName())) {
            ToastUtil.showToastShort(this, "请输入视频名称");
            return false;
        }
        return true;
    }

    private String getName() {
        return et_video_name.getText().toString().trim();
    }

    private String getDesc() {
        return et_video_desc.getText().toString().trim();
    }

    private String getGroupId() {
        // Stays null until setGroup has run.
        return group == null ? null : group.group_id;
    }

    private void setGroup(MyGroupEntity.MyGroupItem group) {
        this.group = group;
        tv_team.setText(group.group_name);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        if (reqId == RequestFactory.REQID_DANCE_GROUP) {
            MyGroupEntity entity = (MyGroupEntity) data;
            if (entity.isSuccess() && entity.res_data != null && entity.res_data.list != null) {
                groups.clear();
                groups.addAll(entity.res_data.list);
                // Preselects a team only when none is set yet, so a choice the user has already
                // made is kept. A failed reply leaves groups empty, and the picker then shows no
                // names.
                if (group == null && !groups.isEmpty()) {
                    setGroup(groups.get(0));
                }
            }
        }
    }
}
