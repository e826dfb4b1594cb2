/*
 * Base Activity for live pages. initView reads the saved user and city from SPEngine and lets the
 * subclass build its views. Only then does it start the camera preview on the subclass's
 * SurfaceView, so getCameraSurface must return a view that initViews has already found. createLive
 * posts the user, title, cover URL and city with a token and gives the parsed CreateLiveEntity to
 * the caller's callback.
 */
package com.dralevo.squaredance.paiwu.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.CreateLiveEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;

import org.json.JSONObject;

/**
 * 直播页的基类：相机预览（趣拍直播 SDK）、直播的用户和城市、创建直播的请求（3102，CreateLiveEntity）
 */
public abstract class BaseLiveActivity extends BaseActivity {

    private final String domin = "https://api.dance-platform.example/v1/";

    protected SPEngine.UserInfo userInfo;
    protected String cityName;

    protected abstract void initViews();

    protected abstract void setupListeners();

    public abstract SurfaceView getCameraSurface();

    @Override
    protected void initView() {
        userInfo = SPEngine.getSPEngine().getUserInfo();
        // userInfo must be non-null here. cityName is read once and reused by every createLive
        // call.
        cityName = userInfo.getCity_name();
        initViews();
        LiveRecorderManager.getInstance().startPreview(getCameraSurface(), false);
    }

    @Override
    protected void bindEvent() {
        setupListeners();
    }

    protected <T extends View> T findView(int viewID) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(viewID);
    }

    protected boolean isCameraAvailable() {
        // Checks only whether the CAMERA permission is granted; it does not request it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    protected void switchCamera() {
        LiveRecorderManager.getInstance().switchCamera();
    }

    /**
     * 创建直播，结果以 3102 回调
     */
    protected void createLive(OnRequestCallBack callBack, String title, String imageUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userInfo.getUid());
            jsonObject.put("title", title);
            jsonObject.put("cover_url", imageUrl);
            jsonObject.put("city_name", cityName);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(3102, domin + "live/create", CreateLiveEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
