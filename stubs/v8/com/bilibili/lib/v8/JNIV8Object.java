package com.bilibili.lib.v8;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a JavaScript object of the V8 binding (see {@link V8Engine}): its fields kept in a map. */
public class JNIV8Object extends JNIObject {
    private final V8Engine engine;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    protected JNIV8Object(V8Engine engine, long pointer, Object[] objects) {
        this.engine = engine;
    }

    public static void registerAliasForPrimitive(Class<?> alias, Class<?> primitive) {
    }

    public V8Engine getV8Engine() {
        return engine;
    }

    public void setV8Field(String name, Object value) {
        fields.put(name, value);
    }

    public Object getV8Field(String name) {
        return fields.containsKey(name) ? fields.get(name) : JNIV8Undefined.getInstance();
    }

    public String toJSON() {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (!(e.getValue() instanceof JNIV8Function)) plain.put(e.getKey(), e.getValue());
        }
        return JSON.toJSONString(plain);
    }

    /** The object as the debugger shows it: its fields, functions named as such. */
    public String toDebugJSON() {
        Map<String, Object> shown = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            shown.put(e.getKey(), e.getValue() instanceof JNIV8Function ? "[function]" : e.getValue());
        }
        return JSON.toJSONString(shown);
    }

    public void dispose() throws RuntimeException {
        fields.clear();
    }
}
