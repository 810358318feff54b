package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

/** The easter eggs' list as SearchEasterEggParser reads it, with its version and envelope. */
@Keep
public class SearchEasterEggConfig {
    public int code;
    @Nullable
    public String message;
    public int ttl;
    @Nullable
    public String version;
    @Nullable
    public List<SearchEasterEggItem> list;
}
