/*
 * Static bit tests on an int flag word: each helper masks one power-of-two bit, and isZero reports
 * that no bit is set.
 */
package com.bilibili.lib.mod;

public final class ModFlags {

    static boolean isZero(int flags) {
        return flags == 0;
    }

    static boolean hasFlag1(int flags) {
        return (flags & 1) == 1;
    }

    static boolean hasFlag2(int flags) {
        return (flags & 2) == 2;
    }

    static boolean hasFlag4(int flags) {
        return (flags & 4) == 4;
    }


    static boolean hasFlag16(int flags) {
        return (flags & 16) == 16;
    }

    static boolean hasFlag32(int flags) {
        return (flags & 32) == 32;
    }

    static boolean hasFlag64(int flags) {
        return (flags & 64) == 64;
    }
}
