/*
 * Callback receiving bytes written, the expected total and a progress fraction.
 */
package com.bilibili.bfs

import android.support.annotation.UiThread

interface ProgressListener {
    @UiThread
    fun onProgress(progress:Long, total:Long, percent: Float)
}
