package com.bilibili.search.api;

import android.support.annotation.Keep;

/** A column (article) among the column results of a search (SearchTypeParser reads the column page's items into it). */
@Keep
public class Column extends BaseSearchItem {
}
