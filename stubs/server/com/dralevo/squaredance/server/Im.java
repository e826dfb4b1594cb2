package com.dralevo.squaredance.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static com.dralevo.squaredance.server.Records.obj;
import static com.dralevo.squaredance.server.Records.str;

/**
 * The stand-in server's IM part, which the com.loovee.common stand-in (stubs/java) talks to on the
 * same host and port as the API. A message is one JSON object: type ("chat" or "system"), newsId,
 * from, to, groupId, myType, custom, body, and stamp (yyyy-MM-dd'T'HH:mm:ss'Z', only on messages
 * kept while their receiver was offline).
 * <ul>
 * <li>GET /im/connect?jid=&amp;pwd=: logs in (jid = m_user_id or im_id, "@mk" optional; pwd = the user's
 * m_pwd) and keeps the reply open as a stream of JSON lines: first what was kept while offline,
 * then each message as it comes. A second login of the same user ends the first stream with
 * {"event":"conflict"}. A request body sent chunked stays open with the stream: its end ends the
 * session.</li>
 * <li>POST /im/send?jid=&amp;pwd=: one message from that user. Its from becomes the login jid; it goes
 * to the user named by to, or, with a groupId (to "group.mk"), to the group's other members; the
 * sender then gets a receipt {type chat, from "mk", to its jid, newsId}.</li>
 * </ul>
 * {@link #send(JsonObject)} routes a message the server itself sends (system notices, group
 * operations) the same way.
 */
public class Im {

    private final Records db;
    /** user_id -> open stream */
    private final Map<String, Session> sessions = new HashMap<>();
    /** user_id -> messages kept while offline */
    private final Map<String, List<JsonObject>> offline = new HashMap<>();

    Im(Records db) {
        this.db = db;
    }

    private static class Session {
        final String jid;
        final HttpExchange exchange;
        final OutputStream out;

        Session(String jid, HttpExchange exchange) {
            this.jid = jid;
            this.exchange = exchange;
            this.out = exchange.getResponseBody();
        }

        void write(JsonObject line) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() {
            exchange.close();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject user = user(q.get("jid"));
        if (user == null || (str(user, "m_pwd") != null && !str(user, "m_pwd").equals(q.get("pwd")))) {
            StandInServer.reply(exchange, 401, obj("code", "401", "msg", "login refused", "res_data", obj()).toString());
            return;
        }
        String jid = local(q.get("jid")) + "@mk";
        if (path.equals("/im/connect") && "GET".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, 0);
            Session session = new Session(jid, exchange);
            connect(str(user, "user_id"), session);
            if ("chunked".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Transfer-Encoding"))) {
                watch(str(user, "user_id"), session);
            }
        } else if (path.equals("/im/send") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject message = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            message.addProperty("from", jid);
            message.remove("stamp");
            send(message);
            deliver(str(user, "user_id"), obj("type", "chat", "from", "mk", "to", jid, "newsId", str(message, "newsId")));
            StandInServer.reply(exchange, 200, obj("code", "000000", "msg", "ok", "res_data", obj()).toString());
        } else {
            StandInServer.reply(exchange, 404, "{\"code\":\"404\",\"msg\":\"no such path\",\"res_data\":{}}");
        }
    }

    private synchronized void connect(String uid, Session session) {
        Session old = sessions.put(uid, session);
        if (old != null) {
            try {
                old.write(obj("event", "conflict"));
            } catch (IOException ignored) {
            }
            old.close();
        }
        List<JsonObject> kept = offline.remove(uid);
        if (kept != null) {
            for (JsonObject m : kept) {
                deliver(uid, m);
            }
        }
    }

    /**
     * The client's request body stays open while it is connected (the com.loovee.common stand-in
     * sends it chunked); when it ends the client is gone, and later messages are kept offline.
     */
    private void watch(String uid, Session session) {
        Thread watch = new Thread(() -> {
            try (InputStream in = session.exchange.getRequestBody()) {
                while (in.read() >= 0) {
                    // nothing is sent on it
                }
            } catch (IOException ignored) {
            }
            synchronized (this) {
                sessions.remove(uid, session);
            }
            session.close();
        }, "im-" + uid);
        watch.setDaemon(true);
        watch.start();
    }

    /** routes a message: to a group's members but its sender (groupId set) or to the user named by to */
    public synchronized void send(JsonObject message) {
        Set<String> to = new LinkedHashSet<>();
        String groupId = str(message, "groupId");
        if (groupId != null && !groupId.isEmpty()) {
            JsonObject g = group(groupId);
            JsonObject sender = user(str(message, "from"));
            if (g != null) {
                for (JsonObject m : db.where("members", "group_id", str(g, "group_id"))) {
                    if (sender == null || !str(m, "user_id").equals(str(sender, "user_id"))) {
                        to.add(str(m, "user_id"));
                    }
                }
            }
        } else {
            JsonObject u = user(str(message, "to"));
            if (u != null) {
                to.add(str(u, "user_id"));
            }
        }
        for (String uid : to) {
            deliver(uid, message.deepCopy());
        }
    }

    /**
     * a validation to one user as MessageParse reads it: type system from "mk", myType the Base64
     * of {msg_type, type, apply_id}; kept while the user is offline
     */
    public void system(String uid, String msgType, String type, String applyId, String body) {
        String myType = obj("msg_type", msgType, "type", type, "apply_id", applyId).toString();
        send(obj("type", "system", "from", "mk", "to", str(user(uid), "im_id"), "newsId", "s" + db.newId(),
                "myType", Base64.getEncoder().encodeToString(myType.getBytes(StandardCharsets.UTF_8)), "body", body));
    }

    /**
     * a team operation (newstype joingroup or quitgroup) from group.mk to the team's members as
     * MessageParse reads it: myType the Base64 of {newstype, user_id (the member's IM id)}
     */
    public void groupOperation(String groupId, String newstype, String uid, String body) {
        String myType = obj("newstype", newstype, "user_id", str(user(uid), "im_id")).toString();
        send(obj("type", "normal", "from", "group.mk", "to", "group.mk", "groupId", str(group(groupId), "m_group_id"), "newsId", "g" + db.newId(),
                "myType", Base64.getEncoder().encodeToString(myType.getBytes(StandardCharsets.UTF_8)), "body", body));
    }

    private synchronized void deliver(String uid, JsonObject message) {
        Session s = sessions.get(uid);
        if (s != null) {
            try {
                s.write(message);
                return;
            } catch (IOException e) {
                sessions.remove(uid);
            }
        }
        if (!message.has("stamp")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            message.addProperty("stamp", f.format(new Date()));
        }
        offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
    }

    /** the user a jid names: by m_user_id, im_id or user_id, with or without "@mk" */
    JsonObject user(String jid) {
        String id = local(jid);
        if (id == null || id.isEmpty()) {
            return null;
        }
        List<JsonObject> found = db.where("users", u -> id.equals(str(u, "m_user_id")) || id.equals(local(str(u, "im_id"))));
        return found.isEmpty() ? db.find("users", "user_id", id) : found.get(0);
    }

    JsonObject group(String id) {
        JsonObject g = db.find("groups", "m_group_id", local(id));
        return g != null ? g : db.find("groups", "group_id", local(id));
    }

    private static String local(String jid) {
        return jid == null ? null : jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
