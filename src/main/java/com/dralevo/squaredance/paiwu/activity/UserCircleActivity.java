/*
 * Shows one user's circle posts as a paged list and lets the viewer comment on a post, or reply to
 * a comment, from a bottom input bar. Paging starts with load(null) and continues from the scroll
 * listener using the last post's dynamic_id, guarded by the loading and noMore flags. Tapping the
 * comment button or an existing comment stores the target post position and reply target through
 * showInput, and the submit click reads them back to send the comment, add it locally on success
 * and send an IM notice. When no nickname was passed, the first loaded post supplies the title,
 * the nickname and, if no avatar was passed, the avatar.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleAdapter;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.entity.DanceCircleEntity;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.StaticRichEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个用户的舞友圈：extras user_id，可选 nickname、avatar（每条动态都显示这个名字和头像）；评论与回复同舞友圈
 */
public class UserCircleActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Size of each page request; a page shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;

    private ListView listView;
    private CircleAdapter mAdapter;
    private String user_id;
    private String nickname;
    private List<DanceCircleItem> datas = new ArrayList<DanceCircleItem>();
    /**
     * Set while a page request is pending so that onScroll, which fires repeatedly, does not
     * request the same page twice; cleared on both success and failure.
     */
    private boolean loading;
    /**
     * Once set it is never cleared, so paging stops for the rest of this screen's life.
     */
    private boolean noMore;
    private LinearLayout ll_bottom;
    private FaceEditText face_edit_text;
    private StaticRichEditText sret;
    private FaceContainer faceContainer;
    // 评论的动态；回复时另有被回复的人，评论动态时为 null
    private int mCirclePosition;
    /**
     * Both user ids come from the tapped comment: toUserid decides between a comment and a reply,
     * and toMUserid is the IM recipient for a reply.
     */
    private String toUserid;
    private String toMUserid;
    private String toNickName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_circle);
        setFinishLeftClick();
        listView = (ListView) findViewById(R.id.lv_user_circle);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        face_edit_text = (FaceEditText) findViewById(R.id.face_edit_text);
        sret = face_edit_text.getEditText();
        faceContainer = (FaceContainer) findViewById(R.id.face_container);
    }

    @Override
    protected void initData() {
        user_id = getIntent().getStringExtra("user_id");
        nickname = getIntent().getStringExtra("nickname");
        showTitle();
        mAdapter = new CircleAdapter(this);
        mAdapter.setUserCircle(true);
        // Marks the circle as the viewer's own when user_id equals the logged-in uid.
        mAdapter.setSelfCircle(user_id != null && user_id.equals(SPEngine.getSPEngine().getUserInfo().getUid()));
        mAdapter.setNickName(nickname);
        mAdapter.setAvatar(getIntent().getStringExtra("avatar"));
        mAdapter.setOnMultiImageItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                ArrayList<String> photos = new ArrayList<String>();
                // Each image path goes through UrlUtils before the pager opens at the tapped
                // index.
                for (String photo : ((MultiImageView) parent).getImagesList()) {
                    photos.add(UrlUtils.parseMyUrl(photo));
                }
                ImagePagerActivity.showImages(UserCircleActivity.this, photos, position);
            }
        });
        mAdapter.setOnCircleButtonClickListener(new CircleAdapter.OnCircleButtonClickListener() {
            @Override
            public void onCircleButtonClick(View v, int circlePosition) {
                // A null target makes the later submit a comment on the post rather than a reply.
                showInput(circlePosition, null, null, null, "评论");
            }
        });
        mAdapter.setOnCommentClickListener(new CircleAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(int circlePosition, int commentPosition) {
                // Finds the tapped comment by position in datas, so datas has to be in the same
                // order the adapter shows.
                CommentItem commentItem = datas.get(circlePosition).comm_list.get(commentPosition);
                showInput(circlePosition, commentItem.user_id, commentItem.m_user_id, commentItem.nickname, "回复 " + commentItem.nickname + ":");
            }
        });
        listView.setAdapter(mAdapter);
        load(null);
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_reply_submit).setOnClickListener(this);
        faceContainer.bindTo(face_edit_text);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到最后一条时加载下一页，以最后一条动态的 id 为起点
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !noMore && datas.size() > 0) {
                    // Requires datas to be non-empty for the last id; e.g. 10 rows with 4 visible
                    // starting at row 6 gives 6 + 4 >= 10, so the next page starts after the tenth
                    // post.
                    load(datas.get(datas.size() - 1).dynamic_id);
                }
            }
        });
    }

    private void showInput(int circlePosition, String userId, String mUserId, String nickName, String hint) {
        mCirclePosition = circlePosition;
        toUserid = userId;
        toMUserid = mUserId;
        toNickName = nickName;
        sret.setHint(hint);
        ll_bottom.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
        face_edit_text.setInputType(1);
        KeyBoardUtil.showSoftKeyPad(sret);
    }

    /**
     * 同舞友圈：发表评论（2）或回复（3），成功后加到这条动态的评论里，评论别人或回复别人时 IM 通知对方
     */
    @Override
    public void onClick(View v) {
        // Converted through FaceHelper before the empty check, and whitespace-only content is
        // rejected.
        final String content = FaceHelper.getTransferText(sret.getText().toString());
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            ToastUtil.showToastShort(this, "评论内容不能为空");
            return;
        }
        // The target post and reply fields are copied into finals now, because the callback runs
        // later and showInput may change the fields in the meantime.
        final DanceCircleItem item = datas.get(mCirclePosition);
        final String to_user_id = toUserid, to_m_user_id = toMUserid, to_nick_name = toNickName;
        RequestFactory.getInstance().getSocialEngine().publishComment(new OnRequestCallBack() {
            @Override
            public void onSuccess(int reqId, String result, Object data) {
                MapEntity mapEntity = (MapEntity) data;
                if (mapEntity == null || !mapEntity.isSuccess()) {
                    ToastUtil.showToastShort(UserCircleActivity.this, "评论失败");
                    return;
                }
                // A post without comments gets a new list so the comment can be appended.
                if (item.comm_list == null) {
                    item.comm_list = new ArrayList<CommentItem>();
                }
                SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                // The literal "自己" is used as the display name when the user has no nickname.
                String name = TextUtils.isEmpty(userInfo.getNickName()) ? "自己" : userInfo.getNickName();
                // The record_id from the response becomes the comment's id, and the time is the
                // local clock in milliseconds as a string.
                item.comm_list.add(new CommentItem(mapEntity.res_data.get("record_id"), userInfo.getUid(), userInfo.getMUserId(), name, to_user_id, to_nick_name,
                        content, FaceHelper.getFaceText(content), null, String.valueOf(System.currentTimeMillis())));
                mAdapter.notifyDataSetChanged();
                // An IM notice is sent unless this is a plain comment on the viewer's own post, so
                // a reply notifies even on one's own post; it goes to the post's m_user_id for a
                // comment and to the replied user's m_user_id for a reply.
                if (!userInfo.getUid().equals(item.user_id) || to_user_id != null) {
                    String pic = item.pic_list != null && item.pic_list.size() > 0 ? item.pic_list.get(0) : null;
                    IMEngine.sendCircleDynamic(to_user_id == null ? item.m_user_id : to_m_user_id, item.dynamic_id, content, -1, item.video_img, pic, item.content, to_user_id, to_nick_name);
                }
            }

            @Override
            public void onFailure(int reqId, String error) {
                ToastUtil.showToastShort(UserCircleActivity.this, "评论失败");
            }
        }, content, to_user_id == null ? Constants.COMMENT_TYPE_DYNAMIC : Constants.COMMENT_TYPE_REPLY, item.dynamic_id, to_user_id);
        // The input is cleared and hidden right after sending, before any result arrives.
        sret.setText("");
        KeyBoardUtil.hideSoftKeypad(sret);
        ll_bottom.setVisibility(View.GONE);
    }

    private void showTitle() {
        mToolBar.setDefaultToolbar(null, TextUtils.isEmpty(nickname) ? getString(R.string.circle_title) : nickname, null);
    }

    private void load(String record_id) {
        loading = true;
        RequestFactory.getInstance().getSocialEngine().getUserDynamicList(this, user_id, PAGE_SIZE, record_id);
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        loading = false;
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        loading = false;
        // super.onSuccess runs for every request; only user post results that carry data go on
        // from here.
        if (reqId != RequestFactory.SOCIAL_QUERY_USER_DYNAMIC || data == null) {
            return;
        }
        DanceCircleEntity entity = (DanceCircleEntity) data;
        if (!entity.isSuccess()) {
            ToastUtil.showToastShort(this, entity.msg);
            return;
        }
        List<DanceCircleItem> list = entity.res_data == null ? null : entity.res_data.list;
        // E.g. with PAGE_SIZE 10, a page of 7 sets noMore; a full page of 10 keeps paging on, and
        // a later empty or short page ends it.
        if (list == null || list.size() < PAGE_SIZE) {
            noMore = true;
        }
        if (list != null) {
            for (DanceCircleItem item : list) {
                // Face text is prepared for each post and its comments before they are added to
                // the list.
                item.faceContent = FaceHelper.getFaceText(item.content);
                if (item.comm_list != null) {
                    for (CommentItem comment : item.comm_list) {
                        comment.faceContent = FaceHelper.getFaceText(comment.content);
                    }
                }
            }
            datas.addAll(list);
        }
        // 没有传昵称、头像时用动态里的
        if (TextUtils.isEmpty(nickname) && datas.size() > 0) {
            nickname = datas.get(0).nickname;
            mAdapter.setNickName(nickname);
            // The avatar is taken from the first post only when no avatar extra was given; this
            // block runs only while the nickname is still empty.
            if (TextUtils.isEmpty(getIntent().getStringExtra("avatar"))) {
                mAdapter.setAvatar(datas.get(0).avatar);
            }
            showTitle();
        }
        // The whole accumulated list is handed over each time, not just the new page.
        mAdapter.setDatas(datas);
        mAdapter.notifyDataSetChanged();
    }
}
