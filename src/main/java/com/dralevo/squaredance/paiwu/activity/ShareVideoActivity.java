/*
 * Shares a video to the circle as a new post that carries the video id and optional text. The
 * video id and the cover picture come from the starting intent. Pressing send publishes the post,
 * and on success a DANCE_CIRCLE_CHANGE event is posted before the screen closes.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 分享视频到舞友圈：发一条带这个视频的动态（SocialEngine.publishDynamic）
 */
public class ShareVideoActivity extends ToolbarActivity implements View.OnClickListener {
    private EditText et_content;
    private String video_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_video);
        mToolBar.setDefaultToolbar(null, getString(R.string.share_video_title), null);
        setFinishLeftClick();
        et_content = $(R.id.et_content);
    }

    @Override
    protected void initData() {
        // Passed unchanged to publishDynamic as the post's video.
        video_id = getIntent().getStringExtra("video_id");
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic_path"), (ImageView) $(R.id.iv_pic),
                MyApplication.getInstance().getImageOptions());
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    /**
     * Only the send button is given this listener, so any click here means publish.
     */
    @Override
    public void onClick(View v) {
        showProgressDialog(null);
        // The text is trimmed and may be empty. No picture list is sent, so the post consists of
        // the video and the text.
        RequestFactory.getInstance().getSocialEngine().publishDynamic(this, et_content.getText().toString().trim(), video_id, 0, null);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        dismissProgressDialog();
        BaseEntity baseEntity = (BaseEntity) data;
        // On failure the screen stays open and shows the server's message, so the user can send
        // again.
        if (baseEntity.isSuccess()) {
            ToastUtil.showToastShort(this, getString(R.string.share_video_success));
            EventBus.getDefault().post(new EventEntity(Constants.DANCE_CIRCLE_CHANGE, null));
            finish();
        } else {
            ToastUtil.showToastShort(this, baseEntity.msg);
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        dismissProgressDialog();
    }
}
