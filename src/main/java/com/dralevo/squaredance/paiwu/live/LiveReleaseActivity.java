/*
 * Prepares a live broadcast: shows the camera preview, lets the user set a title and a cover
 * image, and starts the stream. Tapping the start button or one of the share icons records a share
 * value and runs checkAndStartLive. That checks the camera, microphone, license, title and network
 * in turn before calling createLive. A successful reply under task 3102 hands the room data, cover
 * URL, camera choice, share value and cached system messages to LiveStarter.start and closes this
 * screen. The cover goes through several steps: pickImage, then onActivityResult with optional
 * cropping or compression, then an upload-token request, then uploadImage, which finally sets
 * imageUrl.
 */
package com.dralevo.squaredance.paiwu.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.WebBannerActivity;
import com.dralevo.squaredance.paiwu.data.ApiConfig;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.entity.CreateLiveEntity;
import com.dralevo.squaredance.paiwu.entity.LiveSystemMsgEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.live.sdk.LiveSdkManager;
import com.dralevo.squaredance.paiwu.live.license.LiveLicenseHolder;
import com.dralevo.squaredance.paiwu.util.DeviceUtil;
import com.dralevo.squaredance.paiwu.util.PhotoUtil;
import com.dralevo.squaredance.paiwu.utils.BitmapUtils;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.FileUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 直播预览
 */
public class LiveReleaseActivity extends BaseLiveActivity implements Handler.Callback, View.OnClickListener, LiveRecorderManager.OnStatusCallback {

    private ImageView wechatCircleShareView;
    private ImageView qqShareView;
    private ImageView qqCircleShareView;
    /**
     * The local file to upload as the cover; it is set by either onActivityResult branch, and
     * while it is null the token reply raises no toast and uploads nothing.
     */
    private File photoFile;

    /**
     * Where the crop result should be written; if cropping can't start, it is set to the original
     * image so branch 2 compresses that instead.
     */
    private Uri cropUri;
    private String uploadedKey;
    /**
     * uploadToken and accessPrefixUrl both come from the upload-token reply, and the upload runs
     * only when both are non-empty.
     */
    private String uploadToken;
    private String accessPrefixUrl;
    /**
     * Cover URL passed to createLive and LiveStarter.start; it stays null until an upload
     * succeeds, and it is read at the moment the start is confirmed.
     */
    private String imageUrl;
    private String liveRoomId;

    private SurfaceView cameraSurface;
    private Button startLiveButton;
    private View loadingBg;
    private ImageView cameraSwitchButton;
    private ImageView finishButton;
    private EditText titleEdit;
    private ImageView headImage;
    private TextView locationText;
    private TextView agreementText;
    /**
     * Flipped on each camera-button tap before switchCamera, and passed on to the live screen so
     * it opens with the same camera.
     */
    private boolean frontCamera = false;
    /**
     * One value per button, 0 for the plain start button; it is set before checkAndStartLive so
     * the success reply can forward it.
     */
    private int shareFlags = 0; // 分享标志
    /**
     * Holds every LiveSystemMsgEntity received while the screen is in the foreground; the list is
     * handed to LiveStarter.start.
     */
    private ArrayList<Parcelable> systemMessages = new ArrayList<>();

    private ImageView danceShareView;
    private ImageView weixinShareView;

    /**
     * Uses this activity as its Callback, so the delayed message sent in onResume reaches
     * handleMessage on the main thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Turns all five share icons and the start button off while a create request is pending, so a
     * second one can't be sent; the 3102 failure paths turn them back on.
     */
    private void setButtonsEnabled(boolean enabled) {
        danceShareView.setEnabled(enabled);
        qqShareView.setEnabled(enabled);
        qqCircleShareView.setEnabled(enabled);
        weixinShareView.setEnabled(enabled);
        wechatCircleShareView.setEnabled(enabled);
        startLiveButton.setEnabled(enabled);
    }

