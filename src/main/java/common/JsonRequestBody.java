package common;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The mall's JSON request bodies: a bean written as the JSON of its fields. */
public final class JsonRequestBody {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private JsonRequestBody() {
    }

    public static RequestBody toJsonBody(Object bean) {
        return RequestBody.create(JSON_TYPE, JSON.toJSONString(bean));
    }
}
