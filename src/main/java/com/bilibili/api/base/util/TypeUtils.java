package com.bilibili.api.base.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/** Reflection helpers for the response types of API calls. */
public final class TypeUtils {
    private TypeUtils() {
    }

    /** The class that a type names: List for List&lt;Foo&gt;, Foo[] for T[] with T a Foo. */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            return Array.newInstance(getRawType(component), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("unexpected type " + type);
    }

    /** An array type whose component is a plain class, as that array class; other types as they are. */
    public static Type resolve(Type type) {
        if (type instanceof GenericArrayType) {
            Type component = resolve(((GenericArrayType) type).getGenericComponentType());
            if (component instanceof Class<?>) {
                return Array.newInstance((Class<?>) component, 0).getClass();
            }
        }
        return type;
    }
}
