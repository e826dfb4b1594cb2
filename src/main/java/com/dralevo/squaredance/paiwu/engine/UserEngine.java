/*
 * Builds and sends the app's account and user-profile requests. Each public method assembles a
 * JSON body and joins the fixed base address with an endpoint path. It then hands both to a fresh
 * HttpManager bound to the caller's OnRequestCallBack, along with a RequestFactory request id and
 * the entity class the reply is parsed into. Results arrive only through that callback, since
 * every method returns void. Calls that act on the signed-in user read its id from SPEngine's
 * stored user info, so they need that info to be saved first. Every method catches any exception
 * raised while building or posting and only prints it.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.PhoneInfoEntity;
import com.dralevo.squaredance.paiwu.entity.UserInfoListEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-call state beyond the base address, so one instance can serve any number of
 * requests. Each method builds its own HttpManager, so no two requests share a manager or a
 * callback.
 */
public class UserEngine {

    /**
     * Base address that every method prefixes to its endpoint path. It ends with a slash, so
     * relative paths such as "user/check_login_id" are appended without one.
     */
    private final String domin;

    /**
     * Fixes the base address once. No setter exists, so an instance cannot be pointed at another
     * server after construction.
     */
    public UserEngine() {
        domin = "https://api.service.example/v1/";
    }

    /**
     * enable:1,//是否可用(1可用0不可用)
     * reason:"",//不可用的原因
     *
     * @param callBack
     * @param login_id //登录账号
     */
    public void requestUserId(OnRequestCallBack callBack, String login_id) {
        // Checks a login id before any account exists. The reply is parsed as a plain BaseEntity,
        // and setUseToken is not called.
        try {
            String method = "user/check_login_id";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", login_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_CHECK_USER_ID, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            // An exception thrown before post is reached is printed here and the method returns
            // normally, so nothing from this method invokes the callback for that failure. The
            // same pattern ends every method below.
            e.printStackTrace();
        }

    }

