/*
 * Converts between Java arrays and JSON arrays in both directions. Outgoing, an array becomes a
 * List of individually converted elements. Incoming, a JSONArray becomes a typed Java array sized
 * to the JSON length. supports accepts every array class.
 */
package app.player;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class ArrayTypeAdapter implements Encoder, ValueConverter {

    /**
     * The value must be an array. Each element is converted on its own, and the result is a
     * List, not an array.
     */
    @Override
    public final Object convert(Object value) {
        int length = Array.getLength(value);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            out.add(JsonConverter.convert(Array.get(value, i)));
        }
        return out;
    }

    @Override
    public final Object convert(Object value, Type targetType) {
        // The check is exact class equality, so a subclass of JSONArray or any other value yields
        // null instead of an array.
        if (!value.getClass().equals(JSONArray.class)) {
            return null;
        }
        JSONArray jsonArray = (JSONArray) value;
        if (targetType instanceof GenericArrayType) {
            throw new IllegalArgumentException("Does not support generic array!");
        }
        // For a target like int[].class the component is int, so [1,2] becomes an int[2] filled
        // through JsonParser.convert; Array.set throws if a converted element does not fit that
        // component type.
        Class<?> componentClass = (Class) targetType;
        Class<?> componentType = componentClass.getComponentType();
        int length = jsonArray.length();
        Object array = Array.newInstance(componentType, length);
        for (int i = 0; i < length; i++) {
            Array.set(array, i, JsonParser.convert(jsonArray.opt(i), componentType));
        }
        return array;
    }

    @Override
    public final boolean supports(Class<?> clazz) {
        return clazz.isArray();
    }
}
