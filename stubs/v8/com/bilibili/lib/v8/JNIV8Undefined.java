package com.bilibili.lib.v8;

/** Stand-in for JavaScript's undefined in the V8 binding (see {@link V8Engine}). */
public final class JNIV8Undefined {
    private static final JNIV8Undefined INSTANCE = new JNIV8Undefined();

    private JNIV8Undefined() {
    }

    public static JNIV8Undefined getInstance() {
        return INSTANCE;
    }
}
