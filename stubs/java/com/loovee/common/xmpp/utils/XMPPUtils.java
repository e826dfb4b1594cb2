package com.loovee.common.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.loovee.common.xmpp.packet.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the com.loovee.common IM client (not served by any registry). It talks to the IM
 * part of the stand-in server at the host and port of the system property dance.server:
 * GET /im/connect?jid=&amp;pwd= opens a stream of JSON lines, one {@link Message} per line, read on a
 * background thread and handed to the message listener; POST /im/send?jid=&amp;pwd= sends one
 * message as JSON, and the server answers it with a receipt on the stream (from "mk", same
 * newsId). A line {"event":"conflict"} means the same account logged in elsewhere: the stream
 * ends and {@link #ACTION_CONNECTION} is broadcast with the boolean extra "conflict". Without
 * dance.server there is no IM host, and nothing connects.
 */
public class XMPPUtils {

    private static final String TAG = "XMPPUtils";
    /** broadcast when the connection ends; extra "conflict" (boolean) */
    public static final String ACTION_CONNECTION = "com.loovee.common.xmpp.CONNECTION";

    public interface OnMessageListener {
        void onMessage(Message message);
    }

    private static final Gson gson = new Gson();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static OnMessageListener listener;
    private static volatile Connection connection;

    public static void setOnMessageListener(OnMessageListener onMessageListener) {
        listener = onMessageListener;
    }

    /**
     * Connects as jid unless already connected as it; an empty jid only disconnects.
     */
    public static synchronized void login(Context context, String jid, String password) {
        String server = System.getProperty("dance.server");
        if (connection != null && connection.alive && connection.jid.equals(jid)) {
            return;
        }
        logout();
        if (server == null || jid == null || jid.length() == 0) {
            return;
        }
        connection = new Connection(context.getApplicationContext(), server, jid, password);
        connection.start();
    }

    public static synchronized void logout() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public static boolean isConnected() {
        Connection c = connection;
        return c != null && c.alive && c.ready;
    }

    public static void sendMessage(final Message message) {
        final Connection c = connection;
        if (c == null || !c.alive) {
            Log.d(TAG, "not connected, message dropped: " + message.getNewsId());
            return;
        }
        final String json = gson.toJson(message);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(c.url("/im/send")).openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = http.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    int code = http.getResponseCode();
                    http.getInputStream().close();
                    Log.d(TAG, "sent " + message.getNewsId() + ": " + code);
                } catch (Exception e) {
                    Log.d(TAG, "send failed: " + e);
                }
            }
        });
    }

    /** custom travels as stanza text, which the sender has XML-escaped; the parser unescapes it */
    private static String unescape(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static class Connection extends Thread {
        final Context context;
        final String server;
        final String jid;
        final String password;
        volatile boolean alive = true;
        /** the stream is open */
        volatile boolean ready;
        private volatile HttpURLConnection http;

        Connection(Context context, String server, String jid, String password) {
            super("im-" + jid);
            setDaemon(true);
            this.context = context;
            this.server = server;
            this.jid = jid;
            this.password = password;
        }

        String url(String path) throws Exception {
            return server + path + "?jid=" + URLEncoder.encode(jid, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
        }

        @Override
        public void run() {
            boolean conflict = false;
            try {
                http = (HttpURLConnection) new URL(url("/im/connect")).openConnection();
                if (http.getResponseCode() != 200) {
                    Log.d(TAG, "login refused: " + http.getResponseCode());
                    return;
                }
                ready = true;
                BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                for (String line; alive && (line = in.readLine()) != null; ) {
                    if (line.length() == 0) {
                        continue;
                    }
                    if (line.contains("\"event\"")) {
                        conflict = line.contains("conflict");
                        break;
                    }
                    Message message = gson.fromJson(line, Message.class);
                    message.setCustom(unescape(message.getCustom()));
                    OnMessageListener l = listener;
                    if (l != null) {
                        try {
                            l.onMessage(message);
                        } catch (Exception e) {
                            Log.e(TAG, "listener failed on " + line, e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "stream ended: " + e);
            } finally {
                boolean wasAlive = alive;
                alive = false;
                if (wasAlive) {
                    context.sendBroadcast(new Intent(ACTION_CONNECTION).putExtra("conflict", conflict));
                }
            }
        }

        void close() {
            alive = false;
            HttpURLConnection h = http;
            if (h != null) {
                h.disconnect();
            }
        }
    }
}
