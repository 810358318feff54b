package com.bilibili.xpref

import android.content.Context
import android.net.Uri
import android.support.annotation.RestrictTo

private var cachedUri: Uri? = null

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Context.getProviderUri(): Uri {
    if (cachedUri == null) {
        synchronized(XprefProvider::class) {
            val packageName = packageName
            // The builder's capacity covers the package name plus the 25 characters of fixed text.
            cachedUri = Uri.parse(StringBuilder(packageName.length + 26).run {
                append("content://")
                append(packageName)
                append(".provider.xpref")
                toString()
            })
        }
    }
    return cachedUri!!
}
