/*
 * Lets the user write a post with up to MAX_IMAGE pictures and publish it. Picked images are
 * compressed into cache files as soon as the picker returns. Pressing send either publishes at
 * once when no pictures are picked, or first fetches an upload token. The compressed files are
 * then uploaded one after another through upload(index), one URL per file is collected in picUrls,
 * and the post is published once the last upload succeeds. onSuccess tells the token reply and the
 * publish reply apart by reqId. dataList, mSelectPath and mTempPath are handed to
 * SendStateAdapter, which draws the grid from dataList.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.SendStateAdapter;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.FileImageInfo;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.utils.BitmapUtils;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发布动态：文字和最多 9 张图片。图片压缩后上传，地址带上宽高（UrlUtils.createMyUrl），再发布；
 * 成功后通知舞友圈刷新（DANCE_CIRCLE_CHANGE）
 */
public class SendDynamicActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Request code that identifies the picker's result in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int MAX_IMAGE = 9;

    private EditText et_content;
    private GridView gv_pics;
    private Button btn_send;

    /**
     * Grid contents: one entry per picked image, plus a trailing entry named add_image that opens
     * the picker while fewer than MAX_IMAGE images are picked.
     */
    private List<FileImageInfo> dataList = new ArrayList<FileImageInfo>();
    // 选中的原图，和压缩后待上传的图，下标一一对应（SendStateAdapter 删除时同步）
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    private ArrayList<String> mTempPath = new ArrayList<String>();
    private SendStateAdapter adapter;

    /**
     * Post text captured when send is pressed and read by publish after the uploads finish.
     */
    private String content;
    /**
     * Token and URL prefix from the token reply; each upload key is appended to prefixUrl to form
     * the image address.
     */
    private String uploadToken;
    private String prefixUrl;
    /**
     * Filled in upload order, so it follows the order of mTempPath.
     */
    private List<String> picUrls = new ArrayList<String>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_dynamic);
        setFinishLeftClick();
        mToolBar.setDefaultToolbar(null, getString(R.string.circle_send_dynamic), null);
        et_content = (EditText) findViewById(R.id.et_content);
        gv_pics = (GridView) findViewById(R.id.gv_pics);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    @Override
    protected void initData() {
        dataList.add(addImage());
        adapter = new SendStateAdapter(this, dataList, mSelectPath, mTempPath);
        gv_pics.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        btn_send.setOnClickListener(this);
        gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile reacts to taps here.
                if ("add_image".equals(dataList.get(position).fileName)) {
                    Intent intent = new Intent(SendDynamicActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_IMAGE);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
    }

    private static FileImageInfo addImage() {
        FileImageInfo info = new FileImageInfo();
        info.fileName = "add_image";
        return info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an unrelated request leaves the current selection untouched.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        if (paths == null) {
            return;
        }
        // A new pick replaces the whole previous selection, and all three lists are rebuilt
        // together so their indexes stay aligned.
        mSelectPath.clear();
        mTempPath.clear();
        dataList.clear();
        // The i < MAX_IMAGE bound caps the list even if more paths come back.
        for (int i = 0; i < paths.size() && i < MAX_IMAGE; i++) {
            File file = new File(paths.get(i));
            // The timestamp and index keep temp names apart when two picked files share a name.
            File temp = new File(DanceFileUtil.getCacheDir(), "dynamic_" + System.currentTimeMillis() + "_" + i + "_" + file.getName());
            BitmapUtils.compressPicToFile(file, temp, 720, 1280, 300 * 1024);
            mSelectPath.add(file.getAbsolutePath());
            mTempPath.add(temp.getAbsolutePath());
            FileImageInfo info = new FileImageInfo();
            info.filePath = file.getAbsolutePath();
            info.fileName = file.getName();
            dataList.add(info);
        }
        // With 9 images picked no add tile is appended, so the grid cannot grow past the limit;
        // with 3 picked, the grid holds 3 images and the add tile.
        if (dataList.size() < MAX_IMAGE) {
            dataList.add(addImage());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            content = et_content.getText().toString();
            // Cleared so URLs from an earlier, interrupted attempt are not published again.
            picUrls.clear();
            showProgressDialog("正在发布");
            // With no pictures no token is needed, and the post goes out at once.
            if (mTempPath.isEmpty()) {
                publish();
            } else {
                RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
            }
        }
    }

    private void upload(final int index) {
        // The recursion ends here: after the last file succeeds, index equals the list size and
        // the post is published.
        if (index >= mTempPath.size()) {
            publish();
            return;
        }
        final String path = mTempPath.get(index);
        RequestFactory.getInstance().getPublicEngine().requestUploadImage(new OnUploadCallback() {
            @Override
            public void onUpLoading(double percentage) {
            }

            @Override
            public void onFailure(int reqId, String error) {
                dismissProgressDialog();
                ToastUtil.showToastShort(SendDynamicActivity.this, "图片上传失败");
            }

            @Override
            public void onSuccess(int reqId, String key, Object obj) {
                // The size is read from the compressed file that was actually uploaded, so the
                // width and height in the URL describe that image.
                Size size = BitmapUtils.getImageSize(path);
                picUrls.add(UrlUtils.createMyUrl(prefixUrl + key, size.width, size.height));
                // Uploads run one at a time, each started from the previous one's success.
                upload(index + 1);
            }
        }, new File(path), uploadToken);
    }

    private void publish() {
        // A text-only post sends null instead of an empty list.
        RequestFactory.getInstance().getSocialEngine().publishDynamic(this, content, null, 0, picUrls.isEmpty() ? null : picUrls);
    }

    @Override
    public void onFailure(int reqId, String error) {
        // Any failed request, whether the token or the publish, ends with the same publish-failed
        // toast.
        super.onFailure(reqId, error);
        dismissProgressDialog();
        ToastUtil.showToastShort(this, "发布失败");
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        switch (reqId) {
            case RequestFactory.REQID_GET_UPLOAD_TOKEN:
                MapEntity mapEntity = (MapEntity) data;
                // A reply without a non-empty upload_token counts as a failure even when it is
                // marked successful.
                if (mapEntity != null && mapEntity.isSuccess() && mapEntity.res_data != null
                        && !TextUtils.isEmpty(mapEntity.res_data.get("upload_token"))) {
                    uploadToken = mapEntity.res_data.get("upload_token");
                    prefixUrl = mapEntity.res_data.get("access_prefix_url");
                    upload(0);
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToastShort(this, mapEntity == null ? "服务器异常" : mapEntity.msg);
                }
                break;
            case RequestFactory.SOCIAL_PUBLISH_DYNAMIC:
                dismissProgressDialog();
                BaseEntity entity = (BaseEntity) data;
                if (entity != null && entity.isSuccess()) {
                    ToastUtil.showToastShort(this, "发布成功");
                    // Lets listeners such as the circle list refresh before this screen closes.
                    EventBus.getDefault().post(new EventEntity("DANCE_CIRCLE_CHANGE", null));
                    finish();
                } else {
                    ToastUtil.showToastShort(this, entity == null ? "服务器异常" : entity.msg);
                }
                break;
        }
    }
}
