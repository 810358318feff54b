package com.bilibili.lib.v8;

/** Stand-in for the V8 binding's script error (see {@link V8Engine}). */
public class V8Exception extends RuntimeException {
    public V8Exception(String message) {
        super(message);
    }
}
