package com.bilibili.lib.fasthybrid.container

import android.content.Context

/**
 * How the small apps' page containers lay out: whether they draw under the system bars
 * (immersive) and, if so, the height they keep for the page (0 when none is fixed).
 */
object ContainerHelper {

    /** The containers here keep the system bars: none is immersive. */
    fun isImmersive(context: Context): Boolean = false

    fun getFixedHeight(): Int = 0
}
