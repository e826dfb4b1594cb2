/*
 * Wraps another request callback so the response to the own-user-info request is copied into the
 * locally stored user info before the caller sees it. Failures pass straight through, and
 * successes for other request ids are forwarded untouched. The wrapped callback may be null, in
 * which case only the caching step runs.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.UserInfoListEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;

import org.json.JSONException;

public class EngineCallBack implements OnRequestCallBack {


    /**
     * Receiver of every forwarded result; null is allowed and means nothing is forwarded.
     */
    private OnRequestCallBack callBack;

    public EngineCallBack(OnRequestCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onFailure(int reqId, String error) {

        if (callBack != null) {
            callBack.onFailure(reqId, error);
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {

        // 22: user info list response, cached into the local user info
        if (reqId == RequestFactory.REQID_GET_MYUSER_INFO) {
            RunningInfo runningInfo = RunningInfo.getInstance();
            SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
            // The update time is stamped before parsing, so it advances even when the cast or list
            // lookup below throws and no field gets copied.
            runningInfo.setMyInfoUpdateTime(System.currentTimeMillis());
            try {
                UserInfoListEntity entity = (UserInfoListEntity) data;
                // Only the first entry of user_ids is used; an empty list throws here, and the
                // outer catch then skips every remaining field update.
                UserInfoListEntity.UserInfo userInfoEntity = entity.res_data.user_ids.get(0);
                userInfo.setNickName(userInfoEntity.nick_name);
                userInfo.setMobile(userInfoEntity.phone_number);

                userInfo.setUser_type(userInfoEntity.user_type);
                userInfo.setAvatar_address(userInfoEntity.avatar_address);
                userInfo.setBirthday(userInfoEntity.birthday);
                userInfo.setGender(userInfoEntity.gender);
                userInfo.setName(userInfoEntity.name);
                // A count that isn't a valid integer, e.g. "12a" or null, makes parseInt throw;
                // the setter is then skipped and the stored value stays as it was.
                try {
                    userInfo.setRank(Integer.parseInt(userInfoEntity.rank));
                } catch (Exception e) {
                }
                try {
                    userInfo.setGroup_count(Integer.parseInt(userInfoEntity.group_count));
                } catch (Exception e) {
                }

                try {
                    userInfo.setMember_count(Integer.parseInt(userInfoEntity.member_count));
                } catch (Exception e) {
                }

                try {
                    userInfo.setCol_count(Integer.parseInt(userInfoEntity.col_count));
                } catch (Exception e) {
                }

                userInfo.setCity_name(userInfoEntity.city_name);
                userInfo.setProvince_name(userInfoEntity.province_name);
                userInfo.setDistrict_name(userInfoEntity.district_name);

                // The IM credentials are only overwritten with non-empty values, so a response
                // that omits them keeps the ones already stored.
                if (!TextUtils.isEmpty(userInfoEntity.m_user_id)) {
                    userInfo.setMUserId(userInfoEntity.m_user_id);
                }

                if (!TextUtils.isEmpty(userInfoEntity.m_pwd)) {
                    userInfo.setMPwd(userInfoEntity.m_pwd);
                }

            } catch (Exception e) {
            }
        }

        // Forwarding happens after caching, so the wrapped callback can read the updated user
        // info; a JSONException it throws is printed and not passed on.
        if (callBack != null) {
            try {
                callBack.onSuccess(reqId, result, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
