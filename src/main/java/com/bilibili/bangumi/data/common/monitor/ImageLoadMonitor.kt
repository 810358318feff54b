package com.bilibili.bangumi.data.common.monitor

import android.graphics.Bitmap
import android.view.View
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.image.ImageOptions
import tv.danmaku.android.log.BLog

/**
 * Watches the bangumi pages' image loads and logs each one that fails, with its url.
 */
object ImageLoadMonitor : ImageLoadingListener {

    /** The options of the pages' plain cover loads: the loader's defaults. */
    @JvmField
    val options = ImageOptions()

    override fun onLoadStarted(uri: String?, view: View?) {
    }

    override fun onLoadCompleted(uri: String?, view: View?, bitmap: Bitmap?) {
    }

    override fun onLoadFailed(uri: String?, view: View?, err: String?) {
        BLog.w("ImageLoadMonitor", "image load failed: $uri ($err)")
    }
}
