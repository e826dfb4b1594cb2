/*
 * Registers every route in the constructor as a path-to-handler entry plus a flag saying whether
 * it needs a token. handle rebuilds the signed text from the raw para_data, the timestamp, the
 * request_id and a fixed suffix. It takes the caller to be the last user whose token makes the MD5
 * of that text equal the sign. When no token matches, a sign made without a token passes only on
 * routes that don't need one; otherwise a Fail code is returned. Handlers read the request through
 * Call, change the records in place, and refuse by throwing Fail. handle wraps the result, or an
 * empty object for null, in code/msg/res_data. The *Out helpers build copies carrying counts from
 * the other tables.
 */
package com.dralevo.squaredance.server;

import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.dralevo.squaredance.server.Records.after;
import static com.dralevo.squaredance.server.Records.array;
import static com.dralevo.squaredance.server.Records.list;
import static com.dralevo.squaredance.server.Records.md5Upper;
import static com.dralevo.squaredance.server.Records.newest;
import static com.dralevo.squaredance.server.Records.num;
import static com.dralevo.squaredance.server.Records.obj;
import static com.dralevo.squaredance.server.Records.range;
import static com.dralevo.squaredance.server.Records.str;

/**
 * The app's HTTP API (paths under /v1/ of the engines' hosts). Checks the envelope
 * {timestamp, request_id, type, para_data, sign} as HttpManager signs it, finds the user by the
 * token in the sign, runs the path's handler on the records and wraps what it returns as
 * {"code","msg","res_data"}. The reply shapes follow the entity classes that parse them.
 */
public class Api {

    static final String OK = BaseEntity.SUCCESS_CODE;
    static final String NOT_LOGGED_IN = "100000", TOKEN_INVALID = "100006", FAILED = "1";

    interface Handler {
        JsonElement reply(Call c);
    }

    /** a refusal: code and message go back to the app */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** one request: its para_data and the user whose token signed it */
    class Call {
        final JsonObject p;
        final JsonObject me;

        Call(JsonObject p, JsonObject me) {
            this.p = p;
            this.me = me;
        }

        String s(String k) {
            return str(p, k);
        }

        long n(String k) {
            return num(p, k);
        }

        List<String> ids(String k) {
            return Records.strings(p, k);
        }

