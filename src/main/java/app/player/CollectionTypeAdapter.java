/*
 * Converts collections to and from JSON. As an encoder, convert(Object) walks any Iterable, passes
 * each element through JsonConverter.convert and gathers the results into a new ArrayList in
 * iteration order. As a value converter, convert(Object, Type) asks createCollection for a
 * concrete collection matching the declared raw type, then fills it with each JSONArray item
 * converted by JsonParser against the first generic type argument. supports() accepts any class
 * assignable to Collection, interfaces included.
 */
package app.player;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;

import com.bilibili.api.base.util.TypeUtils;

/**
 * Turns Iterables into lists of converted elements, and builds typed collections from JSONArray values.
 */
public final class CollectionTypeAdapter implements Encoder, ValueConverter {

    @Override
    public final Object convert(Object object) {
        // Throws ClassCastException when the argument is not an Iterable.
        Iterable value = (Iterable) object;
        List result = new ArrayList();

        for (Object obj : value) {
            result.add(JsonConverter.convert(obj));
        }
        return result;
    }

    /**
     * The branches are tried in order, and the first concrete class the declared raw type can hold
     * wins. For example, Set or Collection gives HashSet, SortedSet skips the two hash sets and
     * gives TreeSet, and List gives ArrayList. Because of this order, a declared Collection yields
     * a HashSet, not a list.
     */
    private static Collection<Object> createCollection(Class<?> raw, Type type) {
        Collection<Object> result = null;
        if (raw == AbstractCollection.class) {
            result = new ArrayList<>();
        } else if (raw.isAssignableFrom(HashSet.class)) {
            result = new HashSet<>();
        } else if (raw.isAssignableFrom(LinkedHashSet.class)) {
            result = new LinkedHashSet<>();
        } else if (raw.isAssignableFrom(TreeSet.class)) {
            result = new TreeSet<>();
        } else if (raw.isAssignableFrom(ArrayList.class)) {
            result = new ArrayList<>();
        } else if (raw.isAssignableFrom(EnumSet.class)) {
            // EnumSet has no public constructor, so the element class is taken from the first type
            // argument and an empty set is created for it.
            Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type)
                    .getActualTypeArguments()[0] : Object.class;
            result = EnumSet.noneOf((Class) elementType);
        } else {
            // Any other raw type must have an accessible no-arg constructor. A failure is rethrown
            // as IllegalArgumentException naming the class.
            try {
                result = (Collection<Object>) raw.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + raw.getName());
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    final public Object convert(Object object, Type genericType) {
        // Returns null unless the class is exactly JSONArray. A type with no generic parameter throws.
        Collection result = null;
        if (object.getClass().equals(JSONArray.class)) {
            Class<?> rawType = TypeUtils.getRawType(genericType);
            JSONArray value = (JSONArray) object;
            // The collection is created before the generic-type check, so a bad raw type fails
            // here before the non-parameterized case is reached.
            result = createCollection(rawType, genericType);

            if (genericType instanceof ParameterizedType) {
                final ParameterizedType parameterizedType = (ParameterizedType) genericType;
                final Type itemType = parameterizedType.getActualTypeArguments()[0];
                // Items are added in array order. A set target keeps only distinct converted
                // values, and a TreeSet also needs the converted items to be mutually comparable.
                for (int i = 0; i < value.length(); i++) {
                    result.add(JsonParser.convert(value.opt(i), itemType));
                }
            } else {
                throw new IllegalArgumentException("Does not support the implement for generics.");
            }
        }
        return result;
    }

    @Override
    public final boolean supports(Class<?> rawType) {
        // True for interfaces such as List and Set as well as for concrete classes.
        return Collection.class.isAssignableFrom(rawType);
    }

}
