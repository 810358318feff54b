/*
 * Looks up a UrlRule for a URL and a local File for a requested Uri; either may be null.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.content.Context
import android.net.Uri
import java.io.File

interface ResourceResolver {
    fun resolveRule(url: String): UrlRule?
    fun resolveLocalFile(context: Context, uri: Uri, currentUrl: String?): File?
}
