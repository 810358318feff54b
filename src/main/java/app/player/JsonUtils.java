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
}
