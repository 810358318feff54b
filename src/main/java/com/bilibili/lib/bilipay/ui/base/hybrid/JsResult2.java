/*
 * Result envelope for page script, with code, msg and data serialized through toJsonObject. create
 * builds any code and message, and success uses code 0 with no message. toString and toJsonString
 * both return the JSON text.
 */
package com.bilibili.lib.bilipay.ui.base.hybrid;

import com.alibaba.fastjson.JSONObject;

/**
 * Function: 负责h5通信回调
 */

public class JsResult2 {
    public JsResult2(int code, String msg, JSONObject data){
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int code;
    public String msg;
    public Object data;

    public static JsResult2 create(int code, String msg, JSONObject data) {
        return new JsResult2(code, msg, data);
    }

    public static JsResult2 success(JSONObject data) {
        return new JsResult2(0, null, data);
    }

    @Override
    public String toString() {
        return toJsonObject().toJSONString();
    }

    public String toJsonString() {
        return toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("msg", msg);
        // Null data is written as an empty string, so "data" is always present. For example,
        // success(null) gives code 0, msg null and data "". Data that is not a JSONObject is left
        // out.
        if (data == null) {
            jsonObject.put("data", "");
        } else {
            if (JSONObject.class.isInstance(data)) {
                jsonObject.put("data", data);
            }
        }
        return jsonObject;
    }
}
