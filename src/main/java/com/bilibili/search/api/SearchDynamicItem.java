package com.bilibili.search.api;

import android.support.annotation.Keep;

/** A dynamic (a user's post) among the search results; its reports carry its link type. */
@Keep
public class SearchDynamicItem extends BaseSearchItem {
}
