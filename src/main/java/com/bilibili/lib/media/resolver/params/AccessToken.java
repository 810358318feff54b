/*
 * Plain holder whose public fields are filled by create, by the no-arg constructor followed by
 * fromJson, or by direct assignment. toJson and fromJson use the same keys, so a string from
 * toJson, once parsed back into a JSONObject, restores the same values.
 */
package com.bilibili.lib.media.resolver.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access credentials, serializable to and from JSON
 * (keys: expires, mid, access_key).
 */
public class AccessToken {

    private AccessToken(String accessKey, long mid, long expires) {
        this.expires = expires;
        this.mid = mid;
        this.accessKey = accessKey;
    }

    public static AccessToken create(String accessKey, long mid, long expires) {
        return new AccessToken(accessKey, mid, expires);
    }

    public AccessToken(){
    }

    public long expires;
    public long mid;
    public String accessKey;

    public String toJson() throws Exception {
        JSONObject accessToken = new JSONObject();
        accessToken.put("expires", expires);
        accessToken.put("mid", mid);
        accessToken.put("access_key", accessKey);
        return accessToken.toString();
    }

    public void fromJson(JSONObject json) throws JSONException {
        // The opt getters do not throw on missing keys: absent numbers become 0 and an absent
        // access_key becomes an empty string.
        expires = json.optLong("expires");
        mid = json.optLong("mid");
        accessKey = json.optString("access_key");
    }
}
