/*
 * Sends the team, notice, nearby, search, news and system-message HTTP requests. Each method
 * builds a JSON body from its arguments, creates a new HttpManager bound to the caller's callback
 * and posts it under a RequestFactory id with the entity class the response is parsed into; the
 * callback then receives that id. Methods that call setUseToken(true) send the user's token, the
 * rest do not. If building the body throws, the stack trace is printed, nothing is posted and the
 * callback is not invoked.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.NearUserListEntity;
import com.dralevo.squaredance.paiwu.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.paiwu.entity.SearchTeamEntity;
import com.dralevo.squaredance.paiwu.entity.SeeNoticeOrVideoEntity;
import com.dralevo.squaredance.paiwu.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.paiwu.entity.SystemMessageEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageEngine {

    /**
     * Base address shared by every method; each appends its relative path such as "member/query".
     */
    private final String domin = "https://api.dance-platform.example/v1/";

    public void requestSeeTeamMember(OnRequestCallBack callBack, String group_id, String size, String user_id, String record_id) {
        try {
            String url = domin + "member/query";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("size", size);
            jsonObject.put("user_id", user_id);
            // record_id is optional: null or empty leaves the key out of the body instead of
            // sending an empty value.
            if (!TextUtils.isEmpty(record_id)) {
                jsonObject.put("record_id", record_id);
            }
            HttpManager httpManager = new HttpManager(callBack);
            // This query is posted with the user's token; the notice/video, nearby, search and
            // news queries below go without it.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SEE_TEAM_MEMBER, url, SeeTeamMemberEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestDeleteTeamMembers(OnRequestCallBack callBack, String user_id, String group_id, List<String> list) {
        try {
            String url = domin + "member/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            jsonObject.put("group_id", group_id);
            JSONArray jsonArray = new JSONArray();
            // Ids are copied into the array in list order; an empty list sends an empty array,
            // while a null list throws in the loop and the catch drops the request.
            for (String id : list) {
                jsonArray.put(id);
            }
            jsonObject.put("list", jsonArray);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DELETE_TEAM_MEMBER, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestReleaseNotice(OnRequestCallBack callBack, String group_id, String notice_title, String notic_content, String user_id) {
        try {
            String url = domin + "group/notice";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            // The title is optional and omitted when empty; content and user id are put
            // unconditionally under the keys as spelled here.
            if(!TextUtils.isEmpty(notice_title)) {
                jsonObject.put("notice_title", notice_title);
            }
            jsonObject.put("notic_content", notic_content);
            jsonObject.put("user_id", user_id);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_PUB_GROUP_NOTICE, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSeeNoticeOrStudyVideo(OnRequestCallBack callBack, String group_id) {
        try {
            String url = domin + "msg/notic_video";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);

            HttpManager httpManager = new HttpManager(callBack);
            // Posted without setUseToken, unlike the notice-publishing call above.
            httpManager.post(RequestFactory.REQID_SEENOTICEORSTUDYVIDEO, url, SeeNoticeOrVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestNearbyTeam(OnRequestCallBack callBack, String user_id, String distance, String lat, String lng, int start, int end) {
        try {
            String url = domin + "nearby/search/group";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            // distance, lat and lng are sent as the strings the caller gives; requestNearbyUser
            // below builds the same keys from numbers.
            jsonObject.put("distance", distance);
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("start", start);
            jsonObject.put("end", end);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_PEOPLENEARBY, url, SearchTeamEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * distance is an int here but a String in requestNearbyTeam; both end up under the same key.
     */
    public void requestNearbyUser(OnRequestCallBack callBack, int distance, double lat, double lng, int start, int end) {
        try {
            String url = domin + "nearby/search/user";
            JSONObject jsonObject = new JSONObject();
            // The user id comes from the stored SPEngine user info, not from a parameter.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("distance", distance);
            // Coordinates are sent as decimal strings, e.g. 31.23 becomes "31.23", while distance,
            // start and end stay numbers.
            jsonObject.put("lat", String.valueOf(lat));
            jsonObject.put("lng", String.valueOf(lng));
            jsonObject.put("start", start);
            jsonObject.put("end", end);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_NEARBY_USER, url, NearUserListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestSearchTeam(OnRequestCallBack callBack, String group_name, int start, int end) {
        try {
            String url = domin + "search/group";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_name", group_name);
            jsonObject.put("start", start);
            jsonObject.put("end", end);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_SEARCH_TEAM, url, SearchTeamEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestNewsActivity(OnRequestCallBack callBack, int size, int receive_version, String record_id, String type) {
        try {
            String url = domin + "info/list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", size);
            jsonObject.put("receive_version", receive_version);
            if (!TextUtils.isEmpty(record_id)) {
                jsonObject.put("record_id", record_id);
            }
            jsonObject.put("type", type);

            HttpManager httpManager = new HttpManager(callBack);
            // Same endpoint and body as requestPullNewsActivities; only the request id differs,
            // which lets one callback tell the two responses apart.
            httpManager.post(RequestFactory.REQID_NEWSINFO_LIST, url, NewsActivitiesEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPullNewsActivities(OnRequestCallBack callBack, int size, int receive_version, String record_id, String type) {
        try {
            String url = domin + "info/list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", size);
            jsonObject.put("receive_version", receive_version);
            if (!TextUtils.isEmpty(record_id)) {
                jsonObject.put("record_id", record_id);
            }
            jsonObject.put("type", type);

            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_PULL_NEWS_ACTIVITIES, url, NewsActivitiesEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSystemMsg(OnRequestCallBack callBack, String user_id, int size, String record_id, String type) {
        try {
            String url = domin + "msg/list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user_id);
            jsonObject.put("size", size);
            if (!TextUtils.isEmpty(record_id)) {
                jsonObject.put("record_id", record_id);
            }
            jsonObject.put("type", type);

            HttpManager httpManager = new HttpManager(callBack);
            // Like the team-member calls, this one is posted with the token.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SYSTEMMSG, url, SystemMessageEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
