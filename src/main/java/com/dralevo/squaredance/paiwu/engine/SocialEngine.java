/*
 * Builds JSON request bodies for the social features (dance teams, circle posts, comments, likes,
 * membership, user search and group QR codes) and sends each as a POST through a new HttpManager.
 * Every method follows the same path: join the base URL with an endpoint path, fill a JSONObject
 * (mostly starting with the logged-in user's uid read from SPEngine), then call post with a
 * RequestFactory id and the entity class the response should be parsed into. Nothing is returned;
 * results reach the caller only through the OnRequestCallBack given to HttpManager. The class
 * keeps no per-call state.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.ApplyListEntity;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.CircleDetailEntity;
import com.dralevo.squaredance.paiwu.entity.CommentQueryEntity;
import com.dralevo.squaredance.paiwu.entity.DanceCircleEntity;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.entity.SearchUserListEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialEngine {
    /**
     * Base URL that ends in a slash. Each method appends a path without a leading slash, for
     * example "group/add" gives ".../v1/group/add".
     */
    private final String domin = "https://api.dance-app.example/v1/";

    /**
     * 创建舞队
     *
     * @param callBack
     */
    public void requestCreateDanceTeam(OnRequestCallBack callBack, String group_name, String group_desc, String group_pic) {
        // Everything, including reading the user, sits in the try. If SPEngine has no user info,
        // the exception is caught before HttpManager is built, so the callback is never handed to
        // it and hears nothing.
        try {
            String url = domin + "group/add";
            JSONObject jsonObject = new JSONObject();
            // The creator is always the logged-in user, taken from SPEngine rather than from a
            // parameter.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_name", group_name);
            jsonObject.put("group_desc", group_desc);
            // With org.json, putting a null value removes the key, so a null group_pic (or name or
            // description) is simply left out of the body.
            jsonObject.put("group_pic", group_pic);
            HttpManager httpManager = new HttpManager(callBack);
            // The token flag is set before post so the request goes out with the user's token.
            httpManager.setUseToken(true);
            // The response is parsed into MapEntity, the generic entity that most write calls here
            // use.
            httpManager.post(RequestFactory.SOCIAL_CREATE_DANCE_TEAM, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most methods, this one takes no uid from SPEngine; only the optional userid parameter
     * identifies a user.
     */
    public void requestDanceTeamMember(OnRequestCallBack callBack, String group_id, int size, String userid) {
        try {
            String url = domin + "member/query";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("size", size);
            // An empty or null userid leaves the key out, so the query is made for the whole
            // group.
            if (!TextUtils.isEmpty(userid))
                jsonObject.put("userid", userid);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_QUERY_DANCE_TEAM_MEMBER, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys content and access_auth are always sent, while video_id and pic_list appear only
     * when given.
     */
    public void publishDynamic(OnRequestCallBack callBack, String content, String video_id, int access_auth, List<String> pic_list) {
        try {
            String url = domin + "dynamic/pub";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("content", content);
            if (!TextUtils.isEmpty(video_id))
                jsonObject.put("video_id", video_id);
            jsonObject.put("access_auth", access_auth);
            // A null or empty list leaves pic_list out entirely instead of sending an empty array.
            if (pic_list != null && pic_list.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                // Each picture is wrapped as an object. For example ["a.jpg","b.jpg"] becomes
                // [{"url":"a.jpg"},{"url":"b.jpg"}].
                for (String pic : pic_list) {
                    JSONObject jsonPic = new JSONObject();
                    jsonPic.put("url", pic);
                    jsonArray.put(jsonPic);
                }
                jsonObject.put("pic_list", jsonArray);
            }
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_PUBLISH_DYNAMIC, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the circle visible to the logged-in user, with the same response type as
     * getUserDynamicList.
     */
    public void getMyDanceCircle(OnRequestCallBack callBack, int size, String record_id) {
        try {
            String url = domin + "dynamic/get_user_group";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // record_id is sent only when non-empty. When it is empty the request carries just
            // user_id and size.
            if (!TextUtils.isEmpty(record_id))
                jsonObject.put("record_id", record_id);
            jsonObject.put("size", size);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_QUERY_DANCE_CIRCLE, url, DanceCircleEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user comes from the parameter, so any user's posts can be listed. No token is set.
     */
    public void getUserDynamicList(OnRequestCallBack callBack, String user_id, int size, String record_id) {
        try {
            String url = domin + "dynamic/get_user_list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            if (!TextUtils.isEmpty(record_id))
                jsonObject.put("record_id", record_id);
            jsonObject.put("size", size);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.SOCIAL_QUERY_USER_DYNAMIC, url, DanceCircleEntity.class, jsonObject);
        } catch (Exception e) {
            // Failures are logged through L.d instead of printed, and no request is sent.
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * 查询申请列表
     *
     * @param callBack
     * @param group_id
     */
    public void requestApplyList(OnRequestCallBack callBack, String group_id) {
        // Posts to member/handle under REQID_APPLY_LIST, with the current user and, when given,
        // the group to list applications for.
        try {
            String url = domin + "member/handle";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            if (!TextUtils.isEmpty(group_id))
                jsonObject.put("group_id", group_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_APPLY_LIST, url, ApplyListEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 获取我的舞队
     *
     * @param callBack
     * @param size
     * @param group_id
     * @param type     为空时本人所在的舞队（创建的和加入的）;3 我加入的;1，成长圈
     */
    public void requestMyDanceGroup(OnRequestCallBack callBack, int size, String group_id, String type) {
        // type is included only when non-empty, which gives the default meaning described in the
        // doc comment above.
        try {
            String url = domin + "group/get";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            if (!TextUtils.isEmpty(group_id))
                jsonObject.put("group_id", group_id);
            jsonObject.put("size", size);
            if (!TextUtils.isEmpty(type))
                jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DANCE_GROUP, url, MyGroupEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * 点赞
     *
     * @param callBack
     * @param like_id
     * @param type
     * @param opt
     */
    public void requestLikesAdd(OnRequestCallBack callBack, String like_id, String type, int opt) {
        // opt is sent as given; this class does not check its value.
        try {
            String url = domin + "likes/click";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("type", type);
            jsonObject.put("like_id", like_id);
            jsonObject.put("opt", opt);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            // Uses the REQID_LICKS_ADD id, the one used for liking videos and pictures.
            httpManager.post(RequestFactory.REQID_LICKS_ADD, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * Unlike the other optional fields in this class, comm_obj_id is always present in the body.
     */
    public void publishComment(OnRequestCallBack callBack, String content, String type, String original_id, String comm_obj_id) {
        try {
            String url = domin + "comment/publish";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("type", type);
            jsonObject.put("original_id", original_id);
            jsonObject.put("content", content);
            // An empty or null comm_obj_id is sent as an empty string rather than left out. For
            // example null becomes "comm_obj_id":"".
            if (TextUtils.isEmpty(comm_obj_id)) {
                jsonObject.put("comm_obj_id", "");
            } else {
                jsonObject.put("comm_obj_id", comm_obj_id);
            }
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_PUBLISH_COMMENT, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * Sends the current user with the post id; the response is parsed into MapEntity.
     */
    public void deleteDynamic(OnRequestCallBack callBack, String dynamic_id) {
        try {
            String url = domin + "dynamic/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("dynamic_id", dynamic_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_DELETE_DYNAMIC, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * Deletes one comment through an endpoint that takes a list of ids.
     */
    public void deleteComment(OnRequestCallBack callBack, String record_id) {
        try {
            String url = domin + "comment/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray jsonArray = new JSONArray();
            // The single record_id is wrapped in a one-element array, for example "c1" becomes
            // "record_ids":["c1"].
            jsonArray.put(record_id);
            jsonObject.put("record_ids", jsonArray);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_DELETE_COMMENT, url, BaseEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * Only this method parses its result into CircleDetailEntity.
     */
    public void requestDynamicDetail(OnRequestCallBack callBack, String dynamic_id) {
        try {
            String url = domin + "dynamic/detail";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("dynamic_id", dynamic_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_DETAIL_DYNAMIC, url, CircleDetailEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * No token is set. The user id is optional, so comments can be fetched without a logged-in
     * uid.
     */
    public void requestCommentQuery(OnRequestCallBack callBack, String original_id, int size, String record_id) {
        try {
            String url = domin + "comment/query";
            JSONObject jsonObject = new JSONObject();
            // user_id is added only when the stored uid is non-empty. getUserInfo itself must
            // still return an object, or the exception skips the request.
            if (!TextUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getUid()))
                jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("original_id", original_id);
            jsonObject.put("size", size);
            // record_id is optional here as in the other list calls, while size is always sent.
            if (!TextUtils.isEmpty(record_id))
                jsonObject.put("record_id", record_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_COMMENT_QUERY, url, CommentQueryEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * The caller's uid goes in user_id and the users being added go in "list".
     */
    public void requestMemberAdd(OnRequestCallBack callBack, List<String> user_ids, String group_id, String apply_desc) {
        try {
            String url = domin + "member/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_id", group_id);
            if (!TextUtils.isEmpty(apply_desc))
                jsonObject.put("apply_desc", apply_desc);
            JSONArray jsonArray = new JSONArray();
            // A null user_ids list throws inside the try, so no request is made. An empty list
            // sends "list":[].
            for (String user_id : user_ids) {
                jsonArray.put(user_id);
            }
            jsonObject.put("list", jsonArray);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MEMBER_ADD, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("requestMemberAdd Exception" + e);
        }
    }

    /**
     * 处理申请请求
     *
     * @param callBack
     * @param apply_ids
     * @param stat
     */
    public void requestMemberInvitation(OnRequestCallBack callBack, List<String> apply_ids, String stat) {
        // Answers several applications at once: every id in apply_ids gets the same stat value.
        try {
            String url = domin + "member/invitation";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray jsonArray = new JSONArray();
            // A null apply_ids list makes the loop throw, so the request is skipped and only
            // logged.
            for (String id : apply_ids)
                jsonArray.put(id);
            jsonObject.put("apply_ids", jsonArray);
            jsonObject.put("stat", stat);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MEMBER_INVITATION, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("requestMemberInvitation Exception" + e);
        }
    }

    /**
     * 圈详情
     *
     * @param callBack
     * @param group_id
     */
    public void requestGroupDetail(OnRequestCallBack callBack, String group_id) {
        // Sends only group_id, with no user id and no token.
        try {
            String url = domin + "group/detail";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_GROUP_DETAIL, url, GroupDetailEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * 修改圈信息
     *
     * @param callBack
     * @param group_id
     * @param group_name
     * @param group_desc
     * @param group_pic
     */
    public void requestGroupEdit(OnRequestCallBack callBack, String group_id, String group_name, String group_desc, String group_pic) {
        // group_id is always sent. Name, description and picture are added only when non-empty, so
        // the body carries just the fields the caller supplies.
        try {
            String url = domin + "group/edit";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_id", group_id);
            if (!TextUtils.isEmpty(group_name))
                jsonObject.put("group_name", group_name);
            if (!TextUtils.isEmpty(group_desc))
                jsonObject.put("group_desc", group_desc);
            if (!TextUtils.isEmpty(group_pic))
                jsonObject.put("group_pic", group_pic);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_GROUP_EDIT, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("getUserDynamicList Exception" + e);
        }
    }

    /**
     * This is the only method here that calls setCancelReq(true), and it sends no token.
     */
    public void searchUser(OnRequestCallBack callBack, String keyword, int start, int end) {
        try {
            String url = domin + "search/user";
            JSONObject jsonObject = new JSONObject();
            // keyword goes in as given; start and end are sent as plain numbers for the result
            // range.
            jsonObject.put("keyword", keyword);
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setCancelReq(true);
            httpManager.post(RequestFactory.SOCIAL_SEARCH_USER, url, SearchUserListEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("searchUser Exception" + e);
        }
    }

    /**
     * Asks the code2/get_url endpoint for the group's QR code URL, sending the current user and
     * group id.
     */
    public void requestQrCodeUrl(OnRequestCallBack callBack, String group_id) {
        try {
            String url = domin + "code2/get_url";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_id", group_id);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            // The response is parsed into MapEntity, and any exception is logged under this
            // method's name.
            httpManager.post(RequestFactory.SOCIAL_QRCODE_URL, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            L.d("requestQrCodeUrl Exception" + e);
        }
    }


}
