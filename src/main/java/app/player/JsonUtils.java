package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;

import org.json.JSONException;

public final class JsonUtils {

    private static final int defaultFeatures =
            JSON.DEFAULT_PARSER_FEATURE | Feature.DisableSpecialKeyDetect.mask;

    public static <T> T parseObject(String jsonString, Type type) throws JSONException {
        return JSON.parseObject(jsonString, type, defaultFeatures);
    }

    /** The value under key in a JSON object's text (null when absent). */
    public static Object getValue(String json, String key) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
        return object == null ? null : object.get(key);
    }

    /** A JSON object's text with key set to value (the pay parameters with the cashier's theme). */
    public static String getValue(String json, String key, int value) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
        if (object == null) {
            object = new com.alibaba.fastjson.JSONObject();
        }
        object.put(key, value);
        return object.toJSONString();
    }
}
