/*
 * Holds a page's path, query and an entry-page flag.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.support.annotation.Keep

@Keep
data class PageNotFoundOptions(
    val path: String,
    val query: String,
    val isEntryPage: Boolean
)
