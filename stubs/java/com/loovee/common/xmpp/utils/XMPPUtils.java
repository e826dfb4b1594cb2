package com.loovee.common.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.loovee.common.xmpp.packet.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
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
        private volatile Socket socket;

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
                URL url = new URL(url("/im/connect"));
                socket = new Socket(url.getHost(), url.getPort());
                OutputStream out = socket.getOutputStream();
                // the request body stays open while connected: the server sees the stream end when the socket closes
                out.write(("GET " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getHost() + ":" + url.getPort()
                        + "\r\nTransfer-Encoding: chunked\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                InputStream in = new BufferedInputStream(socket.getInputStream());
                String status = readLine(in);
                if (status == null || !status.contains(" 200 ")) {
                    Log.d(TAG, "login refused: " + status);
                    return;
                }
                while (readLine(in).length() > 0) {
                    // response headers; the body is chunked
                }
                ready = true;
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int size; alive && (size = Integer.parseInt(readLine(in).trim(), 16)) > 0; ) {
                    for (int i = 0; i < size; i++) {
                        int b = in.read();
                        if (b < 0) {
                            return;
                        }
                        if (b != '\n') {
                            line.write(b);
                        } else if (line.size() > 0) {
                            String text = line.toString("UTF-8");
                            line.reset();
                            if (text.contains("\"event\"")) {
                                conflict = text.contains("conflict");
                                return;
                            }
                            receive(text);
                        }
                    }
                    readLine(in);
                }
            } catch (Exception e) {
                Log.d(TAG, "stream ended: " + e);
            } finally {
                boolean wasAlive = alive;
                alive = false;
                close();
                if (wasAlive) {
                    context.sendBroadcast(new Intent(ACTION_CONNECTION).putExtra("conflict", conflict));
                }
            }
        }

        private void receive(String line) {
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

        /** one CRLF-ended line of the HTTP stream, without the CRLF */
        private static String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int b; (b = in.read()) >= 0; ) {
                if (b == '\n') {
                    int n = sb.length();
                    return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
                }
                sb.append((char) b);
            }
            throw new IOException("stream closed");
        }

        void close() {
            alive = false;
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
