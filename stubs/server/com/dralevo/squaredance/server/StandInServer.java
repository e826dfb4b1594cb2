package com.dralevo.squaredance.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the servers the app talks to (its HTTP API, the Qiniu upload host and the IM
 * server), which can't be had here. It listens on 127.0.0.1 on a free port and keeps its records
 * in memory, starting from an optional JSON seed file (stubs/server/seed.json). The app is pointed
 * at it through the system property dance.server.
 * <ul>
 * <li>POST /v1/PATH: the engines' API ({@link Api});</li>
 * <li>POST / and /mkblk, /bput, /mkfile: the Qiniu upload host ({@link Upload});</li>
 * <li>GET /files/KEY: the uploaded (or seeded) files; GET /share/VIDEO_ID: a video's share page.</li>
 * <li>/im/connect, /im/send: the IM server ({@link Im}).</li>
 * </ul>
 */
public class StandInServer {

    static final String SHARE = "/share/";

    private final HttpServer http;
    private final Records records = new Records();
    final Upload upload = new Upload(records);
    private final Api api;
    public final Im im = new Im(records);

    /** an empty server: no records */
    public StandInServer() throws IOException {
        this(null);
    }

    /** a server holding the records of the seed file (none when seed is null) */
    public StandInServer(File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        if (seed != null) {
            records.load(seed, url());
        }
        api = new Api(this, records);
        http.createContext("/", this::handle);
        http.createContext("/im/", im::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** e.g. http://127.0.0.1:PORT, the value for dance.server */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Records records() {
        return records;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            byte[] body = read(exchange.getRequestBody());
            if (post && path.startsWith("/v1/") && api.has(path.substring(4))) {
                reply(exchange, 200, api.handle(path.substring(4), new String(body, StandardCharsets.UTF_8)));
            } else if (post && (path.equals("/") || path.matches("/(mkblk|bput|mkfile)/.*"))) {
                upload.handle(exchange, body);
            } else if (!post && path.startsWith(Upload.FILES) && upload.file(path.substring(Upload.FILES.length())) != null) {
                send(exchange, 200, type(path), upload.file(path.substring(Upload.FILES.length())));
            } else if (!post && path.startsWith(SHARE) && records.find("videos", "video_id", path.substring(SHARE.length())) != null) {
                String name = Records.str(records.find("videos", "video_id", path.substring(SHARE.length())), "video_name");
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "{\"code\":\"404\",\"msg\":\"no such path\",\"res_data\":{}}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, Records.obj("code", "500", "msg", String.valueOf(e), "res_data", Records.obj()).toString());
        }
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
