/*
 * Packs a created live room's id, the current user's id, city, cover image URL, camera choice,
 * share flags and a list of cached system messages into one Bundle. It hands that Bundle, with the
 * calling activity, to the live recorder SDK to start the broadcast. The key constants are public,
 * so code that reads the Bundle can use the same names.
 */
package com.dralevo.squaredance.paiwu.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.CreateLiveEntity;

import java.util.ArrayList;

/**
 * 开始推流：把创建好的直播间、封面、镜头、分享目标和缓存的系统消息交给趣拍直播 SDK
 */
public class LiveStarter {

    public static final String KEY_LIVE_ROOM_ID = "live_room_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_COVER_URL = "cover_url";
    public static final String KEY_FRONT_CAMERA = "front_camera";
    public static final String KEY_SHARE_FLAGS = "share_flags";
    public static final String KEY_SYSTEM_MESSAGES = "system_messages";

    /**
     * entity.res_data must be non-null, since its live_room_id is read directly. The other values
     * go into the Bundle as given, nulls included.
     */
    public static void start(Activity activity, CreateLiveEntity entity, SPEngine.UserInfo userInfo, String cityName,
                             String imageUrl, boolean frontCamera, int shareFlags, ArrayList<Parcelable> systemMessages) {
        Bundle params = new Bundle();
        params.putString(KEY_LIVE_ROOM_ID, entity.res_data.live_room_id);
        params.putString(KEY_USER_ID, userInfo.getUid());
        params.putString(KEY_CITY_NAME, cityName);
        params.putString(KEY_COVER_URL, imageUrl);
        params.putBoolean(KEY_FRONT_CAMERA, frontCamera);
        params.putInt(KEY_SHARE_FLAGS, shareFlags);
        params.putParcelableArrayList(KEY_SYSTEM_MESSAGES, systemMessages);
        LiveRecorderManager.getInstance().startLive(activity, params);
    }
}
