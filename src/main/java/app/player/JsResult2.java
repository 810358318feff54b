/*
 * Result envelope returned to page scripts: a numeric code (0 for success), a message and optional
 * JSON data, serialized with fastjson.
 */
package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

public class JsResult2 {

    public int code;
    public String msg;
    public Object data;

    public JsResult2(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static JsResult2 withCode(int code) {
        return new JsResult2(code, null, null);
    }

    public static JsResult2 create(int code, @Nullable String msg, @Nullable JSONObject data) {
        return new JsResult2(code, msg, data);
    }

    public static JsResult2 success(@Nullable JSONObject json) {
        return new JsResult2(0, null, json);
    }

    @Override
    public String toString() {
        return toJsonObject().toJSONString();
    }

    public String toJsonString() {
        return toString();
    }

    /**
     * Keys are code, msg and data; null data becomes an empty string, so withCode(1000) yields
     * code 1000 with data "", while non-null data that is not a JSONObject gets no data key.
     */
    public JSONObject toJsonObject() {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);

        if (data == null) {
            res.put("data", "");
        } else if (JSONObject.class.isInstance(data)) {
            res.put("data", data);
        }
        return res;
    }
}
