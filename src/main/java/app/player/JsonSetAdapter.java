/*
 * Converts a JSONArray into a HashSet for the JSON mapping code. supports accepts any Set type.
 * convert returns null for anything whose class is not exactly JSONArray; otherwise it converts
 * each element with JsonParser.convert, using the target's first type argument or Object when the
 * type has no type arguments. Equal converted elements collapse into one entry.
 */
package app.player;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public final class JsonSetAdapter implements Encoder {
    @Override
    public final Object convert(Object serializedSet, Type suggestedType) {
        // The exact class comparison means a subclass of JSONArray also gets null. A null argument
        // throws here.
        if (!serializedSet.getClass().equals(JSONArray.class)) {
            return null;
        }
        JSONArray jsonArray = (JSONArray) serializedSet;
        Set<Object> set = new HashSet();
        Type itemType = (suggestedType instanceof ParameterizedType) ? ((ParameterizedType) suggestedType).getActualTypeArguments()[0] : Object.class;
        for (int i = 0; i < jsonArray.length(); i++) {
            set.add(JsonParser.convert(jsonArray.opt(i), itemType));
        }
        return set;
    }

    @Override
    public final boolean supports(Class<?> cls) {
        return Set.class.isAssignableFrom(cls);
    }
}
