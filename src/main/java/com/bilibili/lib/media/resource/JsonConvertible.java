/*
 * Contract for objects that load fields from, and write them to, a JSONObject.
 */
package com.bilibili.lib.media.resource;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    void fromJson(JSONObject json) throws JSONException;

    JSONObject toJson() throws JSONException;
}
