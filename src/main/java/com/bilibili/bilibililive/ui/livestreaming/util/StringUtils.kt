/*
 * Builds scene-tagged URI strings and checks strings that may be null.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.net.Uri

fun buildSceneUri(uriStr: String, scene: Int): String {
    val uri = Uri.parse(uriStr)
    val sceneStr = when (scene) {
        2 -> 2
        1 -> 3
        else -> 3
    }
    // Scene 2 stays 2 and any other becomes 3; the result keeps scheme, host and path, with scene
    // placed before any original query.
    return uri.scheme + "://" + uri.host + uri.path + "?scene=" + sceneStr + (if (uri.query != null) "&" + uri.query else "")
}

fun isNullOrEmpty(sequence: CharSequence?): Boolean {
    return sequence == null || sequence.isEmpty()
}

fun safeLength(s: String?): Int {
    return if (isNullOrEmpty(s)) 0 else s?.length ?: 0
}
