package com.dralevo.squaredance.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stand-in server's records: named tables of JSON objects (users, videos, groups, members,
 * applications, dynamics, comments, likes, collect/download/watch, news, notices, msgs, ...) kept
 * in memory, loaded from the seed file. In the seed, "${server}" stands for the server's url.
 */
public class Records {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** area tree as area/get_nation_list sends it: {"province":[{pid,pname,city:[{cid,cname,district:[{did,dname}]}]}]} */
    JsonObject areas = new JsonObject();
    /** files under the seed's folder "files" are served as if uploaded under their relative path */
    File seedFiles;
    private long nextId = 100000;

    void load(File seed, String serverUrl) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8).replace("${server}", serverUrl);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().equals("areas")) {
                areas = e.getValue().getAsJsonObject();
            } else {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    table(e.getKey()).add(item.getAsJsonObject());
                }
            }
        }
        seedFiles = new File(seed.getAbsoluteFile().getParentFile(), "files");
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** adds rec to table, giving it a new id under idField and a time under timeField (when named) */
    public JsonObject add(String name, String idField, String timeField, JsonObject rec) {
        rec.addProperty(idField, newId());
        if (timeField != null) {
            rec.addProperty(timeField, System.currentTimeMillis());
        }
        table(name).add(rec);
        return rec;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        return table(name).stream().filter(test).collect(Collectors.toList());
    }

    public List<JsonObject> where(String name, String field, String value) {
        return where(name, r -> value != null && value.equals(str(r, field)));
    }

    public JsonObject find(String name, String field, String value) {
        List<JsonObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- small helpers shared by the handlers ----

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String field) {
        String s = str(o, field);
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    static List<String> strings(JsonObject o, String field) {
        List<String> list = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** {"list":[...]}: the container every list reply uses */
    static JsonObject list(List<JsonObject> items) {
        JsonObject o = new JsonObject();
        o.add("list", array(items));
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /** newest first by a millisecond field */
    static List<JsonObject> newest(List<JsonObject> items, String timeField) {
        items.sort(Comparator.comparingLong((JsonObject r) -> num(r, timeField)).reversed());
        return items;
    }

    /** page after the record whose idField equals cursor (from the top when cursor is empty), at most size records */
    static List<JsonObject> after(List<JsonObject> items, String idField, String cursor, long size) {
        int from = 0;
        if (cursor != null && !cursor.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (cursor.equals(str(items.get(i), idField))) {
                    from = i + 1;
                }
            }
        }
        return items.subList(Math.min(from, items.size()), (int) Math.min(items.size(), from + Math.max(size, 0)));
    }

    /** positions start..end counted from 1, both included (the app asks 0..10, then 11..20) */
    static List<JsonObject> range(List<JsonObject> items, long start, long end) {
        int from = (int) Math.min(Math.max(start, 1) - 1, items.size());
        return items.subList(from, (int) Math.max(from, Math.min(end, items.size())));
    }

    static String md5Upper(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
