/*
 * Builds and sends the app's video-related HTTP requests: collections, downloads, watch history,
 * categories, publishing and editing videos, queries, comments, likes, search, study records,
 * deletion and share info. Each public method builds a JSON body and creates a new HttpManager
 * bound to the caller's OnRequestCallBack. It then posts to the base URL plus an endpoint path,
 * tagged with a RequestFactory id and the entity class the response should be parsed into. Most
 * bodies carry the current user's uid, read from SPEngine at call time. The only instance field is
 * the constant base URL, so calls share no mutable state and can be made in any order. Any
 * exception while building or posting is caught and printed, never rethrown.
 */
package com.dralevo.squaredance.paiwu.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.bean.VideoPicParams;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.CollectEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.SearchVideoEntity;
import com.dralevo.squaredance.paiwu.entity.ShareVideoEntity;
import com.dralevo.squaredance.paiwu.entity.VideoCateEntity;
import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.entity.VideoKeywordEntity;
import com.dralevo.squaredance.paiwu.entity.VideoListEntity;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method returns void, so results reach the caller only through the callback passed to that
 * method; one instance can serve any number of requests.
 */
public class VideoEngine {

    /**
     * Prefix for every endpoint; each method appends a relative path such as collect/list, so the
     * value has to keep its trailing slash.
     */
    private final String domin = "https://api.dance-app.example/v1/";

