package com.bilibili.lib.v8;

import java.util.Arrays;
import java.util.List;

/** Stand-in for a JavaScript array of the V8 binding (see {@link V8Engine}). */
public class JNIV8Array extends JNIV8Object {
    private final List<Object> elements;

    private JNIV8Array(V8Engine engine, Object[] elements) {
        super(engine, 0, null);
        this.elements = Arrays.asList(elements);
    }

    public static JNIV8Array CreateWithElements(V8Engine engine, Object... elements) {
        return new JNIV8Array(engine, elements);
    }

    public List<Object> getElements() {
        return elements;
    }
}
