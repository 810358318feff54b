/*
 * Contract for finding the UrlMatchRule for a URL and resolving a URI to a local file.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.net.Uri
import java.io.File

interface ResourceResolver {
    fun findRule(url: String): UrlMatchRule?
    fun resolveFile(ctx: Context, uri: Uri, url: String?): File?
} //end interface ResourceResolver
