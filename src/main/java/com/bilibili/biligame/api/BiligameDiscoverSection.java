package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A section of the discover page by its type.
 */
@Keep
public class BiligameDiscoverSection {
    public int type;
}
