/*
 * Shared "about:blank" placeholder that route building falls back on.
 */
package com.bilibili.lib.router

import android.net.Uri

val BLANK: Uri = Uri.parse("about:blank")!!
