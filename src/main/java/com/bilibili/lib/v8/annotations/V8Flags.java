/*
 * Distinct single-bit int constants, so any combination can be OR-ed into one int; Default has no
 * bits set.
 */
package com.bilibili.lib.v8.annotations;

public class V8Flags {
    public static final int Default        = 0b000;

    public static final int NonNull         = 0b001;

    public static final int UndefinedIsNull = 0b010;

    public static final int Strict          = 0b100;

    public static final int CoerceNull      = 0b1000;
}
