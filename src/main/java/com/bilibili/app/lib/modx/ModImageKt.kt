/*
 * Adds two helpers for mod images: densityQualifier maps the screen density to a bucket from 1 to
 * 5 and lets the caller format it, and loadInto builds a ModImageRequest for a mod file and loads
 * it into a drawee view.
 */
package com.bilibili.app.lib.modx

import android.util.DisplayMetrics
import com.bilibili.lib.mod.ModResource
import com.facebook.drawee.view.GenericDraweeView

inline fun DisplayMetrics.densityQualifier(converter: (density: Int) -> String): String {
    // Each bucket includes its upper bound: 320 dpi gives 2, 400 dpi gives 3, and anything above
    // 640 gives 5.
    val density = when {
        densityDpi <= DisplayMetrics.DENSITY_HIGH -> 1
        densityDpi <= DisplayMetrics.DENSITY_XHIGH -> 2
        densityDpi <= DisplayMetrics.DENSITY_XXHIGH -> 3
        densityDpi <= DisplayMetrics.DENSITY_XXXHIGH -> 4
        else -> 5
    }
    return converter(density)
}

fun GenericDraweeView.loadInto(mod: ModResource, directory: String?, filename: String) {
    ModImageRequestFactory.create(context).setResource(mod)
            .setDirectory(directory)
            .setFilename(filename)
            .into(this)
}

private val defaultSegments = arrayOf("", "", "")
