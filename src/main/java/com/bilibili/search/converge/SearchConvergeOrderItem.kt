/*
 * Value holding a title and a report id; the API id defaults to the report id.
 */
package com.bilibili.search.converge

data class SearchConvergeOrderItem @JvmOverloads constructor(
        val title: String,
        val reportId: String,
        val apiId: String = reportId
)
