/*
 * Declares a contract for a processor that reports an integer stream type and, on a worker thread,
 * turns one URL response into another, failing with a free-data exception.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.support.annotation.WorkerThread
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper

interface FreeStreamProcessor {
    fun getStreamType(): Int

    @WorkerThread
    @Throws(FreeStreamHelper.FreeDataFailException::class)
    fun processResponse(urlResponseV2: UrlResponseV2, isFree3G: Boolean): UrlResponseV2
}
