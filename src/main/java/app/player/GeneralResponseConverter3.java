/*
 * Turns an HTTP response body into a GeneralResponse<T> with fastjson, using the full generic type
 * given at construction. When the typed parse fails but the JSON carries a data key, it falls back
 * to a response holding only code and message.
 */
package app.player;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.util.TypeUtils;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class GeneralResponseConverter3<T> implements BodyConverter<GeneralResponse<T>> {

    private Type type;

    public GeneralResponseConverter3(Type type) {
        this.type = type;
    }

    @NonNull
    @Override
    public GeneralResponse<T> convert(ResponseBody body) throws IOException {
        // The check runs before the body is read, so a wrong type fails fast with
        // IllegalArgumentException.
        if (TypeUtils.getRawType(type) != GeneralResponse.class) {
            throw new IllegalArgumentException("BiliCall<T> type is illegal please check!");
        }
        GeneralResponse<T> response;
        // ResponseBody.string reads the whole body once, so the text is kept and parsed twice
        // below.
        String json = body.string();
        // The untyped parse feeds the fallback path, and malformed JSON already throws here,
        // outside the try.
        JSONObject object = JSON.parseObject(json);
        try {
            response  = JSON.parseObject(json, type);
        } catch (Exception ex) {
            //check if have data
            if (object.containsKey("data")) {
                // In the fallback response data stays unset, and only code and message are copied
                // from the raw object.
                response = new GeneralResponse<>();
                //set code and message
                response.code = object.getIntValue("code");
                response.message = object.getString("message");
            } else {
                // Without a data key the original parse exception propagates to the caller.
                throw ex;
            }
        }
        return response;
    }
}
