/*
 * Caches the dance circle list as a single Gson JSON string under the key "circle" in the private
 * "dancecircle" prefs file, behind a lazily created singleton. putDanceCircleItemList writes or
 * clears that string, and getDanceCircleItemList parses it back.
 */
package com.dralevo.squaredance.paiwu.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DanceCirclePrefs {
    private static DanceCirclePrefs instance;
    private SharedPreferences spRW;


    private DanceCirclePrefs() {
        spRW = MyApplication.getInstance().getSharedPreferences("dancecircle", Context.MODE_PRIVATE);
    }

    public static DanceCirclePrefs getInstance() {
        if (instance == null) {
            instance = new DanceCirclePrefs();
        }
        return instance;
    }


    /**
     * Returns null, never an empty list, when nothing is stored or the JSON cannot be parsed,
     * since any exception is swallowed; callers must check for null.
     */
    public List<DanceCircleItem> getDanceCircleItemList() {
        try {
            String jsonStr = spRW.getString("circle", null);
            if (!TextUtils.isEmpty(jsonStr)) {

                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // DanceCircleItem objects rather than plain maps.
                Type danceCircleItemType = new TypeToken<ArrayList<DanceCircleItem>>() {
                }.getType();
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, danceCircleItemType);
            }
        } catch (Exception e) {

        }
        return null;
    }


    public void putDanceCircleItemList(List<DanceCircleItem> lists) {
        // Null or empty input wipes the whole file, so a later read returns null instead of an
        // empty list.
        if (lists == null || lists.size() == 0) {
            spRW.edit().clear().apply();
            return;
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(lists);// 对象集合直接转成Json字符串
        spRW.edit().putString("circle", jsonString).apply();
    }

}
