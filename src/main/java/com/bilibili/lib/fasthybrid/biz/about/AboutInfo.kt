/*
 * Holds the about-page fields of a mini app as parsed from the info response; @Keep keeps code
 * shrinking from renaming them.
 */
package com.bilibili.lib.fasthybrid.biz.about

import android.support.annotation.Keep

@Keep
data class AboutInfo(
        var name: String? = "",
        var introduction: String? = "",
        var cats: List<String>? = listOf(),
        var companyName: String? = "",
        var logo: String? = "",
        var catTrees: String? = "",
        var mtime: Long = 0,
        var statement: String? = "",
        var request: List<String>? = listOf(),
        var socket: List<String>? = listOf(),
        var uploadFile: List<String>? = listOf(),
        var downloadFile: List<String>? = listOf(),
        var business: List<String>? = listOf()
)