    /**
     * 请求验证码
     *
     * @param callBack
     * @param login_id //登录账号
     * @param type     1：注册；2：重置密码；3系统错误或者系统升级；4更换绑定手机号码
     */
    public void requestGetCode(OnRequestCallBack callBack, String login_id, String type) {
        // type is sent as the string it arrives as, with no check against the listed values. The
        // reply is parsed into MapEntity, the shape most calls in this class use.
        try {
            String method = "code/get";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", login_id);
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_GET_CODE, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 验证码校验
     *
     * @param callBack
     * @param login_id 登录账号
     * @param code     验证码
     */
    public void requestCodeCheck(OnRequestCallBack callBack, String code, String login_id) {
        // The parameter order is code first, then login_id, which is the reverse of the order in
        // which the body lists them. Swapping the arguments at a call site would send the code as
        // the account.
        try {
            String method = "code/check";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", login_id);
            jsonObject.put("code", code);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_CODE_CHECK, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册
     *
     * @param callBack
     * @param vali_code        //验证码
     * @param login_id         //登录账号
     * @param passwd           //登录密钥（MD5）
     * @param device_id        //设备ID
     * @param nick_name        //昵称
     * @param avatar_address   //头像地址（http://）
     */
    public void requestRegister(OnRequestCallBack callBack, String vali_code, String login_id,
                                String passwd, String device_id, String nick_name, String avatar_address) {
        try {
            String method = "account/reg";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vali_code", vali_code);
            jsonObject.put("login_id", login_id);
            // Only the uppercased result of Utils.getMD5 is sent, never the plain password. Login,
            // reset and modify apply the same transform, so passwords match across these calls
            // only while all four keep it identical.
            jsonObject.put("passwd", Utils.getMD5(passwd).toUpperCase());
            jsonObject.put("device_id", device_id);
            jsonObject.put("nick_name", nick_name);
            // TextUtils.isEmpty is true for both null and "", so in either case avatar_address is
            // left out of the body entirely rather than sent empty.
            if (!TextUtils.isEmpty(avatar_address)) {
                jsonObject.put("avatar_address", avatar_address);
            }

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_REGISTER, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册后用户设置身份
     *
     * @param callBack
     * @param user_id
     * @param user_type //身份id
     */
    public void requestSetIdentity(OnRequestCallBack callBack, String user_id, int user_type) {
        try {
            String method = "user/set_identity";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();

            // user_id comes from the argument instead of from SPEngine, so this call does not
            // depend on stored user info being present.
            jsonObject.put("user_id", user_id);
            jsonObject.put("user_type", user_type);

            HttpManager httpManager = new HttpManager(callBack);
            // Not every call sets this flag. The id check, code request and check, register,
            // login, third-party login, reset and the three user-list lookups leave it unset,
            // while the rest set it to true.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SET_IDENTITY, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     *
     * @param callBack
     * @param login_id
     * @param passwd
     * @param type
     */
    public void requestLogin(OnRequestCallBack callBack, String login_id, String passwd, String type) {
        try {
            String method = "account/login";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", login_id);
            jsonObject.put("passwd", Utils.getMD5(passwd).toUpperCase());
            // type is passed through unchanged, and the password goes through the same uppercase
            // getMD5 transform as registration.
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_LOGIN, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定第三方帐号
     *
     * @param callBack
     * @param open_id
     * @param user_id
     */
    public void requestBindThirdLogin(OnRequestCallBack callBack, String open_id, String user_id) {
        try {
            String method = "account/set_third_login";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_id", open_id);
            // The user id is supplied by the caller here, unlike logout or the profile edits,
            // which read it from SPEngine.
            jsonObject.put("user_id", user_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_BINDTHIRDLOGIN, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @param callBack
     * @param open_id //第三方userid
     * @param access_token //第三方指定授权的访问令牌
     * @param third_avatar_address  //第三方帐号头像地址
     * @param third_nick_name  //第三方帐号昵称
     * @param type
     */
    public void requestSaveThirdLogin(OnRequestCallBack callBack,String open_id,String access_token,String third_avatar_address,String third_nick_name, String type){
        try{
            String method = "account/third_login";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_id", open_id);
            jsonObject.put("access_token", access_token);
            // The third-party avatar address is written to the debug log before it is added to the
            // body.
            L.d("third_avatar_address","third_avatar_address:"+third_avatar_address);
            // org.json's put removes a key when given null. A null avatar address or nickname
            // therefore drops that field instead of sending a JSON null.
            jsonObject.put("third_avatar_address",third_avatar_address);
            jsonObject.put("third_nick_name",third_nick_name);
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_SAVETHIRDLOGIN, url, MapEntity.class, jsonObject);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 一键登录
     * @param callBack
     * @param user_id
     * @param token
     */
    public void requestOneKeyLogin(OnRequestCallBack callBack,String user_id,String token){
        try{
            String method = "account/one_key_login";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            // The body's type is always "1", which is separate from the setType("2") applied to
            // the manager below.
            jsonObject.put("type", "1");
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            // The caller's token is handed to the manager through setToken rather than placed in
            // the body, so the body carries only user_id and type.
            httpManager.setToken(token);
            httpManager.setType("2");
            httpManager.post(RequestFactory.REQID_ONEKEYLOGIN, url, MapEntity.class, jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     *
     * @param callBack
     * @param login_id   //登录账号
     * @param new_passwd //登录密钥（MD5）
     * @param vali_code  //验证码
     */
    public void requestResetPwd(OnRequestCallBack callBack, String login_id, String new_passwd, String vali_code) {
        try {
            String method = "account/reset_passwd";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", login_id);
            // new_passwd is transformed exactly like the registration password, and vali_code is
            // passed through unchanged.
            jsonObject.put("new_passwd", Utils.getMD5(new_passwd).toUpperCase());
            jsonObject.put("vali_code", vali_code);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_RESETPWD, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 注销退出
     *
     * @param callBack
     */
    public void requestLogout(OnRequestCallBack callBack) {
        try {
            String method = "account/logout";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            // If getUserInfo returns null, the getUid call throws a NullPointerException. The
            // catch below absorbs it, and no request is sent. Every method that reads SPEngine
            // behaves this way.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_LOGOUT, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置密码
     *
     * @param callBack
     * @param oldPwd
     * @param newPwd
     */
    public void requestModifyPwd(OnRequestCallBack callBack, String oldPwd, String newPwd) {
        try {
            String method = "account/set_passwd";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // Both the old and the new passwords are transformed the same way, so the server
            // compares them against the value stored at registration.
            jsonObject.put("old_passwd", Utils.getMD5(oldPwd).toUpperCase());
            jsonObject.put("new_passwd", Utils.getMD5(newPwd).toUpperCase());
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MODIFY_PWD, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改昵称
     *
     * @param callBack
     * @param nick_name
     */
    public void requestEditInfo(OnRequestCallBack callBack, String nick_name) {
        try {
            // This method, requestEditName and requestEditArea post to the same endpoint under the
            // same REQID_EDIT_INFO. The callback cannot tell from the id which field changed, and
            // each request only sends the fields its own method sets.
            String method = "user/edit_info";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nick_name", nick_name);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改名字
     *
     * @param callBack
     * @param name
     */
    public void requestEditName(OnRequestCallBack callBack, String name) {
        try {
            String method = "user/edit_info";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            // Only name and user_id are sent, so other profile fields are absent from this body
            // rather than cleared.
            jsonObject.put("name", name);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改地区
     *
     * @param callBack
     * @param province
     * @param city
     * @param district
     */
    public void requestEditArea(OnRequestCallBack callBack, String province, String city, String district) {
        try {
            String method = "user/edit_info";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // province is not normalised. A null province drops the province_id key, while an
            // empty one is sent as "".
            jsonObject.put("province_id", province);
            // Unlike province, a null city is turned into "" so the city_id key is always present.
            // For example, city null and district "12" give "city_id":"" and "district_id":"12".
            // The district branch below follows the same rule.
            if (TextUtils.isEmpty(city)) {
                jsonObject.put("city_id", "");
            } else {
                jsonObject.put("city_id", city);
            }
            if (TextUtils.isEmpty(district)) {
                jsonObject.put("district_id", "");
            } else {
                jsonObject.put("district_id", district);
            }
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户资料
     *
     * @param callBack
     */
    public void requestMyUserInfo(OnRequestCallBack callBack) {
        try {
            String method = "user/get_user_list";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The request is a one-element array holding the stored uid. It shares its endpoint
            // and reply type with the next two methods, but REQID_GET_MYUSER_INFO lets the
            // callback tell it apart.
            jsonArray.put(SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("user_ids", jsonArray);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_GET_MYUSER_INFO, url, UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单个根据Uid获取用户资料
     *
     * @param callBack
     * @param uid
     */
    public void requestUserInfo(OnRequestCallBack callBack, String uid) {
        try {
            String method = "user/get_user_list";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A single caller-supplied uid is wrapped in an array, and the lookup is tagged
            // REQID_GET_USER_INFO.
            jsonArray.put(uid);
            jsonObject.put("user_ids", jsonArray);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_GET_USER_INFO, url, UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据UID集合获取用户资料
     *
     * @param callBack
     * @param uidList
     */
    public void requestUsersInfo(OnRequestCallBack callBack, List<String> uidList) {
        try {
            String method = "user/get_user_list";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Ids are copied in list order with no deduplication. An empty list sends an empty
            // array, and a null list throws inside the loop, which is caught and means no request
            // is sent.
            for (String str : uidList) {
                jsonArray.put(str);
            }
            jsonObject.put("user_ids", jsonArray);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_GET_USERS_INFO, url, UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置头像
     *
     * @param callBack
     * @param avatar_address
     */
    public void setUserAvata(OnRequestCallBack callBack, String avatar_address) {
        try {
            String method = "user/set_avatar";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            // The reply is parsed as a plain BaseEntity, as in requestUserId, rather than
            // MapEntity.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("avatar_address", avatar_address);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SET_AVATAR, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 相互关注检查
     *
     * @param callBack
     * @param phones
     */
    public void checkPhone(OnRequestCallBack callBack, List<String> phones) {
        try {
            String method = "user/check_phone";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray jsonArray = new JSONArray();
            // Unlike requestUsersInfo, this method guards against null. With a null or empty list,
            // "phones" is still sent, as an empty array.
            if (phones != null && phones.size() > 0) {
                for (String str : phones) {
                    jsonArray.put(str);
                }
            }

            jsonObject.put("phones", jsonArray);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            // The reply type PhoneInfoEntity is shared with inviteMobileJoinTeam, so the callback
            // needs the request id to tell the two apart.
            httpManager.post(RequestFactory.REQID_CHECKPHONE, url, PhoneInfoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据手机号码邀请加入广场舞团队
     *
     * @param callBack
     * @param group_id
     * @param mobile
     * @param name
     */
    public void inviteMobileJoinTeam(OnRequestCallBack callBack, String group_id, String mobile, String name) {
        try {
            // The caller's mobile is sent as phone_number and name as name, together with the
            // group id and the stored user id. The endpoint path is fixed here and is unrelated to
            // the method's name.
            String method = "user/add/coach";
            String url = domin + method;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_id", group_id);
            jsonObject.put("phone_number", mobile);
            jsonObject.put("name", name);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_INVITE_MOBILE_JOIN_TEAM, url, PhoneInfoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
