/*
 * Shows and edits the signed-in user's profile, held in SPEngine.UserInfo. Nick and name edits and
 * the area choice each store a pending value and send a request. When a REQID_EDIT_INFO success
 * arrives, the pending values are copied into userInfo and the screen is redrawn; they are cleared
 * after that response or after any failure. The avatar passes through three requests in order: an
 * upload token, the image upload with that token, then saving the resulting address to the
 * profile. The area list is read from a local file, or fetched from the server and written to that
 * file before the picker opens.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.bean.AreaEntity;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.AreaSelectDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.FileUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人信息：头像、昵称、姓名、地区
 */
public class BaseInfoActivity extends ToolbarActivity implements View.OnClickListener,
        AreaSelectDialog.AddressSelectListener, OnUploadCallback {

    /**
     * Request code checked in onActivityResult to pick out the image chooser's result.
     */
    private static final int REQUEST_IMAGE = 1;

    RoundedImageView riv_head;
    RelativeLayout rl_avatar;
    RelativeLayout rl_nick;
    RelativeLayout rl_name;
    RelativeLayout rl_area;
    TextView tv_nick;
    TextView tv_name;
    TextView tv_area;

    SPEngine.UserInfo userInfo;

    // 修改成功（21）后存入本地的值
    private String editNick;
    private String editName;
    /**
     * Province, city and district in that order; city and district may be null, province is not.
     */
    private AreaEntity[] editArea;

    /**
     * avatarPath is the picked file and accessPrefixUrl arrives with the upload token; avatarUrl
     * joins that prefix to the upload result and is kept until the avatar save succeeds.
     */
    private String avatarPath;
    private String accessPrefixUrl;
    private String avatarUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_base_info);
        mToolBar.setDefaultToolbar(null, getString(R.string.me_base_info), null);
        setFinishLeftClick();
        riv_head = $(R.id.riv_head);
        rl_avatar = $(R.id.rl_avatar);
        rl_nick = $(R.id.rl_nick);
        rl_name = $(R.id.rl_name);
        rl_area = $(R.id.rl_area);
        tv_nick = $(R.id.tv_nick);
        tv_name = $(R.id.tv_name);
        tv_area = $(R.id.tv_area);
    }

    @Override
    protected void initData() {
        // userInfo is read once here; later edits go through its setters, and showInfo reads it
        // back.
        userInfo = SPEngine.getSPEngine().getUserInfo();
        showInfo();
    }

    @Override
    protected void bindEvent() {
        rl_avatar.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_area.setOnClickListener(this);
    }

    private void showInfo() {
        // An empty avatar address leaves the current image as it is.
        if (!TextUtils.isEmpty(userInfo.getAvatar_address())) {
            ImageLoader.getInstance().displayImage(userInfo.getAvatar_address(), riv_head, MyApplication.getInstance().getHeadOptions());
        }
        tv_nick.setText(userInfo.getNickName());
        tv_name.setText(userInfo.getName());
        StringBuilder sb = new StringBuilder();
        // Empty parts are skipped so no stray spaces appear: province A, an empty city and
        // district C show as "A C".
        for (String name : new String[]{userInfo.getProvince_name(), userInfo.getCity_name(), userInfo.getDistrict_name()}) {
            if (!TextUtils.isEmpty(name)) {
                sb.append(sb.length() > 0 ? " " : "").append(name);
            }
        }
        tv_area.setText(sb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                // Any image content provider can answer; the chosen URI comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.rl_nick:
                showEditDialog(R.string.me_nick, userInfo.getNickName(), true);
                break;
            case R.id.rl_name:
                showEditDialog(R.string.me_name, userInfo.getName(), false);
                break;
            case R.id.rl_area:
                showAreaDialog();
                break;
        }
    }

    private void showEditDialog(int titleRes, String text, final boolean nick) {
        final EditText editText = new EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this).setTitle(titleRes).setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is trimmed here, so input made only of spaces counts as empty
                        // and is rejected.
                        String value = editText.getText().toString().trim();
                        if (nick) {
                            editNick(value);
                        } else {
                            editName(value);
                        }
                    }
                }).show();
    }

    void editNick(String nick) {
        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showToastShort(this, R.string.me_nick_empty);
            return;
        }
        // Stored before sending so that the success handler knows which field to update.
        editNick = nick;
        RequestFactory.getInstance().getUserEngine().requestEditInfo(this, nick);
    }

    void editName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastShort(this, R.string.me_name_empty);
            return;
        }
        editName = name;
        RequestFactory.getInstance().getUserEngine().requestEditName(this, name);
    }

    /**
     * 地区列表存在 area.json 中，没有时先向服务器取（27）
     */
    private void showAreaDialog() {
        File areaFile = DanceFileUtil.getAreaFile();
        // A cached file that cannot be read or parsed falls through to a fresh server request
        // below.
        if (areaFile.exists()) {
            try {
                new AreaSelectDialog(this, this, new JSONObject(readFile(areaFile))).show();
                return;
            } catch (Exception e) {
                L.d("area file: " + e);
            }
        }
        showProgressDialog(getString(R.string.me_loading));
        RequestFactory.getInstance().getPublicEngine().requestArea(this, null);
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Bytes are collected in 8 KB chunks and decoded once at the end, so a UTF-8 character
            // split across two reads still decodes whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The input stream is closed even if a read fails; the in-memory output needs no
            // closing.
            in.close();
        }
        return out.toString("UTF-8");
    }

    @Override
    public void onSelected(AreaEntity province, AreaEntity city, AreaEntity district) {
        editArea = new AreaEntity[]{province, city, district};
        // Province is required; a missing city or district is sent as a null id.
        RequestFactory.getInstance().getUserEngine().requestEditArea(this, province.id,
                city == null ? null : city.id, district == null ? null : district.id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // The chooser URI is turned into a file path; if that yields nothing, no upload starts
            // and no dialog is shown.
            avatarPath = FileUtil.uriToPath(this, data.getData());
            if (!TextUtils.isEmpty(avatarPath)) {
                showProgressDialog(getString(R.string.me_uploading));
                RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, userInfo.getUid(), "1", "0", null);
            }
        }
    }

    /**
     * Upload progress is ignored; the progress dialog stays until the avatar save answers or a
     * step fails.
     */
    @Override
    public void onUpLoading(double percentage) {
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        switch (reqId) {
            case RequestFactory.REQID_EDIT_INFO: {
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    // Only fields with a pending value change, so a success for one edit leaves
                    // the others untouched.
                    if (editNick != null) {
                        userInfo.setNickName(editNick);
                    }
                    if (editName != null) {
                        userInfo.setName(editName);
                    }
                    if (editArea != null) {
                        userInfo.setProvince_name(editArea[0].name);
                        // A missing city or district is stored as an empty string, which showInfo
                        // then skips.
                        userInfo.setCity_name(editArea[1] == null ? "" : editArea[1].name);
                        userInfo.setDistrict_name(editArea[2] == null ? "" : editArea[2].name);
                    }
                    showInfo();
                } else {
                    ToastUtil.showToastShort(this, entity.msg);
                }
                // Cleared whatever the outcome, so a later response cannot apply these values
                // again.
                editNick = null;
                editName = null;
                editArea = null;
                break;
            }
            case RequestFactory.REQID_GET_AREA:
                dismissProgressDialog();
                try {
                    if (((BaseEntity) data).isSuccess()) {
                        // Only the res_data object is cached, which is the same shape
                        // showAreaDialog later reads back from the file.
                        JSONObject areas = new JSONObject(result).getJSONObject("res_data");
                        FileOutputStream out = new FileOutputStream(DanceFileUtil.getAreaFile());
                        out.write(areas.toString().getBytes("UTF-8"));
                        out.close();
                        new AreaSelectDialog(this, this, areas).show();
                    } else {
                        ToastUtil.showToastShort(this, ((BaseEntity) data).msg);
                    }
                } catch (Exception e) {
                    L.d("area: " + e);
                }
                break;
            case RequestFactory.REQID_GET_UPLOAD_TOKEN: {
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    accessPrefixUrl = entity.res_data.get("access_prefix_url");
                    // The dialog stays open through this step; the upload result arrives as
                    // REQID_QINIU_UPLOAD_IMAGE.
                    RequestFactory.getInstance().getPublicEngine().requestUploadImage(this, new File(avatarPath), entity.res_data.get("upload_token"));
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToastShort(this, entity.msg);
                }
                break;
            }
            case RequestFactory.REQID_QINIU_UPLOAD_IMAGE:
                // result is appended directly to the access prefix to form the address that is
                // saved as the avatar.
                avatarUrl = accessPrefixUrl + result;
                RequestFactory.getInstance().getUserEngine().setUserAvata(this, avatarUrl);
                break;
            case RequestFactory.REQID_SET_AVATAR: {
                dismissProgressDialog();
                BaseEntity entity = (BaseEntity) data;
                if (entity.isSuccess()) {
                    // Local info changes only after the server accepts the new address.
                    userInfo.setAvatar_address(avatarUrl);
                    showInfo();
                } else {
                    ToastUtil.showToastShort(this, entity.msg);
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        // Any failed step closes the dialog and drops pending edits; the avatar path fields are
        // left as they are.
        dismissProgressDialog();
        editNick = null;
        editName = null;
        editArea = null;
        ToastUtil.showToastShort(this, R.string.me_fail);
    }
}
