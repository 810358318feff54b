package com.bilibili.lib.v8.annotations;

/**
 * Decides whether instances may be constructed from JS as well as Java.
 */
public enum V8ClassCreationPolicy {
    // Creation from both Java and JS.
    DEFAULT,

    // Creation from Java only.
    JAVA_ONLY,
}
