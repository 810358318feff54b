/*
 * Converts a JSON response body into a GeneralResponse of the configured type. The body is read
 * into a string once and parsed to a JSONObject to check code. A non-zero code yields a
 * GeneralResponse carrying only code and message, while code 0 reparses the same string into the
 * full declared type.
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
 * 配合 {@link GeneralResponse} 使用. code和message会作为 {@link GeneralResponse}的内部字段
 */
public class GeneralResponseConverter<T> implements BodyConverter<GeneralResponse<T>> {
    private Type type;

    public GeneralResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public GeneralResponse<T> convert(ResponseBody value) throws IOException {
        // The type is checked on every conversion rather than in the constructor, so a wrong type
        // fails only when a response arrives.
        if (TypeUtils.getRawType(type) != GeneralResponse.class) {
            throw new IllegalArgumentException("BiliCall<T> type is illegal please check!");
        }

        GeneralResponse<T> responseGeneric;
        // ResponseBody.string() consumes the body, so the text is kept here to allow the second
        // parse below.
        String bodyString = value.string();
        JSONObject jsonObject = JSON.parseObject(bodyString);
        // getIntValue yields 0 when the key is missing, so a body without code takes the success
        // path.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            responseGeneric = new GeneralResponse<>();
            String message = jsonObject.getString("message");
            // An empty or missing message falls back to the msg key; data is not parsed for error
            // responses.
            if (TextUtils.isEmpty(message)) {
                message = jsonObject.getString("msg");
            }
            responseGeneric.code = code;
            responseGeneric.message = message;
        } else {
            responseGeneric = JSON.parseObject(bodyString, type);
        }
        return responseGeneric;
    }
}
