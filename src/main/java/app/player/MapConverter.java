package app.player;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps to JSON objects: keys as strings, each value converted on its own. A parsed object gives a
 * map whose values take the map type's value type; anything but a JSONObject gives null.
 */
public final class MapConverter implements Encoder, ValueConverter {
    @Override
    public final Object convert(Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            out.put(String.valueOf(entry.getKey()), JsonConverter.convert(entry.getValue()));
        }
        return out;
    }

    @Override
    public final Object convert(Object value, Type type) {
        if (!value.getClass().equals(JSONObject.class)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        Type valueType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
        Map<String, Object> out = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, JsonParser.convert(object.opt(key), valueType));
        }
        return out;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return Map.class.isAssignableFrom(type);
    }
}