    /**
     * Requests one page of the user's collected items, parsed as CollectEntity. size and type are
     * always sent as numbers; record_id is passed through as given, and with Android's org.json a
     * null value removes the key, so a null record_id leaves only user_id, size and type in the
     * body.
     */
    public void requestCollectList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            String api = domin + "collect/list";
            JSONObject jsonObject = new JSONObject();
            // The uid is read on every call rather than cached, so a change of logged-in user is
            // seen by the next request; if getUserInfo() returns null the NullPointerException is
            // caught below and nothing is posted.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("size", size);
            jsonObject.put("record_id", record_id);
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            // Marks the request as authenticated; the endpoints here that skip this call, such as
            // the category list, home feed and search, go out without it.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_COLLECT_LIST, api, CollectEntity.class, jsonObject);
        } catch (Exception e) {
            // A failure here is only logged: the method returns normally and the caller gets no
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * Adds the given ids to the user's collection in one request. Each string is copied into a
     * JSON array under "list" in list order, duplicates included. An empty list sends "list": [],
     * and a null list throws inside the loop and is only logged.
     */
    public void requestCollectAdd(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "collect/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_COLLECT_ADD, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body shape as requestCollectAdd, posted to collect/del; only the endpoint and request
     * id differ.
     */
    public void requestCollectDel(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "collect/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_COLLECT_DEL, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as requestCollectList, sent to download/list, but the response is parsed as the
     * generic MapEntity rather than a dedicated entity.
     */
    public void requestDownloadList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            String api = domin + "download/list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("size", size);
            jsonObject.put("record_id", record_id);
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DOWNLOAD_LIST, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same list body as requestCollectAdd, posted to download/add with its own request id.
     */
    public void requestDownloadAdd(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "download/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DOWNLOAD_ADD, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same list body as requestCollectAdd, posted to download/del.
     */
    public void requestDownloadDel(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "download/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DOWNLOAD_DEL, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as requestCollectList, sent to watch/list and parsed as MapEntity.
     */
    public void requestWatchList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            String api = domin + "watch/list";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("size", size);
            jsonObject.put("record_id", record_id);
            jsonObject.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_WATCH_LIST, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same list body as requestCollectAdd, posted to watch/add.
     */
    public void requestWatchAdd(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "watch/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_WATCH_ADD, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same list body as requestCollectAdd, posted to watch/del.
     */
    public void requestWatchDel(OnRequestCallBack callBack, List<String> source_list) {
        try {
            String api = domin + "watch/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray list = new JSONArray();
            for (String value : source_list) {
                list.put(value);
            }
            jsonObject.put("list", list);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_WATCH_DEL, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches video categories with no body and without the token flag, using the post overload
     * that takes no JSON; the result is parsed as VideoCateEntity.
     */
    public void requestVideoCateList(OnRequestCallBack callBack) {
        try {
            String api = domin + "video/get_cate_list";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_VIDEO_CATE_LIST, api, VideoCateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a new video. Each picture becomes an object in video_pic_list, in list order. The
     * keys video_url, item_id, group_id and video_name are always put, though a null value drops
     * its key under Android's org.json. video_desc and video_res are added only when non-empty.
     */
    public void requestVideoPub(OnRequestCallBack callBack, List<VideoPicParams> video_pic_params, String video_url, String item_id, String group_id, String video_name, String video_desc, String video_res) {
        try {
            String api = domin + "video/pub";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            JSONArray jsonArray = new JSONArray();

            // Only is_cover and visit_url are copied per picture; any video_pic_id on the objects
            // is ignored here, unlike in requestVideoEdit.
            for (VideoPicParams video_pic : video_pic_params) {
                JSONObject video_params = new JSONObject();
                video_params.put("is_cover", video_pic.is_cover);
                video_params.put("visit_url", video_pic.visit_url);

                jsonArray.put(video_params);
            }

            // The array is attached even when no pictures were given, so an empty list sends
            // "video_pic_list": [].
            jsonObject.put("video_pic_list", jsonArray);

            jsonObject.put("video_url", video_url);
            jsonObject.put("item_id", item_id);
            jsonObject.put("group_id", group_id);
            jsonObject.put("video_name", video_name);


            // TextUtils.isEmpty is true for both null and "", so for example video_desc = "" sends
            // no video_desc key rather than an empty string.
            if (!TextUtils.isEmpty(video_desc)) {
                jsonObject.put("video_desc", video_desc);
            }
            if (!TextUtils.isEmpty(video_res)) {
                jsonObject.put("video_res", video_res);
            }
            httpManager.post(RequestFactory.REQID_VIDEO_PUB, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates an existing video identified by video_id; the body matches requestVideoPub plus
     * video_id, and there is no video_res parameter.
     */
    public void requestVideoEdit(OnRequestCallBack callBack, String video_id, List<VideoPicParams> video_pic_params, String video_url, String item_id, String group_id, String video_name, String video_desc) {
        try {
            String api = domin + "video/edit_pub_video";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            JSONArray jsonArray = new JSONArray();

            for (VideoPicParams video_pic : video_pic_params) {
                JSONObject video_params = new JSONObject();
                // A picture with a null or empty video_pic_id is sent with only is_cover and
                // visit_url, so one request can mix pictures that carry an id with ones that do
                // not.
                if (!TextUtils.isEmpty(video_pic.video_pic_id)) {
                    video_params.put("video_pic_id", video_pic.video_pic_id);
                }
                video_params.put("is_cover", video_pic.is_cover);
                video_params.put("visit_url", video_pic.visit_url);

                jsonArray.put(video_params);
            }

            jsonObject.put("video_pic_list", jsonArray);

            jsonObject.put("video_id", video_id);
            jsonObject.put("video_url", video_url);
            jsonObject.put("item_id", item_id);
            jsonObject.put("group_id", group_id);
            jsonObject.put("video_name", video_name);


            if (!TextUtils.isEmpty(video_desc)) {
                jsonObject.put("video_desc", video_desc);
            }

            httpManager.post(RequestFactory.REQID_VIDEO_EDIT, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queries a group's videos with the token flag, parsed as VideoListEntity. group_id, size and
     * user_id are always put; video_id is added only when non-empty.
     */
    public void requestVideoQuery(OnRequestCallBack callBack, String group_id, int size, String video_id, int type) {
        try {
            String api = domin + "video/query";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("size", size);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            if (!TextUtils.isEmpty(video_id))
                jsonObject.put("video_id", video_id);
            // 0 is treated as unset: type = 0 sends no type key, while type = 2 sends "type": 2.
            if (type != 0)
                jsonObject.put("type", type);
            httpManager.post(RequestFactory.REQID_VIDEO_QUERY, api, VideoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one video's details, parsed as VideoDetailsEntity. Unlike most user-scoped calls here,
     * it sends user_id without setting the token flag.
     */
    public void requestVideoQueryDetail(OnRequestCallBack callBack, String video_id) {
        try {
            String api = domin + "video/query_detail";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video_id", video_id);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            httpManager.post(RequestFactory.REQID_VIDEO_QUERY_DETAIL, api, VideoDetailsEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment to comment/publish with original_id, comm_obj_id, content and a string type
     * passed through unchanged; the response is parsed as MapEntity.
     */
    public void requestVideoPublish(OnRequestCallBack callBack, String original_id, String comm_obj_id, String content, String type) {
        try {
            String api = domin + "comment/publish";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("original_id", original_id);
            jsonObject.put("comm_obj_id", comm_obj_id);
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            httpManager.post(RequestFactory.REQID_VIDEO_PUBLISH, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a like for like_id with the token flag; type is a string passed through as given.
     */
    public void requestVideoLikes(OnRequestCallBack callBack, String like_id, String type) {
        try {
            String api = domin + "likes/click";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("like_id", like_id);
            jsonObject.put("type", type);
            // likes/click takes opt: 1 likes, 0 takes the like back
            jsonObject.put("opt", 1);
            httpManager.post(RequestFactory.REQID_VIDEO_LIKES, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Searches videos between start and end, both always sent. type, item_id and key_word are
     * added only when non-empty, so passing all three empty sends just the range. Neither user_id
     * nor the token flag is sent.
     */
    public void requestVideoSearch(OnRequestCallBack callBack, int start, int end, String type, String item_id, String key_word) {
        try {
            String api = domin + "search/video";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            if (!TextUtils.isEmpty(type))
                jsonObject.put("type", type);
            if (!TextUtils.isEmpty(item_id))
                jsonObject.put("item_id", item_id);
            if (!TextUtils.isEmpty(key_word))
                jsonObject.put("key_word", key_word);
            httpManager.post(RequestFactory.REQID_VIDEO_SEARCH, api, SearchVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the home feed with no body and no token flag, parsed as VideoHomeEntity.
     */
    public void requestVideoHome(OnRequestCallBack callBack) {
        try {
            String api = domin + "video/index";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.post(RequestFactory.REQID_VIDEO_HOME, api, VideoHomeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records study of video_id for every group in group_ids, copied in order into a JSON array
     * under "group_ids". An empty list sends [], and a null list throws in the loop and is only
     * logged.
     */
    public void requestStudyVideo(OnRequestCallBack callBack, String video_id, List<String> group_ids) {
        try {
            String api = domin + "video/study/record/add";
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String item : group_ids) {
                jsonArray.put(item);
            }
            jsonObject.put("video_id", video_id);
            jsonObject.put("group_ids", jsonArray);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            httpManager.post(RequestFactory.REQID_STUDY_VIDEO, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists search keywords for the range start to end, parsed as VideoKeywordEntity; it sends no
     * user_id and no token flag.
     */
    public void requestVideoKeyword(OnRequestCallBack callBack, int start, int end) {
        try {
            String api = domin + "search/video/keyword/list";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            httpManager.post(RequestFactory.REQID_VIDEO_KEYWORD, api, VideoKeywordEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes several published videos in one request by sending their ids as the video_ids array
     * along with user_id.
     */
    public void requestVideoDelete(OnRequestCallBack callBack, List<String> video_ids) {
        try {
            String api = domin + "video/del_pub_video";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String item : video_ids) {
                jsonArray.put(item);
            }
            jsonObject.put("video_ids", jsonArray);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // Set after the body is built but still before post, the same position relative to
            // post as in the other authenticated methods.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_VIDEO_DELETE, api, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches share data for one video from code2/get_share with user_id and the token flag,
     * parsed as ShareVideoEntity.
     */
    public void requestShareVideoInfo(OnRequestCallBack callBack, String videoId) {
        try {
            String api = domin + "code2/get_share";
            HttpManager httpManager = new HttpManager(callBack);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("video_id", videoId);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_VIDEO_SHAREINFO, api, ShareVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
