/*
 * Returns 0 for any ad item; the argument is never read.
 */
package com.bilibili.adcommon.commercial;

public abstract class AdDefaults {
    public static long getDefaultValue(AdItem adItem) {
        return 0L;
    }
}
