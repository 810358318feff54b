package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Suggestion strings. The list is null when the "list" key is absent.
 */
@Keep
public class SearchSuggest {

    @Nullable
    public List<String> list;
}
