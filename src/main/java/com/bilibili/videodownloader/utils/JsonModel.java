package com.bilibili.videodownloader.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A download model that is read from and written to its JSON entry file.
 */
public interface JsonModel {
    void fromJson(JSONObject jsonObject) throws JSONException;

    JSONObject toJson() throws JSONException;
}