    /**
     * Each check returns early with a toast on failure. For the network, type 1 creates the live
     * room at once, type 2 first asks for confirmation in a dialog, type 0 only shows a notice,
     * and any other value does nothing.
     */
    private void checkAndStartLive() {

        // The title is read once and kept final so the dialog callback sends the same text the
        // check passed.
        final String title = titleEdit.getText().toString();

        if (!isCameraAvailable()) {
            ToastUtil.showToastShort(this, "无法打开相机，请检查是否授予摄像头权限！");
            return;
        }

        if (!DeviceUtil.isMicrophoneAvailable()) {
            ToastUtil.showToastShort(this, "无法打开麦克风，请检查是否授予麦克风权限！");
            return;
        }

        if (LiveLicenseHolder.license == null) {
            ToastUtil.showToastShort(this, "直播授权失败！");
            return;
        }

        if (!DeviceUtil.isValidText(title)) {
            ToastUtil.showToastShort(this, "包含非法字符");
            return;
        }

        if (DeviceUtil.getNetworkType() == 1) {
            showProgressDialog("请稍后...");
            setButtonsEnabled(false);
            createLive(this, title, imageUrl);
        } else if (DeviceUtil.getNetworkType() == 2) {

            IDialog.getInstance().showChooseDialog(this, null, "确定使用流量直播？", new DialogCallBack() {
                @Override
                public void onClick(int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        showProgressDialog("请稍后...");
                        setButtonsEnabled(false);
                        createLive(LiveReleaseActivity.this, title, imageUrl);
                    }
                }
            });
        } else if (DeviceUtil.getNetworkType() == 0) {
            // The callback is null, so closing this dialog starts nothing.
            IDialog.getInstance().showChooseDialog(this, null, "当前没有网络", null);
        }

    }

    /**
     * Opens the single-image picker with its camera option under request code 1; it does nothing
     * while offline or when external storage isn't mounted, since both upload and compression need
     * them.
     */
    private void pickImage() {
        if (!Utils.checkConnectivity()) {
            ToastUtil.showToastShort(this, R.string.network_unavailable);
            return;
        }

        // 判断sdcard是否可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.showToastShort(this, R.string.sdcard_unavailable);
            return;
        }

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 1);

    }

    /**
     * Sends photoFile with the token from the last token reply; a failure only shows a toast and
     * keeps the previous imageUrl.
     */
    private void uploadImage() {

        RequestFactory.getInstance().getPublicEngine().requestUploadImage(new OnUploadCallback() {
            @Override
            public void onUpLoading(double percent) {
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showToastShort(LiveReleaseActivity.this, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(int code, String key, Object result) {
                // The public URL is the prefix joined to the returned key: prefix P and key K give
                // P followed by K.
                uploadedKey = key;
                imageUrl = accessPrefixUrl + uploadedKey;
            }
        }, photoFile, uploadToken);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_live_release);

        cameraSurface = (SurfaceView) findViewById(R.id.camera_surface);
        startLiveButton = (Button) findViewById(R.id.btn_start_live);
        cameraSwitchButton = (ImageView) findView(R.id.iv_camera);
        loadingBg = findView(R.id.view_bg);
        finishButton = (ImageView) findView(R.id.iv_finish);
        titleEdit = (EditText) findView(R.id.et_title);
        headImage = (ImageView) findView(R.id.iv_head);
        locationText = (TextView) findView(R.id.tv_location);
        agreementText = (TextView) findView(R.id.tv_live_agreement);

        danceShareView = (ImageView) findViewById(R.id.iv_dance_share);
        weixinShareView = (ImageView) findViewById(R.id.iv_weixin_share);
        wechatCircleShareView = (ImageView) findViewById(R.id.iv_winxin_circle_share);
        qqShareView = (ImageView) findViewById(R.id.iv_qq_share);
        qqCircleShareView = (ImageView) findViewById(R.id.iv_qq_circle_share);
    }

    @Override
    protected void initData() {
        // The SDK is initialised with these two values and the current user's uid before the
        // preview is used.
        String appKey = "YOUR_APP_KEY";
        String ddSecret = "YOUR_APP_SECRET";
        String userinfoID = SPEngine.getSPEngine().getUserInfo().getUid();
        LiveSdkManager.getInstance().init(appKey, ddSecret, userinfoID);
        // Shows the user's avatar in the cover slot; it is only replaced once the user picks an
        // image.
        ImageLoader.getInstance().displayImage(SPEngine.getSPEngine().getUserInfo().getAvatar_address(), headImage, MyApplication.getInstance().getDisplayImageOptions());

        // Falls back to "定位失败" when the application has no located address.
        if (!TextUtils.isEmpty(MyApplication.getInstance().locationAddress)) {
            locationText.setText(MyApplication.getInstance().locationAddress);
        } else {
            locationText.setText("定位失败");
        }
    }

    @Override
    protected void setupListeners() {
        startLiveButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        danceShareView.setOnClickListener(this);
        weixinShareView.setOnClickListener(this);
        wechatCircleShareView.setOnClickListener(this);
        qqShareView.setOnClickListener(this);
        qqCircleShareView.setOnClickListener(this);
    }

    /**
     * Gives the base class the SurfaceView to draw the camera preview on.
     */
    @Override
    public SurfaceView getCameraSurface() {
        return cameraSurface;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message hides the loading background; returning false lets the Handler's own
        // handleMessage run as well.
        loadingBg.setVisibility(View.GONE);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker result and 2 is the crop result. A picked image smaller
        // than 500 in either dimension is used as is, e.g. 400×1200; anything else, e.g. 800×600,
        // goes to cropping first.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first path is used, since the picker was opened in single mode.
                List<String> list = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (list != null && list.size() > 0) {
                    File file = new File(list.get(0));
                    // 检测图片大小
                    Size imageSize = BitmapUtils.getImageSize(list.get(0));
                    if (imageSize != null) {
                        if (imageSize.width < 500 || imageSize.height < 500) {
                            // 小于500,直接上传
                            photoFile = file;
                            ImageLoader.getInstance().displayImage(Uri.fromFile(photoFile).toString(), headImage, MyApplication.getInstance().getDisplayImageOptions());

                            // Each new cover asks for a fresh upload token; the upload itself
                            // starts in onSuccess once the token arrives.
                            RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);

                        } else {
                            // 启动裁切Activity
                            Uri imageUri = Uri.fromFile(file);
                            String extension = FileUtil.getFileExtension(list.get(0));
                            // The crop target is named after the current time in milliseconds and
                            // keeps the source extension, so each crop writes a new file.
                            String desPath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + "." + extension;
                            cropUri = Uri.fromFile(new File(desPath));
                            try {
                                PhotoUtil.cropImage(this, imageUri, cropUri, false, 1, 1, 2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                //启动裁切失败，直接上传原图
                                cropUri = imageUri;
                                // Runs branch 2 at once with the original image as cropUri; the
                                // null data is never read there.
                                onActivityResult(2, RESULT_OK, null);
                            }
                        }
                    } else {
                        ToastUtil.showToastShort(this, "图片出错");
                    }
                }
            }
        } else if (requestCode == 2) {
            // Compresses the cropped (or original) image into the image directory, shows it as the
            // cover and asks for an upload token.
            if (resultCode == RESULT_OK) {
                if (cropUri != null) {
                    // 压缩图片上传
                    String path = FileUtil.uriToPath(this, cropUri);
                    File file = new File(path);
                    File photoDir = DanceFileUtil.getImageDir();
                    String fileName = file.getName();
                    String fileExtension = FileUtil.getFileExtension(path);
                    // The compressed copy is named by the MD5 of the source file name plus its
                    // extension, so picking a file with the same name again writes to the same
                    // target.
                    fileName = Utils.getMD5(fileName) + "." + fileExtension;
                    photoFile = new File(photoDir, fileName);
                    BitmapUtils.compressPicToFile(file, photoFile, 1000, 1000, 1048576);
                    ImageLoader.getInstance().displayImage(Uri.fromFile(photoFile).toString(), headImage, MyApplication.getInstance().getDisplayImageOptions());
                    RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(this, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every share icon and the start button run the same checks, differing only in the
        // shareFlags value they store first.
        switch (v.getId()) {
            case R.id.btn_start_live:
                shareFlags = 0;
                checkAndStartLive();
                break;
            case R.id.iv_weixin_share:
                shareFlags = 8;
                checkAndStartLive();
                break;
            case R.id.iv_winxin_circle_share:
                shareFlags = 4;
                checkAndStartLive();
                break;
            case R.id.iv_dance_share:
                shareFlags = 64;
                checkAndStartLive();
                break;
            case R.id.iv_qq_share:
                shareFlags = 32;
                checkAndStartLive();
                break;
            case R.id.iv_qq_circle_share:
                shareFlags = 16;
                checkAndStartLive();
                break;
            case R.id.tv_live_agreement:
                startActivity(new Intent(this, WebBannerActivity.class).putExtra("info_url", ApiConfig.baseUrl + getString(R.string.live_agreement_url)));
                break;
            case R.id.iv_camera:
                frontCamera = !frontCamera;
                switchCamera();
                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_head:
                pickImage();
                break;
            default:
                break;

        }

    }

    /**
     * EventBus delivery method, active only between register in onResume and unregister in
     * onPause; messages arriving at other times are not cached.
     */
    public void onEvent(LiveSystemMsgEntity liveSystemMsgEntity) {
        systemMessages.add(liveSystemMsgEntity);     // 缓存系统推送消息
    }

    @Override
    public void onFailure(int taskType, String error) {
        super.onFailure(taskType, error);
        switch (taskType) {
            // Task 3102 is the create-live request; on failure the buttons come back and the
            // progress dialog closes so the user can try again.
            case 3102:       // 创建直播失败
                setButtonsEnabled(true);
                dismissProgressDialog();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause to match the register in onResume, since registering twice
        // is rejected by EventBus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading background 200 ms after each resume, via handleMessage.
        handler.sendEmptyMessageDelayed(1, 200);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSuccess(int taskType, String msg, Object data) {
        super.onSuccess(taskType, msg, data);
        switch (taskType) {
            // A token reply without both upload_token and access_prefix_url ends here; toasts
            // appear only when a cover is waiting to be uploaded.
            case RequestFactory.REQID_GET_UPLOAD_TOKEN:
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    Map<String, String> map = entity.res_data;
                    uploadToken = map.get("upload_token");
                    accessPrefixUrl = map.get("access_prefix_url");
                    if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(accessPrefixUrl)) {
                        if (photoFile != null) {
                            ToastUtil.showToastShort(this, "服务器异常");
                        }
                        return;
                    }

                    // 上传文件
                    if (photoFile != null) {
                        // Uploads only when a picked image exists, so the token reply on its own
                        // never changes imageUrl.
                        uploadImage();
                    }

                } else {
                    if (photoFile != null) {
                        ToastUtil.showToastShort(this, entity.msg);
                    }
                }
                break;

            case 3102:
                dismissProgressDialog();
                CreateLiveEntity createLiveEntity = (CreateLiveEntity) data;
                // On success, the live screen is started with this screen's state and this one
                // finishes; on refusal, the buttons are turned back on and the server message is
                // shown.
                if (createLiveEntity.isSuccess()) {
                    liveRoomId = createLiveEntity.res_data.live_room_id;
                    // userInfo and cityName are inherited fields, passed along with the values
                    // gathered here.
                    LiveStarter.start(this, createLiveEntity, userInfo, cityName, imageUrl, frontCamera, shareFlags, systemMessages);
                    finish();
                } else {
                    setButtonsEnabled(true);
                    ToastUtil.showToastShort(this, createLiveEntity.msg);
                }
                break;
            default:
                break;

        }

    }

}
