package com.bilibili.bililive.videoliveplayer.utils

import java.util.Random

/** The rnd value that marks one sent danmaku: a positive random number, new for each call. */
object RndGenerator {

    private val random = Random()

    @JvmStatic
    fun next(): Int = random.nextInt(Int.MAX_VALUE)
}