        String uid() {
            return me != null ? str(me, "user_id") : s("user_id");
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private final Records db;
    private final StandInServer server;

    Api(StandInServer server, Records db) {
        this.server = server;
        this.db = db;
        users();
        videos();
        social();
        messages();
        lives();
    }

    void on(String path, boolean token, Handler h) {
        routes.put(path, h);
        needsToken.put(path, token);
    }

    boolean has(String path) {
        return routes.containsKey(path);
    }

    /** the reply text for a POST to /v1/ + path */
    String handle(String path, String body) {
        JsonObject env = JsonParser.parseString(body).getAsJsonObject();
        String signed = rawField(body, "para_data") + str(env, "timestamp") + str(env, "request_id") + "gcw";
        String sign = str(env, "sign");
        JsonObject me = null;
        for (JsonObject u : db.table("users")) {
            String token = str(u, "token");
            if (token != null && !token.isEmpty() && md5Upper(signed + token).equals(sign)) {
                me = u;
            }
        }
        try {
            if (me == null && !md5Upper(signed).equals(sign)) {
                throw needsToken.get(path) ? new Fail(TOKEN_INVALID, "登录已失效，请重新登录") : new Fail(FAILED, "签名错误");
            }
            if (me == null && needsToken.get(path)) {
                throw new Fail(NOT_LOGGED_IN, "请先登录");
            }
            JsonElement res = routes.get(path).reply(new Call(env.getAsJsonObject("para_data"), me));
            return obj("code", OK, "msg", "成功", "res_data", res == null ? new JsonObject() : res).toString();
        } catch (Fail f) {
            return obj("code", f.code, "msg", f.getMessage(), "res_data", new JsonObject()).toString();
        }
    }

    /** the text of a top-level object field as sent (the sign covers para_data as the app wrote it) */
    static String rawField(String body, String field) {
        int start = body.indexOf("\"" + field + "\":") + field.length() + 3;
        int depth = 0;
        boolean quoted = false;
        for (int i = start; i < body.length(); i++) {
            char ch = body.charAt(i);
            if (quoted) {
                if (ch == '\\') {
                    i++;
                } else if (ch == '"') {
                    quoted = false;
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == '{' || ch == '[') {
                depth++;
            } else if ((ch == '}' || ch == ']') && --depth == 0) {
                return body.substring(start, i + 1);
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ shared views of records

    JsonObject user(String uid) {
        return db.find("users", "user_id", uid);
    }

    /** who someone is, under the names the different entities use */
    JsonObject person(String uid) {
        JsonObject u = user(uid);
        return obj("user_id", uid, "nick_name", str(u, "nick_name"), "nickname", str(u, "nick_name"),
                "avatar_address", str(u, "avatar_address"), "avatar", str(u, "avatar_address"), "m_user_id", str(u, "m_user_id"));
    }

    JsonObject session(JsonObject u) {
        return obj("user_id", str(u, "user_id"), "token", str(u, "token"), "im_id", str(u, "im_id"),
                "m_user_id", str(u, "m_user_id"), "m_pwd", str(u, "m_pwd"), "nick_name", str(u, "nick_name"),
                "avatar_address", str(u, "avatar_address"), "phone_number", str(u, "phone_number"), "user_type", str(u, "user_type"));
    }

    /** UserInfoListEntity.UserInfo: the record plus counts and area names */
    JsonObject userInfo(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("token");
        String uid = str(u, "user_id");
        List<JsonObject> mine = db.where("groups", "group_creater", uid);
        o.addProperty("group_count", mine.size());
        o.addProperty("member_count", db.where("members", m -> !uid.equals(str(m, "user_id"))
                && mine.stream().anyMatch(g -> str(g, "group_id").equals(str(m, "group_id")))).size());
        o.addProperty("col_count", db.where("collect", "user_id", uid).size());
        for (JsonElement p : areaList(db.areas, "province")) {
            if (str(p.getAsJsonObject(), "pid").equals(str(u, "province_id"))) {
                o.addProperty("province_name", str(p.getAsJsonObject(), "pname"));
                for (JsonElement c : areaList(p.getAsJsonObject(), "city")) {
                    if (str(c.getAsJsonObject(), "cid").equals(str(u, "city_id"))) {
                        o.addProperty("city_name", str(c.getAsJsonObject(), "cname"));
                        for (JsonElement d : areaList(c.getAsJsonObject(), "district")) {
                            if (str(d.getAsJsonObject(), "did").equals(str(u, "district_id"))) {
                                o.addProperty("district_name", str(d.getAsJsonObject(), "dname"));
                            }
                        }
                    }
                }
            }
        }
        return o;
    }

    static JsonArray areaList(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
    }

    JsonObject video(String id) {
        return db.find("videos", "video_id", id);
    }

    JsonObject group(String id) {
        return db.find("groups", "group_id", id);
    }

    boolean likes(String type, String id, String uid) {
        return !db.where("likes", l -> type.equals(str(l, "type")) && id.equals(str(l, "like_id")) && str(l, "user_id").equals(uid)).isEmpty();
    }

    List<JsonObject> likesOf(String type, String id) {
        return db.where("likes", l -> type.equals(str(l, "type")) && id.equals(str(l, "like_id")));
    }

    static String cover(JsonObject v) {
        String first = null;
        for (JsonElement e : areaList(v, "video_pic_list")) {
            JsonObject pic = e.getAsJsonObject();
            first = first == null || num(pic, "is_cover") == 1 ? str(pic, "visit_url") : first;
        }
        return first;
    }

    /** a video as every video entity reads it (VideoHomeItems, VideoDetailsData, VideoListItem, SearchVideoItem) */
    JsonObject videoOut(JsonObject v, String uid) {
        JsonObject o = v.deepCopy();
        String id = str(v, "video_id");
        JsonArray pics = new JsonArray();
        for (JsonElement e : areaList(v, "video_pic_list")) {
            JsonObject pic = e.getAsJsonObject().deepCopy();
            pic.addProperty("pic_path", str(pic, "visit_url"));
            pics.add(pic);
        }
        o.add("video_pic_list", pics);
        o.addProperty("pic_path", cover(v));
        // nothing is transcoded here: each quality serves the uploaded file under its own URL
        o.addProperty("access_url", str(v, "video_url"));
        for (String res : new String[]{"480", "720", "1080"}) {
            o.addProperty("access_url_" + res, str(v, "video_url") + "?res=" + res);
        }
        JsonObject g = group(str(v, "group_id"));
        o.addProperty("group_name", str(g, "group_name"));
        o.addProperty("group_pic", str(g, "group_pic"));
        o.addProperty("pub_time", num(v, "create_time"));
        o.addProperty("like_count", likesOf("1", id).size());
        o.addProperty("comments_count", db.where("comments", m -> "1".equals(str(m, "type")) && id.equals(str(m, "original_id"))).size());
        o.addProperty("is_like", uid != null && likes("1", id, uid) ? 1 : 0);
        o.addProperty("is_collect", uid != null && !db.where("collect", r -> id.equals(str(r, "source_id")) && uid.equals(str(r, "user_id"))).isEmpty() ? 1 : 0);
        return o;
    }

    /** the videos everyone may see: "1" recommended, "2" most played, else newest first */
    List<JsonObject> ranked(String type) {
        List<JsonObject> live = newest(db.where("videos", "status", "2"), "create_time");
        if ("1".equals(type)) {
            live.removeIf(v -> !"true".equals(str(v, "reco")));
        } else if ("2".equals(type)) {
            live.sort(Comparator.comparingLong((JsonObject v) -> num(v, "play_count")).reversed());
        }
        return live;
    }

    List<JsonObject> videosOut(List<JsonObject> videos, String uid) {
        return videos.stream().map(v -> videoOut(v, uid)).collect(Collectors.toList());
    }

    /** CommentItem and CommentQueryEntity.CommentQueryItem */
    JsonObject commentOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.add("record_id", m.get("comm_id"));
        JsonObject from = person(str(m, "user_id"));
        for (String k : from.keySet()) {
            o.add(k, from.get(k));
        }
        o.addProperty("to_nickname", str(user(str(m, "to_user_id")), "nick_name"));
        o.addProperty("comment_content", str(m, "content"));
        o.addProperty("comm_time", num(m, "create_time"));
        o.addProperty("creatime", str(m, "create_time"));
        return o;
    }

    /** DanceCircleItem */
    JsonObject dynamicOut(JsonObject d) {
        JsonObject o = d.deepCopy();
        String id = str(d, "dynamic_id");
        JsonObject from = person(str(d, "user_id"));
        for (String k : from.keySet()) {
            o.add(k, from.get(k));
        }
        o.addProperty("creatime", str(d, "create_time"));
        JsonObject v = video(str(d, "video_id"));
        o.addProperty("video_img", v == null ? null : cover(v));
        o.add("like_list", array(likesOf("2", id).stream().map(l -> person(str(l, "user_id"))).collect(Collectors.toList())));
        List<JsonObject> comments = db.where("comments", m -> !"1".equals(str(m, "type")) && id.equals(str(m, "original_id")));
        o.add("comm_list", array(comments.stream().map(this::commentOut).collect(Collectors.toList())));
        return o;
    }

    boolean member(String gid, String uid) {
        return !db.where("members", m -> gid.equals(str(m, "group_id")) && str(m, "user_id").equals(uid)).isEmpty();
    }

    JsonObject pending(String gid, String uid) {
        List<JsonObject> found = db.where("applications", a -> gid.equals(str(a, "group_id")) && str(a, "user_id").equals(uid) && "1".equals(str(a, "stat")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** 2 joined, 1 applied or invited, 0 neither */
    int groupStatus(String gid, String uid) {
        return uid == null ? 0 : member(gid, uid) ? 2 : pending(gid, uid) != null ? 1 : 0;
    }

    /** MyGroupItem, SearchTeamItem and the group part of group/detail */
    JsonObject groupOut(JsonObject g, String uid) {
        JsonObject o = g.deepCopy();
        String gid = str(g, "group_id");
        o.addProperty("video_count", db.where("videos", "group_id", gid).size());
        o.addProperty("member_count", db.where("members", "group_id", gid).size());
        o.addProperty("group_status", groupStatus(gid, uid));
        return o;
    }

    JsonObject ownGroup(Call c, String gid) {
        JsonObject g = group(gid);
        if (g == null) {
            throw new Fail(FAILED, "舞队不存在");
        }
        if (!c.uid().equals(str(g, "group_creater"))) {
            throw new Fail(FAILED, "只有领队可以操作");
        }
        return g;
    }

    void addMember(String gid, String uid, String userType) {
        if (!member(gid, uid)) {
            db.add("members", "record_id", "join_time", obj("group_id", gid, "user_id", uid,
                    "group_nick_name", str(user(uid), "nick_name"), "user_type", userType));
        }
    }

    /** distance in metres between two points given in degrees */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** records within distance metres of the request's lat/lng, nearest first; all of them when the position is unknown (0, 0) */
    List<JsonObject> near(List<JsonObject> items, Call c) {
        double lat = Double.parseDouble(c.s("lat")), lng = Double.parseDouble(c.s("lng"));
        if (lat == 0 && lng == 0) {
            return items;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : items) {
            if (r.has("lat") && r.has("lng")) {
                double d = metres(lat, lng, Double.parseDouble(str(r, "lat")), Double.parseDouble(str(r, "lng")));
                if (d <= c.n("distance")) {
                    JsonObject o = r.deepCopy();
                    o.addProperty("distance", Math.round(d));
                    found.add(o);
                }
            }
        }
        found.sort(Comparator.comparingLong(r -> num(r, "distance")));
        return found;
    }

    // ------------------------------------------------------------------ UserEngine, PublicEngine

    private void users() {
        on("account/login", false, c -> {
            JsonObject u = db.find("users", "phone_number", c.s("login_id"));
            if (u == null || str(u, "password") == null || !md5Upper(str(u, "password")).equals(c.s("passwd"))) {
                throw new Fail(FAILED, "账号或密码错误");
            }
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return session(u);
        });
        on("account/one_key_login", true, c -> {
            if (!c.uid().equals(c.s("user_id"))) {
                throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return session(c.me);
        });
        on("account/logout", true, c -> {
            c.me.remove("token");
            return null;
        });
        on("user/get_user_list", false, c -> obj("user_ids", array(c.ids("user_ids").stream().map(this::user)
                .filter(u -> u != null).map(this::userInfo).collect(Collectors.toList()))));
        on("user/edit_info", true, c -> {
            for (String k : new String[]{"nick_name", "name", "province_id", "city_id", "district_id"}) {
                if (c.p.has(k)) {
                    c.me.add(k, c.p.get(k));
                }
            }
            return null;
        });
        on("user/set_avatar", true, c -> {
            c.me.addProperty("avatar_address", c.s("avatar_address"));
            return null;
        });
        on("user/set_identity", true, c -> {
            c.me.addProperty("user_type", c.s("user_type"));
            return null;
        });
        on("user/check_phone", true, c -> list(c.ids("phones").stream().map(phone -> {
            JsonObject u = db.find("users", "phone_number", phone);
            JsonObject o = u == null ? new JsonObject() : person(str(u, "user_id"));
            o.addProperty("phone_number", phone);
            o.addProperty("is_register", u != null && str(u, "password") != null ? 1 : 0);
            return o;
        }).collect(Collectors.toList())));
        on("user/add/coach", true, c -> {
            String gid = ownGroup(c, c.s("group_id")).get("group_id").getAsString();
            JsonObject u = db.find("users", "phone_number", c.s("phone_number"));
            if (u == null) {
                u = db.add("users", "user_id", "create_time", obj("phone_number", c.s("phone_number"), "name", c.s("name"),
                        "nick_name", c.s("name"), "user_type", "1"));
            }
            if (member(gid, str(u, "user_id"))) {
                throw new Fail("6", "已在舞队中");
            }
            addMember(gid, str(u, "user_id"), "1");
            return obj("user_id", str(u, "user_id"));
        });
        on("area/get_nation_list", false, c -> db.areas);
        on("gettime", false, c -> obj("time", System.currentTimeMillis()));
        on("synch/geoginfo", true, c -> {
            c.me.addProperty("lat", c.s("lat"));
            c.me.addProperty("lng", c.s("lng"));
            return null;
        });
        on("get_upload_token", false, c -> obj("upload_token", server.upload.newToken(), "access_prefix_url", server.url() + Upload.FILES));
        on("event/sub", false, c -> {
            db.add("events", "event_id", "create_time", c.p.deepCopy());
            return null;
        });
    }

    // ------------------------------------------------------------------ the live screen's create request

    private void lives() {
        on("live/create", true, c -> {
            JsonObject live = db.add("lives", "live_room_id", "create_time", obj("user_id", c.uid(), "title", c.s("title"),
                    "cover_url", c.s("cover_url"), "city_name", c.s("city_name")));
            return obj("live_room_id", str(live, "live_room_id"));
        });
    }

    // ------------------------------------------------------------------ VideoEngine

    private void videos() {
        on("video/index", false, c -> {
            JsonObject home = new JsonObject();
            String[] names = {"hot_reco_list", "hot_rank_list", "new_list"};
            for (int i = 0; i < names.length; i++) {
                home.add(names[i], array(videosOut(range(ranked(String.valueOf(i + 1)), 1, 4), null)));
            }
            home.add("banner_list", array(db.table("banners")));
            return home;
        });
        on("video/query_detail", false, c -> {
            JsonObject v = video(c.s("video_id"));
            if (v == null) {
                throw new Fail(FAILED, "视频不存在");
            }
            v.addProperty("play_count", num(v, "play_count") + 1);
            return videoOut(v, c.s("user_id"));
        });
        // the home sections' lists (VideoListActivity) are open before login; a signed-in user is still known by the sign
        on("video/query", false, c -> {
            String gid = c.s("group_id");
            List<JsonObject> found = gid == null ? ranked(c.s("type")) : newest(db.where("videos", "group_id", gid), "create_time");
            return list(videosOut(after(found, "video_id", c.s("video_id"), c.n("size")), c.uid()));
        });
        on("video/pub", true, c -> {
            JsonObject v = c.p.deepCopy();
            v.addProperty("user_id", c.uid());
            v.addProperty("status", "2");
            v.add("video_pic_list", pics(c.p));
            return obj("video_id", str(db.add("videos", "video_id", "create_time", v), "video_id"));
        });
        on("video/edit_pub_video", true, c -> {
            JsonObject v = ownVideo(c, c.s("video_id"));
            for (String k : new String[]{"video_url", "item_id", "group_id", "video_name", "video_desc"}) {
                if (c.p.has(k)) {
                    v.add(k, c.p.get(k));
                }
            }
            v.add("video_pic_list", pics(c.p));
            return null;
        });
        on("video/del_pub_video", true, c -> {
            for (String id : c.ids("video_ids")) {
                db.table("videos").remove(ownVideo(c, id));
            }
            return null;
        });
        on("search/video", false, c -> {
            String word = c.s("key_word");
            if (word != null) {
                JsonObject k = db.find("keywords", "key_word", word);
                if (k == null) {
                    db.table("keywords").add(k = obj("key_word", word));
                }
                k.addProperty("count", num(k, "count") + 1);
            }
            List<JsonObject> found = ranked(c.s("type"));
            found.removeIf(v -> word != null && !str(v, "video_name").contains(word)
                    || c.s("item_id") != null && !c.s("item_id").equals(str(v, "item_id")));
            return list(videosOut(range(found, c.n("start"), c.n("end")), null));
        });
        on("search/video/keyword/list", false, c -> {
            List<JsonObject> words = new ArrayList<>(db.table("keywords"));
            words.sort(Comparator.comparingLong((JsonObject k) -> num(k, "count")).reversed());
            return list(range(words, c.n("start"), c.n("end")));
        });
        on("video/get_cate_list", false, c -> list(db.table("cates")));
        on("video/study/record/add", true, c -> {
            for (String gid : c.ids("group_ids")) {
                db.add("studies", "record_id", "create_time", obj("video_id", c.s("video_id"), "group_id", gid, "user_id", c.uid()));
            }
            return null;
        });
        on("code2/get_share", true, c -> {
            if (video(c.s("video_id")) == null) {
                throw new Fail(FAILED, "视频不存在");
            }
            return obj("url", server.url() + StandInServer.SHARE + c.s("video_id"));
        });
        for (String kind : new String[]{"collect", "download", "watch"}) {
            on(kind + "/add", true, c -> {
                for (String id : c.ids("list")) {
                    if (db.where(kind, r -> id.equals(str(r, "source_id")) && c.uid().equals(str(r, "user_id"))).isEmpty()) {
                        db.add(kind, "record_id", "create_time", obj("user_id", c.uid(), "source_id", id));
                    }
                }
                return null;
            });
            on(kind + "/del", true, c -> {
                List<String> ids = c.ids("list");
                db.table(kind).removeIf(r -> ids.contains(str(r, "source_id")) && c.uid().equals(str(r, "user_id")));
                return null;
            });
            on(kind + "/list", true, c -> list(after(newest(db.where(kind, "user_id", c.uid()), "create_time"), "record_id", c.s("record_id"), c.n("size"))
                    .stream().filter(r -> video(str(r, "source_id")) != null).map(r -> {
                        JsonObject o = videoOut(video(str(r, "source_id")), c.uid());
                        o.add("record_id", r.get("record_id"));
                        o.add(kind + "_time", r.get("create_time"));
                        return o;
                    }).collect(Collectors.toList())));
        }
    }

    JsonArray pics(JsonObject p) {
        JsonArray pics = new JsonArray();
        for (JsonElement e : areaList(p, "video_pic_list")) {
            JsonObject pic = e.getAsJsonObject().deepCopy();
            if (!pic.has("video_pic_id")) {
                pic.addProperty("video_pic_id", db.newId());
            }
            pics.add(pic);
        }
        return pics;
    }

    JsonObject ownVideo(Call c, String id) {
        JsonObject v = video(id);
        if (v == null) {
            throw new Fail(FAILED, "视频不存在");
        }
        JsonObject g = group(str(v, "group_id"));
        if (!c.uid().equals(str(v, "user_id")) && !c.uid().equals(str(g, "group_creater"))) {
            throw new Fail(FAILED, "无权操作");
        }
        return v;
    }

    // ------------------------------------------------------------------ SocialEngine

    private void social() {
        on("comment/publish", true, c -> {
            String type = c.s("type"), original = c.s("original_id");
            if ("1".equals(type) ? video(original) == null : db.find("dynamics", "dynamic_id", original) == null) {
                throw new Fail(FAILED, "内容已删除");
            }
            String to = "3".equals(type) ? c.s("comm_obj_id") : null;
            JsonObject m = db.add("comments", "comm_id", "create_time", obj("type", type, "original_id", original,
                    "user_id", c.uid(), "to_user_id", to, "content", c.s("content")));
            return obj("record_id", str(m, "comm_id"));
        });
        on("comment/query", false, c -> list(after(newest(db.where("comments", "original_id", c.s("original_id")), "create_time"),
                "comm_id", c.s("record_id"), c.n("size")).stream().map(this::commentOut).collect(Collectors.toList())));
        on("comment/del", true, c -> {
            for (String id : c.ids("record_ids")) {
                JsonObject m = db.find("comments", "comm_id", id);
                JsonObject d = m == null ? null : db.find("dynamics", "dynamic_id", str(m, "original_id"));
                if (m == null || !c.uid().equals(str(m, "user_id")) && !c.uid().equals(str(d, "user_id"))) {
                    throw new Fail(FAILED, "无权删除");
                }
                db.table("comments").remove(m);
            }
            return null;
        });
        on("likes/click", true, c -> {
            String type = c.s("type"), id = c.s("like_id");
            db.table("likes").removeIf(l -> type.equals(str(l, "type")) && id.equals(str(l, "like_id")) && c.uid().equals(str(l, "user_id")));
            if (c.n("opt") == 1) {
                db.add("likes", "record_id", "create_time", obj("type", type, "like_id", id, "user_id", c.uid()));
            }
            return obj("like_count", likesOf(type, id).size());
        });
        on("dynamic/pub", true, c -> {
            JsonArray pics = new JsonArray();
            for (JsonElement e : areaList(c.p, "pic_list")) {
                pics.add(e.getAsJsonObject().get("url"));
            }
            JsonObject d = db.add("dynamics", "dynamic_id", "create_time", obj("user_id", c.uid(), "content", c.s("content"),
                    "video_id", c.s("video_id"), "access_auth", c.n("access_auth"), "pic_list", pics));
            return obj("dynamic_id", str(d, "dynamic_id"));
        });
        on("dynamic/get_user_group", true, c -> {
            List<String> groups = db.where("members", "user_id", c.uid()).stream().map(m -> str(m, "group_id")).collect(Collectors.toList());
            List<JsonObject> found = db.where("dynamics", d -> c.uid().equals(str(d, "user_id"))
                    || groups.stream().anyMatch(g -> member(g, str(d, "user_id"))));
            return dynamics(found, c);
        });
        on("dynamic/get_user_list", false, c -> dynamics(db.where("dynamics", "user_id", c.s("user_id")), c));
        on("dynamic/detail", true, c -> dynamicOut(dynamic(c.s("dynamic_id"))));
        on("dynamic/del", true, c -> {
            JsonObject d = dynamic(c.s("dynamic_id"));
            if (!c.uid().equals(str(d, "user_id"))) {
                throw new Fail(FAILED, "无权删除");
            }
            db.table("dynamics").remove(d);
            db.table("comments").removeIf(m -> !"1".equals(str(m, "type")) && str(d, "dynamic_id").equals(str(m, "original_id")));
            db.table("likes").removeIf(l -> "2".equals(str(l, "type")) && str(d, "dynamic_id").equals(str(l, "like_id")));
            return null;
        });
        on("group/add", true, c -> {
            JsonObject g = db.add("groups", "group_id", "create_time", obj("group_name", c.s("group_name"), "group_desc", c.s("group_desc"),
                    "group_pic", c.s("group_pic"), "group_creater", c.uid(), "lat", str(c.me, "lat"), "lng", str(c.me, "lng")));
            g.add("m_group_id", g.get("group_id"));
            addMember(str(g, "group_id"), c.uid(), "3");
            return obj("group_id", str(g, "group_id"), "m_group_id", str(g, "m_group_id"));
        });
        on("group/get", true, c -> {
            String type = c.s("type");
            // no type: every team the user is in, created or joined; 3 the joined ones; 1 both
            List<JsonObject> found = db.where("groups", g -> c.uid().equals(str(g, "group_creater")) ? !"3".equals(type)
                    : (type == null || "3".equals(type) || "1".equals(type)) && member(str(g, "group_id"), c.uid()));
            return list(after(found, "group_id", c.s("group_id"), c.n("size")).stream().map(g -> groupOut(g, c.uid())).collect(Collectors.toList()));
        });
        on("group/detail", false, c -> {
            JsonObject g = group(c.s("group_id"));
            if (g == null) {
                throw new Fail(FAILED, "舞队不存在");
            }
            JsonObject o = groupOut(g, null);
            o.add("member_list", array(db.where("members", "group_id", str(g, "group_id")).stream().map(m -> person(str(m, "user_id"))).collect(Collectors.toList())));
            o.add("video_list", array(videosOut(newest(db.where("videos", "group_id", str(g, "group_id")), "create_time"), null)));
            return o;
        });
        on("group/edit", true, c -> {
            JsonObject g = ownGroup(c, c.s("group_id"));
            for (String k : new String[]{"group_name", "group_desc", "group_pic"}) {
                if (c.p.has(k)) {
                    g.add(k, c.p.get(k));
                }
            }
            return null;
        });
        on("code2/get_url", true, c -> obj("url", server.url() + "/group/" + qrGroupId(str(ownGroup(c, c.s("group_id")), "group_id"))));
        Handler members = c -> list(after(db.where("members", "group_id", c.s("group_id")), "record_id", c.s("record_id"), c.n("size")).stream().map(m -> {
            JsonObject o = person(str(m, "user_id"));
            for (String k : new String[]{"record_id", "group_nick_name", "user_type", "join_time"}) {
                o.add(k, m.get(k));
            }
            return o;
        }).collect(Collectors.toList()));
        on("member/query", true, members);
        on("member/add", true, c -> {
            JsonObject g = group(c.s("group_id"));
            List<String> ids = c.ids("list");
            if (g == null) {
                throw new Fail(FAILED, "舞队不存在");
            }
            String gid = str(g, "group_id");
            boolean apply = ids.size() == 1 && ids.get(0).equals(c.uid()) && !c.uid().equals(str(g, "group_creater"));
            if (!apply) {
                ownGroup(c, gid);
            }
            int added = 0;
            for (String uid : ids) {
                if (groupStatus(gid, uid) == 2 && apply) {
                    throw new Fail("6", "已加入该舞队");
                }
                if (groupStatus(gid, uid) == 0) {
                    JsonObject a = db.add("applications", "apply_id", "create_time", obj("group_id", gid, "user_id", uid, "from_id", c.uid(),
                            "type", apply ? "1" : "2", "stat", "1", "apply_desc", c.s("apply_desc")));
                    // the leader is asked to approve an application, the invitee to accept an invitation
                    server.im.system(apply ? str(g, "group_creater") : uid, "joingroup", apply ? "joingroupmsg_approve" : "joingroupmsg_invitee", str(a, "apply_id"),
                            str(c.me, "nick_name") + (apply ? "申请加入" : "邀请你加入") + str(g, "group_name"));
                    added++;
                }
            }
            if (added == 0) {
                throw new Fail("7", apply ? "已申请，请等待领队同意" : "已邀请");
            }
            return null;
        });
        on("member/invitation", true, c -> {
            for (String id : c.ids("apply_ids")) {
                JsonObject a = db.find("applications", "apply_id", id);
                if (a == null) {
                    throw new Fail(FAILED, "申请不存在");
                }
                JsonObject g = group(str(a, "group_id"));
                if (!c.uid().equals("1".equals(str(a, "type")) ? str(g, "group_creater") : str(a, "user_id"))) {
                    throw new Fail(FAILED, "无权操作");
                }
                if (!"1".equals(str(a, "stat"))) {
                    throw new Fail("3", "已处理");
                }
                a.addProperty("stat", c.s("stat"));
                if ("3".equals(c.s("stat"))) {
                    addMember(str(a, "group_id"), str(a, "user_id"), "1");
                    server.im.groupOperation(str(a, "group_id"), "joingroup", str(a, "user_id"), str(user(str(a, "user_id")), "nick_name") + "加入了舞队");
                }
            }
            return null;
        });
        on("member/handle", true, c -> list(newest(db.where("applications", a -> "1".equals(str(a, "type")) && "1".equals(str(a, "stat"))
                && c.uid().equals(str(group(str(a, "group_id")), "group_creater"))
                && (c.s("group_id") == null || c.s("group_id").equals(str(a, "group_id")))), "create_time").stream().map(a -> {
            JsonObject o = person(str(a, "user_id"));
            for (String k : new String[]{"apply_id", "group_id", "apply_desc", "create_time"}) {
                o.add(k, a.get(k));
            }
            o.addProperty("group_name", str(group(str(a, "group_id")), "group_name"));
            return o;
        }).collect(Collectors.toList())));
        on("search/user", false, c -> list(range(db.where("users", u -> str(u, "password") != null && (contains(u, "nick_name", c.s("keyword"))
                || contains(u, "phone_number", c.s("keyword")))), c.n("start"), c.n("end")).stream()
                .map(u -> person(str(u, "user_id"))).collect(Collectors.toList())));
    }

    /** the group id as the app's QR codes carry it: AES/CBC with the key of utils.AESOperator, Base64, URL-encoded */
    static String qrGroupId(String groupId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("paiwu2dcodekey16".getBytes("UTF-8"), "AES"),
                    new IvParameterSpec("paiwu2dcodeiv016".getBytes("UTF-8")));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(groupId.getBytes("UTF-8"))), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean contains(JsonObject r, String field, String word) {
        return word != null && str(r, field) != null && str(r, field).contains(word);
    }

    JsonObject dynamic(String id) {
        JsonObject d = db.find("dynamics", "dynamic_id", id);
        if (d == null) {
            throw new Fail(FAILED, "动态已删除");
        }
        return d;
    }

    JsonObject dynamics(List<JsonObject> found, Call c) {
        return list(after(newest(found, "create_time"), "dynamic_id", c.s("record_id"), c.n("size")).stream().map(this::dynamicOut).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ MessageEngine

    private void messages() {
        on("member/del", true, c -> {
            JsonObject g = ownGroup(c, c.s("group_id"));
            List<String> ids = c.ids("list");
            for (String uid : ids) {
                // sent before the removal, so that the removed member gets it too
                if (member(str(g, "group_id"), uid) && !uid.equals(str(g, "group_creater"))) {
                    server.im.groupOperation(str(g, "group_id"), "quitgroup", uid, str(user(uid), "nick_name") + "被移出了舞队");
                }
            }
            db.table("members").removeIf(m -> str(g, "group_id").equals(str(m, "group_id")) && ids.contains(str(m, "user_id"))
                    && !str(m, "user_id").equals(str(g, "group_creater")));
            return null;
        });
        on("group/notice", true, c -> {
            ownGroup(c, c.s("group_id"));
            JsonObject n = db.add("notices", "notice_id", "create_time", obj("group_id", c.s("group_id"), "user_id", c.uid(),
                    "notice_title", c.s("notice_title"), "notic_content", c.s("notic_content")));
            return obj("notice_id", str(n, "notice_id"));
        });
        on("msg/notic_video", false, c -> obj(
                "notice_list", array(newest(db.where("notices", "group_id", c.s("group_id")), "create_time")),
                "study_list", array(newest(db.where("studies", "group_id", c.s("group_id")), "create_time").stream().filter(s -> video(str(s, "video_id")) != null)
                        .map(s -> videoOut(video(str(s, "video_id")), null)).collect(Collectors.toList()))));
        on("nearby/search/group", false, c -> list(range(near(db.table("groups"), c), c.n("start"), c.n("end")).stream()
                .map(g -> groupOut(g, c.s("user_id"))).collect(Collectors.toList())));
        on("nearby/search/user", false, c -> {
            List<JsonObject> mine = db.where("groups", "group_creater", c.s("user_id"));
            return list(range(near(db.where("users", u -> !str(u, "user_id").equals(c.s("user_id"))), c), c.n("start"), c.n("end")).stream().map(u -> {
                JsonObject o = person(str(u, "user_id"));
                o.add("distance", u.get("distance"));
                o.addProperty("group_status", mine.stream().mapToInt(g -> groupStatus(str(g, "group_id"), str(u, "user_id"))).max().orElse(0));
                return o;
            }).collect(Collectors.toList()));
        });
        on("search/group", false, c -> list(range(db.where("groups", g -> contains(g, "group_name", c.s("group_name"))), c.n("start"), c.n("end"))
                .stream().map(g -> groupOut(g, null)).collect(Collectors.toList())));
        Handler news = c -> list(after(newest(db.where("news", n -> c.s("type") == null || c.s("type").equals(str(n, "type"))), "pub_time"),
                "article_id", c.s("record_id"), c.n("size")));
        on("info/list", false, news);
        on("msg/list", true, c -> list(after(newest(db.where("msgs", m -> (str(m, "user_id") == null || c.uid().equals(str(m, "user_id")))
                && (c.s("type") == null || c.s("type").equals(str(m, "type")))), "sent_time"), "record_id", c.s("record_id"), c.n("size"))));
    }
}
