/*
 * Maps server JSON onto entity classes through one shared Gson instance.
 */
package com.dralevo.squaredance.paiwu.parse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * 服务器返回的 JSON 转为实体
 */
public class JsonParse {

    private static final Gson gson = new Gson();

    /**
     * res_data 与实体不符时，仍返回带 code 和 msg 的实体
     */
    public static <T> T getEntity(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            // Dropping res_data from a re-parsed tree lets the remaining fields map. A body that
            // is not a JSON object still throws.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            obj.remove("res_data");
            return gson.fromJson(obj, clazz);
        }
    }
}
