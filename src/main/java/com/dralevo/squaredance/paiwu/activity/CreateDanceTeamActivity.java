/*
 * Collects a team name, an optional description and an optional picture, then creates a dance team
 * through the social engine. Picking a picture copies it into the cache directory and keeps that
 * file in picFile. Without a picture, create is sent at once with a null image. With one, the work
 * chains through onSuccess: an upload token request returns a URL prefix and a token, the file is
 * uploaded, and the returned key joined to the prefix becomes the team image. The progress dialog
 * shown at the start stays up until the create result or a failure closes it.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 创建舞队：名称、简介、头像（先上传到七牛，再创建）
 */
public class CreateDanceTeamActivity extends ToolbarActivity implements View.OnClickListener, OnUploadCallback {

    private static final String TAG = "CreateDanceTeamActivity";
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageView iv_team_pic;
    private EditText et_team_name, et_team_desc;
    /**
     * This is set only after a picked image has been fully copied. Null means the team is created
     * without a picture.
     */
    private File picFile;
    /**
     * The token reply fills this before the upload starts, and the upload result reads it, so the
     * upload must follow the token step.
     */
    private String imagePrefix;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_dance_team);
        mToolBar.setDefaultToolbar(null, getString(R.string.create_team_title), null);
        setFinishLeftClick();
        iv_team_pic = $(R.id.iv_team_pic);
        et_team_name = $(R.id.et_team_name);
        et_team_desc = $(R.id.et_team_desc);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        iv_team_pic.setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_team_pic:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
                break;
            case R.id.btn_create:
                // The text is trimmed first, so a whitespace-only name counts as empty.
                if (TextUtils.isEmpty(et_team_name.getText().toString().trim())) {
                    ToastUtil.showToastShort(this, R.string.create_team_name_empty);
                    return;
                }
                showProgressDialog(getString(R.string.create_team_creating), false);
                if (picFile == null) {
                    createTeam(null);
                } else {
                    RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this,
                            SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is copied, so cancelling keeps the
        // current picture. Each copy gets a timestamped cache file name, so a later pick never
        // overwrites an earlier file.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // 选中的图片先拷贝到缓存目录再上传
            File file = new File(getCacheDir(), "team_pic_" + System.currentTimeMillis());
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                // The loop ends once read returns -1 at end of stream. Each pass moves up to 8192
                // bytes.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                // picFile and the preview change only after the copy and both closes succeed. If
                // any step throws, the previous picture stays.
                picFile = file;
                iv_team_pic.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (Exception e) {
                L.d(TAG, "copy picture " + e);
            }
        }
    }

    private void createTeam(String group_pic) {
        RequestFactory.getInstance().getSocialEngine().requestCreateDanceTeam(this, et_team_name.getText().toString().trim(),
                et_team_desc.getText().toString().trim(), group_pic);
    }

    /**
     * Upload progress is ignored, and the progress dialog stays as it is.
     */
    @Override
    public void onUpLoading(double percentage) {
    }

    @Override
    public void onFailure(int reqId, String error) {
        // A failed token, upload or create request ends here, so the dialog shown on create is
        // closed whichever network step fails.
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        switch (reqId) {
            case RequestFactory.REQID_GET_UPLOAD_TOKEN: {
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    // The prefix and the upload token both come from res_data of the same reply.
                    // Only the prefix is kept for the upload result.
                    imagePrefix = entity.res_data.get("access_prefix_url");
                    RequestFactory.getInstance().getPublicEngine().requestUploadImage(this, picFile, entity.res_data.get("upload_token"));
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToastShort(this, entity.msg);
                }
                break;
            }
            // With prefix P from the token reply and upload key K, the team image becomes P
            // immediately followed by K. No separator is added.
            case RequestFactory.REQID_QINIU_UPLOAD_IMAGE:
                // result 为上传后的 key
                createTeam(imagePrefix + result);
                break;
            case RequestFactory.SOCIAL_CREATE_DANCE_TEAM: {
                // The create result closes the dialog whether or not the server accepted it. On
                // rejection the screen stays open, so the user can try again.
                dismissProgressDialog();
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    ToastUtil.showToastShort(this, R.string.create_team_success);
                    finish();
                } else {
                    ToastUtil.showToastShort(this, entity.msg);
                }
                break;
            }
        }
    }
}
