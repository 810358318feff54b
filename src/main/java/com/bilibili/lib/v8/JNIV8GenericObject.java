/*
 * Wraps a V8 generic object created by a native Create call and builds one from a Java map by
 * copying each entry into a V8 field. Nested maps become nested generic objects through recursion,
 * and all other values go to setV8Field unchanged. dispose only delegates to the parent class.
 */
package com.bilibili.lib.v8;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.Map;

public final class JNIV8GenericObject extends JNIV8Object {
    public final static String TAG = JNIV8GenericObject.class.getSimpleName();

    @Override
    public void dispose() throws RuntimeException {
        super.dispose();
    }

    @Keep
    protected JNIV8GenericObject(V8Engine engine, long pointer, Object[] objects) {
        super(engine, pointer, objects);
    }

    public static JNIV8GenericObject fromMap(V8Engine engine, @NonNull Map<String, Object> data) {
        JNIV8GenericObject target = JNIV8GenericObject.Create(engine);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            // Recursion turns {"a":{"b":1}} into field a holding a generic object with field b =
            // 1; the cast assumes the nested map has String keys.
            if (value instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) value;
                JNIV8GenericObject g = fromMap(engine, m);
                target.setV8Field(e.getKey(), g);
            } else {
                target.setV8Field(e.getKey(), value);
            }
        }
        return target;
    }

    public static native JNIV8GenericObject Create(V8Engine engine);

}
