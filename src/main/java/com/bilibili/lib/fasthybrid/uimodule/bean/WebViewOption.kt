/*
 * Carries one web view source string, which is empty by default.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class WebViewOption(var src: String = "")
