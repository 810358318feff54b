/*
 * Each instance is built for one target type. convert rejects any type whose raw class is not
 * GeneralResponse, then reads the whole body once and deserializes it into that type with
 * fastjson.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.util.TypeUtils;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 将响应解析为 GeneralResponse；缺少 "message" 时使用 "msg" 的值补上后再解析
 */
public class GeneralResponseConverter2<T> implements ResponseConverter<GeneralResponse<T>> {
    private Type mType;

    public GeneralResponseConverter2(Type type) {
        this.mType = type;
    }

    @Override
    public GeneralResponse<T> convert(ResponseBody body) throws IOException {
        Type rawType = TypeUtils.getRawType(mType);
        if (rawType != GeneralResponse.class) {
            throw new IllegalArgumentException("BiliCall<T> type is illegal please check!");
        }
        // body.string() consumes the body, so it can be read only once. The text is re-serialized
        // only when message is missing or empty; for example, {"code":0,"msg":"ok"} gains
        // "message":"ok" before it is parsed.
        String content = body.string();
        JSONObject jsonObject = JSON.parseObject(content);
        int code = jsonObject.getIntValue("code");
        GeneralResponse response = new GeneralResponse();
        String message = jsonObject.getString("message");
        if (TextUtils.isEmpty(message)) {
            message = jsonObject.getString("msg");
            jsonObject.put("message", message);
            content = jsonObject.toString();
        }
        response.code = code;
        response.message = message;
        return JSON.parseObject(content, mType);
    }
}
