/*
 * Defines a no-argument string supplier interface and an implementation that returns an empty
 * string.
 */
package com.bilibili.lib.mod.utils;

public class StringSuppliers {
    public interface StringSupplier {
        String get();
    }

    public static class EmptyStringSupplier implements StringSupplier {
        @Override
        public String get() {
            return "";
        }
    }
}
