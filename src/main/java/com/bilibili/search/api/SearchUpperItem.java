package com.bilibili.search.api;

import android.support.annotation.Keep;

/** An uploader among the user results of a search (SearchTypeParser reads the user page's items into it). */
@Keep
public class SearchUpperItem extends BaseSearchItem {
}
