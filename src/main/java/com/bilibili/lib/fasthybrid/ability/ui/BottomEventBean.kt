package com.bilibili.lib.fasthybrid.ability.ui

import android.support.annotation.Keep

/**
 * An event from bottom part.
 */
@Keep
data class BottomEventBean(var imgIndex: Int = 0/* current img index */,
                           var part: Int = 0,
                           var id: Int = 0)
