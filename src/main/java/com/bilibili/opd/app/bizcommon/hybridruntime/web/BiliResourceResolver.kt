/*
 * Looks up a BiliUrlRule for a URL and a local File for a requested Uri; either may be null.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.content.Context
import android.net.Uri
import java.io.File

interface BiliResourceResolver {
    fun resolveRule(url: String): BiliUrlRule?
    fun resolveLocalFile(context: Context, uri: Uri, currentUrl: String?): File?
}
