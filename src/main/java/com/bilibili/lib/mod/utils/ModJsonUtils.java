/*
 * Converts between fastjson structures and ModResourceInfo lists. parseResources walks an array of
 * mods, each with a name and a resources array, and turns every resource object into a
 * ModResourceInfo through parseResource. toJson goes the other way, grouping infos into
 * name-plus-resources entries that hold only a name and a major version.
 */
package com.bilibili.lib.mod.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ErrorLogger2;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.mod.ModResourceInfo;
import com.bilibili.lib.mod.ModResourceInfo.Version;

import java.util.ArrayList;
import java.util.List;

public class ModJsonUtils {
    @Nullable
    public static ModResourceInfo parseResource(
            @NonNull String mod,
            @Nullable String name,
            @Nullable JSONObject json,
            @Nullable Version origin) {
        // Returns null for a null json; an explicit name wins over the json name field.
        if (json == null) {
            return null;
        }
        if (name == null) {
            name = json.getString("name");
        }
        String url = json.getString("url");
        String md5 = json.getString("md5");
        String totalMd5 = json.getString("total_md5");
        // getIntValue and getLongValue yield 0 for absent keys, so a missing ver becomes major 0;
        // level defaults to 2 and is_wifi to 0 only when the key is absent.
        int major = json.getIntValue("ver");
        int incrementTo = json.getIntValue("increment");
        long size = json.getLongValue("size");
        int compressType = json.getIntValue("compresstype");
        int priority = json.containsKey("level") ? json.getIntValue("level") : 2;
        int wifi = json.containsKey("is_wifi") ? json.getInteger("is_wifi") : 0;
        Version version;
        // Example: origin major 3 and json ver 3 gives Version.next(origin), while json ver 4
        // gives a fresh Version(4). Without an origin the version is always new.
        if (origin != null && origin.getMajor() == major) {
            version = Version.next(origin);
        } else {
            version = new Version(major);
        }
        return new ModResourceInfo(mod, name, url, totalMd5, version, incrementTo, md5, size, compressType, priority, wifi);
    }

    @Nullable
    public static List<ModResourceInfo> parseResources(@Nullable JSONArray resJson) {
        if (resJson == null || resJson.size() == 0) {
            return null;
        }
        // The list is created on the first non-null resource object, so the method returns null
        // when no mod has any resource objects; null mod entries and empty resources arrays are
        // skipped.
        List<ModResourceInfo> infos = null;
        for (int i = 0, s = resJson.size(); i < s; i++) {
            JSONObject json = resJson.getJSONObject(i);
            if (json != null) {
                String mod = json.getString("name");
                JSONArray resources = json.getJSONArray("resources");
                if (resources != null && resources.size() > 0) {
                    for (int j = 0, r = resources.size(); j < r; j++) {
                        // Reuses json for the inner object; the mod name was already read from the
                        // outer object before this overwrite.
                        json = resources.getJSONObject(j);
                        if (json != null) {
                            if (infos == null) {
                                infos = new ArrayList<>();
                            }
                            ModResourceInfo info = parseResource(mod, null, json, null);
                            if (info != null) {
                                infos.add(info);
                            }
                        }
                    }
                }
            }
        }
        return infos;
    }

    @Nullable
    public static String toJson(@Nullable List<ModResourceInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return null;
        }
        String report = null;
        try {
            JSONArray json = new JSONArray();
            // Groups by info.getName(); each resource entry writes getGroup() as its name, plus
            // only the major version.
            ArrayMap<String, JSONArray> map = new ArrayMap<>();
            for (ModResourceInfo info : infos) {
                String mod = info.getName();
                JSONArray map2 = map.get(mod);
                if (map2 == null) {
                    map2 = new JSONArray();
                    map.put(mod, map2);
                }
                JSONObject json2 = new JSONObject();
                json2.put("name", info.getGroup());
                json2.put("ver", info.getVersion().getMajor());
                map2.add(json2);
            }
            for (String key : map.keySet()) {
                JSONObject json2 = new JSONObject();
                json2.put("name", key);
                json2.put("resources", map.get(key));
                json.add(json2);
            }
            report = json.toString();
        } catch (JSONException e) {
            ErrorLogger2.log(e);
        }
        return report;
    }
}
