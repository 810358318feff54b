/*
 * Filters the share menu's channels once, when the object is first used, into two lists: all
 * channels but biliIm, and all but COPY and biliIm. Each getter returns that same array on every
 * call.
 */
package com.bilibili.music.app.base.utils

import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder

object ShareMenuPlatforms {

    private val platformsWithoutIm: Array<String> = ShareMenuBuilder.getAllChannels().filter { it != "biliIm" }.toTypedArray()
    private val platformsWithoutCopyAndIm: Array<String> = ShareMenuBuilder.getAllChannels().filter { it != "COPY" && it != "biliIm" }.toTypedArray()


    fun getPlatformsWithoutIm(): Array<String> {
        return platformsWithoutIm
    }

    fun getPlatformsWithoutCopyAndIm(): Array<String> {
        return platformsWithoutCopyAndIm
    }

}
