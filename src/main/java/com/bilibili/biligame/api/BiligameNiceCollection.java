package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A collection of the recommend list, by its id.
 */
@Keep
public class BiligameNiceCollection {
    public String id;
}
