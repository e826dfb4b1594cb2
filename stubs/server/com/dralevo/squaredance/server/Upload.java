/*
 * Uploads are kept in memory by key. A form post is stored at once, while a chunked upload builds
 * each block under its ctx in blocks until mkfile joins the listed ctxs in the order given and
 * removes them. Tokens are signed with HMAC-SHA1 using a secret drawn fresh for each instance, so
 * a token from another instance fails here.
 */
package com.dralevo.squaredance.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.Unsafe;

import static com.dralevo.squaredance.server.Records.obj;

/**
 * The upload host as the Qiniu Android SDK 7.0.9 uses it: a form post (key, token, file) for small
 * files, mkblk/bput/mkfile for files past its put threshold. Tokens are Qiniu's form
 * "access:sign:policy" (the SDK parses the policy), made and checked here. Stored files are
 * served back under FILES + key, the access prefix get_upload_token reports.
 */
class Upload {

    static final String FILES = "/files/";
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final byte[] secret = new byte[20];
    private final Records db;
    private long requests;

    Upload(Records db) {
        this.db = db;
        new SecureRandom().nextBytes(secret);
    }

    String newToken() {
        String policy = b64(obj("scope", "dance", "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return "standin:" + sign(policy) + ":" + policy;
    }

    private boolean valid(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the signature is compared; the policy's deadline is never read, so an expired token
        // still passes here, unlike Qiniu, which rejects it with 401.
        return parts.length == 3 && parts[1].equals(sign(parts[2]));
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return b64(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** the stored file, else one under the seed's files folder, else null */
    byte[] file(String key) throws IOException {
        if (files.containsKey(key)) {
            return files.get(key);
        }
        File f = db.seedFiles == null ? null : new File(db.seedFiles, key);
        return f != null && f.isFile() && f.getCanonicalPath().startsWith(db.seedFiles.getCanonicalPath()) ? Files.readAllBytes(f.toPath()) : null;
    }

    /** a POST to the upload host: "/" (form), /mkblk/SIZE, /bput/CTX/OFFSET, /mkfile/SIZE[/key/B64KEY]... */
    void handle(HttpExchange exchange, byte[] body) throws IOException {
        rawHeader(exchange.getResponseHeaders(), "X-Reqid", "standin" + (++requests));
        String[] path = exchange.getRequestURI().getPath().split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.length < 2) {
            Map<String, byte[]> form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (!valid(text(form.get("token")))) {
                StandInServer.reply(exchange, 401, obj("error", "bad token").toString());
                return;
            }
            byte[] data = form.get("file");
            if (form.containsKey("crc32") && !text(form.get("crc32")).equals(String.valueOf(crc(data)))) {
                StandInServer.reply(exchange, 406, obj("error", "crc32 not match").toString());
                return;
            }
            store(exchange, form.containsKey("key") ? text(form.get("key")) : null, data);
        } else if (auth == null || !valid(auth.replaceFirst("^UpToken ", ""))) {
            StandInServer.reply(exchange, 401, obj("error", "bad token").toString());
        } else if (path[1].equals("mkblk") || path[1].equals("bput")) {
            String ctx = path[1].equals("mkblk") ? db.newId() : path[2];
            // a chunk goes at its offset in the block (/bput/CTX/OFFSET), so one sent again on a resume replaces what followed
            int at = path[1].equals("mkblk") ? 0 : Integer.parseInt(path[3]);
            ByteArrayOutputStream sent = path[1].equals("mkblk") ? new ByteArrayOutputStream() : blocks.get(ctx);
            if (sent == null || at > sent.size()) {
                StandInServer.reply(exchange, 701, obj("error", "invalid ctx").toString());
                return;
            }
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(sent.toByteArray(), 0, at);
            block.write(body);
            blocks.put(ctx, block);
            StandInServer.reply(exchange, 200, obj("ctx", ctx, "checksum", "", "crc32", crc(body), "offset", block.size()).toString());
        } else if (path[1].equals("mkfile")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                whole.write(blocks.remove(ctx).toByteArray());
            }
            String key = null;
            for (int i = 3; i + 1 < path.length; i += 2) {
                key = path[i].equals("key") ? new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8) : key;
            }
            store(exchange, key, whole.toByteArray());
        } else {
            StandInServer.reply(exchange, 404, obj("error", "no such path").toString());
        }
    }

    /**
     * The SDK takes a reply as Qiniu's only when it carries the header "X-Reqid", compared in that
     * exact case, while com.sun's Headers writes every name as "X-reqid". So the header goes into
     * the Headers' own map as it is (through Unsafe: the module keeps that field closed).
     */
    @SuppressWarnings("unchecked")
    private static void rawHeader(Headers headers, String name, String value) {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Object map = unsafe.getObject(headers, unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
            ((Map<String, List<String>>) map).put(name, Collections.singletonList(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void store(HttpExchange exchange, String key, byte[] data) throws IOException {
        String hash = etag(data);
        key = key == null ? hash : key;
        files.put(key, data);
        StandInServer.reply(exchange, 200, obj("key", key, "hash", hash).toString());
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** Qiniu's file hash: 0x16 + SHA-1 of a file of one 4 MB block; 0x96 + SHA-1 of the blocks' SHA-1s for more */
    static String etag(byte[] data) {
        try {
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int off = 0; off < data.length || off == 0; off += BLOCK) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(data, off, Math.min(BLOCK, data.length - off));
                sums.write(sha1.digest());
            }
            byte[] sum = sums.size() == 20 ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(sums.size() == 20 ? 0x16 : 0x96);
            out.write(sum);
            return b64(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** the parts of a multipart/form-data body by field name */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            parts.put(name, value);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) {
                if (data[i + j] != find[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
