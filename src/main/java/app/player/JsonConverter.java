/*
 * Turns values into JSON text by first passing them through a fixed, ordered chain of value
 * converters. It then writes the result as a quoted string, a JSON array or a JSON object.
 */
package app.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonConverter {

    /**
     * Order matters, because convert takes the first supporting converter that returns non-null,
     * so PassThroughConverter is always tried first.
     */
    private static List<ValueConverter> converters = new ArrayList<>();

    static {
        converters.add(new PassThroughConverter());
        converters.add(new EnumSerializer());
        converters.add(new DateConverter());
        converters.add(new BooleanConverter());
        converters.add(new CollectionTypeAdapter());
        converters.add(new ArrayTypeAdapter());
        converters.add(new MapConverter());
    }

    public static String toJson(Object value) {
        // Null gives a null string, not the JSON literal null.
        if (value == null) return null;
        value = convert(value);

        if (ClassUtils.isSimpleType(value.getClass())) {

            // Any class that ClassUtils.isSimpleType accepts is written as a quoted JSON string of
            // its toString.
            return JSONObject.quote(value.toString());
        } else if (Collection.class.isAssignableFrom(value.getClass())) {
            return new JSONArray((List) value).toString();
        } else if (Map.class.isAssignableFrom(value.getClass())) {
            return new JSONObject((Map) value).toString();
        }

        throw new IllegalArgumentException("Unsupported Class : " + value.getClass());
    }

    public static Object convert(Object obj) {
        if (obj == null) return null;
        for (ValueConverter converter : converters) {
            if (converter.supports(obj.getClass())) {
                Object result = converter.convert(obj);
                // A converter that returns null does not end the search; the next supporting one
                // is tried.
                if (result != null) {
                    return result;
                }
            }
        }
        // Reached when no converter supports the class or every supporting one returned null.
        throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
    }
}
