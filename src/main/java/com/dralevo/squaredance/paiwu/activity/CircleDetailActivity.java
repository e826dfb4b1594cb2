/*
 * Loads one dynamic by its id and shows it through CircleDetailAdapter, whose callbacks open the
 * image pager or the comment input. The input either comments on the dynamic or replies to a
 * chosen comment, depending on the reply-target fields that showInput sets. After a comment is
 * accepted, the other party may get an IM notice, and the detail is fetched again so the new
 * comment appears.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.CircleDetailAdapter;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CircleDetailEntity;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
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

/**
 * 一条动态的详情（extra dynamic_id）：点赞头像、评论列表，评论与回复
 */
public class CircleDetailActivity extends ToolbarActivity implements View.OnClickListener {

    private ListView listView;
    private LinearLayout ll_bottom;
    private FaceEditText face_edit_text;
    private StaticRichEditText sret;
    private FaceContainer faceContainer;
    private Button btn_reply_submit;

    private CircleDetailAdapter mAdapter;
    private String dynamic_id;
    // 回复对象；评论动态时为 null
    private String toUserid;
    /**
     * toMUserid is used only as the notice recipient when replying, and toNickName is passed along
     * in that notice.
     */
    private String toMUserid;
    private String toNickName;
    /**
     * The text that was sent, kept so that the notice sent after success carries the same content.
     */
    private String sendContent;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_detail);
        setFinishLeftClick();
        mToolBar.setDefaultToolbar(null, getString(R.string.circle_detail_title), null);
        listView = (ListView) findViewById(R.id.lv_circle_detail);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        face_edit_text = (FaceEditText) findViewById(R.id.face_edit_text);
        sret = face_edit_text.getEditText();
        faceContainer = (FaceContainer) findViewById(R.id.face_container);
        btn_reply_submit = (Button) findViewById(R.id.btn_reply_submit);
    }

    @Override
    protected void initData() {
        dynamic_id = getIntent().getStringExtra(Constants.INTENT_DYNAMIC_ID);
        mAdapter = new CircleDetailAdapter(this);
        mAdapter.setOnMultiImageItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                ArrayList<String> photos = new ArrayList<String>();
                // Each image address is passed through UrlUtils.parseMyUrl before the pager opens
                // at the tapped index.
                for (String photo : ((MultiImageView) parent).getImagesList()) {
                    photos.add(UrlUtils.parseMyUrl(photo));
                }
                ImagePagerActivity.showImages(CircleDetailActivity.this, photos, position);
            }
        });
        mAdapter.setOnCircleButtonClickListener(new CircleDetailAdapter.OnCircleButtonClickListener() {
            @Override
            public void onCircleButtonClick(View v, int position) {
                // Null targets mean the next submit comments on the dynamic itself.
                showInput(null, null, null, "评论");
            }
        });
        mAdapter.setOnCommentClickListener(new CircleDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(int position, int commentPosition) {
                // commentPosition indexes the loaded item's comm_list, so a reply needs the detail
                // to have loaded.
                CommentItem commentItem = mAdapter.getDanceCircleItem().comm_list.get(commentPosition);
                showInput(commentItem.user_id, commentItem.m_user_id, commentItem.nickname, "回复 " + commentItem.nickname + ":");
            }
        });
        listView.setAdapter(mAdapter);
        RequestFactory.getInstance().getSocialEngine().requestDynamicDetail(this, dynamic_id);
    }

    @Override
    protected void bindEvent() {
        btn_reply_submit.setOnClickListener(this);
        faceContainer.bindTo(face_edit_text);
    }

    private void showInput(String userId, String mUserId, String nickName, String hint) {
        // The targets stay set until the next showInput, and the success handler reads them when
        // the response arrives.
        toUserid = userId;
        toMUserid = mUserId;
        toNickName = nickName;
        sret.setHint(hint);
        ll_bottom.setVisibility(View.VISIBLE);
        // The face panel is hidden so that the soft keyboard takes its place.
        faceContainer.setVisibility(View.GONE);
        face_edit_text.setInputType(1);
        KeyBoardUtil.showSoftKeyPad(sret);
    }

    private void hideInput() {
        KeyBoardUtil.hideSoftKeypad(sret);
        ll_bottom.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reply_submit) {
            String content = FaceHelper.getTransferText(sret.getText().toString());
            // An empty or whitespace-only comment is rejected before any request is sent.
            if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                ToastUtil.showToastShort(this, "评论内容不能为空");
                return;
            }
            sendContent = content;
            // A null toUserid sends a comment on the dynamic; otherwise the request is a reply to
            // that user.
            RequestFactory.getInstance().getSocialEngine().publishComment(this, content, toUserid == null ? Constants.COMMENT_TYPE_DYNAMIC : Constants.COMMENT_TYPE_REPLY, dynamic_id, toUserid);
            // The box is cleared and hidden right away, before the server answers.
            sret.setText("");
            hideInput();
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        // A response without parsed data is ignored for every request id.
        if (data == null) {
            return;
        }
        switch (reqId) {
            case RequestFactory.SOCIAL_DETAIL_DYNAMIC:
                CircleDetailEntity entity = (CircleDetailEntity) data;
                if (entity.isSuccess() && entity.res_data != null) {
                    mAdapter.setDanceCircleItem(entity.res_data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastShort(this, entity.msg);
                }
                break;
            case RequestFactory.SOCIAL_PUBLISH_COMMENT:
                MapEntity mapEntity = (MapEntity) data;
                if (!mapEntity.isSuccess()) {
                    ToastUtil.showToastShort(this, mapEntity.msg);
                    break;
                }
                // 评论别人的动态或回复别人时通知对方（动态作者或被回复的人）
                DanceCircleItem item = mAdapter.getDanceCircleItem();
                // A notice is sent unless the current user is commenting on their own dynamic, and
                // a reply always sends one. For example, commenting on someone else's dynamic
                // notifies its author's m_user_id, and replying to a comment notifies that
                // commenter's toMUserid.
                if (item != null && (!SPEngine.getSPEngine().getUserInfo().getUid().equals(item.user_id) || toUserid != null)) {
                    // The first picture, if there is one, along with the video cover and the text,
                    // describes the dynamic in the notice.
                    String pic = item.pic_list != null && item.pic_list.size() > 0 ? item.pic_list.get(0) : null;
                    IMEngine.sendCircleDynamic(toUserid == null ? item.m_user_id : toMUserid, item.dynamic_id, sendContent, -1, item.video_img, pic, item.content, toUserid, toNickName);
                }
                // Fetching the whole detail again is what puts the new comment on screen.
                RequestFactory.getInstance().getSocialEngine().requestDynamicDetail(this, dynamic_id);
                break;
        }
    }
}
